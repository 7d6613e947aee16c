/*
 * Backs a grid of picked images plus one trailing add-image cell, reading the shared static list
 * SelectImgAdapter.selectedImages rather than holding its own data. Each cell is sized to a third
 * of the screen width minus 10dp. Tapping a cell's delete icon removes that image from the shared
 * list and refreshes the grid.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.selectImg.SelectImgAdapter;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;

/**
 * Desc: select image adapter
 *
 */

public class SelectImageAdapter extends BaseAdapter {

    private Context context;

    public SelectImageAdapter(Context context) {

        this.context = context;
    }

    @Override
    public int getCount() {
        // Adds one cell after the images for the add button: with 2 images the grid shows 3 cells,
        // and position 2 is the add cell.
        return SelectImgAdapter.selectedImages.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.activity_feedback_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
            holder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.iv_del_img);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Cell side example: on a 1080px-wide screen at density 3, this gives 1080/3 − 30 = 330px.
        // It is set on every bind because a reused convertView carries its old layout params.
        holder.image.getLayoutParams().width=ViewUtils.getScreenWidth(context)/3-ViewUtils.dip2px(context,10);
        holder.image.getLayoutParams().height=ViewUtils.getScreenWidth(context)/3-ViewUtils.dip2px(context,10);
        if (SelectImgAdapter.selectedImages.size() != 0) {
            if (position < SelectImgAdapter.selectedImages.size()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                GlideUtils.showImage(context,SelectImgAdapter.selectedImages.get(position),holder.image);
            } else {

                holder.deleteButton.setVisibility(View.GONE);
                holder.image.setImageResource(R.mipmap.ws_addimg);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.image.setImageResource(R.mipmap.ws_addimg);
        }
        // Position 6 is the seventh cell; hiding it means that with six images selected the add
        // cell is no longer shown.
        if(position==6){
            holder.image.setVisibility(View.GONE);
        }else {
            holder.image.setVisibility(View.VISIBLE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position was captured at bind time; the removal shifts later images down, and
                // notifyDataSetChanged rebinds every cell with fresh positions.
                SelectImgAdapter.selectedImages.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class ItemHolder {
        public ImageView image;
        public ImageView deleteButton;
    }
}
