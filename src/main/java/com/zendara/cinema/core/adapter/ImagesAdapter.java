/*
 * Shows film stills as square thumbnails, loading each small image URL through GlideUtils at a
 * fixed size.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.FilmImageBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

public class ImagesAdapter extends HeaderFooterAdapter {
    /**
     * Same list passed to the superclass, so bindItem's data position indexes it directly.
     */
    private List<FilmImageBean> images;
    private Context context;
    private int itemWidth, itemHeight;

    public ImagesAdapter(Context context, List<FilmImageBean> items, int layoutId) {
        super(items, layoutId);
        this.images = items;
        this.context = context;
        // A third of the screen width for both sides, truncated: 1080 gives 360 by 360, and 1081
        // also gives 360.
        itemWidth = ViewUtils.getScreenWidth(context) / 3;
        itemHeight = ViewUtils.getScreenWidth(context) / 3;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView imageView = holder.findImageView(R.id.iv_item);
        GlideUtils.showImage(context, images.get(position).getImg_small_url(), imageView, itemWidth, itemHeight);
    }
}
