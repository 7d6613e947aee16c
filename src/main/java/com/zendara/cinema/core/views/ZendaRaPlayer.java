/*
 * A video player view that drives an IjkMediaPlayer onto a SurfaceView and lays control bars, a
 * play mark, a spinning buffer icon and a thin progress bar over it. The host calls load once to
 * build the player, then play, pause, resume and changeSource, and finally release;
 * enableOrientationListener has to have run before release, which disables both listeners it
 * creates. Player events and taps all go through setState and setControlsHidden, which share the
 * buffering, videoRendered, controlsVisible and controlsReady flags. Surface drags become seeks or
 * volume and brightness changes shown in floating dialogs, and a 500 ms handler loop refreshes
 * progress and reports it to the PlayerCallback.
 */
package com.zendara.cinema.core.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.VideoActivity;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ScreenOrientationSwitcher;
import com.zendara.cinema.core.utils.ViewUtils;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The view registers itself as every listener it uses, so surface, seek bar and media player
 * events all land in the overrides below.
 */
public class ZendaRaPlayer extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {
    //----------变量部分-------------
    private static final int STATE_IDLE = 0; //默认
    /**
     * These codes are never stored; setState only switches on them to change icon visibility and
     * bar state.
     */
    private static final int STATE_READY = 1; //初始化结束
    private static final int STATE_PLAYING = 2; //播放中
    private static final int STATE_PAUSE = 3; //暂停
    private static final int STATE_BUFFERING_START = 4; //开始缓冲
    private static final int STATE_BUFFERING_END = 5; //结束缓冲
    private static final int STATE_ERROR = 6; //错误
    private static final int STATE_HIDE = 7;//隐藏顶部底部
    private Context context;
    /**
     * Set by load and read by initPlayer; changeSource passes its own arguments to setSource
     * without updating these, so onError logs the url given to load.
     */
    private String title, url;
    /**
     * Starts at 0, so onPrepared and onConfigurationChanged apply mode 0 until setVideoFillMode
     * succeeds with another mode.
     */
    private int videoFillMode;
    private IjkMediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView playMarkIcon;
    private ImageView fillModeIcon;
    private ImageView bufferIcon;
    private View shareButton;
    private View closeButton;
    private View backButton;
    private ImageView volumeIcon;
    private ImageView progressTipsIcon;
    private ImageView nextFilmImage;
    private TextView nextFilmText;
    private SeekBar seekBar;
    private ProgressBar tipsProgress;
    private ProgressBar seekProgressBar;
    private ProgressBar volumeProgress;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView titleText;
    private TextView progressTimeText;
    private View topBar;
    private View bottomBar;
    private LinearLayout nextLayout;
    private Dialog volumeDialog;
    private Dialog seekDialog;
    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructs the
     * view; the progress loop runs there.
     */
    private Handler mainHandler = new Handler();
    private ObjectAnimator loadingAnimator;
    private Handler hideHandler = new Handler();
    private Runnable hideControlsTask;
    /**
     * While true, setState ignores every state except STATE_ERROR.
     */
    private boolean buffering = false;
    /**
     * controlsReady is false while the bar slide animation runs, and surface taps are ignored
     * until its end listener sets it back.
     */
    private boolean controlsVisible = true;
    private boolean controlsReady = true;
    /**
     * Set only by the audio-rendering-start info event; it gates taps and touches on the surface
     * and decides whether startPlayback starts the player or prepares it.
     */
    private boolean videoRendered = false;//视频界面首次显示
    /**
     * Becomes true on the first changeSource, after which startPlayback no longer schedules the
     * auto-hide of the bars.
     */
    private boolean hasLoaded = false;//是否加载首个播放源
    private boolean fullScreen = false;
    /**
     * Stays true until the user confirms the mobile-data dialog once; after that, cellular
     * playback runs without the dialog for the life of this view.
     */
    private boolean warnMobileData = true;
    /**
     * When true, hiding the bars also shows the next-film panel and showing them hides it again.
     */
    private boolean showNext = false;
    private Runnable progressUpdater;
    private AnimatorSet controlsAnimator;
    private ScreenOrientationSwitcher orientationSwitcher;
    private OrientationEventListener orientationListener;
    /**
     * Holds either an ActivityInfo orientation constant or the literal 3, written by the
     * orientation listener and read by setFullScreenMode.
     */
    private int orientation;//设备方向
    private PlayerCallback callback;
    private int instanceCount = 0;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Filled by a post after the first layout; in portrait setVideoFillMode uses it as the box
     * height and returns early while it is still 0.
     */
    private int measuredHeight;
    /**
     * 8 dp in pixels; it decides when a drag picks a direction and is subtracted from drag offsets
     * before they are scaled.
     */
    private float touchSlop;
    private float touchDownX, touchDownY;
    private boolean horizontalSeeking, verticalSwiping;
    /**
     * lastSeekX is the offset at the last change of the direction icon; lastDeltaX is the offset
     * of the previous move event.
     */
    private float lastSeekX;
    private float lastDeltaX;
    /**
     * Snapshots taken when the seek dialog appears; each drag offset is applied relative to them
     * rather than to the live position.
     */
    private int seekStartProgress;
    private long seekStartPosition;
    /**
     * Snapshots taken when the volume dialog appears, so a vertical drag changes volume or
     * brightness relative to the values at the start of the gesture.
     */
    private int maxVolume;
    private int initialVolume;
    private int initialBrightness;
    /**
     * Percentage last written by the progress loop, normally 0 to 100; the seek overlay starts
     * from it.
     */
    private int progressPercent;
    //----------变量部分结束-------------

