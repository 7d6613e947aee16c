/*
 * Lists related trailers, each row showing a cover loaded by GlideUtils, its duration, description
 * and play count, and highlights the row at selectedIndex. The highlight lives only in
 * selectedIndex: setSelectedIndex stores a new position and redraws every row, so the old row
 * loses its look and the new one gains it.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.TrailerBean;
import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;

public class RelatedVideoAdapter extends HeaderFooterAdapter {

    private Context context;
    private int selectedIndex;
    private List<TrailerBean> trailers;

    public RelatedVideoAdapter(Context context, List<TrailerBean> items, int layoutId, int index) {
        super(items, layoutId);
        this.context = context;
        this.trailers = items;
        this.selectedIndex = index;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void onItemHolderCreated(ViewGroup parent, ViewHolder holder) {
        super.onItemHolderCreated(parent, holder);
        // Each new row gets the same pressable background as unselected items.
        holder.getRootView().setBackgroundResource(R.drawable.selector_item_bg);
    }

    @Override
    public void bindItem(ViewHolder holder, int i) {
        ImageView cover = holder.findImageView(R.id.img_filmComment_videoIcon);
        GlideUtils.showImage(context, trailers.get(i).getCover(), cover);
        // Writes each cover URL to the log under the tag cover on every bind.
        Log.i("cover", trailers.get(i).getCover());
        holder.setText(R.id.tv_filmDetail_videoTime, trailers.get(i).getDuration());
        holder.setText(R.id.tv_filmDetail_videoTitle, trailers.get(i).getDesc());
        holder.setText(R.id.tv_filmDetail_videoPlayTimes, trailers.get(i).getPlay_count());
        // The selected row gets the solid icon_border colour on ll_related_video, and its title
        // and play-count views are marked pressed and selected so any state-based styling on them
        // shows. The other branch clears all four flags and puts the selector background back, so
        // a row bound earlier at the selected position does not keep the highlight.
        if (selectedIndex == i) {
            holder.findView(R.id.ll_related_video).setBackgroundColor(context.getResources().getColor(R.color.icon_border));
            holder.findTextView(R.id.tv_filmDetail_videoTitle).setPressed(true);
            holder.findTextView(R.id.tv_filmDetail_videoTitle).setSelected(true);
            holder.findTextView(R.id.tv_filmDetail_videoPlayTimes).setPressed(true);
            holder.findTextView(R.id.tv_filmDetail_videoPlayTimes).setSelected(true);
        } else {
            holder.findView(R.id.ll_related_video).setBackgroundResource(R.drawable.selector_item_bg);
            holder.findTextView(R.id.tv_filmDetail_videoTitle).setPressed(false);
            holder.findTextView(R.id.tv_filmDetail_videoTitle).setSelected(false);
            holder.findTextView(R.id.tv_filmDetail_videoPlayTimes).setPressed(false);
            holder.findTextView(R.id.tv_filmDetail_videoPlayTimes).setSelected(false);
        }
    }
}
