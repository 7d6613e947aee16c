/*
 * Every instance gets one typeface, read from assets on the first construction and then reused.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows times and countdowns in the app's own font, the asset home_divid_title.otf.
 */
public class TimeFontTextView extends TextView {

    /**
     * Static, so one instance is shared by all views and lives as long as the class.
     */
    private static Typeface timeFont;

    public TimeFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Loaded once and shared by every instance: list rows create many of these.
        if (timeFont == null) {
            timeFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "home_divid_title.otf");
        }
        setTypeface(timeFont);
    }
}
