/*
 * Folder chooser popup. The constructor fills the given content view with a ListView whose
 * DirAdapter draws one row per ImageDir. Item clicks look the folder up by position in that same
 * list and pass it to the listener. Rows are built in code, not inflated, and covers load through
 * GlideUtils. The list is held by reference, so rows show whatever the caller's list holds when
 * they are drawn.
 */
package com.zendara.cinema.core.selectImg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;

/**
 * Popup listing the image folders (cover, name, image count). The list is built into the given
 * content view; a tap on a folder reports it to the OnDirSelectedListener. A touch outside closes
 * the popup.
 */
public class DirPopupWindow extends PopupWindow {

    public interface OnDirSelectedListener {
        void onDirSelected(ImageDir dir);
    }

    private final List<ImageDir> dirs;
    private OnDirSelectedListener dirSelectedListener;

    public DirPopupWindow(int width, int height, List<ImageDir> dirs, View contentView) {
        // The last argument makes the popup focusable, so it takes focus while shown.
        super(contentView, width, height, true);
        this.dirs = dirs;
        // A background is needed for touches outside to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setTouchable(true);

        // contentView must be a ViewGroup, since the list is added to it through a cast below.
        ListView listView = new ListView(contentView.getContext());
        listView.setAdapter(new DirAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked at tap time, so the listener may be set after construction; without one
                // a tap does nothing and the popup stays open.
                if (dirSelectedListener != null) {
                    dirSelectedListener.onDirSelected(DirPopupWindow.this.dirs.get(position));
                }
            }
        });
        ((ViewGroup) contentView).addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnDirSelectedListener(OnDirSelectedListener l) {
        dirSelectedListener = l;
    }

    /**
     * One row a folder: its first image as cover, then name and count.
     */
    private class DirAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dirs.size();
        }

        @Override
        public ImageDir getItem(int position) {
            return dirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A recycled row is taken to be one built below: a LinearLayout with the cover
            // ImageView at child 0 and the TextView at child 1, the order the binding code reads.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int padding = dp(context, 10);
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                ImageView cover = new ImageView(context);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(dp(context, 60), dp(context, 60)));
                TextView text = new TextView(context);
                text.setTextColor(Color.parseColor("#333333"));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setPadding(padding, 0, 0, 0);
                row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageDir dir = getItem(position);
            // Binding runs for new and recycled rows alike, so a reused row always gets this
            // folder's cover and text.
            GlideUtils.showImage(context, dir.getFirstImagePath(), (ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(dir.getName() + "\n" + dir.getCount() + "张");
            return row;
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.75, 10 dp is 27.5 + 0.5, which
     * gives 28 px.
     */
    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
