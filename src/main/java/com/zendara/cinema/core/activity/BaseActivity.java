/*
 * Provides a shared screen frame that subclasses fill in. onCreate inflates activity_base, finds
 * the status strip, top bar, content container, loading mask, spinner, error layout and bottom pay
 * button, sizes the strip and wires their clicks to overridable hooks. It then registers the
 * activity with ActivityStack, and only after that calls initContent, so every helper is ready for
 * the subclass. Loading moves through showLoading, then hideLoadingMask or fadeOutLoadingMask on
 * success, or showLoadError on failure. Tapping the error layout calls showLoading again, and the
 * shared rotateAnimation is cancelled before each restart and in onDestroy.
 */
package com.zendara.cinema.core.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.application.ActivityStack;
import com.zendara.cinema.core.utils.ViewUtils;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    private FrameLayout contentContainer;
    private LinearLayout topBar;

    private View statusBar;
    private View topBarDivider;
    private View backView;
    private View menuView;
    /**
     * 加载失败显示的布局
     */
    private View loadingLayout;
    /**
     * 旋转状态图像
     */
    private ImageView loadingImage;
    private ImageView loadingResultImage;
    /**
     * 加载失败的文字显示
     */
    private TextView loadingText;
    private TextView payButton;
    /**
     * 加载的蒙板
     */
    private View loadingMask;
    /**
     * 加载界面的布局
     */
    private View loadingPanel;
    private ImageView backImage;
    private TextView titleText;
    private TextView menuTitleText;
    private ImageView menuTipsImage;
    /**
     * Holds the spinner animation last started on loadingImage. It is null until the first
     * showLoading and is replaced by a fresh instance on each start.
     */
    private Animation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so an override here must not touch any
        // view field, because every one of them is still null.
        preInit();
        super.onCreate(savedInstanceState);
        // The base layout fills the whole window, so subclasses add their views through
        // inflateContent or addContent; calling setContentView again would replace the whole
        // frame.
        setContentView(R.layout.activity_base);

        contentContainer = (FrameLayout) findViewById(R.id.fl_baseContentView);
        loadingImage = (ImageView) findViewById(R.id.img_baseLoading);
        loadingText = (TextView) findViewById(R.id.tv_baseLoading);
        payButton = (TextView) findViewById(R.id.tv_base_pay);
        loadingResultImage = (ImageView) findViewById(R.id.img_loadingResult);

        loadingMask = findViewById(R.id.view_baseLoading);
        loadingLayout = findViewById(R.id.ll_baseLoading);
        loadingPanel = findViewById(R.id.rl_loading);
        statusBar = findViewById(R.id.status_bar);
        topBarDivider = findViewById(R.id.v_line);

        // The strip is sized before initTopBar, and loadingLayout and payButton are looked up
        // above it because initTopBar sets listeners on them and would hit null otherwise.
        adjustStatusBar(statusBar);
        initTopBar();

        ActivityStack.getInstance().addActivity(this);
        // Called last, so the subclass sees all views found, listeners wired and the activity
        // already registered.
        initContent(savedInstanceState);
    }

    /**
     * 预初始化，用于在 super.onCreate(Bundle) 之前的操作
     */
    protected void preInit() {

    }

    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * 通过布局id添加布局文件
     *
     * @param id
     */
    protected void inflateContent(int id) {
        // Inflating against the container with attachToRoot false gives the XML root FrameLayout
        // params without attaching it; addContent does the attaching.
        View v = LayoutInflater.from(this).inflate(id, contentContainer, false);
        addContent(v);
    }

    /**
     * 添加布局文件
     *
     * @param v
     */
    protected void addContent(View v) {
        // Index 0 puts the view first in the container's draw order, beneath children already
        // there; a second call places its view beneath the first.
        contentContainer.addView(v, 0);
    }

    /**
     * 设置沉浸式的状态栏
     *
     * @param mTopView
     * @return 沉浸式状态栏的高度
     */
    public int adjustStatusBar(View mTopView) {
        int statusBarHeight = 0;
        // Below KitKat nothing is changed and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = ViewUtils.getStatusBarHeight(this);
            // When the lookup gives 0, dip2px(this, 25) is used instead, so on API 19 and above
            // the strip never collapses to zero height.
            if (statusBarHeight == 0) {
                statusBarHeight = ViewUtils.dip2px(this, 25);
            }
            // The cast requires mTopView's parent to be a LinearLayout; a view under any other
            // parent type throws ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopView.getLayoutParams();
            params.height = statusBarHeight;
            mTopView.setLayoutParams(params);
            mTopView.setBackgroundColor(getResources().getColor(R.color.topBar_color));
            ViewUtils.transparentTheme(this);
        }
        return statusBarHeight;
    }

    /**
     * 初始化导航栏
     */
    private void initTopBar() {
        topBar = (LinearLayout) findViewById(R.id.topBar);
        backImage = (ImageView) findViewById(R.id.topBar_back);
        titleText = (TextView) findViewById(R.id.topBar_title);
        backView = findViewById(R.id.topBar_backView);
        menuView = findViewById(R.id.topBar_menu);
        menuTitleText = (TextView) findViewById(R.id.topBar_menu_title);
        menuTipsImage = (ImageView) findViewById(R.id.topBar_menu_tips);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBaseMenuClick(v);
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshCick(v);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBaseBottomClick(v);
            }
        });
    }

    /**
     * 更改状态栏、导航栏、以及导航栏文字的颜色
     *
     * @param statusColor   #000000
     * @param bar           #000000
     * @param title         #000000
     */
    public void setBarColors(String statusColor, String bar, String title){
        // Each argument must be a string Color.parseColor accepts, such as "#000000". A bad one
        // throws IllegalArgumentException, and the colors after it are not applied. The divider is
        // made visible once all three are set.
        statusBar.setBackgroundColor(Color.parseColor(statusColor));
        topBar.setBackgroundColor(Color.parseColor(bar));
        titleText.setTextColor(Color.parseColor(title));
        topBarDivider.setVisibility(View.VISIBLE);
    }

    /**
     * 改变导航栏的标题
     *
     * @param str   标题文字
     */
    public void setTopBarTitle(String str) {
        titleText.setText(str);
    }

    /**
     * 隐藏导航栏
     */
    public void hideTopBar() {
        // GONE removes the bar from layout; the status strip above it keeps its size and color.
        topBar.setVisibility(View.GONE);
    }
    
	/**
	 * Always shows the button. When enabled is false it gets the false selector and is made
	 * unclickable, so taps no longer reach onBaseBottomClick even though its listener stays set.
	 */
	public void setPayButton(String text, boolean enabled) {
		payButton.setVisibility(View.VISIBLE);
		payButton.setText(text);
		if (enabled) {
            payButton.setBackgroundResource(R.drawable.selector_cinema_true);
            payButton.setFocusable(true);
            payButton.setClickable(true);
        } else {
            payButton.setBackgroundResource(R.drawable.selector_cinema_false);
            payButton.setFocusable(false);
            payButton.setClickable(false);
        }
	}

    /**
     * 显示导航栏右边按钮的标题
     *
     * @param str      标题文字
     */
    public void showMenuText(String str) {
        menuView.setClickable(true);
        menuView.setVisibility(View.VISIBLE);
        menuTitleText.setVisibility(View.VISIBLE);
        menuTipsImage.setVisibility(View.GONE);
        menuTitleText.setText(str);
        // Posting defers the read until after layout, since getWidth() is still 0 before the new
        // text is measured. Copying the menu width to backView gives both sides equal width around
        // the title.
        menuView.post(new Runnable() {
            @Override
            public void run() {
                backView.getLayoutParams().width = menuView.getWidth();
            }
        });
    }

    /**
     * 点击导航栏右边部分时执行此方法
     *
     * @param v 导航栏的右view
     */
    public void OnBaseMenuClick(View v) {

    }

    /**
     * 重试按钮监听方法
     */
    public void onRefreshCick(View v) {
        // The default retry only restarts the spinner; a subclass that must reload data overrides
        // this.
        showLoading();
    }

    /**
     * 返回按钮监听方法
     */
    public void onBackClick() {
        // Default back behavior just finishes the activity; subclasses override it to do more.
        finish();
    }
    
	/**
	 * 立即支付按钮
	 */
	public void onBaseBottomClick(View v) {

	}

    /**
     * 显示加载动画
     */
    public void showLoading() {
        loadingMask.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.VISIBLE);
        // Hides the error layout so the spinner panel and the error text never show together.
        loadingLayout.setVisibility(View.GONE);
        // 已有加载动画时先取消，再开启加载动画
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        startRotateAnimation();
    }

    /**
     * 隐藏加载蒙板
     */
    public void hideLoadingMask() {
        // Hides instantly and, unlike fadeOutLoadingMask, leaves rotateAnimation running until the
        // next showLoading, showLoadError or onDestroy cancels it.
        loadingMask.setVisibility(View.GONE);
    }

    /**
     * 蒙板渐隐效果
     */
    public void fadeOutLoadingMask(){
        // Fades over 350 ms. The mask is hidden and the spinner cancelled only at the end, so the
        // fade stays visible; its alpha is then restored so a later load or error shows it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingMask, "alpha", 1f, 0f);
        animator.setDuration(350).start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loadingMask.setVisibility(View.GONE);
                loadingMask.setAlpha(1f);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
            }
        });
    }

    /**
     * 显示加载错误信息
     *
     * @param str       加载错误信息
     */
    public void showLoadError(String str) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The spinner is cancelled after 350 ms, the same
        // length as the fade, while the panel that holds it is hidden at once below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
            }
        }, 350);
        loadingMask.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // A null message keeps whatever text the error view showed last.
        if (str != null) {
            loadingText.setText(str);
        }
    }

    /**
     * 更换导航栏上的返回icon为想要替换的icon
     *
     * @param id 需替换icon的id
     */
    public void setBackIcon(int id) {
        backImage.setImageResource(id);
    }
    
    /**
     * 隐藏返回页面的View
     * */
    public void hideBackView() {
    	// INVISIBLE keeps the back area's space in the bar, so the title does not shift the way it
    	// would with GONE.
    	backView.setFocusable(false);
    	backView.setClickable(false);
    	backView.setVisibility(View.INVISIBLE);
    }

    /**
     * 开启加载动画
     */
    private void startRotateAnimation() {
        // A new Animation is loaded on each start, so the field always refers to the one on
        // loadingImage. The linear interpolator replaces any interpolator from the resource,
        // giving a constant rotation speed.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果Activity销毁时加载动画正在执行，则停止动画执行
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            // Clearing the animation from the view as well detaches it from loadingImage, not just
            // stops it.
            loadingImage.clearAnimation();
        }
    }
}
