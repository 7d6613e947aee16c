/*
 * Binds each cinema's name, minimum price, address, recent schedules and distance into a list row.
 * It marks the row whose ID equals selectedId with a filled selection circle. setSelectedId moves
 * the highlight by storing a new id and rebinding all rows.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.CinemaBean;

import java.util.List;

public class CinemaAdapter extends HeaderFooterAdapter {

    private Context context;
    private List<CinemaBean> cinemas;
    /**
     * ID of the cinema whose row shows the filled circle; if no cinema has this ID, every row
     * shows the empty circle.
     */
    private int selectedId;

    public CinemaAdapter(Context context, List<CinemaBean> data, int layoutId, int selectedId) {
        super(data, layoutId);
        this.cinemas = data;
        this.context=context;
        this.selectedId=selectedId;
    }

    /**
     * Stores the new id, then calls notifyDataSetChanged().
     */
    public void setSelectedId(int selectedId){
        this.selectedId=selectedId;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        holder.setText(R.id.tv_cinema_name,cinemas.get(position).getName());
        holder.setText(R.id.tv_min_price,cinemas.get(position).getMin_price());
        holder.setText(R.id.tv_cinema_addrs,cinemas.get(position).getAddrs());
        holder.setText(R.id.tv_recent_schedules,cinemas.get(position).getRecent_schedules());
        holder.setText(R.id.tv_cinema_distance,cinemas.get(position).getDistance());
        // Exactly one of the two images is set on every bind, so a row's circle depends only on
        // the current selectedId.
        if (selectedId==cinemas.get(position).getID()){
            holder.findImageView(R.id.iv_cinema_select).setImageResource(R.mipmap.pay_circle);
        }else {
            holder.findImageView(R.id.iv_cinema_select).setImageResource(R.mipmap.pay_circle_false);
        }
    }
}
