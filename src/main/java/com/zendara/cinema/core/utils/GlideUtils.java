package com.zendara.cinema.core.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.a.h;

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
        g_2.b(context).a(url).a(DiskCacheStrategy.ALL).a(R.mipmap.imageview_place).d().a(imag);
    }

    /**
     * 显示图片,没有place占位图
     */
    public static void showImageNormal(Context context, String url, ImageView imag) {
        g_2.b(context).a(url).a(DiskCacheStrategy.ALL).d().a(imag);
    }

    /**
     * 显示图片
     */
    public static void showImage(Context context, int resourceId, ImageView imag) {
        g_2.b(context).a(Integer.valueOf(resourceId)).a(DiskCacheStrategy.ALL).d().a(imag);
    }

    public static void downLoadOnly(Context context, String url, int width, int height) {
        g_2.b(context)
                .a(url)
                .c(width, height);
    }

    public static void showImage(Context context, File file, ImageView image) {
        g_2.b(context).a(file).a(DiskCacheStrategy.ALL).d().a(image);
    }


    public static void showImage(Context context, String url, ImageView imag, int w, int h) {
        g_2.b(context).a(url).a(DiskCacheStrategy.ALL).a(w, h).a(imag);

    }

    /**
     * 默认透明动画
     */
    private static h.a alpha() {
        return new h.a() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);
                // Alpha is set to 0 first so the view does not show fully opaque before the
                // one-second fade to 1 begins.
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
        // Waits for the result, as the InterruptedException and ExecutionException it catches
        // show; on either, null is returned.
        try {
            myBitmap = (Bitmap) g_2.b(context)
                    .a(url)
                    .j()
                    .a()
                    .d(500, 500)
                    .get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    public static void clearCache(final Context context) {
        // Done on its own thread so the caller does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                g_2.a(context).j();
            }
        }).start();
    }
}
