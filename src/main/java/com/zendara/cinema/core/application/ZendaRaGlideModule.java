/*
 * Configures Glide's disk cache as a DiskLruCacheFactory at external storage, then the common
 * folder name, then "image_cache". Its size cap is 1024 * 1024 * 1024 bytes, which is 1 GiB.
 * registerComponents adds nothing.
 */
package com.zendara.cinema.core.application;

import android.content.Context;
import android.os.Environment;

import com.zendara.cinema.core.utils.CommonUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class ZendaRaGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(getDiskCachePath(), 1024 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    public static String getDiskCachePath() {
        return Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName() + "/" + "image_cache";
    }
}
