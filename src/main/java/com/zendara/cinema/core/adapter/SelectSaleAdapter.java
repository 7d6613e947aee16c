/*
 * Lists sale goods with image, name, description, price and a struck-through discount price, plus
 * a count between add and subtract buttons. The adapter never changes counts itself: taps are
 * forwarded by position to an OnCountChangeListener. New counts reach the rows only through
 * setCounts, which rebinds.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.Sell_goods;
import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;
import java.util.Map;

public class SelectSaleAdapter extends HeaderFooterAdapter {

    private Context context;
    private List<Sell_goods> goods;
    /**
     * Keyed by list position, not by a goods id; bindItem reads counts.get(position).
     */
    private Map<Integer,Integer> counts;
    private OnCountChangeListener listener;

    public SelectSaleAdapter(Context context, List<Sell_goods> data, Map<Integer,Integer> counts, int layoutId) {
        super(data, layoutId);
        this.goods = data;
        this.context = context;
        this.counts=counts;
    }

    /**
     * Replaces the whole map, then calls notifyDataSetChanged().
     */
    public void setCounts(Map<Integer, Integer> counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, final int position) {
        GlideUtils.showImage(context,goods.get(position).getImg(),holder.findImageView(R.id.iv_selectSale_img));
        holder.setText(R.id.tv_selectSale_name, goods.get(position).getName());
        holder.setText(R.id.tv_selectSale_desc, goods.get(position).getDesc());
        holder.setText(R.id.tv_selectSale_price, goods.get(position).getPrice());
        holder.setText(R.id.tv_selectSale_discount_price, goods.get(position).getDiscount_price());
        holder.findTextView(R.id.tv_selectSale_discount_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        holder.findTextView(R.id.tv_selectSale_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if (listener!=null){
                    listener.onAdd(position);
                }
            }
        });

        holder.findTextView(R.id.tv_selectSale_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onSub(position);
                }
            }
        });
        // A position missing from the map shows the text "null", because the Integer is passed to
        // String.valueOf(Object).
        holder.setText(R.id.tv_selectSale_count,""+String.valueOf(counts.get(position)));
    }





    public void setOnCountChangeListener(OnCountChangeListener l) {
        listener = l;
    }

    /**
     * Callbacks carry the row position, which indexes both the goods list and the counts map.
     */
    public static interface OnCountChangeListener {
        void onAdd(int position);
        void onSub(int position);
    }
}
