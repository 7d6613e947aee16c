/*
 * Shows a scrolling grid of film thumbnails that can zoom any tapped thumbnail into a full-screen,
 * swipeable pager and animate it back to its grid slot on close. show() must run first: it stores
 * the gaps and top offset, builds the first batch through addImages and wires the gallery, pager
 * and transition listeners. addImages appends batches, loading small URLs into the thumbnails and
 * creating or refreshing the pager adapter, whose pages load the big URLs over a thumbnail
 * placeholder. The images list is shared with the adapter, and currentPosition is -1 whenever no
 * image is open.
 */
package com.zendara.cinema.core.views.ImagePreview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.FilmImageBean;
import com.zendara.cinema.core.views.ZoomableImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A RelativeLayout that inflates the gallery_preview layout into itself and handles the download,
 * back and big-close buttons as their click listener.
 */
public class ImagePreviewView extends RelativeLayout implements View.OnClickListener {

    private GalleryView galleryView;
    private TransSmallImageView transSmallImage;
    private TransBigImageView transBigImage;
    private FrameLayout previewParent;
    private ScrollView galleryScroll;
    private ViewPager previewPager;
    private TextView titleView, bigTitleView;
    private View downloadButton, closeButton, bigCloseButton, backButton;

    private Context context;
    private PreviewActionListener clickListener;
    private PreviewPagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LoadMoreListener loadMoreListener;
    private List<FilmImageBean> images = new ArrayList<>();
    /**
     * Stored by show and reused by every later addImages call, so further batches are laid out
     * with the same spacing.
     */
    private int horizontalGap, verticalGap, topOffset;
    /**
     * When true, selecting a page scrolls the gallery so the matching thumbnail sits near the
     * vertical centre of the screen.
     */
    private boolean keepCenter = true;
    /**
     * Holds the index of the open image, or -1 while only the gallery is visible.
     */
    private int currentPosition = -1;
    public View statusBarView;

    /**
     * The position argument carries an action code rather than an image index: 2 for download and
     * 0 for back.
     */
    public interface PreviewActionListener {
        void onAction(View view, int position);
    }

