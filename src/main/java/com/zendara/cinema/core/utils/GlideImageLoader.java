package com.zendara.cinema.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.youth.banner.loader.ImageLoader;

/**
 * Glide图片加载器
 */

public class GlideImageLoader extends ImageLoader {

    /**
     * Paths are cast to String, so any other path type throws ClassCastException.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        g_2.b(context).a((String) path).a(imageView);
    }
}
