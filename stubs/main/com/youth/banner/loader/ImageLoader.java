/*
 * Stand-in for com.youth.banner.loader.ImageLoader of the "banner" UI library (com.youth.banner),
 * which no reachable registry serves. A plain stand-in written from this app's callers, holding
 * only the member they use.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image into the ImageView the Banner made for it.
 */
public abstract class ImageLoader {

    /**
     * @param path one element of the list given to Banner.setImages
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
