/*
 * Shows one seat tip string per row, taken from SeatTipsBean.getTips at the bound position.
 */
package com.zendara.cinema.core.adapter;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.SeatTipsBean;

import java.util.List;

public class SeatTipsAdapter extends HeaderFooterAdapter {

    private List<SeatTipsBean> seatTips;

    public SeatTipsAdapter(List<SeatTipsBean> data, int layoutId) {
        super(data, layoutId);
        this.seatTips = data;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        holder.setText(R.id.tv_seat_seatNum, seatTips.get(position).getTips());
    }
}
