/*
 * Static helpers for unit conversion, screen metrics, window flags, the soft keyboard, styled text
 * spans and collapsible text views. Two pieces of static state are shared by all callers: the time
 * of the last click that was let through, used by isFastDoubleClick, and the single loading dialog
 * that showLoading and dismissLoading manage between them. Because the dialog is shared, at most
 * one loading dialog exists at a time.
 */
package com.zendara.cinema.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

/**
 * 视图相关的静态工具：尺寸换算、屏幕信息、状态栏、软键盘、文字样式和加载框
 */
public final class ViewUtils {

    /**
     * Lines a collapsed introduction shows; the callers hide the expand icon at this count.
     */
    private static final int COLLAPSED_LINES = 4;
    /**
     * Milliseconds.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    /**
     * Static and shared across every button, so a tap on one button within 500 ms of a tap let
     * through on another also counts as a double click.
     */
    private static long lastClickTime;
    /**
     * The one dialog showLoading created. It is null after dismissLoading.
     */
    private static UMengDialog loadingDialog;

    private ViewUtils() {
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating. Example: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting, so sp sizes follow it. Example: 14
        // sp at scaledDensity 3.0 gives 42.5, which truncates to 42.
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status bar height in pixels, or 0 when the system does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        // The framework's own dimen is looked up by name at runtime. getIdentifier answers 0 when
        // no such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 沉浸式状态栏：状态栏透明，内容画到状态栏下面
     */
    public static void transparentTheme(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on. Older systems keep their normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 全屏，隐藏状态栏
     */
    public static void fullscreen(Activity activity) {
        // The flag is passed as both value and mask, so only that bit is set and all other window
        // flags stay as they were.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True when this call comes within 500 ms of the last call that returned false, so the second
     * tap of a double tap answers true.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // A click that returns true does not move lastClickTime. Example: a click at 1000 returns
        // false and stores 1000; a click at 1300 (300 ms later) returns true; a click at 1600 (600
        // ms after 1000) returns false and stores 1600. An interval of 0 or less, from the same
        // millisecond or a clock set back, counts as a fresh click.
        if (0 < interval && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * True when the screen is in landscape.
     */
    public static boolean screenOrient(Context context) {
        // Only ORIENTATION_LANDSCAPE counts. Portrait, square and undefined all answer false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void openKeyboard(EditText editText, Context context) {
        // The field takes focus first, because the input method serves the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token is used, so the keyboard closes for the whole window, not just
        // this field.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows the loading dialog over the activity, replacing one that is still shown.
     */
    public static void showLoading(Activity activity, String message) {
        // Closing the old dialog first keeps a replaced dialog from staying on screen with nothing
        // left to close it.
        dismissLoading();
        loadingDialog = new UMengDialog(activity, R.style.CommonDialogStyle, message);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog is no longer showing, so the activity is released and a
            // second call does nothing.
            loadingDialog = null;
        }
    }

    /**
     * The characters from start (inclusive) to end (exclusive) drawn at textSizePx pixels.
     */
    public static Spannable setDifferentTextSize(String text, int textSizePx, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start and end must lie within the text, otherwise setSpan throws
        // IndexOutOfBoundsException. Example: for "¥35.0" with start 1 and end 3, only "35" takes
        // the size.
        span.setSpan(new AbsoluteSizeSpan(textSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The characters from start (inclusive) to end (exclusive) drawn in color.
     */
    public static CharSequence getTextColor(String text, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the range later on is not
        // coloured.
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Toggles a text view between its collapsed lines and its whole text.
     */
    public static void expandTextView(TextView textView) {
        // Integer.MAX_VALUE is the mark of the expanded state. Any other maxLines value, including
        // one set in the layout, counts as collapsed, so the first call on such a view expands it.
        if (textView.getMaxLines() == Integer.MAX_VALUE) {
            textView.setMaxLines(COLLAPSED_LINES);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
