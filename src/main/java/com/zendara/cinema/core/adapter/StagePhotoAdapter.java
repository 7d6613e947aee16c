/*
 * Shows stage photos in a strip of fixed 90 dp height, widening each image to keep the photo's own
 * aspect ratio before loading it at that size.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.FilmDetailBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

public class StagePhotoAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<FilmDetailBean.StagePhotoBean> photos;

    public StagePhotoAdapter(Context context, List<FilmDetailBean.StagePhotoBean> photos, int layoutId) {
        super(photos, layoutId);
        this.photos = photos;
        this.context = context;
    }

    @Override
    public void bindItem(ViewHolder holder, int i) {
        ImageView view = holder.findImageView(R.id.img_filmComment_trailer);
        int height = ViewUtils.dip2px(context, 90);
        // Multiplying before dividing keeps integer precision: a 270 px height and a 1600 by 900
        // photo give 480; a photo height of 0 throws ArithmeticException.
        int width = height * photos.get(i).getWidth() / photos.get(i).getHeight();
        view.getLayoutParams().width = width;
        GlideUtils.showImage(context, photos.get(i).getPhoto(), view, width, height);
    }
}
