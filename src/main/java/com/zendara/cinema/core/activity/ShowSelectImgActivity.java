/*
 * Previews the images of one directory in a swipeable pager and toggles their selection in the
 * shared static SelectImgAdapter.selectedImages list and SelectImgActivity.checkedMap, both
 * indexed by pager position. Touches reach a single listener on the pager that feeds a one-finger
 * gesture detector, a two-finger scale detector and the pager itself. The scaling and pageDragging
 * flags decide which of these see each event. Pages are decoded at reduced size when instantiated
 * and released when destroyed, and the adapter's position-to-page map is how the rest of the code
 * finds the visible page. Both exit paths return result 1.
 */
package com.zendara.cinema.core.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.selectImg.BasePagerAdapter;
import com.zendara.cinema.core.selectImg.GestureDetector;
import com.zendara.cinema.core.selectImg.PhotoView;
import com.zendara.cinema.core.selectImg.SelectImgAdapter;
import com.zendara.cinema.core.selectImg.TwoFingerGestureDetector;
import com.zendara.cinema.core.selectImg.ViewPager;
import com.zendara.cinema.core.utils.ToastSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片预览
 */
public class ShowSelectImgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once at setup for the initial menu text; later counts come straight from the shared
     * list size.
     */
    private int selectedCount;

    /**
     * True from pinch start until 300 ms after pinch end; while it is set, one-finger gestures and
     * pager forwarding are skipped.
     */
    private boolean scaling = false;

    /**
     * Set by the page-change listener while the pager is moving; it keeps both gesture detectors
     * from acting during a swipe.
     */
    private boolean pageDragging = false;

    private ImageView selectIcon;

    /**
     * 屏幕对应下标
     */
    private int position;

    /**
     * 文件夹的目录
     */
    private String dirPath;
    /**
     * Pager positions, title numbers and checkedMap keys all index into this list.
     */
    private List<String> imagePaths;

    private LinearLayout bottomButton;
    private ViewGroup bottomLayout;
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private boolean barVisible = false;

    private GestureDetector gestureDetector;
    private TwoFingerGestureDetector scaleDetector;
    /**
     * True between onStop and onStart; dispatchTouchEvent swallows every touch while it is set.
     */
    private boolean stopped;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_show_select);
        // Falls back to 1 when no position extra is given; the same value is the pager index and
        // the checkedMap key.
        position = getIntent().getIntExtra("position", 1);
        dirPath = getIntent().getStringExtra("mDirPath");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        selectIcon = (ImageView) findViewById(R.id.id_select);
        bottomButton = (LinearLayout) findViewById(R.id.ll_bto);
        bottomLayout = (ViewGroup) findViewById(R.id.rl_bto);
        bottomButton.setOnClickListener(this);
        initPager();
        updateTitleAndIcon();
        showBar();
    }

    private void initPager() {
        selectedCount = SelectImgAdapter.selectedImages.size();
        showMenuText("完成"+" ("+selectedCount+")");

        imagePaths = new ArrayList<>();
        String mDirPath = dirPath + "/";
        File mDirFile = new File(mDirPath);
        System.out.println("dirFile===" + mDirFile);
        // The extension match is case-sensitive, so a name ending in ".JPG" is left out.
        if (mDirFile.exists()) {
            File[] files = mDirFile.listFiles();
            for (File file : files) {
                if (file.getName().endsWith(".jpg")
                        || file.getName().endsWith(".png")
                        || file.getName().endsWith(".jpeg")) {
                    imagePaths.add(file.getPath());
                }
            }
        }

        // Converts 40 dp to pixels, rounding to the nearest value; at density 3.0 that is 120
        // pixels.
        int marginPixels = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        viewPager.setPageMargin(marginPixels);
        viewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Touch handling is attached before the pager jumps to the starting position.
        setupTouchHandling(viewPager);
        viewPager.setCurrentItem(position);
    }

    // 标题显示当前页码，并同步选中图标
    private void updateTitleAndIcon() {
        // Page numbers are shown 1-based, so position 0 of 5 images reads "1 / 5"; the title is
        // left alone when the directory has no images.
        if (imagePaths.size() > 0) {
            setTopBarTitle(String.format("%d / %d", position + 1, imagePaths.size()));
        }

        // The icon reflects the shared checkedMap entry for the current position, so the same
        // state shows up in the grid screen.
        if (SelectImgActivity.checkedMap.get(position)) {
            selectIcon.setImageResource(R.mipmap.pictures_selected);
        } else {
            selectIcon.setImageResource(R.mipmap.picture_unselected);
        }

    }


    private void updateZoom() {
        PhotoView page = currentPage();
        if (page != null) {
            // 不需要缩放 所以现在没有作用，可自定义
            page.getScale();
        }
    }


    /**
     * Both bar methods run a 500 ms fade and set the visibility at once; barVisible is what the
     * single-tap handler reads to pick between them.
     */
    private void showBar() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        bottomLayout.startAnimation(alphaAnimation);
        barVisible = true;
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        bottomLayout.startAnimation(alphaAnimation);
        barVisible = false;
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Two-pass decode. The first pass reads only the image bounds. The size is then halved while
     * both halves stay at least 400, and the second pass decodes at that inSampleSize. For
     * example, 3000x2000 becomes 1500x1000 (2), then 750x500 (4), and stops because 375 < 400, so
     * 4 is used. A missing or unreadable file returns null.
     */
    private Bitmap decodeSampledBitmap(File imageFile) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int width, height;
            width = options.outWidth;
            height = options.outHeight;

            int size = 1;
            while (width / 2 >= 400 && height / 2 >= 400) {
                width /= 2;
                height /= 2;
                size *= 2;
            }

            // The bounds pass has already read the first stream, so a new Options object and a new
            // stream are used for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = size;
            in = new FileInputStream(imageFile);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * The scale detector is created only on API level 7 and above, and the same version check
     * guards every use of it, so it is never used while null.
     */
    private void setupTouchHandling(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            scaleDetector = new TwoFingerGestureDetector(this, new ScaleListener());
        }
        gestureDetector = new GestureDetector(this, new GestureListener());

        //OnTouch 监听部分
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The one-finger detector sees the event only when no pinch is in progress and the
                // pager is not being dragged.
                if (!scaling && !pageDragging) {
                    // 手势处理
                    gestureDetector.onTouchEvent(event);
                }

                //对手势进行缩放
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                    if (!pageDragging) scaleDetector.onTouchEvent(event);
                }

                //获取当前选中元素
                PhotoView page = currentPage();
                // Until the page at the current index has been instantiated, the event is consumed
                // and goes nowhere.
                if (page == null) return true;

                if (!scaling) {
                    //获取图片的变换矩阵
                    Matrix matrix = page.getImageViewMatrix();
                    //获取图片的大小
                    RectF displayRect = new RectF(0, 0, page.imageHolder.getBitmap().getWidth(), page.imageHolder.getBitmap().getHeight());
                    matrix.mapRect(displayRect);

                    // 大于 页面宽度
                    boolean pageLeft = displayRect.right > (page.getWidth() + 0.1);
                    boolean pageRight = displayRect.left < (-0.1);

                    // 图片没有同时超出左右两边时才交给 pager
                    if (!(pageLeft && pageRight)) {
                        // An ArrayIndexOutOfBoundsException from the pager's own touch handling is
                        // dropped, and the event still counts as handled.
                        try {
                            //此处使得pager可以跟随手势进行滑动
                            viewPager.onTouchEvent(event);
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super drops the event for every child view while the
        // activity is stopped.
        if (stopped) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the image holder of the current page, if one is showing, before the activity is
        // torn down.
        PhotoView page = this.currentPage();
        if (page != null) {
            page.imageHolder.release();
            page.reset();
        }
        super.onDestroy();
    }

    private PhotoView currentPage() {
        // Returns null when the current index has no live page in the adapter map.
        return pagerAdapter.pages.get(viewPager.getCurrentItem());
    }

    @Override
    public void OnBaseMenuClick(View view) {
        super.OnBaseMenuClick(view);
        // The menu button and the back button both end the screen with result 1.
        setResult(1);
        finish();
    }

    @Override
    public void onBackClick() {
        setResult(1);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bto:
                //如果选择的图片大于5
                if (SelectImgAdapter.selectedImages.size() > 5 && !SelectImgActivity.checkedMap.get(position)) {
                    ToastSingleton.getSingleton().showToast("超过限制的6张数...");
                } else if (SelectImgActivity.checkedMap.get(position)) {
                    selectIcon.setImageResource(R.mipmap.picture_unselected);
                    // The list entry and the map flag change together, so the two shared
                    // collections keep agreeing.
                    SelectImgAdapter.selectedImages.remove(imagePaths.get(position));
                    SelectImgActivity.checkedMap.put(position, false);
                } else {
                    selectIcon.setImageResource(R.mipmap.pictures_selected);
                    SelectImgAdapter.selectedImages.add(imagePaths.get(position));
                    SelectImgActivity.checkedMap.put(position, true);
                }
                showMenuText("完成"+" ("+SelectImgAdapter.selectedImages.size()+")");
                break;
            default:
                break;
        }
    }

    /**
     * 等page切换listener
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the dragging state sets the flag here; settling and idle both clear it.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pageDragging = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                pageDragging = false;
            } else {
                pageDragging = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every scroll callback sets the flag again, so only a later state change clears it.
            pageDragging = true;
        }

        @Override
        public void onPageSelected(int position, int previousPosition) {

            // The previous page can be missing from the map if the adapter has already destroyed
            // it, hence the null check.
            PhotoView previousPage = pagerAdapter.pages.get(previousPosition);

            // 恢复原始大小
            if (previousPage != null) previousPage.setImage(previousPage.imageHolder.getBitmap(), true);

            // The position must be updated before updateTitleAndIcon reads it for the title and
            // icon.
            ShowSelectImgActivity.this.position = position;
            updateZoom();
            updateTitleAndIcon();
        }
    };


    /**
     * Keeps each live page in the pages map under its position: instantiatePage decodes, adds and
     * stores a page, and destroyPage releases, removes and forgets it.
     */
    private class PhotoPagerAdapter extends BasePagerAdapter {
        public Map<Integer, PhotoView> pages = new HashMap<Integer, PhotoView>();

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiatePage(View container, int position) {
            PhotoView view = new PhotoView(ShowSelectImgActivity.this);

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.BLACK);
            view.setFocusableInTouchMode(true);

            // The image is decoded again each time its page is instantiated, at the reduced sample
            // size.
            view.setImage(decodeSampledBitmap(new File(imagePaths.get(position))), true);
            ((ViewPager) container).addView(view);
            pages.put(position, view);
            return view;
        }

        @Override
        public void destroyPage(View container, int position, Object view) {
            PhotoView smoothingPhotoView = (PhotoView) view;
            smoothingPhotoView.imageHolder.release();
            smoothingPhotoView.reset();
            ((ViewPager) container).removeView((PhotoView) view);
            pages.remove(position);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * A page view matches its key object only by identity, because instantiatePage returns the
         * view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (PhotoView) object;
        }

        /**
         * Nothing is saved, so the pager does not restore page state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }


    private class GestureListener extends GestureDetector.TapGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // During a pinch the scroll is consumed without panning; once stopped, it is reported
            // as unhandled.
            if (scaling) return true;
            if (stopped) return false;

            PhotoView page = currentPage();
            if (page == null) return true;

            // The page moves by the negated scroll distances, then the display is refreshed.
            page.translate(-distanceX, -distanceY);
            page.updateDisplay(true, true);
            page.updateDisplay(true, true);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            return super.onDown(ev);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap toggles the bottom bar.
            if (barVisible) {
                hideBar();
            } else {
                updateZoom();
                showBar();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (stopped) return false;

            PhotoView page = currentPage();
            if (page == null) return true;

            // For an image shrunk below 1.0 to fit, a double tap switches between 1.0 and a 3x
            // zoom at the tap point. Otherwise it switches between minScale and maxScale around
            // their midpoint: with min 1 and max 4 the midpoint is 2.5, so a scale of 3 drops back
            // to 1 and a scale of 2 zooms to 4.
            if (page.baseScale < 1.0f) {
                if (page.getScale() > 2.0f) {
                    page.setScale(1.0f);
                } else {
                    page.zoomAt(3.0f, e.getX(), e.getY());
                }

            } else {
                if (page.getScale() > (page.minScale + page.maxScale)
                        / 2.0f) {
                    page.setScale(page.minScale);

                } else {
                    page.zoomAt(page.maxScale, e.getX(), e.getY());
                }
            }
            updateZoom();
            return true;
        }
    }


    /**
     * Remembers the last requested scale and focus point so onScaleEnd can clamp and settle the
     * page there.
     */
    private class ScaleListener extends TwoFingerGestureDetector.TwoFingerGestureAdapter {
        float targetScale;
        float focusX, focusY;

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector, float focusX, float focusY) {
            PhotoView page = currentPage();
            if (page != null) {

                // The new scale multiplies the current one by the detector's factor, for example
                // 1.5 × 1.2 = 1.8. It is always stored for onScaleEnd, but applied live only while
                // the detector reports a pinch in progress.
                float newScale = page.getScale() * detector.getScaleFactor();
                targetScale = newScale;
                this.focusX = focusX;
                this.focusY = focusY;

                if (detector.isInProgress()) {
                    page.scaleAt(newScale, focusX, focusY);
                }
            }

            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            updateZoom();
            PhotoView page = currentPage();
            if (page != null) {
                // Clamps the final scale into [minScale, maxScale]. With maxScale 4 and a target
                // of 5, it animates from a ratio of 1.25 back to 1.0 and then applies 4. A target
                // inside the range is applied as is.
                if (targetScale > page.maxScale) {
                    page.animateScale(targetScale / page.maxScale, 1.0f, focusX, focusY);

                    targetScale = page.maxScale;
                    page.applyScale(targetScale, focusX, focusY);
                } else if (targetScale < page.minScale) {
                    page.animateScale(targetScale, page.minScale, focusX, focusY);

                    targetScale = page.minScale;
                    page.applyScale(targetScale, focusX, focusY);
                } else {
                    page.scaleAt(targetScale, focusX, focusY);
                }

                page.updateDisplay(true, true);
                // One-finger gestures and pager forwarding stay disabled for these 300 ms after
                // the pinch ends.
                page.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // disable scaling with some slack to prevent focus and
                        // scaling glitches when finishing with scaling.
                        scaling = false;
                    }
                }, 300);
            }

        }
    }
}
