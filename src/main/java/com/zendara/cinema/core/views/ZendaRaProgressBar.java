/*
 * Circular progress view made of a solid ring in ringColor, a sweep-gradient arc over it starting
 * at the top, the percentage number with a smaller % sign in the centre, and two gray caption
 * lines. setMinMaxValue followed by setProgress, or setPercent alone, turns a value into
 * progressAngle in degrees. animateTo animates that angle from the previous one and invalidates on
 * each frame, and onDraw reads it. The gradient shader is built only in onSizeChanged, so colors
 * set through setShaderColor appear only after the next size change.
 */
package com.zendara.cinema.core.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

public class ZendaRaProgressBar extends View {
    private Matrix shaderMatrix = new Matrix();
    private Paint paint = new Paint();  // 画笔
    private RectF arcBounds = new RectF();  // 内圆弧
    private Rect textBounds = new Rect();  // 文字Rect；
    private Shader shader;
    /**
     * The text height is captured once because getTextBounds measures only the first digit;
     * freezing it keeps the number's baseline from jumping as that digit changes.
     */
    private boolean firstDraw = true;

    /**
     * Degrees swept clockwise from the top; the overshoot interpolator can carry it briefly past
     * the target, which is why onDraw clamps the percentage.
     */
    private float progressAngle;  // 弧度
    private float circleWidth;  // 外环
    private long animateDuration;  // 动画时长
    private float textHeight;  // 百分比符号的字体高度
    private int ringColor;//圆环的颜色
    private float percentTextSize; // 百分比字体大小
    /**
     * When true, lastProgressAngle is reset to 0, so each new animation starts from an empty ring.
     */
    private boolean restartUpdate; // 是否重新开始更新
    private float lastProgressAngle; // 上次弧度
    private ValueAnimator progressAnimator; // 正在播放的进度动画

    private float minValue; // 最小值
    private float maxValue; // 最大值
    private int[] shaderColors; // 渐变色
    private float progressInset; // 进度圆弧的内嵌值，默认是0
    private String headerInfo;//上层文字
    private String bottomInfo;//下层文字



    public ZendaRaProgressBar(Context context) {
        super(context);
        applyAttributes(null, 0);
    }

