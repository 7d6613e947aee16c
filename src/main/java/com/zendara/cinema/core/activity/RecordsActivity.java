/*
 * Shows the user's transaction records in a pull-to-refresh list that also loads more pages. A
 * refresh fetches page 1 and replaces the list, and load-more fetches the page held in `page` and
 * appends it. The last non-empty refresh is cached as JSON, so earlier records can be shown at
 * once when the screen opens. A logout broadcast closes the screen. When it was opened with an
 * "OpenFrom" extra, it shows a close icon and leaves with the exit_bottom animation.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.RecordAdapter;
import com.zendara.cinema.core.modle.RecordsBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecordsActivity extends BaseActivity {

    private ZendaRaRecyclerView recyclerView;
    /**
     * The adapter built in showRecords holds this same list, so it is cleared and refilled in
     * place, never replaced.
     */
    private List<RecordsBean> records = new ArrayList<>();
    private RecordAdapter adapter;
    /**
     * Next page to request on load-more. Page 1 always comes from a refresh, so this starts at 2.
     * A non-empty refresh resets it to 2, and each successful load-more adds one: after pages 1
     * and 2 have loaded it is 3.
     */
    private int page=2;

    private String openFrom;

    @Override
    protected void initContent(Bundle state) {
        recyclerView=new ZendaRaRecyclerView(this);
        addContent(recyclerView);
        setTopBarTitle("交易记录");

        // Any non-null value counts: it switches to the close icon and to the exit_bottom
        // animation in both back handlers.
        openFrom=getIntent().getStringExtra("OpenFrom");
        if(openFrom!=null){
            setBackIcon(R.mipmap.close);
        }

        AuthUtils.registerLogin(loginReceiver);

        recyclerView.addDivider(ViewUtils.dip2px(this,10),0);

        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadRecords(false,page);
            }
        });

        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(true,1);
            }
        });

        recyclerView.startRefresh();

        // Parses the JSON saved by the last non-empty refresh and shows it, if there is any and it
        // parses into a list.
        showCachedRecords();

    }

    private void showCachedRecords(){
        String json= (String) CacheUtils.get("RecordsCacheData",String.class);
        if (json!=null) {
            List<RecordsBean> lastRecordsData = JsonUtils.jsonArray2list(json, RecordsBean.class);
            if (lastRecordsData!=null) {
                showRecords(lastRecordsData);
            }
        }
    }

    private void loadRecords(final boolean needClear, final int pageNum) {

        HttpUtils.get("https://api.cinema.example/api/transaction-record?page="+pageNum)
                .tag(this)
                .execute(new ResponseCallBack<List<RecordsBean>>() {
                    @Override
                    public void success(List<RecordsBean> data) {
                        handleRecords(data);
                    }

                    @Override
                    public void error(Error error) {
                        // Only the load-more state is finished here; the list and the page counter
                        // stay as they were.
                        recyclerView.finishLoadMore();
                        showLoadError(null);
                    }

                    public void handleRecords(List<RecordsBean> data){
                        hideLoadingMask();
                        // On refresh, an empty result leaves the shown list, the page counter and
                        // the cache as they are. Only non-empty data replaces them and is written
                        // to the cache that showCachedRecords reads.
                        if (needClear) {
                            if(data.size()!=0) {
                                page=2;
                                showRecords(data);
                                CacheUtils.put("RecordsCacheData", JsonUtils.object2json(data));
                            }
                            recyclerView.resetLoadState();
                        } else {
                            // On load-more, the counter advances only on success, so a failed page
                            // is requested again on the next load-more.
                            page++;
                            adapter.addItems(data);
                            recyclerView.updateLoadingState(data);
                        }
                    }
                });
    }

    private void showRecords(List<RecordsBean> recordsBeans) {
        records.clear();
        records.addAll(recordsBeans);

        // The adapter is made on the first data that arrives, cached or fetched; later calls only
        // notify it that the shared list changed.
        if (adapter == null) {
            adapter = new RecordAdapter(this, records, R.layout.activity_records_item);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(openFrom!=null)
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if(openFrom!=null)
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
    }

    @Override
    public void onRefreshCick(View button) {
        super.onRefreshCick(button);
        // The error-view retry button runs the same page-1 replacing load as a pull-to-refresh.
        loadRecords(true,1);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a login broadcast whose IS_LOGIN extra equals LOGOUT closes the screen; other
            // login broadcasts are ignored.
            if ("action.product.login".equals(intent.getAction())
                    && AuthUtils.LOGOUT.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))) {
                finish();
                overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and cancels requests tagged with this activity, so that no
        // response reaches the destroyed views.
        AuthUtils.unRegister(loginReceiver);
        HttpUtils.cancelRequest(this);
    }

}
