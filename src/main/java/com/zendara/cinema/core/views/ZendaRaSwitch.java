/*
 * Draws a switch from paths: a filled, bordered pill-shaped track, then either a small pill in the
 * border colour on the left when closed or a filled circle in the knob colour on the right when
 * open. Its size is forced to a 2:1 width to height, and colours and stroke come from styled
 * attributes. setClose changes the state and redraws; no touch handling is shown here, so the
 * state changes only through setClose.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

public class ZendaRaSwitch extends View {

  private Path knobPath = new Path();
  private Path trackPath = new Path();
  private Paint paint = new Paint();
  private RectF bounds = new RectF();
  private int borderColor;
  private int trackColor;
  private int knobColor;
  private float strokeHalfWidth;
  /**
   * Starts closed, so the first draw shows the left pill.
   */
  private boolean closed = true;

  public ZendaRaSwitch(Context context) {
    super(context);
    initAttributes(null, 0);
  }

  public ZendaRaSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs, 0);
  }

  public ZendaRaSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs, defStyle);
  }

  private void initAttributes(AttributeSet attrs, int defStyle) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
        R.styleable.ZendaRaSwitch, defStyle, 0);

    // The stroke defaults to 1 dp.
    float strokeWidth = typedArray.getDimension(R.styleable.ZendaRaSwitch_zrSwitch_d_strokeWidth, dpToPx(1));
    trackColor = typedArray.getColor(R.styleable.ZendaRaSwitch_zrSwitch_a_trackColor, Color.WHITE);
    knobColor = typedArray.getColor(R.styleable.ZendaRaSwitch_zrSwitch_b_knobColor, Color.BLUE);
    borderColor = typedArray.getColor(R.styleable.ZendaRaSwitch_zrSwitch_c_borderColor, Color.GRAY);
    typedArray.recycle();

    // Half the stroke is used as an inset so the border drawn on the track edge stays inside the
    // view.
    strokeHalfWidth = strokeWidth / 2;
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    //Keep it 2:1
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // Only an exact height is used, otherwise 35 dp; the width is always twice the height whatever
    // the width spec says. Example: 35 dp at density 2 gives 70 px (70.5 truncated) and a width of
    // 140.
    int height = (heightMode == MeasureSpec.EXACTLY) ? heightSize : (int) dpToPx(35);
    int idealWidth = height * 2;
    setMeasuredDimension(idealWidth, height);
  }

  /**
   * Where the magic happens
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Track
    paint.setColor(trackColor);
    paint.setStyle(Paint.Style.FILL);
    // Example with a 140 x 70 px view and a 2 px stroke: radius = 35 - 1 = 34, so each end arc
    // spans 68 px centred vertically.
    float radius = Math.min(getWidth(), getHeight()) / 2 - strokeHalfWidth;
    trackPath.reset();
    bounds.set(strokeHalfWidth, getHeight() / 2 - radius,
        radius * 2 + strokeHalfWidth, (getHeight() / 2) + radius);
    // The left arc sweeps from the bottom through the left to the top, the right arc goes from the
    // top through the right to the bottom, and close joins them into one pill.
    trackPath.arcTo(bounds, 90, 180);
    bounds.set(getWidth() - radius * 2 - strokeHalfWidth, getHeight() / 2 - radius,
        getWidth() - strokeHalfWidth, (getHeight() / 2) + radius);
    trackPath.arcTo(bounds, 270, 180);
    trackPath.close();
    canvas.drawPath(trackPath, paint);

    paint.setColor(borderColor);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(trackPath, paint);

    // Knob
    paint.setStyle(Paint.Style.FILL);
    if (closed) {
      paint.setColor(borderColor);
      // Same 140 x 70 example: ring height 68 / 6.4 ≈ 10.6, span 140 / 4.34 ≈ 32.3 and start x ≈
      // 5.3 + 18.9 = 24.2, so a small horizontal pill runs from about 24 to 56 px.
      float ringRadius = (radius * 2) / 6.4f;
      float ringSpacing = getWidth() / 4.34f;
      float ringStartX = ringRadius / 2f + (getWidth() / 7.4f);
      knobPath.reset();
      bounds.set(ringStartX, getHeight() / 2 - ringRadius / 2,
          ringStartX + ringRadius, getHeight() / 2 + ringRadius / 2);
      knobPath.arcTo(bounds, 90, 180);
      bounds.set(ringStartX + ringSpacing - ringRadius, getHeight() / 2 - ringRadius / 2,
          ringStartX + ringSpacing, getHeight() / 2 + ringRadius / 2);
      knobPath.arcTo(bounds, 270, 180);
      knobPath.close();
      canvas.drawPath(knobPath, paint);
    } else {
      paint.setColor(knobColor);
      // Knob diameter 68 / 1.63 ≈ 41.7 and edge gap 140 / 10.3 ≈ 13.6 put its centre at about 140
      // - 13.6 - 20.9 ≈ 105.5 px.
      float knobRadius = (radius * 2) / 1.63f;
      float knobSpacing = getWidth() / 10.3f;
      float knobStartX = getWidth() - knobSpacing - knobRadius / 2f;
      canvas.drawCircle(knobStartX, getHeight() / 2, knobRadius / 2, paint);
    }
  }

  private float dpToPx(float dp) {
    // Adds 0.5 so that a later int cast rounds to the nearest pixel.
    return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
  }

  public void setClose(boolean isClose) {
    closed = isClose;
    invalidate();
  }

  public boolean isClosed() {
    return closed;
  }
}
