package com.zendara.cinema.core.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder stored as the tag of an item view; caches the item's child views by id.
 */
public class ViewHolder {
    private View view;
    private SparseArray<View> cache;

    /**
     * Returns the holder attached to the given view, creating and attaching one if absent.
     */
    public static ViewHolder from(View convertView) {
        // The tag must be null or a ViewHolder. Any other tag type makes this cast throw.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            // This runs after the constructor, so the holder replaces the cache as the view's tag.
            convertView.setTag(holder);
        }
        return holder;
    }

    private ViewHolder(View view) {
        this.view = view;
        cache = new SparseArray<View>();
        this.view.setTag(cache);
    }

    /**
     * The return type follows the caller's target, so a wrong type throws ClassCastException at
     * the call site. An id that is not found stores null and is looked up again on the next call.
     */
    public <T extends View> T findView(int id) {
        View v = cache.get(id);
        if (v == null) {
            v = view.findViewById(id);
            cache.put(id, v);
        }
        return (T) v;
    }

    public View getRootView() {
        return view;
    }

    public TextView findTextView(int textViewID) {
        return findView(textViewID);
    }

    public ImageView findImageView(int imageViewID) {
        return findView(imageViewID);
    }

    public void setText(int textViewID, CharSequence text) {
        findTextView(textViewID).setText(text);
    }
}
