/*
 * Lays a full-screen guide overlay over an activity through a single shared instance. initGuide
 * inflates the layout, shows the first panel and posts message 1, and 400 ms later the main-thread
 * handler adds the view to the window at screen size, unless the activity is finishing. Tapping
 * either image on the first panel swaps to the second panel. Tapping its image, or swiping right
 * from the left edge, tells the listener and removes the overlay. The instance keeps the activity,
 * view and window manager from the latest initGuide call, which must come before any taps or
 * touches.
 */
package com.zendara.cinema.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

public class GuideUtil implements View.OnClickListener, View.OnTouchListener {
    /**
     * Held statically, so it keeps a reference to the last activity passed to initGuide.
     */
    private static GuideUtil instance = null;
    private View view;
    private WindowManager windowManager;
    private View ll_guide_know;
    private View ll_guide_have_know;
    /**
     * Raw screen x of the touch-down and of the release, and their difference, used by onTouch.
     */
    private int startX;
    private int endX;
    private int valueX;
    private Context context;
    private SelectListener sListener;

    /**
     * The first call creates the instance under the class lock; every later call returns that same
     * object.
     */
    public static GuideUtil getInstance() {
        synchronized (GuideUtil.class) {
            if (instance == null) {
                instance = new GuideUtil();
            }
        }
        return instance;
    }

    private GuideUtil() {

    }

    /**
     * 初始化引导视图
     */
    public void initGuide(Activity context) {
        // Replaced on every call, so the delayed add and the later removal act on the latest
        // activity's window.
        this.context = context;
        windowManager = context.getWindowManager();

        // Inflated with no parent because it becomes the root of a window of its own.
        view = LayoutInflater.from(context).inflate(R.layout.guide_view, null);
//         1.控件从天而降效果的控件.
        ll_guide_know = this.view.findViewById(R.id.ll_guide_know);
        ImageView iv_guide_menu = (ImageView) this.view.findViewById(R.id.iv_guide_menu);
        ImageView iv_guide_know = (ImageView) this.view.findViewById(R.id.iv_guide_know);
//         2.我知道了 隐藏的控件.
        ll_guide_have_know = this.view.findViewById(R.id.ll_guide_have_know);
        ImageView iv_guide_have_know = (ImageView) this.view.findViewById(R.id.iv_guide_have_know);

        this.ll_guide_know.setVisibility(View.VISIBLE);
        this.ll_guide_have_know.setVisibility(View.GONE);
        // The view is added 400 ms later through the main-thread handler, not here. A wait left
        // by an earlier screen is dropped, as this view takes the place of its view.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 400);

        iv_guide_menu.setOnClickListener(this);
        iv_guide_know.setOnClickListener(this);
        iv_guide_have_know.setOnClickListener(this);
        ll_guide_have_know.setOnTouchListener(this);
    }

    /**
     * Bound to the main looper so that addView runs on the main thread. As a field initializer, it
     * exists before initGuide first uses it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A screen that is finishing has no window left to lay the guide over.
                    if (((Activity) context).isFinishing()) {
                        break;
                    }
                    //ll_guide_know控件从天而降.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // RGBA_8888 keeps the overlay's translucent pixels.
                    params.format = PixelFormat.RGBA_8888;
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    // Sized to the whole screen from ViewUtils, from the top-left corner.
                    params.width = ViewUtils.getScreenWidth(context);
                    params.height = ViewUtils.getScreenHeight(context);
                    params.windowAnimations = R.style.fade_anim;
                    windowManager.addView(view, params);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Both first-panel images do the same thing: hide the first panel and show the second.
        switch (v.getId()) {
            case R.id.iv_guide_menu:
                // 控件ll_guide_know隐藏掉. ll_guide_have_know显示出来.
                this.ll_guide_know.setVisibility(View.GONE);
                this.ll_guide_have_know.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_guide_know:
                // 控件ll_guide_know隐藏掉. ll_guide_have_know显示出来.
                this.ll_guide_know.setVisibility(View.GONE);
                this.ll_guide_have_know.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_guide_have_know:
                // 1.控件ll_guide_have_know隐藏掉.
                // 2.移除矢量图.
                if (sListener != null) {
                    sListener.OnClickImage();
                }
                this.ll_guide_have_know.setVisibility(View.GONE);
                // removeView expects the view that the delayed handler message added.
                windowManager.removeView(view);
                break;
        }
    }

    /**
     * OnClickImage reports closing by the button, and OnTouchView reports closing by the swipe.
     */
    public interface SelectListener {
        void OnClickImage();

        void OnTouchView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endX = (int) event.getRawX();
                valueX = endX - startX;

                // Closes only for a gesture that starts within 64 px of the left edge and moves
                // more than 64 px right. Down at 30 and up at 200 gives 170 and closes; down at
                // 100 never closes. ACTION_CANCEL is judged the same way.
                if (startX < 64 && valueX > 64) {
                    // 1.控件ll_guide_have_know隐藏掉.
                    // 2.移除矢量图.
                    if (sListener != null) {
                        sListener.OnTouchView();
                    }
                    this.ll_guide_have_know.setVisibility(View.GONE);
                    windowManager.removeView(view);
                }
                break;
            default:
                break;
        }
        // Returning true, including for ACTION_DOWN, is what makes the panel receive the later
        // ACTION_UP. It also consumes every touch on the panel.
        return true;

    }

    public void addSelectListener(SelectListener listener) {
        // Only one listener is kept; each call replaces the previous one.
        this.sListener = listener;
    }
}
