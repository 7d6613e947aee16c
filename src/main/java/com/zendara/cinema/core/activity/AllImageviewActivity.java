/*
 * Shows all stills of one film in a three-column grid, loading page 1 on open and further pages as
 * the user scrolls down to the last item. Refresh results replace the images list the adapter was
 * built with; later pages are appended through the adapter, and an empty page stops further loads.
 * Tapping a still opens ImagePreview2Activity with the big-image URL of every entry in images and
 * the tapped position.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.ImagesAdapter;
import com.zendara.cinema.core.modle.FilmImageBean;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AllImageviewActivity extends BaseActivity {
    private RecyclerView imageList;
    private ImagesAdapter adapter;
    private List<FilmImageBean> images = new ArrayList<>();
    /**
     * Next page to request; page 1 comes from the opening refresh, so it starts at 2, is reset to
     * 2 on each refresh and grows by one per loaded page.
     */
    private int page = 2;
    /**
     * This also blocks duplicate loads. It is set to true as soon as a page request is sent, and
     * updateNoMoreData sets it again from the size of the returned page; a refresh clears it.
     */
    private boolean noMoreData = false;
    private int filmId;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_all_imageview);
        setTopBarTitle("全部剧照");
        showLoading();
        // Taken from the "FilmId" extra that start puts in; 0 when the extra is missing.
        filmId = getIntent().getIntExtra("FilmId",0);
        imageList = (RecyclerView) findViewById(R.id.rv_all_img);
        // GridLayoutManager extends LinearLayoutManager, which is the type the scroll listener
        // casts to when finding the last visible position.
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.addItemDecoration(new DividerItemDecoration(this));
        requestPhotos(true,1);
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last visible position equals the index of the last data item and
                // the list moves down (dy > 0).
                if (((LinearLayoutManager) imageList.getLayoutManager())
                        .findLastVisibleItemPosition()
                        == ((HeaderFooterAdapter) imageList.getAdapter())
                        .getDataCount() - 1) {
                    if (dy > 0
                            && !noMoreData
                            && imageList.getAdapter() != null) {
                        ((HeaderFooterAdapter) imageList.getAdapter())
                                .showPullUp(AllImageviewActivity.this,
                                getResources().getString(R.string.loading_text));
                        requestPhotos(false, page);
                        noMoreData = true;
                    }
                }
            }
        });
    }
    /***
     * 请求影片剧照
     */
    private void requestPhotos(final boolean refresh, int page) {
        // The parameter page shadows the field, so the URL uses the argument, e.g. film 42 and
        // page 3 give "...film-photos?film_id=42&page=3", while the callback updates the field
        // through AllImageviewActivity.this.page.
        GetRequest getRequest = HttpUtils.get("https://api.filmapp" +
                ".example/api/film-photos?film_id="
                + filmId
                + "&page=" + page).tag(this);
        getRequest.execute(new ResponseCallBack<List<FilmImageBean>>() {

            @Override
            public void success(List<FilmImageBean> list) {
                showResult(list);
            }

            void showResult(List<FilmImageBean> list) {
                fadeOutLoadingMask();
                // A refresh re-enables paging and replaces the list; a load-more advances page
                // before updateNoMoreData decides from the returned size whether another load is
                // allowed.
                if (refresh) {
                    AllImageviewActivity.this.page = 2;
                    noMoreData = false;
                    showPhotos(list);
                } else {
                    AllImageviewActivity.this.page++;
                    adapter.addItems(list);
                    updateNoMoreData(list);
                }
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                showLoadError(null);
            }
        });
    }
    /**
     * 显示剧照
     */
    private void showPhotos(List<FilmImageBean> list) {
        images.clear();
        images.addAll(list);
        if (adapter == null) {
            adapter = new ImagesAdapter(this, this.images,
                    R.layout.all_imageview_item);
            imageList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The listener is set again on every refresh; URLs are gathered at tap time, so they
        // reflect images as it is when tapped.
        adapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<String> imgUrls=new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    imgUrls.add(images.get(i).getImg_big_url());
                }
                Intent intent=new Intent(AllImageviewActivity.this, ImagePreview2Activity.class);
                intent.putStringArrayListExtra("url_list",imgUrls);
                intent.putExtra("position",position);
                AllImageviewActivity.this.startActivity(intent);
            }
        });
    }
    public static void start(Activity activity, int filmId) {
        Intent intent = new Intent(activity, AllImageviewActivity.class);
        intent.putExtra("FilmId", filmId);
        activity.startActivity(intent);
    }

    @Override
    public void onRefreshCick(View view) {
        super.onRefreshCick(view);
        requestPhotos(true,1);
    }

    private void updateNoMoreData(List<FilmImageBean> list) {
        // An empty page means the end was passed, so the scroll listener stops requesting; any
        // non-empty page, even a short one, allows another request.
        if (list.size() == 0) {
            noMoreData = true;
        } else {
            noMoreData = false;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so no callback touches views after destroy.
        HttpUtils.cancelRequest(this);
    }
}
