/*
 * Binds one screening per row from a PlistBean: start and finish time, play type, hall, price and
 * VIP price. isShow_able picks between two looks. A bookable row has dark text, a buy button and
 * the app-colour VIP background; any other row is grey, with the cancel label and the cancel
 * background. No click handling is attached here.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.PlistBean;

import java.util.List;

public class ScreeningListAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<PlistBean> schedules;

    public ScreeningListAdapter(Context context, List<PlistBean> items, int layoutId) {
        super(items, layoutId);
        this.context = context;
        this.schedules = items;
    }

    @Override
    public void bindItem(ViewHolder holder, int i) {
        TextView startTime = holder.findTextView(R.id.tv_start_time);
        TextView finishTime = holder.findTextView(R.id.tv_finish_time);
        TextView playType = holder.findTextView(R.id.tv_play_type);
        TextView hall = holder.findTextView(R.id.tv_hall);
        TextView price = holder.findTextView(R.id.tv_price);
        TextView vipPrice = holder.findTextView(R.id.tv_vip_price);
        TextView filmBuy = holder.findTextView(R.id.tv_filmBuy);
        TextView cancel = holder.findTextView(R.id.tv_filmBuy_cancel);
        // Values go in exactly as the bean returns them, with no formatting in this adapter.
        startTime.setText(schedules.get(i).getStart_time());
        finishTime.setText(schedules.get(i).getFinish_time());
        playType.setText(schedules.get(i).getPlay_type());
        hall.setText(schedules.get(i).getHall());
        price.setText(schedules.get(i).getPrice());
        vipPrice.setText(schedules.get(i).getVip_price());
        View vipItem = holder.findView(R.id.ll_vip_item);
        // Both branches set the same four colours, both button visibilities and the VIP
        // background, so a row bound before in the other state is fully reset; finish time and
        // hall keep their layout colours in either state.
        if (schedules.get(i).isShow_able()) {
            startTime.setTextColor(context.getResources().getColor(R.color.text333_color));
            vipPrice.setTextColor(context.getResources().getColor(R.color.app_text_color));
            playType.setTextColor(context.getResources().getColor(R.color.text666_color));
            price.setTextColor(context.getResources().getColor(R.color.app_text_color));
            cancel.setVisibility(View.GONE);
            filmBuy.setVisibility(View.VISIBLE);
            vipItem.setBackgroundResource(R.drawable.round_appcolor_bg);
        } else {
            startTime.setTextColor(context.getResources().getColor(R.color.text999_color));
            vipPrice.setTextColor(context.getResources().getColor(R.color.text999_color));
            playType.setTextColor(context.getResources().getColor(R.color.text999_color));
            price.setTextColor(context.getResources().getColor(R.color.text999_color));
            cancel.setVisibility(View.VISIBLE);
            filmBuy.setVisibility(View.GONE);
            vipItem.setBackgroundResource(R.drawable.round_appcolor_cancel);
        }
    }

}
