/*
 * Shows a full-screen pager over the image URLs in the "url_list" extra, opened at the "position"
 * extra. The currentPosition field follows the visible page, so the download button saves the
 * image on screen. Each page is a zoomable view that the inner adapter creates when needed, fills
 * through GlideUtils and removes when the pager lets it go.
 */
package com.zendara.cinema.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ImageDownloadUtil;
import com.zendara.cinema.core.views.ZoomableImageView;

import java.util.List;

public class ImagePreview2Activity extends BaseActivity implements View.OnClickListener {
    private List<String> urlList;
    private LayoutInflater inflater;
    private int currentPosition;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_image_preview2);
        hideTopBar();
        inflater = LayoutInflater.from(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_imagepreview2);
        View closeView = findViewById(R.id.imgPreview2_close);
        View saveView = findViewById(R.id.imgPreview2_download);
        closeView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        urlList = getIntent().getStringArrayListExtra("url_list");
        viewPager.setAdapter(new ImagePagerAdapter(this, urlList));
        viewPager.setPageMargin(80);
        // The pager keeps the requested index within its range and currentPosition is read back
        // from it, so an out-of-range "position" still gives a usable index when the list is not
        // empty.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // the listener is added afterwards, so it does not report the initial page
        currentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPreview2_close:
                finish();
                break;
            case R.id.imgPreview2_download:
                // Downloads the URL at the tracked page index, which is the image currently shown.
                new ImageDownloadUtil(this).download(urlList.get(currentPosition), false);
                break;
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private List<String> urls;

        public ImagePagerAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so the pager matches a child to its page by
            // identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every call builds a new view; the pager keeps only nearby pages, and destroyItem
            // removes the others from the container.
            ZoomableImageView imageView = new ZoomableImageView(ImagePreview2Activity.this);
            GlideUtils.showImageNormal(ImagePreview2Activity.this, urls.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }
    }
}
