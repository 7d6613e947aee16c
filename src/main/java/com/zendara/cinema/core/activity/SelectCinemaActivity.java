/*
 * Lists cinemas and saves the one the user taps as the app's current cinema. Cached JSON is shown
 * first, then the list is fetched, either directly or through the list's refresh when in
 * first-selection mode. A non-empty result replaces both the shown list and the cache. A tap in
 * first-selection mode stores the cinema and opens the main screen; otherwise a different cinema
 * is stored, broadcast with the old and new ids, and the screen closes. Back is refused while no
 * cinema id is known.
 */
package com.zendara.cinema.core.activity;

import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.CinemaAdapter;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.modle.CinemaBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectCinemaActivity extends BaseActivity {

    private ZendaRaRecyclerView cinemaListView;
    private List<CinemaBean> cinemas = new ArrayList<>();
    private CinemaAdapter cinemaAdapter;
    /**
     * Both stay -1 until showCinemas first reads the stored cinema id; selectedCinemaId then
     * changes with each tap.
     */
    private int initialCinemaId = -1;
    private int selectedCinemaId = -1;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        cinemaListView = new ZendaRaRecyclerView(this);
        addContent(cinemaListView);
        setBarColors("#4C4948", "#FFFFFF", "#333333");
        setTopBarTitle("选择影院");
        setBackIcon(R.mipmap.close_gray);
        // In first-selection mode loading starts through the list's refresh, otherwise the request
        // is sent directly.
        if (AuthUtils.isSelectCinema()) {
            cinemaListView.startRefresh();
        } else {
            requestCinemas();
        }
        cinemaListView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                requestCinemas();
            }
        });
        cinemaListView.setLoadMoreEnable(false);

        showCachedCinemas();
    }

    private void showCachedCinemas() {
        // Reads the key that requestCinemas writes, so the last good list shows before the network
        // answers.
        Object value = CacheUtils.get("SelectCinemaCacheData", String.class);
        if (value != null) {
            List<CinemaBean> cinemas = JsonUtils.jsonArray2list((String) value, CinemaBean.class);
            if (cinemas != null) {
                showCinemas(cinemas);
            }
        }
    }

    private void requestCinemas() {
        AuthUtils.setHeadCode(0);
        GetRequest request = HttpUtils.get("https://api.cinema-tickets.example/api/cinema")
                .tag(this)
                .param("ctl_account_id", "38");
        request.execute(new ResponseCallBack<List<CinemaBean>>() {

            @Override
            public void success(List<CinemaBean> cinemaBeen) {
                onCinemasLoaded(cinemaBeen);
            }

            public void onCinemasLoaded(List<CinemaBean> cinemaBeen) {
                hideLoadingMask();
                // An empty result leaves the current list and the cache unchanged.
                if (cinemaBeen.size() != 0) {
                    showCinemas(cinemaBeen);
                    CacheUtils.put("SelectCinemaCacheData", JsonUtils.object2json(cinemaBeen));
                }
                cinemaListView.resetLoadState();
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                cinemaListView.finishLoadMore();
                showLoadError(null);
            }
        });
    }

    /**
     * Copies into the adapter's own list in place; the stored ids are read only when the adapter
     * is first built, and the click listener is set again on every call.
     */
    private void showCinemas(List<CinemaBean> cinemaBeen) {
        cinemas.clear();
        cinemas.addAll(cinemaBeen);
        if (cinemaAdapter == null) {
            initialCinemaId = AuthUtils.getCinemaId();
            selectedCinemaId = AuthUtils.getCinemaId();

            cinemaAdapter = new CinemaAdapter(this, cinemas, R.layout.activity_select_cinema_item,
                    initialCinemaId);
            cinemaListView.setAdapter(cinemaAdapter);
        } else {
            cinemaAdapter.notifyDataSetChanged();
        }

        cinemaAdapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //保存用户选择的影院id
                cinemaAdapter.setSelectedId(cinemas.get(position).getID());
                selectedCinemaId = cinemas.get(position).getID();
                if (AuthUtils.isSelectCinema()) {
                    AuthUtils.setSelectCinema(false);
                    saveCinemaInfo(position);
                    MainActivity.launch(SelectCinemaActivity.this, null, false);
                } else {
                    // In normal mode, tapping the cinema already in use does nothing.
                    if (selectedCinemaId != initialCinemaId) {
                        saveCinemaInfo(position);
                        AuthUtils.sendBroadcastCinema(initialCinemaId, selectedCinemaId);
                        finish();
                        overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is refused until a cinema id has been read or chosen.
        if (selectedCinemaId == -1) {
            ToastSingleton.getSingleton().showToast("请选择影院后进入APP");
        } else {
            finish();
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onBackClick() {
        if (selectedCinemaId == -1) {
            ToastSingleton.getSingleton().showToast("请选择影院后进入APP");
        } else {
            finish();
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onRefreshCick(View v) {
        super.onRefreshCick(v);
        requestCinemas();
    }

    /**
     * Stores the app code, id, name and address of the cinema at position.
     */
    private void saveCinemaInfo(int position) {
        AuthUtils.setAppCode(cinemas.get(position).getApp_code());
        AuthUtils.setCinemaId(cinemas.get(position).getID());
        AuthUtils.setCinemaName(cinemas.get(position).getName());
        AuthUtils.setCinema_addrs(cinemas.get(position).getAddrs());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request tagged with this activity.
        HttpUtils.cancelRequest(this);
    }

}
