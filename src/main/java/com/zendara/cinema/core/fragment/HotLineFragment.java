/*
 * Shows the home screen's hot film list with a banner header, both taken from the index request
 * with type 0, whose response carries a banner list and a film_hots list. film_hots fill hotLines,
 * the list the HotLineAdapter reads. Banner images go into a Banner that showBanner inflates as
 * the adapter header the first time and refills afterwards. onCreateChild starts a refresh and
 * also shows the cached response stored under HotLineCacheData, which each non-empty refresh
 * rewrites with the whole bean. When AuthUtils.isMultiCinema() is true, the list also shows a
 * cinema selector that opens SelectCinemaActivity.
 */
package com.zendara.cinema.core.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.HotLineAdapter;
import com.zendara.cinema.core.activity.FilmDetailActivity;
import com.zendara.cinema.core.activity.SelectCinemaActivity;
import com.zendara.cinema.core.modle.HotLineBannerBean;
import com.zendara.cinema.core.modle.HotLineBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.GlideImageLoader;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class HotLineFragment extends LazyFragment {
    private ZendaRaRecyclerView recyclerView;
    private HotLineAdapter adapter;
    private List<HotLineBean> hotLines = new ArrayList<>();
    /**
     * Next page for load-more; a refresh fetches page 1, so this starts at 2 and goes back to 2
     * after each non-empty refresh.
     */
    private int page = 2;
    private Banner banner;//头部banner 数据
    /**
     * bannerImages and bannerItems are filled from the same banner list in the same order, so a
     * click position indexes both.
     */
    private List<String> bannerImages;
    private List<HotLineBannerBean.BannerBean> bannerItems = new ArrayList<>();//banner条目

    @Override
    public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new ZendaRaRecyclerView(getActivity());
        setRootView(recyclerView);
        recyclerView.setColor(Color.WHITE);

        if (AuthUtils.isMultiCinema() == true){
            recyclerView.setSelectCinema(getActivity());
            // The name is read again after every refresh, so a choice made in SelectCinemaActivity
            // shows once the list refreshes.
            recyclerView.setSelectCinemaName(AuthUtils.getCinema_name());
            recyclerView.setSelectCinemaListener(new ZendaRaRecyclerView.SelectCinemaListener() {
                @Override
                public void onSelectCinema() {
                    Intent intent = new Intent(getActivity(), SelectCinemaActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_bottom,R.anim.activity_default);
                }
            });
        }

        recyclerView.addDivider(ViewUtils.dip2px(getActivity(), 78), 0);

        //设置上拉加载更多
        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadData(false, page);
            }
        });
        //设置下拉刷新
        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, 1);
            }
        });

        //开始刷新
        recyclerView.startRefresh();
        loadCache();
    }


    private void loadCache() {
        Object obj = CacheUtils.get("HotLineCacheData", String.class);
        if (obj != null) {
            String hotLineBannerBeanString = (String) obj;
            HotLineBannerBean hotLineBannerBean = JsonUtils.jsonObject2Bean(hotLineBannerBeanString,HotLineBannerBean.class);
            if (hotLineBannerBean != null){
                showData(hotLineBannerBean);
            }
        }
    }


    //banner && 最热电影数据
    private void loadData(final boolean refresh, final int page) {

        AuthUtils.setHeadCode(1);

        Log.i("HOME_URL","https://api.cinema.example/api/index");
        HttpUtils.get("https://api.cinema.example/api/index").tag(this)
                .param("type","0")
                .param("page",String.valueOf(page))
                .execute(new ResponseCallBack<HotLineBannerBean>() {
                    @Override
                    public void success(HotLineBannerBean hotLineBannerBean) {
                        handleResult(hotLineBannerBean);
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {
                        // A failure leaves page unchanged, so the next load-more retries the same
                        // page.
                        recyclerView.finishLoadMore();
                    }

                    public void handleResult(HotLineBannerBean hotLineBannerBean) {
                        if (refresh) {
                            List<HotLineBean> filmHotsList = hotLineBannerBean.getFilm_hots();
                            // Only film_hots decides whether a refresh counts: when it is empty,
                            // neither the list, the banner nor the cache changes, though the
                            // cinema name and load state are still updated.
                            if (filmHotsList.size() != 0) {
                                HotLineFragment.this.page = 2;
                                showData(hotLineBannerBean);
                                CacheUtils.put("HotLineCacheData", JsonUtils.object2json(hotLineBannerBean));
                            }
                            recyclerView.setSelectCinemaName(AuthUtils.getCinema_name());
                            recyclerView.resetLoadState();
                        } else {
                            // Load-more appends only film_hots; any banner data in later pages is
                            // ignored.
                            HotLineFragment.this.page++;
                            adapter.addItems(hotLineBannerBean.getFilm_hots());
                            recyclerView.updateLoadingState(hotLineBannerBean.getFilm_hots());
                        }
                    }
                });

    }

    private void showData(HotLineBannerBean hotLineBannerBean) {
        hotLines.clear();
        hotLines.addAll(hotLineBannerBean.getFilm_hots());
        // The adapter is created before showBanner because showBanner checks and sets the
        // adapter's header, so the header is in place before the adapter reaches the list.
        if (adapter == null) {
            adapter = new HotLineAdapter(getActivity(), hotLines,R.layout.item_hotline);
            showBanner(hotLineBannerBean);
            recyclerView.setAdapter(adapter);
        } else {
            showBanner(hotLineBannerBean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *  首页banner广告
     * @param banners
     */
    public void showBanner(HotLineBannerBean banners){
        int size = banners.getBanner().size();
        // With no banners nothing changes: no header is added, and any banner already showing
        // keeps its old images.
        if (size >0){
            // Once a header exists, the Banner kept from the first inflation is reused, and only
            // its images are replaced before it restarts.
            if(adapter.hasHeaderView()){
                bannerItems.clear();
                bannerItems.addAll(banners.getBanner());
                bannerImages = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    bannerImages.add(banners.getBanner().get(i).getImg());
                }
                banner.setImages(bannerImages);
                banner.start();
            }else{
                bannerItems.clear();
                bannerItems.addAll(banners.getBanner());
                // On the first banner data, inflate the header layout, keep its Banner in the
                // field for later refills, and hand the view to the adapter as the header.
                View headView = LayoutInflater.from(getActivity()).inflate(R.layout.hotline_banner,null);
                banner = (Banner)headView.findViewById(R.id.banner);
                banner.setBannerStyle(1);
                banner.setImageLoader(new GlideImageLoader());
                bannerImages = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    bannerImages.add(banners.getBanner().get(i).getImg());
                }
                banner.setImages(bannerImages);
                banner.isAutoPlay(true);
                // Auto-play advances every 3000 ms, that is every three seconds.
                banner.setDelayTime(3000);
                banner.setIndicatorGravity(6);
                //设置点击事件
                banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener(){
                    @Override
                    public void OnBannerClick(int position) {
                        // skip is parsed as the id of the film to open; Integer.parseInt throws
                        // NumberFormatException if it is not a decimal integer.
                        FilmDetailActivity.start(HotLineFragment.this.getActivity(),Integer.parseInt(bannerItems.get(position).getSkip()));
                    }
                });
                banner.start();
                adapter.setHeaderView(headView);
            }
        }
    }



    /**
     * 滑回第一个位置
     */
    public void scrollToTop() {
        // Jumps the inner RecyclerView straight to the top without animation.
        recyclerView.getRecyclerView().scrollToPosition(0);
    }

    public void beginRefresh() {
        recyclerView.beginRefresh();
    }
    public void refresh(){
        // Unlike beginRefresh, this calls loadData directly rather than going through the recycler
        // view.
        loadData(true,1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests that loadData tagged with this fragment.
        HttpUtils.cancelRequest(this);
    }

}
