/*
 * Shows the recent film list as a paged ZendaRaRecyclerView, backed by the index request with type
 * 2. onCreateChild builds the list and immediately shows the last cached page from CacheUtils. The
 * first network refresh starts when LazyFragment reports the fragment as first visible. A
 * non-empty refresh replaces the list, resets paging and overwrites the cache, while load-more
 * appends the next page. dailyUpdates is the one list the adapter reads, and showData fills it in
 * place.
 */
package com.zendara.cinema.core.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.DailyUpdateAdapter;
import com.zendara.cinema.core.activity.MainActivity;
import com.zendara.cinema.core.modle.DailyUpdateBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 近期片单
 */

public class DailyUpdateFragment extends LazyFragment {
    private ZendaRaRecyclerView recyclerView;
    private DailyUpdateAdapter adapter;
    private List<DailyUpdateBean> dailyUpdates = new ArrayList<>();
    /**
     * Next page for load-more; a refresh always fetches page 1, so this starts at 2.
     */
    private int page = 2;
    @Override
    public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {
        Log.i("daily_Visible","onCreateChild");

        recyclerView = new ZendaRaRecyclerView(getActivity());
        setRootView(recyclerView);
        recyclerView.setColor(getResources().getColor(R.color.background_color));


        //设置上拉加载
        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadData(false,page);
            }
        });
        //设置下拉刷新
        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true,1);
            }
        });

        loadCache();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // The visibility hint can arrive before onCreateChild has built the list, and in that case
        // no refresh is started from here.
        if (recyclerView != null){
            recyclerView.beginRefresh();
        }
    }

    //从缓存中获取数据
    private void loadCache() {
        // Reads the JSON string that the last non-empty refresh stored under this key; if nothing
        // is cached or the JSON does not parse to a list, nothing is shown until the network
        // answers.
        Object obj = CacheUtils.get("DailyUpdateCacheData", String.class);
        if (obj != null) {
            String dailyString = (String) obj;
            List<DailyUpdateBean> dailyList = JsonUtils.jsonArray2list(dailyString,DailyUpdateBean.class);
            if (dailyList != null){
                showData(dailyList);
            }
        }
    }

    //从网络获取数据
    private void loadData(final boolean refresh , final int page) {

        AuthUtils.setHeadCode(1);

        HttpUtils.get("https://api.cinema.example/api/index").tag(this)
                .param("type","2")
                .param("page",String.valueOf(page))
                .execute(new ResponseCallBack<List<DailyUpdateBean>>() {
                    @Override
                    public void success(List<DailyUpdateBean> dailyList) {
                        handleUpdates(dailyList);
                    }
                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {
                        // A failed request leaves page unchanged, so the next load-more retries
                        // the same page.
                        recyclerView.finishLoadMore();
                    }

                    public void handleUpdates(List<DailyUpdateBean> dailyList) {
                        if (refresh) {
                            if (dailyList.size() != 0){
                                // The flag is cleared before the prevue dot is hidden, so this
                                // happens on only one non-empty refresh. The cast requires getActivity() to
                                // return a MainActivity.
                                if (AuthUtils.is_prevue_show()){
                                    AuthUtils.setPrevueFalse();
                                    ((MainActivity)getActivity()).hidePrevueDot();
                                }
                                // Example: the refresh loaded page 1, so the next load-more asks
                                // for page 2, and each successful load-more then adds one, so 2
                                // becomes 3.
                                DailyUpdateFragment.this.page = 2 ;
                                showData(dailyList);
                                // The cache holds only the first page as returned by a refresh,
                                // never appended pages.
                                CacheUtils.put("DailyUpdateCacheData", JsonUtils.object2json(dailyList));
                            }
                            // resetLoadState runs even when the refresh came back empty, and in
                            // that case the old rows stay.
                            recyclerView.resetLoadState();
                        } else {
                            DailyUpdateFragment.this.page++;
                            adapter.addItems(dailyList);
                            recyclerView.updateLoadingState(dailyList);
                        }
                    }
                });
    }

    private void showData(List<DailyUpdateBean> dailyList) {
        dailyUpdates.clear();
        dailyUpdates.addAll(dailyList);
        if (adapter == null) {
            // Built lazily on the first data, whether cached or fetched; later calls only notify
            // it because dailyUpdates was refilled in place.
            adapter = new DailyUpdateAdapter(getActivity(), dailyUpdates, R.layout.activity_daily_update,R.layout.daily_update_time);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 滑回第一个位置
     */
    public void scrollToTop() {
        // Jumps the inner RecyclerView to the first item without animation.
        recyclerView.getRecyclerView().scrollToPosition(0);
    }

    public void beginRefresh() {
        // Lets the host start the same refresh that onFirstVisible starts.
        recyclerView.beginRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtils.cancelRequest(this);
    }
}
