/*
 * A WebView set up to scale pages to its width, run JavaScript and hide both scrollbars, with a
 * helper that shows an HTML string; its own onTouchEvent claims every touch without passing it to
 * WebView's handling.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomerWebView extends WebView{
  public CustomerWebView(Context context) {
    super(context);
    setupWebView();
  }

  public CustomerWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupWebView();
  }

  public CustomerWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupWebView();
  }

  @SuppressWarnings("deprecation") private void setupWebView() {
    // Settings are skipped in the layout editor preview.
    if (!isInEditMode()) {
      getSettings().setUseWideViewPort(true);
      getSettings().setLoadWithOverviewMode(true);
      getSettings().setJavaScriptEnabled(true);
      setHorizontalScrollBarEnabled(false);
      setVerticalScrollBarEnabled(false);
    }
  }

  public void setHtml(String html) {
    // Base URL and history URL are null, and the string is read as UTF-8 HTML.
    loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

  }
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;

  }

}
