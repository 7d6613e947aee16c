/*
 * Shows the user's film-watching achievements as a paged list of history items under a summary
 * header, backed by a cached copy of the last first page. A refresh requests page 1, replaces the
 * shared histories list, rebinds the header and stores the response as JSON in CacheUtils.
 * Load-more requests the page held in page, appends items and advances it. A broadcast receiver
 * closes the screen when a logout is announced; onDestroy unregisters it and cancels tagged
 * requests.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.HistoriesAdapter;
import com.zendara.cinema.core.modle.AchievementBean;
import com.zendara.cinema.core.modle.HistoriesBean;
import com.zendara.cinema.core.modle.StartBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends BaseActivity {
    private ZendaRaRecyclerView listView;
    private HistoriesAdapter adapter;
    private List<HistoriesBean> histories = new ArrayList<>();
    /**
     * Next page for load-more. Page 1 always comes from a refresh, so this starts at 2 and is
     * reset to 2 after each refresh that returns items; each successful load-more adds one.
     */
    private int page = 2;

    private TextView filmCountView;
    private TextView countDescView;
    private TextView moneyDescView;
    private TextView moneyCountView;
    private TextView rankingView;
    private TextView rankingDescView;
    private View headerView;

    private String openFrom;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "action.product.login" action is handled, and only an IS_LOGIN extra equal
            // to AuthUtils.LOGOUT closes the screen, sliding it out with exit_bottom.
            if ("action.product.login".equals(intent.getAction())) {
                String isLogin = intent.getStringExtra(AuthUtils.IS_LOGIN);
                if (AuthUtils.LOGOUT.equals(isLogin)) {
                    finish();
                    overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
                }
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        listView = new ZendaRaRecyclerView(this);
        addContent(listView);
        setTopBarTitle("观影成就");

        openFrom = getIntent().getStringExtra("OpenFrom");
        if (openFrom != null) {
            setBackIcon(R.mipmap.close);
        }

        // Registered here and unregistered in onDestroy; the two calls must stay paired so the
        // receiver does not outlive the activity.
        AuthUtils.registerLogin(loginReceiver);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_achievement_cancel,
                listView, false);
        listView.setEmpty(emptyView);
        listView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                requestAchievements(false, page);
            }
        });
        listView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                requestAchievements(true, 1);
            }
        });

        // The cache is read after the refresh starts, so the last saved achievements can be shown
        // until a network result replaces them through showData.
        listView.startRefresh();
        showCachedAchievements();

    }

    private void showCachedAchievements() {
        //显示缓存的数据
        Object obj = CacheUtils.get("AchievementCacheData", String.class);
        // The key matches the one written in showResult, and the value is the JSON of a whole
        // AchievementBean; if parsing yields null nothing is shown.
        if (obj != null) {
            String json = (String) obj;
            AchievementBean achievementBean = JsonUtils.jsonObject2Bean(json, AchievementBean.class);
            if (achievementBean != null) {
                showData(achievementBean.getHistories(), achievementBean.getStart());
            }
        }
    }

    /**
     * 请求观影成就数据
     */
    private void requestAchievements(final boolean refresh, int pageNo) {
        // The page number goes into the query, e.g. pageNo 3 gives "...achievement-line?page=3";
        // tagging with the activity lets onDestroy cancel the request.
        GetRequest getRequest = HttpUtils.get("https://api.filmapp.example/api/achievement-line" +
                "?page="
                + pageNo).tag(this);
        getRequest.execute(new ResponseCallBack<AchievementBean>() {
            @Override
            public void success(AchievementBean result) {
                showResult(result);
            }

            void showResult(AchievementBean achievementBean) {
                hideLoadingMask();
                // On refresh, an empty history list leaves the shown rows, the page counter and
                // the cache untouched, so earlier or cached data stays; the load state is reset
                // either way.
                if (refresh) {
                    if (achievementBean.getHistories().size() != 0) {
                        page = 2;
                        showData(achievementBean.getHistories(), achievementBean.getStart());
                        //缓存观影成就数据
                        CacheUtils.put("AchievementCacheData", JsonUtils.object2json
                                (achievementBean));
                    }
                    listView.resetLoadState();
                } else {
                    // Advanced before appending, so after page 2 loads the next load-more asks for
                    // page 3. updateLoadingState receives the new items so the list can judge
                    // whether more remain.
                    page++;
                    adapter.addItems(achievementBean.getHistories());
                    listView.updateLoadingState(achievementBean.getHistories());
                }

            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // Ends the load-more indicator on any failure, refresh or not, before showing the
                // load error.
                listView.finishLoadMore();
                showLoadError(null);
            }
        });
    }

    /**
     * 显示数据
     */
    private void showData(List<HistoriesBean> histories, StartBean start) {
        // clear and addAll keep the same list instance the adapter was built with, so
        // notifyDataSetChanged sees the new items. Replacing the field instead would leave the
        // adapter on the old list.
        this.histories.clear();
        this.histories.addAll(histories);
        if (adapter == null) {
            adapter = new HistoriesAdapter(AchievementActivity.this, this.histories,
                    R.layout.activity_achievement_item);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        bindHeader(start);
    }

    /**
     * 绑定头部数据
     */
    private void bindHeader(StartBean start) {
        // The header is built once, on the first showData, and only after the adapter exists
        // because it is attached through adapter.setHeaderView; later calls only rewrite the six
        // text views.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.activity_achievement_head,
                    listView, false);
            adapter.setHeaderView(headerView);
            filmCountView = (TextView) headerView.findViewById(R.id.tv_film_count);
            countDescView = (TextView) headerView.findViewById(R.id.tv_count_desc);
            moneyDescView = (TextView) headerView.findViewById(R.id.tv_money_desc);
            moneyCountView = (TextView) headerView.findViewById(R.id.tv_money_count);
            rankingView = (TextView) headerView.findViewById(R.id.tv_film_ranking);
            rankingDescView = (TextView) headerView.findViewById(R.id.tv_ranking_desc);
        }
        countDescView.setText(start.getCount_desc());
        moneyDescView.setText(start.getMoney_desc());
        rankingView.setText(start.getRank());
        rankingDescView.setText(start.getRank_desc());
        filmCountView.setText(start.getFilm_count());
        moneyCountView.setText(start.getMoney_count());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onRefreshCick(View view) {
        super.onRefreshCick(view);
        // Retrying after a load error restarts from page 1 as a refresh.
        requestAchievements(true, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
        HttpUtils.cancelRequest(this);
    }
}
