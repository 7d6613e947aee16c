/*
 * Shows a paged list of films from the index endpoint with type=1, grouped by release date under
 * sticky section headers. Each response is a list of groups, each holding a release date and its
 * films, and showFilms flattens them into films while copying each group's date into its films. A
 * cached copy of the last non-empty first page is shown at creation, and the first network refresh
 * starts when the fragment first becomes visible. A broadcast receiver registered in onCreateChild
 * passes want-to-see results to the adapter until onDestroy.
 */
package com.zendara.cinema.core.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalvotor.headers.HeaderItemDecoration;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.WillPlaySectionAdapter;
import com.zendara.cinema.core.modle.WillPlayBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WillPlayFragment extends LazyFragment {

    private ZendaRaRecyclerView recyclerView;
    private List<WillPlayBean.FilmInfoBean> films = new ArrayList<>();
    private WillPlaySectionAdapter adapter;
    // page requested by the next load-more; a refresh always loads page 1
    private int nextPage = 2;
    /**
     * Filters on the action string and forwards the IS_WANT extra, or -1 when that extra is
     * missing.
     */
    private BroadcastReceiver wantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.product.want".equals(intent.getAction())) {
                updateWantState(intent.getIntExtra(AuthUtils.IS_WANT, -1));
            }
        }
    };

    @Override
    public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new ZendaRaRecyclerView(getActivity());
        setRootView(recyclerView);
        recyclerView.setColor(Color.WHITE);
        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                requestList(false, nextPage);
            }
        });
        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                requestList(true, 1);
            }
        });
        // Cached films are shown before any request. The receiver registered here is unregistered
        // in onDestroy().
        loadCache();
        AuthUtils.registerWant(wantReceiver);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        if (recyclerView != null) {
            // The network refresh waits for first visibility; the null check covers a call made
            // before onCreateChild.
            recyclerView.beginRefresh();
        }
    }

    private void updateWantState(int wantResult) {
        if (adapter != null) {
            adapter.applyInterestResult(wantResult);
        }
    }

    private void loadCache() {
        // Nothing is shown when no cached string exists or when parsing it yields null.
        Object object = CacheUtils.get("WllPlayCacheData", String.class);
        if (object != null) {
            List<WillPlayBean> list = JsonUtils.jsonArray2list((String) object, WillPlayBean.class);
            if (list != null) {
                showFilms(list);
            }
        }
    }

    private void requestList(final boolean refresh, final int page) {
        AuthUtils.setHeadCode(1);
        HttpUtils.get("https://api.cinema.example/api/index?type=1&page=" + page)
                .tag(this).execute(new ResponseCallBack<List<WillPlayBean>>() {
            @Override
            public void success(List<WillPlayBean> response) {
                if (refresh) {
                    // An empty refresh keeps the current films, cache and nextPage. Only a
                    // non-empty first page replaces the list and is cached.
                    if (response.size() != 0) {
                        nextPage = 2;
                        films.clear();
                        CacheUtils.put("WllPlayCacheData", JsonUtils.object2json(response));
                    }
                    recyclerView.resetLoadState();
                } else {
                    // The page advances even when the response is empty. hidePullUp needs the
                    // adapter, which exists once any page or the cache has been shown.
                    nextPage++;
                    adapter.hidePullUp();
                    recyclerView.updateLoadingState(response);
                }
                showFilms(response);
            }

            @Override
            public void error(Error error) {
                // Runs for both refresh and load-more failures and leaves the list unchanged.
                recyclerView.finishLoadMore();
            }
        });
    }

    private void showFilms(List<WillPlayBean> list) {
        // For example, groups of 3 and 1 films add 4 entries, each carrying its group's date. The
        // date is written into the response beans themselves.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getFilm_info().size(); j++) {
                list.get(i).getFilm_info().get(j).setRelease_date(list.get(i).getRelease_date());
                films.add(list.get(i).getFilm_info().get(j));
            }
        }
        if (adapter == null) {
            adapter = new WillPlaySectionAdapter(getActivity(), films, R.layout.item_willplay);
            recyclerView.setAdapter(adapter);
            // The observer recomputes the section headers whenever notifyDataSetChanged runs in
            // the else branch below.
            final HeaderItemDecoration helper = new HeaderItemDecoration(adapter);
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    helper.invalidateHeaders();
                }
            });
            recyclerView.getRecyclerView().addItemDecoration(helper);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void scrollToTop() {
        recyclerView.getRecyclerView().scrollToPosition(0);
    }

    public void beginRefresh() {
        // The null check lets the host call this before the view exists, in which case nothing
        // happens.
        if (recyclerView != null) {
            recyclerView.beginRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerWant in onCreateChild; requests tagged with this fragment are
        // cancelled as well.
        AuthUtils.unRegister(wantReceiver);
        HttpUtils.cancelRequest(this);
    }
}
