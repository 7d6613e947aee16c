/*
 * Static helpers around Glide that show images from a URL, a resource id or a file, with full disk
 * caching and cross-fade. They also preload URLs into the cache, fetch a bitmap synchronously and
 * clear the disk cache on a background thread.
 */
package com.zendara.cinema.core.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Glider显示图片封装类
 */
public class GlideUtils {

    /**
     * 显示图片
     */
    public static void showImage(Context context, String url, ImageView imag) {
        // The placeholder shows until the load finishes; DiskCacheStrategy.ALL caches both the
        // source data and the resized result.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.imageview_place).crossFade().into(imag);
    }

    /**
     * 显示图片,没有place占位图
     */
    public static void showImageNormal(Context context, String url, ImageView imag) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imag);
    }

    /**
     * 显示图片
     */
    public static void showImage(Context context, int resourceId, ImageView imag) {
        Glide.with(context).load(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imag);
    }

    public static void downLoadOnly(Context context, String url, int width, int height) {
        // Fetches the image into the disk cache without showing it, so a later load of the same
        // URL can be served from the cache.
        Glide.with(context)
                .load(url)
                .downloadOnly(width, height);
    }

    public static void showImage(Context context, File file, ImageView image) {
        Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(image);
    }


    public static void showImage(Context context, String url, ImageView imag, int w, int h) {
        // Decodes at exactly w by h pixels, with no placeholder and no cross-fade.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).override(w, h).into(imag);

    }

    /**
     * 默认透明动画
     */
    private static ViewPropertyAnimation.Animator alpha() {
        // Sets the view fully transparent, then animates alpha from 0 to 1 over 1000 ms.
        return new ViewPropertyAnimation.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeAnim.setDuration(1000);

                fadeAnim.start();
            }
        };
    }

    public static void getImgBitmapCache(String url, Context context, ImageView imag) {

    }

    /**
     * 获取Bitmap缓存
     */
    public static Bitmap getImgBitmap(String url, Context context) {
        Bitmap myBitmap = null;
        try {
            // get() blocks the calling thread until the 500 by 500 center-cropped bitmap is ready.
            // It returns null when the wait is interrupted or the load fails.
            myBitmap = Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(500, 500)
                    .get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    public static void clearCache(final Context context) {
        // Glide's disk-cache clearing has to run off the main thread, hence the new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }
}