    /**
     * Only forwarded from the gallery's load-more click; new images arrive when the caller passes
     * them to addImages.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    public ImagePreviewView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_preview, this);
        galleryView = (GalleryView) view.findViewById(R.id.gallery);
        previewPager = (ViewPager) view.findViewById(R.id.preview_viewPager);
        transSmallImage = (TransSmallImageView) view.findViewById(R.id.transImage);
        previewParent = (FrameLayout) view.findViewById(R.id.previewParent);
        galleryScroll = (ScrollView) view.findViewById(R.id.gallery_scroll);
        transBigImage = (TransBigImageView) view.findViewById(R.id.transBigImage);
        bigCloseButton = view.findViewById(R.id.imgPreview_bigClose);
        closeButton = view.findViewById(R.id.imgPreview_close);
        downloadButton = view.findViewById(R.id.imgPreview_download);
        backButton = view.findViewById(R.id.imgPreview_topBar_backView);
        titleView = (TextView) view.findViewById(R.id.imgPreview_topBar_title);
        bigTitleView = (TextView) view.findViewById(R.id.imgPreview_bigTitle);
        statusBarView = view.findViewById(R.id.imgPreview_status_bar);
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bigCloseButton.setOnClickListener(this);
    }

    /**
     * @param images        照片
     * @param widths        照片宽度的list
     * @param heights       照片高度的list
     * @param gap           照片之间的间距
     */
    public void show(List<FilmImageBean> images, List<Integer> widths, List<Integer> heights, int gap) {
        // Both gaps must be set before addImages, which passes them to the gallery layout.
        horizontalGap = gap;
        verticalGap = gap;
        // The top offset is computed before addImages, which uses it for the layout.
        topOffset = (int) galleryView.dpToPx(45.0F);
        addImages(images, widths, heights);
        // When the shrink animation back to the thumbnail finishes, the whole preview layer is
        // hidden and the gallery is visible again.
        transSmallImage.setExitEnd(new TransSmallImageView.OnExitEndListener() {
            @Override
            public void onExitEnd() {
                previewParent.setVisibility(GONE);
            }
        });
        galleryView.setItemClickListener(new GalleryView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int l, int t, float w, float h, int position) {
                zoomInFromThumbnail(v, l, t, w, h, position);
            }
        });
        // Kept in a field so zoomInFromThumbnail can call onPageSelected itself when the pager
        // does not report a change.
        previewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Index 3 of the item location is read as the thumbnail height, matching
                // dismissToPosition, which passes indices 0 to 3 to startExit.
                int itemHeight = (int) (float) galleryView.getItemLocation(position).get(3);
                // The selected thumbnail's drawing cache becomes the small transition image, so
                // closing after a swipe animates the picture now on screen back to its own slot.
                galleryView.getChildAt(position).setDrawingCacheEnabled(true);
                if (galleryView.getChildAt(position).getDrawingCache() != null) {
                    transSmallImage.setImageBitmap(galleryView.getChildAt(position).getDrawingCache());
                }
                if (keepCenter) {
                    // Example: screen height 1920, item height 400 and 50dp equal to 150px give
                    // (1920 - 400 - 150) / 2 = 685, so the scroll lands 685px above the
                    // thumbnail's top.
                    galleryScroll.scrollTo(0, galleryView.getChildAt(position).getTop() - (getScreenHeight() - itemHeight - (int) galleryView.dpToPx(50.0F)) / 2);
                }
                // The counter is one-based; position 0 of 12 images shows "1/12".
                bigTitleView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, images.size()));
            }
        });
        galleryView.setLoadMoreClick(new GalleryView.OnLoadMoreClickListener() {
            @Override
            public void onLoadMoreClick() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 添加图片
     *
     * @param newImages     新加载的更多的图片
     * @param widths        照片宽度的list
     * @param heights       照片高度的list
     */
    public void addImages(final List<FilmImageBean> newImages, List<Integer> widths, List<Integer> heights) {
        // An empty batch only turns load-more off; no views are added and the adapter is left
        // unchanged.
        if (newImages.size() == 0) {
            galleryView.setLoadMoreEnable(false);
        } else {
            for (int i = 0; i < newImages.size(); i++) {
                // One empty ImageView per new image, tinted with line_color until Glide fills it.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(getResources().getColor(R.color.line_color));
                galleryView.addView(imageView);
            }
            galleryView.layoutItems(widths, heights, horizontalGap, verticalGap, topOffset);
            /** 获取小图后显示小图 */
            galleryView.getChildAt(images.size() + newImages.size() - 1).post(new Runnable() {
                @Override
                public void run() {
                    // The adapter holds this same list, so adding here is what changes its count
                    // before notifyDataSetChanged.
                    images.addAll(newImages);
                    // Only the new indices are loaded; in the 10 old, 5 new example that is 10
                    // through 14.
                    for (int i = images.size() - newImages.size(); i < images.size(); i++) {
                        int width = galleryView.getChildAt(i).getWidth();
                        int height = galleryView.getChildAt(i).getHeight();
                        // override decodes each small image at the thumbnail's laid-out size.
                        Glide.with(context)
                                .load(images.get(i).getImg_small_url())
                                .override(width, height)
                                .into((ImageView) galleryView.getChildAt(i));
                    }
                    // The first batch creates and attaches the adapter; later batches only refresh
                    // it.
                    if (adapter == null) {
                        adapter = new PreviewPagerAdapter(context, images);
                        previewPager.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Leaves an 80px gap between neighbouring pages while swiping.
                    previewPager.setPageMargin(80);
                }
            });
        }
    }

    /**
     * 图片放大
     *
     * @param thumbView         小图
     * @param currentImageIndex 当前图片的索引
     */
    private void zoomInFromThumbnail(final View thumbView, int left, int top, float width, float height, final int currentImageIndex) {
        // A tap on a thumbnail whose image has not loaded yet is ignored, so the zoom never starts
        // from an empty bitmap.
        if (((ImageView) thumbView).getDrawable() == null) {
            return;
        }
        currentPosition = currentImageIndex;
        thumbView.setDrawingCacheEnabled(true);
        previewParent.setVisibility(View.VISIBLE);
        // The thumbnail's drawing cache seeds the big transition, which grows from the tapped
        // rectangle given by left, top, width and height.
        transBigImage.setImageBitmap(thumbView.getDrawingCache());
        transBigImage.setStartLocation(left, top, width, height);
        transBigImage.startTrans();
        transBigImage.setTransEnd(new TransBigImageView.OnTransEndListener() {
            @Override
            public void onTransEnd() {
                // The pager jumps without animation once the zoom transition ends, so it opens on
                // the tapped image. A pager already on it reports no page change, so it is reported
                // here.
                if (previewPager.getCurrentItem() == currentImageIndex) {
                    pageChangeListener.onPageSelected(currentImageIndex);
                }
                // The jump happens only after the zoom ends, so the pager appears already on the
                // tapped image.
                previewPager.setCurrentItem(currentImageIndex, false);
                previewPager.setVisibility(View.VISIBLE);
                bigCloseButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The download and back cases do nothing unless a PreviewActionListener has been set.
        switch (view.getId()) {
            case R.id.imgPreview_download:
                if (clickListener != null) {
                    clickListener.onAction(view, 2);
                }
                break;
            case R.id.imgPreview_topBar_backView:
                if (clickListener != null) {
                    clickListener.onAction(view, 0);
                }
                break;
            case R.id.imgPreview_bigClose:
                // Shown only while an image is open; closes it like back does.
                dismissToPosition(currentPosition);
                break;
        }
    }

    /**
     * Reverses a zoom: hides the pager and close button, clears currentPosition, then shrinks the
     * small transition image into the thumbnail rectangle at position; the exit listener set in
     * show hides the preview layer.
     */
    public void dismissToPosition(int position) {
        previewPager.setVisibility(View.GONE);
        bigCloseButton.setVisibility(View.GONE);
        currentPosition = -1;
        List<Float> itemLocation = galleryView.getItemLocation(position);
        transSmallImage.startExit((int) (float) itemLocation.get(0), (int) (float) itemLocation.get(1), itemLocation.get(2), itemLocation.get(3));
    }

    /**
     * Both screen helpers read the default display's size in pixels on every call; neither value
     * is cached.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Builds one ZoomableImageView per page over the same images list that ImagePreviewView
     * appends to.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<FilmImageBean> images;
        /**
         * One set of touch fields serves every page, so the values left by a gesture on one page
         * are read by the next touch on any page.
         */
        private int downX, downY, deltaX, deltaY;

        public PreviewPagerAdapter(Context context, List<FilmImageBean> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ZoomableImageView imageView = new ZoomableImageView(context);

            List<Float> itemLocation = galleryView.getItemLocation(position);
            final int sImageWidth = getScreenWidth();
            // The page keeps the thumbnail's aspect ratio at full screen width: width 1080 with a
            // 300x450 thumbnail gives 1080 * 450 / 300 = 1620.
            final int sImageHeight = (int) (getScreenWidth() * itemLocation.get(3) / itemLocation.get(2));

            galleryView.getChildAt(position).setDrawingCacheEnabled(true);
            // The thumbnail bitmap is the placeholder while the big image loads, and crossFade
            // blends from it to the full image.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(galleryView.getChildAt(position).getDrawingCache());

            Glide.with(context)
                    .load(images.get(position).getImg_big_url())
                    .override(sImageWidth, sImageHeight)
                    .crossFade().placeholder(bitmapDrawable).into(imageView);
            container.addView(imageView);
            imageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Watches each gesture to tell a tap from a drag; returning false leaves the
                    // event to the zoomable view, so pinch and pan still work.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int moveX = (int) event.getRawX();
                            int moveY = (int) event.getRawY();
                            // Each move overwrites the deltas with the absolute distance from the
                            // down point, so only the last move counts.
                            deltaX = Math.abs(moveX - downX);
                            deltaY = Math.abs(moveY - downY);
                            break;
                        case MotionEvent.ACTION_UP:
                            // a tap (barely moved) closes the preview
                            if (deltaX < 30 && deltaY < 30) {
                                previewPager.setVisibility(View.GONE);
                                bigCloseButton.setVisibility(View.GONE);
                                currentPosition = -1;
                                List<Float> itemLocation = galleryView.getItemLocation(position);
                                transSmallImage.startExit((int) (float) itemLocation.get(0), (int) (float) itemLocation.get(1), itemLocation.get(2), itemLocation.get(3));
                                // The zoom is reset so the page is not still magnified when it is
                                // shown again.
                                imageView.resetZoom();
                            } else {
                                // Clearing the deltas after a drag means a following touch with no
                                // move events counts as a tap.
                                deltaX = 0;
                                deltaY = 0;
                            }
                            break;
                    }
                    return false;
                }
            });
            return imageView;
        }
    }

    public void setGalleryLoadMore(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Read on every page selection, so a change applies to the next swipe.
     */
    public void setIsKeepCenter(boolean flag) {
        this.keepCenter = flag;
    }

    public void setClickListener(PreviewActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Returns -1 while no image is open.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