    //--------构造方法-------------
    public ZendaRaPlayer(Context context) {
        // Each constructor only builds the views; the media player, audio focus and progress loop
        // are created later by load.
        super(context);
        this.context = context;
        initViews();
    }

    public ZendaRaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ZendaRaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * The layout is inflated without attaching and then added, so it becomes this frame's only
     * child. Every clickable id routes to onClick, and the surface also gets onTouch; onTouch
     * returns false, so taps on the surface still arrive as clicks.
     */
    private void initViews() {
        setBackgroundColor(Color.BLACK);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.player_zendara, this, false);
        topBar = view.findViewById(R.id.player_top);
        backButton = view.findViewById(R.id.player_back);
        shareButton = view.findViewById(R.id.player_share);
        bottomBar = view.findViewById(R.id.player_bottom);
        closeButton = view.findViewById(R.id.iv_close);
        titleText = (TextView) view.findViewById(R.id.player_title);
        seekBar = (SeekBar) view.findViewById(R.id.player_seekBar);
        bufferIcon = (ImageView) view.findViewById(R.id.player_buffer);
        fillModeIcon = (ImageView) view.findViewById(R.id.player_vChange);
        surfaceView = (SurfaceView) view.findViewById(R.id.player_surface);
        playMarkIcon = (ImageView) view.findViewById(R.id.player_playMark);
        totalTimeText = (TextView) view.findViewById(R.id.player_totalTime);
        currentTimeText = (TextView) view.findViewById(R.id.player_currentTime);
        tipsProgress = (ProgressBar) view.findViewById(R.id.player_tipsProgress);
        nextLayout = (LinearLayout) view.findViewById(R.id.ll_next);
        nextFilmImage = (ImageView) view.findViewById(R.id.iv_next_film);
        nextFilmText = (TextView) view.findViewById(R.id.tv_next_film);
        addView(view);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        surfaceView.setOnTouchListener(this);
        fillModeIcon.setOnClickListener(this);
        playMarkIcon.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Order matters here: the listeners are set before setSource, and the progress runnable and
     * audio focus are created after it. Only surfaceCreated hands the holder to the player, so the
     * picture depends on that callback firing after this registration.
     */
    private void initPlayer() {
        touchSlop = ViewUtils.dip2px(getContext(), 8);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mediaPlayer = new IjkMediaPlayer();
        // The count is this view's own. release frees its native player only when it drops to
        // zero or below.
        instanceCount++;
        // Brings the fresh player to its idle state before listeners and the data source are set.
        mediaPlayer.reset();
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        setSource(title, url);
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // The position is a float, so the division is fractional; for example 30000 ms of
                // 120000 ms gives 25. While the duration is still 0 the quotient is not finite,
                // and the int cast turns it into 0 or Integer.MAX_VALUE.
                float position = mediaPlayer.getCurrentPosition();
                progressPercent = (int) (position / mediaPlayer.getDuration() * 100);
                seekBar.setProgress(progressPercent);
                tipsProgress.setProgress(progressPercent);
                // Keeps the time label from showing a position past the reported duration.
                if (position <= mediaPlayer.getDuration()) {
                    currentTimeText.setText(formatTime((int) position));
                }
                // On mobile data with the warning still active, the loop pauses and shows the
                // dialog instead of re-posting itself; it restarts only when startPlayback posts
                // it again.
                if (CommonUtil.isNetworkAvailable() && !CommonUtil.isWIFI() && warnMobileData) {
                    pause();
                    showMobileDataWarning();
                } else {
                    mainHandler.postDelayed(progressUpdater, 500);
                }
            }
        };
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only a transient focus loss pauses playback; a permanent loss and a focus gain are
        // ignored, and nothing resumes on regain.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        pause();
                        break;
                }
            }
        };
        //请求Audio焦点,在release中释放焦点
        audioManager.requestAudioFocus(audioFocusListener,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN);
        //获取规定尺寸
        post(new Runnable() {
            @Override
            public void run() {
                measuredHeight = getMeasuredHeight();
            }
        });
    }

    /**
     * The title is shown right away; an IOException from setDataSource is only printed, and the
     * player is left without a source.
     */
    private void setSource(String title, String url) {
        titleText.setText(title);
        Log.d("xxx", "url:  " + url);
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //--------构造方法终-------------

    @Override
    public void onClick(View v) {
        // Surface taps toggle the bars: hiding cancels a pending auto-hide, while showing passes
        // delayHide true so the bars hide again after 3 seconds. STATE_IDLE brings back the play
        // mark with whatever image it last had.
        switch (v.getId()) {
            case R.id.player_surface:
                if (!videoRendered || !controlsReady) { //视频未初始完成
                    return;
                }
                if (controlsVisible) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    setControlsHidden(true, true);
                    setState(STATE_HIDE);
                } else {
                    setControlsHidden(false, true);
                    setState(STATE_IDLE);
                }
                break;
            case R.id.player_playMark:
                // The same icon toggles between pause and play depending on whether the player is
                // running at the moment of the tap.
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            case R.id.player_back:
                if (callback != null) {
                    callback.onBack(backButton, fullScreen);
                }
                break;
            case R.id.player_share:
                if (callback != null) {
                    callback.onShare(shareButton);
                }
                break;
            case R.id.player_vChange:
                // Fill mode is not changed here; the callback gets the current fullScreen flag and
                // decides what to do.
                if (callback != null) {
                    callback.onFillModeToggle(fillModeIcon, fullScreen);
                }
                break;
            case R.id.iv_close:
                if (callback != null) {
                    callback.onClose(closeButton);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored until rendering starts, and the method always returns false so the
        // click listener on the surface still fires.
        if (!videoRendered) {
            return false;
        }
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = currentX;
                touchDownY = currentY;
                // Each new gesture clears the direction lock.
                horizontalSeeking = verticalSwiping = false;
                break;
            case MotionEvent.ACTION_UP:
                // On release both overlays close, and a horizontal drag seeks to the overlay bar's
                // fraction of the duration; for example bar 40 of 100 with a 200000 ms duration
                // seeks to 80000 ms. The overlay bar exists here because the move that set
                // horizontalSeeking also built it.
                dismissSeekOverlay();
                dismissVolumeOverlay();
                if (horizontalSeeking) {
                    float scale = seekProgressBar.getProgress() * 1.0f / seekProgressBar.getMax();
                    int dst = (int) (scale * mediaPlayer.getDuration());
                    mediaPlayer.seekTo(dst);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = currentX - touchDownX;
                float deltaY = currentY - touchDownY;
                // The direction is locked once per gesture, on the first move past the slop, and
                // horizontal wins when both axes pass it. With a 24 px slop, dx 30 and dy 40 gives
                // a horizontal seek.
                if (!horizontalSeeking && !verticalSwiping) {
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        if (Math.abs(deltaX) > touchSlop) {
                            horizontalSeeking = true;
                        } else {
                            verticalSwiping = true;
                        }
                    }
                }
                //水平滑动调整播放进度
                if (horizontalSeeking) {
                    updateSeekOverlay(deltaX);
                    lastDeltaX = deltaX;
                }
                //垂直滑动调整音量亮度
                if (verticalSwiping) {
                    // A drag starting right of the midpoint changes brightness and one starting
                    // left of it changes volume; ViewUtils.screenOrient selects whether that
                    // midpoint comes from the screen width or height.
                    if (ViewUtils.screenOrient(context)) {
                        if (touchDownX > ViewUtils.getScreenWidth(context) / 2) {
                            adjustVolumeOrBrightness(deltaY, false);
                        } else {
                            adjustVolumeOrBrightness(deltaY, true);
                        }
                    } else {
                        if (touchDownX > ViewUtils.getScreenHeight(context) / 2) {
                            adjustVolumeOrBrightness(deltaY, false);
                        } else {
                            adjustVolumeOrBrightness(deltaY, true);
                        }
                    }
                }
                break;
        }
        return false;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The stored holder is attached rather than the argument; both come from the same
        // surfaceView.
        mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback pauses when the surface goes away; surfaceCreated reattaches the display but
        // does not restart playback.
        pause();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The surface is re-sized for the new display size, which also flips fullScreen and the
        // title and icon, and the overlays close because their positions were based on the old
        // height.
        super.onConfigurationChanged(newConfig);
        setVideoFillMode(videoFillMode);
        dismissSeekOverlay();
        dismissVolumeOverlay();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // The bars come back without an auto-hide and the play icon is shown, so the user can
        // restart from the end.
        setControlsHidden(false, false);
        setState(STATE_PAUSE);
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Disabling the mark keeps a tap on the error icon from calling play or pause.
        playMarkIcon.setClickable(false);
        setState(STATE_ERROR);//显示错误
        Log.e("xxx", "-----error-----   what: " + what + "\nurl:  " + url);
        if (callback != null) {
            callback.onError();
        }
        // Handled: the player reports no completion after it.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Log.d("xxx", "-----onInfo----    what:  " + what);
        switch (what) {
            // The order matters: setState runs while buffering is still false so the spinner
            // appears, and only then is the flag raised, which blocks other states.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                setState(STATE_BUFFERING_START);
                buffering = true;
                break;
            // The flag is cleared before setState, otherwise the buffering gate would drop
            // STATE_BUFFERING_END and leave the spinner turning.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering = false;
                setState(STATE_BUFFERING_END);
                break;
            // The first audio-rendering event is the only signal that rendering has begun; it
            // clears the black surface background, unlocks gestures and hides the bars at once.
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START://开始渲染
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
                videoRendered = true;
                buffering = false;
                setState(STATE_READY);
                break;
        }
        // Returning false leaves other info events unhandled.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Video dimensions are known from this point, so the fill mode is applied here; the total
        // time label is set and the progress loop starts.
        setVideoFillMode(videoFillMode);
        totalTimeText.setText(formatTime((int) mediaPlayer.getDuration()));
        mainHandler.post(progressUpdater);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only programmatic changes, which come from the progress loop, reach the callback, so it
        // gets a report about every 500 ms; user drags are not reported.
        if (callback != null && !fromUser) {
            int totalDuration = (int) mediaPlayer.getDuration();
            int currentDuration = (int) mediaPlayer.getCurrentPosition();
            callback.onProgress(totalDuration, currentDuration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            // The seek target is the bar's fraction of the duration; for example progress 50 of
            // max 100 with a 90000 ms duration seeks to 45000 ms.
            int dst = (int) ((seekBar.getProgress() * 1.0f / seekBar.getMax()) * mediaPlayer.getDuration());
            mediaPlayer.seekTo(dst);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // The buffered percent is used as-is, on the same 0 to 100 scale the progress loop writes.
        seekBar.setSecondaryProgress(percent);
    }

    /**
     * Each call replaces hideControlsTask with a new runnable, so later removeCallbacks calls
     * cancel only the most recent one.
     */
    private void scheduleHide() {
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                setControlsHidden(true, true);
                setState(STATE_HIDE);
            }
        };
        hideHandler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * 设置是否隐藏顶部栏和底部栏
     */
    private void setControlsHidden(boolean hide, boolean delayHide) {
        // A set keeps every animator playTogether gave it, so each move gets a new one.
        if (controlsAnimator == null || !controlsAnimator.isRunning()) {
            // The end listener is the only place that sets controlsReady back to true after a
            // slide.
            controlsAnimator = new AnimatorSet();
            controlsAnimator.setDuration(300);
            controlsAnimator.setInterpolator(new DecelerateInterpolator());
            //操作结束后才算"就绪"
            controlsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    controlsReady = true;
                }
            });
        }
        // A new set replaces the old one whenever the old one is idle, so this return is reached
        // only while a slide is running; calls during those 300 ms are dropped.
        if (controlsAnimator.isRunning()) { //防止重入
            return;
        }
        // A hide runs only when the bars are visible and a show only when they are hidden; any
        // other call does nothing. Each bar slides by its own height, the top one up and the
        // bottom one down, and the thin tips bar takes over while they are hidden.
        if (hide && controlsVisible) {
            controlsAnimator.playTogether(ObjectAnimator.ofFloat(topBar, "translationY",
                            0f, -topBar.getHeight()),
                    ObjectAnimator.ofFloat(bottomBar, "translationY",
                            0f, bottomBar.getHeight()));
            controlsVisible = false;
            controlsReady = false;
            controlsAnimator.start();
            tipsProgress.setVisibility(View.VISIBLE);
            //是否显示下一集的信息
            if (showNext) {
                // While the bars are hidden and the next-film panel is showing, the activity's
                // static autoPlayNext flag is set; showing the bars clears it.
                VideoActivity.autoPlayNext = true;
                setNextShow(true);
            }
        } else if (!hide && !controlsVisible) {
            controlsAnimator.playTogether(ObjectAnimator.ofFloat(topBar, "translationY",
                            -topBar.getHeight(), 0f),
                    ObjectAnimator.ofFloat(bottomBar, "translationY",
                            bottomBar.getHeight(), 0f));
            controlsVisible = true;
            // Only a show with delayHide schedules the 3-second auto-hide.
            if (delayHide) {
                scheduleHide();
            }
            controlsReady = false;
            controlsAnimator.start();
            tipsProgress.setVisibility(View.GONE);
            if (showNext) {
                VideoActivity.autoPlayNext = false;
                setNextShow(false);
            }
        }
    }

    /**
     * 控制播放器状态
     */
    private void setState(int state) {
        // While buffering, every state except an error is dropped, so taps and pauses cannot hide
        // the spinner.
        if (buffering && state != STATE_ERROR) {
            return;
        }
        switch (state) {
            case STATE_IDLE://显示播放图标，缓冲条状图标隐藏
                bufferIcon.setVisibility(View.GONE);
                playMarkIcon.setVisibility(View.VISIBLE);
                break;
            // The mark gets the pause image ready for later taps, and the bars hide without an
            // auto-hide timer, because they hide at once.
            case STATE_READY://视频开始播放，播放图标隐藏
                bufferIcon.setVisibility(View.GONE);
                playMarkIcon.setVisibility(View.GONE);
                playMarkIcon.setImageResource(R.mipmap.pause_normal);
                stopLoadingAnimation();
                hideHandler.removeCallbacks(hideControlsTask);
                setControlsHidden(true, false);//隐藏顶部底部
                break;
            case STATE_PLAYING:
                bufferIcon.setVisibility(View.GONE);
                playMarkIcon.setImageResource(R.mipmap.pause_normal);
                playMarkIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_PAUSE:
                bufferIcon.setVisibility(View.GONE);
                playMarkIcon.setImageResource(R.mipmap.play_normal);
                playMarkIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_BUFFERING_START://开始缓冲，显示缓冲图标，暂停图标隐藏
                playMarkIcon.setVisibility(View.GONE);
                startLoadingAnimation();
                bufferIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_BUFFERING_END:
                playMarkIcon.setVisibility(View.GONE);
                bufferIcon.setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case STATE_ERROR://出错，错误图标显示，缓冲图标隐藏
                stopLoadingAnimation();
                bufferIcon.setVisibility(View.GONE);
                playMarkIcon.setImageResource(R.mipmap.error_normal);
                playMarkIcon.setVisibility(View.VISIBLE);
                hideHandler.removeCallbacks(hideControlsTask);
                setControlsHidden(false, false);//显示顶部底部
                break;
            case STATE_HIDE://控制栏自动隐藏，缓冲图标播放图标隐藏
                bufferIcon.setVisibility(View.GONE);
                playMarkIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The animator is built once and reused: one turn from 0 to 359 degrees every 1500 ms,
     * repeating forever; the running check keeps it from restarting mid-turn.
     */
    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            loadingAnimator = ObjectAnimator.ofFloat(bufferIcon, "rotation", 0f, 359f);
            loadingAnimator.setDuration(1500);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        if (!loadingAnimator.isRunning()) { //防止重入
            loadingAnimator.start();
        }
    }

    /**
     * Cancelling leaves the icon at whatever angle it had reached.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }

    //------------seekbar显示
    private void updateSeekOverlay(float deltaX) {
        // The dialog is built once on the first horizontal drag and reused after that.
        if (seekDialog == null) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.player_video_progress, this, false);
            seekProgressBar = ((ProgressBar) view.findViewById(R.id.player_progress_progress));
            progressTipsIcon = ((ImageView) view.findViewById(R.id.player_progress_tips));
            progressTimeText = ((TextView) view.findViewById(R.id.player_progress_time));
            seekDialog = new Dialog(getContext(), R.style.style_dialog_progress);
            seekDialog.setContentView(view);
            seekDialog.getWindow().setLayout(dp2px(190), dp2px(100));
        }
        // The dialog closes on finger up, so this branch runs on the first move of each horizontal
        // gesture and snapshots the start progress and position.
        if (!seekDialog.isShowing()) {
            WindowManager.LayoutParams params = seekDialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // The dialog is centred vertically against this view's height; a 600 px view with a
            // 300 px dialog gives y = 150.
            params.y = (getHeight() - dp2px(100)) / 2;
            seekDialog.getWindow().setAttributes(params);
            seekDialog.show();
            seekStartProgress = progressPercent;
            seekStartPosition = mediaPlayer.getCurrentPosition();
        }
        // The offset past the slop is taken as a fraction of the display width; with width 1080,
        // slop 24 and deltaX 294, scale is 0.25, and a start of 40 becomes 65 percent. Negative
        // drags move backward.
        float scale = (deltaX - touchSlop) * 1.0f / getSWidth();
        int dstProgress = (int) (seekStartProgress + scale * 100);
        seekProgressBar.setProgress(dstProgress);
        // The time text changes only while the target is at or before the end; a target below zero
        // shows 00:00 through formatTime.
        if (scale * mediaPlayer.getDuration() + seekStartPosition <= mediaPlayer.getDuration()) {
            progressTimeText.setText(
                    String.format("%s/%s",
                            formatTime((int) (scale * mediaPlayer.getDuration() + seekStartPosition)),
                            formatTime((int) mediaPlayer.getDuration())));
        }
        // The forward or backward icon switches only after the finger has moved more than the slop
        // since the last switch, and the direction comes from the previous move's offset.
        if (Math.abs(deltaX - lastSeekX) > touchSlop) {
            if (deltaX > lastDeltaX) {
                progressTipsIcon.setImageResource(R.mipmap.forward_icon);
            } else {
                progressTipsIcon.setImageResource(R.mipmap.backward_icon);
            }
            lastSeekX = deltaX;
        }
    }

    private void dismissSeekOverlay() {
        if (seekDialog != null && seekDialog.isShowing()) {
            seekDialog.dismiss();
        }
    }

    //------------音量、亮度控制
    private void adjustVolumeOrBrightness(float deltaY, boolean isVolume) {
        // The dialog is built once on the first vertical drag and reused after that.
        if (volumeDialog == null) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.player_video_volume, this, false);
            volumeProgress = ((ProgressBar) view.findViewById(R.id.player_volume_progress));
            volumeIcon = ((ImageView) view.findViewById(R.id.iv_video_icon));
            volumeDialog = new Dialog(getContext(), R.style.style_dialog_progress);
            volumeDialog.setContentView(view);
            volumeDialog.getWindow().setLayout(dp2px(40), dp2px(130));
        }
        // The dialog is positioned and the volume and brightness baselines are captured once per
        // gesture, when the dialog first shows.
        if (!volumeDialog.isShowing()) {
            WindowManager.LayoutParams params = volumeDialog.getWindow().getAttributes();
            params.gravity = Gravity.START | Gravity.TOP;
            params.y = (getHeight() - dp2px(130)) / 2;
            params.x = dp2px(20);
            volumeDialog.getWindow().setAttributes(params);
            volumeDialog.show();
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Brightness is the system setting on a 0 to 255 scale; if it cannot be read, the
            // previous baseline stays.
            try {
                initialBrightness =
                        android.provider.Settings.System.getInt(context.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Dragging up gives a negative deltaY and a positive scale, and the factor 2 makes half
        // the display height span the full range. With height 1920, slop 24 and deltaY -456, scale
        // is 0.5.
        float scale = ((touchSlop - deltaY) / getSHeight()) * 2;
        if (isVolume) { //调整音量
            volumeIcon.setImageResource(R.mipmap.volume_icon);
            // For example scale 0.5, max 15 and initial 5 gives 12; the bar shows 12 of 15 as 80.
            // Flags 0 means no system volume panel is requested.
            int dstVolume = (int) (scale * maxVolume + initialVolume);
            volumeProgress.setProgress((int) ((dstVolume * 1.0f / maxVolume) * 100));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, dstVolume, 0);
        } else { //调整亮度
            volumeIcon.setImageResource(R.mipmap.brightness_icon);
            // A negative baseline is treated as 0 before scaling.
            if (initialBrightness < 0) {
                initialBrightness = 0;
            }
            // For example scale 0.2 from 100 gives 151; the value is clamped to 0 to 255 only
            // after the bar is set.
            int dstBrightness = (int) (scale * 255 + initialBrightness);
            volumeProgress.setProgress((int) ((dstBrightness * 1.0f / 255) * 100));
            if (dstBrightness > 255) {
                dstBrightness = 255;
            } else if (dstBrightness < 0) {
                dstBrightness = 0;
            }
            setScreenBrightness(dstBrightness);
        }
    }

    /**
     * Brightness is overridden on the activity window only, not in system settings; -1 removes the
     * override. The context has to be an Activity.
     */
    private void setScreenBrightness(int value) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (value == -1) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            params.screenBrightness = value / 255f;
        }
        window.setAttributes(params);
    }

    private void dismissVolumeOverlay() {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
    }

    /**
     * Pixels are rounded to the nearest value; density 2.75 at 40 dp gives 110.5, then 111.
     */
    private int dp2px(float dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * This is the whole display width, not the view's width, so it swaps with rotation.
     */
    private int getSWidth() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    private int getSHeight() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    /**
     * For example 3725000 ms gives 1:02:05 and 65000 ms gives 01:05; zero, negative values and 24
     * hours or more give 00:00.
     */
    private String formatTime(int millis) {
        String time = "00:00";
        if (millis > 0 && millis < 24 * 3600 * 1000) {
            int seconds = millis / 1000;
            int second = seconds % 60;
            int minute = seconds / 60 % 60;
            int hour = seconds / 3600;
            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
            time = hour > 0 ?
                    formatter.format("%d:%02d:%02d", hour, minute, second).toString() :
                    formatter.format("%02d:%02d", minute, second).toString();
        }
        return time;
    }

    /**
     * There are two paths: once rendering has started, the player simply restarts; before that,
     * the source is prepared and the first render event completes the start.
     */
    private void startPlayback() {
        if (videoRendered) { //视频画面已初始化完成，直接开始播放
            mediaPlayer.start();
            setState(STATE_PLAYING);
            // The updater stops when it shows the mobile-data warning, so it is started again.
            mainHandler.removeCallbacks(progressUpdater);
            mainHandler.post(progressUpdater);
        } else {
            // As in onInfo, the buffering state is set before the flag so it is not blocked; only
            // the first source schedules the auto-hide.
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING_START);//开始缓冲
            buffering = true;
            if (!hasLoaded)
                scheduleHide();
        }
    }

    /**
     * 首次装载video资源
     */
    public void load(String title, String url) {
        // Every call builds another IjkMediaPlayer and adds another surface callback and audio
        // focus request, so it is meant to run once.
        this.title = title;
        this.url = url;
        initPlayer();
    }

    /**
     * after initPlayer
     */
    public void changeSource(String title, String url) {
        // Clearing videoRendered blocks gestures again and sends play down the prepareAsync path;
        // the current holder is reattached after the reset.
        videoRendered = false;//未初始化播放视频
        hasLoaded = true;
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        setSource(title, url);
        play();
    }

    public void play() {
        // The dialog appears only with a network that is not Wi-Fi and the warning still active;
        // with no network at all, playback goes ahead.
        if (CommonUtil.isNetworkAvailable() && !CommonUtil.isWIFI() && warnMobileData) //有网环境判断WIFI
            showMobileDataWarning();
        else
            startPlayback();
    }

    /**
     * Confirming starts playback and turns the warning off for this view; the dialog has no other
     * handler here, so closing it otherwise leaves playback stopped.
     */
    private void showMobileDataWarning() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setContent(getContext().getString(R.string.not_wifi_tips)).
                setConfirmListener(
                        new MessageDialog.ButtonClickListener() {
                            @Override
                            public void click(View v) {
                                startPlayback();
                                warnMobileData = false;
                            }
                        }
                ).show();
    }

    public void pause() {
        // setState runs even when the player was not playing so the play icon appears, though the
        // buffering gate can still drop it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setState(STATE_PAUSE);
    }

    /**
     * The player stops only if it is playing. The loop, the hide task and audio focus are then
     * released, and the orientation objects from enableOrientationListener are disabled.
     */
    public void release() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        instanceCount--;
        if (instanceCount <= 0) {
            mediaPlayer.release();
            instanceCount = 0;
        }
        mainHandler.removeCallbacks(progressUpdater);
        hideHandler.removeCallbacks(hideControlsTask);
        audioManager.abandonAudioFocus(audioFocusListener);
        orientationSwitcher.disable();
        orientationListener.disable();
    }

    /**
     * 在4g、wifi之间(后台或锁屏)切换，返回activity后重新恢复播放
     */
    public void resume() {
        // While the warning is active, playback restarts only on Wi-Fi or with no network, so a
        // return on mobile data stays paused; both paths also need rendering to have started.
        if (warnMobileData) {
            if (videoRendered
                    && (CommonUtil.isWIFI()
                    || !CommonUtil.isNetworkAvailable())) {
                mediaPlayer.start();
                setState(STATE_PLAYING);
                setControlsHidden(false, true);
            }
        } else if (videoRendered) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
            setControlsHidden(false, true);
        }
    }

    /**
     * The screen counts as portrait when the display is narrower than it is tall, and portrait
     * uses the measured view height as the box height. The early return leaves videoFillMode
     * unchanged, but fullScreen, the title and the icon are already updated.
     */
    public void setVideoFillMode(int mode) {
        int measureWidth = getSWidth();
        int measureHeight;
        if (getSWidth() < getSHeight()) {
            //竖屏
            fullScreen = false;
            titleText.setVisibility(View.INVISIBLE);
            fillModeIcon.setImageResource(R.mipmap.enlarge);
            measureHeight = measuredHeight;
        } else {
            fullScreen = true;
            titleText.setVisibility(View.VISIBLE);
            fillModeIcon.setImageResource(R.mipmap.shrink);
            measureHeight = getSHeight();
        }
        int videoWidth = mediaPlayer.getVideoWidth();//视频实际的宽度
        int videoHeight = mediaPlayer.getVideoHeight();//视频实际高度
        if (videoWidth == 0 || videoHeight == 0 || measureWidth == 0 || measureHeight == 0)
            return;
        videoFillMode = mode;
        FrameLayout.LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        // For a 1280x720 video in a 1080x800 box the video is wider, so mode 0 gives 1080x607 and
        // mode 1 gives 1422x800 and overflows; mode 3 uses the video's own pixels, and other modes
        // reapply the current params.
        switch (mode) {
            case 3://原尺寸
                params.width = videoWidth;
                params.height = videoHeight;
                break;
            case 0://填充
                if ((float) videoWidth / videoHeight > (float) measureWidth / measureHeight) {
                    params.width = measureWidth;
                    params.height = (measureWidth * videoHeight / videoWidth);
                } else {
                    params.width = (videoWidth * measureHeight / videoHeight);
                    params.height = measureHeight;
                }
                break;
            case 1://裁剪
                if ((float) videoWidth / videoHeight > (float) measureWidth / measureHeight) {
                    params.width = (videoWidth * measureHeight / videoHeight);
                    params.height = measureHeight;
                } else {
                    params.width = measureWidth;
                    params.height = (measureWidth * videoHeight / videoWidth);
                }
                break;
        }
        surfaceView.setLayoutParams(params);
    }

    /**
     * 全屏播放时需要进行系统级的UI适配
     */
    public static void setVideoFullScreen(Activity activity) {
        // requestWindowFeature must come before the activity sets its content, or Android throws,
        // so this is called early during activity creation.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sensor degrees map to the stored orientation: 45 to 134 store 3, 135 to 224 reverse
     * landscape, 225 to 314 portrait, and anything else, including the unknown value -1 reported
     * when the device lies flat, sensor landscape.
     */
    public void enableOrientationListener(Context context) {
        orientationSwitcher = new ScreenOrientationSwitcher(context);
        orientationSwitcher.enable();
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (45 <= orientation && orientation < 135) {
                    ZendaRaPlayer.this.orientation = 3;
                } else if (135 <= orientation && orientation < 225) {
                    ZendaRaPlayer.this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (225 <= orientation && orientation < 315) {
                    ZendaRaPlayer.this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    ZendaRaPlayer.this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * 全屏模式切换
     */
    public void setFullScreenMode(boolean isFullScreen) {
        // The context has to be an Activity; a stored 3 selects reverse landscape and any other
        // value plain landscape.
        Activity activity = (Activity) getContext();
        if (isFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (orientation == 3) {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); //横向反向
            } else {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横向正向
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖直
        }
    }

    /**
     * 显示下一集的信息
     */
    public void showNextFilm(Context context, String imgUrl, String title) {
        GlideUtils.showImage(context, imgUrl, nextFilmImage);
        // The span covers the first five characters, the label and its colon, so only that prefix
        // takes the app text colour and the title keeps the default.
        String str = "即将播放:  " + title;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(
                        getContext().getResources().getColor(R.color.app_text_color)),
                0, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nextFilmText.setText(style);
    }

    /**
     * 是否显示下一集的信息
     */
    public void setNextShow(boolean isShow) {
        // Called from setControlsHidden when showNext is set, and also public for the host.
        if (isShow) {
            nextLayout.setVisibility(VISIBLE);
        } else {
            nextLayout.setVisibility(GONE);
        }
    }

    /**
     * Enables the next-film panel and the autoPlayNext toggling that go with hiding and showing
     * the bars.
     */
    public void setIsShow(boolean isShow) {
        this.showNext = isShow;
    }

    /**
     * May be null; every use of the callback checks for null first.
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Callbacks run from player and view events; onProgress gets the duration and position in
     * milliseconds, truncated to int, every time the progress loop updates the seek bar.
     */
    public interface PlayerCallback {
        void onCompleted();

        void onProgress(int duration, int currentDuration);

        void onError();

        void onBack(View v, boolean fullScreen);

        void onShare(View v);

        void onClose(View v);

        void onFillModeToggle(View v, boolean fullScreen);
    }
}
