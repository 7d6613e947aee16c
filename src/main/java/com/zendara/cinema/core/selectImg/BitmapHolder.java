/*
 * Small owner of one Bitmap, shared by a PhotoView and by whoever frees that bitmap's memory.
 */
package com.zendara.cinema.core.selectImg;

import android.graphics.Bitmap;

/**
 * Holds the bitmap a PhotoView shows, so its owner can read it and free it.
 */
public class BitmapHolder {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Recycles the bitmap and forgets it; the view showing it must drop it too (PhotoView.reset).
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            // Cleared after recycling so getBitmap returns null, and PhotoView's fitting and edge
            // code then skip the recycled bitmap instead of reading it.
            bitmap = null;
        }
    }
}
