/*
 * Shows the user's orders in a paged, pull-to-refresh list, fetching one page per request from the
 * order endpoint. A refresh always requests page 1 and replaces the list. Load-more requests
 * nextPage and appends, so nextPage must always point one past the last page appended. Requests
 * are tagged with the activity so onDestroy can cancel them, and a login broadcast receiver closes
 * the screen on logout. When opened with the OpenFrom or from extras, leaving plays a slide-down
 * exit or reopens MainActivity.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.OrderAdapter;
import com.zendara.cinema.core.modle.OrderBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends BaseActivity {
    private List<OrderBean> orders=new ArrayList<>();
    private OrderAdapter orderAdapter;
    private ZendaRaRecyclerView recyclerView;
    /**
     * Page to request on the next load-more. It starts at 2 because the first load is a refresh of
     * page 1, is reset to 2 after every refresh, and grows by one after each appended page (2, 3,
     * 4...).
     */
    private int nextPage=2;
    private String openFrom,from;
    @Override
    protected void initContent(Bundle savedInstanceState) {
        recyclerView=new ZendaRaRecyclerView(this);
        addContent(recyclerView);
        setTopBarTitle("我的订单");
        // A non-null OpenFrom switches the back icon to a close icon and the exit to slide-down; a
        // non-null from makes leaving start MainActivity.
        openFrom=this.getIntent().getStringExtra("OpenFrom");
        from=this.getIntent().getStringExtra("from");
        if (openFrom!=null)
            setBackIcon(R.mipmap.close);
        AuthUtils.registerLogin(loginReceiver);
        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadOrders(false,nextPage);
            }
        });
        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true,1);
            }
        });
        recyclerView.startRefresh();
    }
    /**
     * refresh chooses between replacing and appending; page goes into the query string, e.g.
     * page=3 after two pages have been shown.
     */
    private void loadOrders(final boolean refresh,int page){
        GetRequest getRequest=HttpUtils.get("https://api.cinema.example/api/order?page="+page);
        getRequest.tag(this)
                .execute(new ResponseCallBack<List<OrderBean>>() {
                    @Override
                    public void success(List<OrderBean> result) {
                        handleOrders(result);
                    }
                    public void handleOrders(List<OrderBean> result){
                        hideLoadingMask();
                        if (refresh){
                            // An empty first result with no adapter yet is skipped, so no adapter
                            // is created and nothing is shown; once an adapter exists, an empty
                            // refresh still clears the list.
                            if (result.size()!=0 || orderAdapter!=null){
                                nextPage=2;
                                showOrders(result);
                            }
                            recyclerView.resetLoadState();
                        }else {
                            // Incremented even when the returned page is empty.
                            nextPage++;
                            orderAdapter.addItems(result);
                            recyclerView.updateLoadingState(result);
                        }
                    }

                    @Override
                    public void error(Error error) {
                        // Runs on failure of both refresh and load-more requests.
                        recyclerView.finishLoadMore();
                        showLoadError(null);
                    }
                });

    }
    private void showOrders(List<OrderBean> orderList){
        // The adapter is built with this same list instance, so later refreshes refill it in place
        // and only notify the adapter.
        orders.clear();
        orders.addAll(orderList);
        if (orderAdapter==null){
            orderAdapter=new OrderAdapter(this,orders, R.layout.activity_orders_item);
            recyclerView.setAdapter(orderAdapter);
        }else {
            orderAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (openFrom!=null)
            overridePendingTransition(R.anim.activity_default,R.anim.exit_bottom);
        if (from!=null)
            startActivity(new Intent(this,MainActivity.class));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if (openFrom!=null)
            overridePendingTransition(R.anim.activity_default,R.anim.exit_bottom);
        if (from!=null)
            startActivity(new Intent(this,MainActivity.class));
    }

    @Override
    public void onRefreshCick(View v) {
        super.onRefreshCick(v);
        loadOrders(true,1);
    }

    /**
     * Finishes this screen with the slide-down exit when a login broadcast reports a logout.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.product.login".equals(intent.getAction())){
                if (AuthUtils.LOGOUT.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))){
                    finish();
                    overridePendingTransition(R.anim.activity_default,R.anim.exit_bottom);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
        // Cancels every order request tagged with this activity, so no callback reaches the
        // destroyed views.
        HttpUtils.cancelRequest(this);
    }
}
