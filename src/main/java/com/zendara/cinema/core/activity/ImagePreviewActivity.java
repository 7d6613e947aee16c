/*
 * Shows a film's stills in an ImagePreviewView, fetching them from the server page by page for the
 * "FilmId" extra. The first call loads page 1 and shows it. Each load-more request asks for the
 * page field and moves it forward only after a successful response. Every response is appended to
 * images, whose order must match the view's items because the download action looks it up by the
 * view's current position. Back closes an opened photo before it leaves the screen.
 */
package com.zendara.cinema.core.activity;

import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.core.modle.FilmImageBean;
import com.zendara.cinema.core.utils.ImageDownloadUtil;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ImagePreview.ImagePreviewView;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {

    private ImagePreviewView galleryView;

    private List<FilmImageBean> images = new ArrayList<>();
    /**
     * Next page for load-more; page 1 is fetched directly at start, so this begins at 2.
     */
    private int page = 2;
    private int filmId;

    @Override
    protected void initContent(Bundle savedInstanceState) {

        galleryView = new ImagePreviewView(this);
        addContent(galleryView);
        hideTopBar();
        galleryView.setTitle("全部剧照");
        adjustStatusBar(galleryView.statusBarView);
        filmId = getIntent().getIntExtra("FilmId", 0);
        galleryView.setGalleryLoadMore(new ImagePreviewView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPhotos(true, page);
            }
        });
        loadPhotos(false, 1);

        galleryView.setClickListener(new ImagePreviewView.PreviewActionListener() {
            @Override
            public void onAction(View view, int position) {
                // The second argument picks the action: 0 closes and 2 saves the raw-size image of
                // the current photo; other values are ignored.
                switch (position) {
                    case 0:
                        finish();
                        break;
                    case 2:
                        new ImageDownloadUtil(ImagePreviewActivity.this).download(images.get(galleryView.getCurrentPosition()).getImg_raw_url(), false);
                        break;
                }
            }
        });
    }

    private void loadPhotos(final boolean loadMore, int page) {
        HttpUtils.get("https://api.filmhall.example/api/film-photos?film_id=" + filmId + "&page=" + page)
                .tag(this)
                .execute(new ResponseCallBack<List<FilmImageBean>>() {


                    private void onPhotosLoaded(List<FilmImageBean> result) {
                        // Appended before display, so indexes in images line up with the gallery
                        // items the download action reads.
                        images.addAll(result);
                        if (loadMore) {
                            showPhotos(true, result);
                            // Moves forward only after a successful load-more (page 2 succeeds,
                            // next request asks for 3); a failed request leaves it unchanged, so
                            // that page is tried again.
                            ImagePreviewActivity.this.page++;
                        } else {
                            showPhotos(false, result);
                        }
                    }

                    @Override
                    public void success(List<FilmImageBean> result) {
                        onPhotosLoaded(result);
                    }

                    @Override
                    public void error(Error error) {
                        showLoadError(null);
                    }
                });
    }

    private void showPhotos(boolean isLoadMore, List<FilmImageBean> data) {
        // Width and height lists run parallel to data, one entry per photo, in the same order.
        List<Integer> widthList = new ArrayList<>();
        List<Integer> heightList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            widthList.add(data.get(i).getWidth());
            heightList.add(data.get(i).getHeight());
        }
        // Load-more results are appended with addImages; the first load goes through show, which
        // also gets 1.5 dp converted to pixels.
        if (isLoadMore) {
            galleryView.addImages(data, widthList, heightList);
        } else {
            galleryView.show(data, widthList, heightList, ViewUtils.dip2px(this, 1.5f));
        }
    }


    @Override
    public void onBackPressed() {
        // While the view reports a position other than -1, back dismisses to that item instead of
        // closing; the activity finishes only at -1.
        if (galleryView.getCurrentPosition() != -1) {
            galleryView.dismissToPosition(galleryView.getCurrentPosition());
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpUtils.cancelRequest(this);
    }
}