    public ZendaRaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public ZendaRaProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs, defStyle);
    }

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ZendaRaProgressBar, defStyle, 0);
        circleWidth = a.getDimension(R.styleable.ZendaRaProgressBar_zrProgress_a_ringWidth, dp2px(20));
        animateDuration = a.getInteger(R.styleable.ZendaRaProgressBar_zrProgress_b_animDuration, 1800);
        ringColor = a.getColor(R.styleable.ZendaRaProgressBar_zrProgress_c_ringColor, Color.GRAY);
        percentTextSize = a.getDimension(R.styleable.ZendaRaProgressBar_zrProgress_d_percentTextSize, sp2px(30));
        restartUpdate = a.getBoolean(R.styleable.ZendaRaProgressBar_zrProgress_e_restart, false);
        progressInset = a.getDimension(R.styleable.ZendaRaProgressBar_zrProgress_f_progressInset, 0);
        // A negative inset is raised to 0 so the progress stroke is never wider than the ring
        // beneath it.
        progressInset = progressInset < 0 ? 0 : progressInset;
        headerInfo = "";
        bottomInfo = "";
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        paint.setAntiAlias(true);  // 抗锯齿

        // Dawing Ring
        arcBounds.set(circleWidth / 2f, circleWidth / 2f,
                viewWidth - circleWidth / 2f,
                viewWidth - circleWidth / 2f);

        paint.setStrokeWidth(circleWidth);  // 圆环宽度
        paint.setStyle(Paint.Style.STROKE);  //勾勒形状轮廓
        paint.setColor(ringColor);
        canvas.drawArc(arcBounds, 0, 360, false, paint);  // 画圆

        paint.setShader(shader);
        paint.setStrokeWidth(circleWidth - progressInset);  // 进度圆环宽度
        // Android measures angles clockwise from three o'clock, so a start of 270 puts the arc's
        // start at twelve o'clock.
        canvas.drawArc(arcBounds, 270, progressAngle, false, paint);
        paint.setShader(null);  //恢复

        paint.setTextSize(percentTextSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(20);
        if (shaderColors == null) {
            // With no custom colors the text turns from orange toward pink as the ring fills; at
            // 180° the green channel is 204 - 25 = 179.
            paint.setARGB(255, 255, getCurrentColor(), 153);
        } else {
            paint.setColor(Color.BLACK);
        }


        // For example, 90° gives 25, and an overshoot to 370° gives 102, which is clamped to 100.
        int percent = (int) (progressAngle * 100 / 360);
        percent = percent < 0 ? 0 : percent;
        percent = percent > 100 ? 100 : percent;
        String percentStr = String.valueOf(percent);  // 要画的百分比number字符

        float textWidth = paint.measureText(percentStr);  // 获取文字宽度
        paint.getTextBounds(percentStr, 0, 1, textBounds);  // 文字边框
        float height = textBounds.height();
        if (firstDraw) {
            textHeight = height;
            firstDraw = false;
        }
        // A baseline at (height + textHeight) / 2 centres the digits vertically.
        canvas.drawText(percentStr, (viewWidth - textWidth) / 2f, (viewHeight + textHeight) / 2f, paint);  // 画中间的百分数number

        // 画symbol %
        paint.setTextSize(sp2px(16));
        // The number ends at (viewWidth + textWidth) / 2, so the % sign starts exactly where the
        // digits stop.
        canvas.drawText("%", (textWidth + viewWidth) / 2f, (viewHeight + textHeight) / 2f, paint);

        paint.setTextSize(sp2px(12));
        paint.setColor(Color.parseColor("#999999"));
        float headTextWidth = paint.measureText(headerInfo);
        // The header sits at one third of the height and the bottom line at three quarters, above
        // and below the centred number.
        canvas.drawText(headerInfo, (viewWidth - headTextWidth) / 2f, viewHeight / 3f, paint);
        float bottomTextWidth = paint.measureText(bottomInfo);
        canvas.drawText(bottomInfo, (viewWidth - bottomTextWidth) / 2f, viewHeight * 3 / 4f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // These two colors are used when setShaderColor was not called before this size change.
        int[] colors = new int[]{Color.parseColor("#FFBF80"), Color.parseColor("#FF8080")};
        colors = shaderColors == null ? colors : shaderColors;

        // Rotating the gradient by -90° about the centre moves its start, and thus its color seam,
        // to the top, where the arc begins.
        shaderMatrix.setRotate(-90, getWidth() / 2, getHeight() / 2);
        shader = new SweepGradient(getWidth() / 2, getHeight() / 2, colors, null);
        shader.setLocalMatrix(shaderMatrix);
    }

    /*
    修改进度
     */
    private void animateTo(float lastAngle, float newAngle) {
        // A run still going would keep writing the angle, so it is stopped first.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        ValueAnimator va = ValueAnimator.ofFloat(lastAngle, newAngle);
        progressAnimator = va;
        // The duration scales with the size of the change: with the default 1800 ms, a 90° move
        // gives 450 ms, which is raised to the 600 ms minimum, and a full 360° move takes 1800 ms.
        long currentDuration = (long) (animateDuration * (Math.abs(newAngle - lastAngle) / 360f));
        currentDuration = currentDuration >= 600 ? currentDuration : 600;
        va.setDuration(currentDuration);  // 动画播放时长
        va.setInterpolator(new OvershootInterpolator(0.8f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressAngle = (float) animation.getAnimatedValue();
                getCurrentColor();
                invalidate();
            }
        });
        va.start();
    }

    /**
     * 0xCC 204
     * 0xFF 255
     * 0x99 153
     **/
    private int getCurrentColor() {
        // Maps the current angle linearly onto a green channel value, from 204 at 0° down to 153
        // at 360°.
        return 204 - (int) (51 * progressAngle / 360f);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width that is not exact falls back to 120 dp, and a height that is not exact copies
        // the width, so wrap_content yields a square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;  // match_parent, exactly
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {  // wrap_content, at_most
            width = (int) dp2px(120);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {  // wrap_content at_most
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    private float sp2px(float spValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The extra 0.5 makes a later int cast, as done with dp2px in onMeasure, round to the
        // nearest pixel.
        return spValue * fontScale + 0.5f;
    }

    private float dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    public void setProgress(float progress) {
        // Only maxValue > 0 is checked, so setMinMaxValue must be called first. Example: min 0,
        // max 200 and progress 50 give 90°.
        if (maxValue > 0) {
            progressAngle = 360 * (progress - minValue) / (maxValue - minValue);
        } else {
            throw new RuntimeException("setMinMaxValue(float minValue, float maxValue) method must be called firstly!");
        }
        animateTo(lastProgressAngle, progressAngle);
        // The target angle is stored only after the animation starts, so the next call animates
        // from here, or from 0 when restartUpdate is set.
        lastProgressAngle = restartUpdate ? 0 : progressAngle;
    }

    public float getProgress() {
        // Returns a fraction of a full turn; the animator overwrites progressAngle every frame, so
        // mid-animation this gives the in-between value.
        return progressAngle / 360f;
    }

    /**
     * These setters do not invalidate; the new values take effect at the next draw or the next
     * animation.
     */
    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
    }

    public void setAnimateDuration(long animateDuration) {
        this.animateDuration = animateDuration;
    }

    public void setPercentTextSize(float percentTextSize) {
        this.percentTextSize = percentTextSize;
    }

    public void setRestartUpdate(boolean restartUpdate) {
        this.restartUpdate = restartUpdate;
    }

    public void setMinMaxValue(float minValue, float maxValue) {
        this.maxValue = maxValue;
        // A minimum larger than the maximum is lowered to the maximum.
        this.minValue = minValue > maxValue ? maxValue : minValue;
    }

    public void setShaderColor(int[] shaderColors) {
        this.shaderColors = shaderColors;
    }

    public void setPercent(float percent) {
        // Takes a fraction of a full ring, needing no min or max: 0.5 becomes 180°.
        progressAngle = 360 * percent;
        animateTo(lastProgressAngle, progressAngle);
        lastProgressAngle = restartUpdate ? 0 : progressAngle;
    }

    public void setHeaderInfo(String info){
        // A blank or whitespace-only text is ignored and the previous caption stays; info must not
        // be null, since trim is called on it.
        if (!TextUtils.isEmpty(info.trim())) {
            headerInfo = info;
            invalidate();
        }
    }

    public void setBottomInfo(String info){
        if (!TextUtils.isEmpty(info.trim())) {
            bottomInfo = info;
            invalidate();
        }
    }

}
