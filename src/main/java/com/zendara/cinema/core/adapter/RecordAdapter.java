/*
 * Binds each record's source, creation time and amount, and colours the amount by its sign.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.RecordsBean;

import java.util.List;

public class RecordAdapter extends HeaderFooterAdapter {

    private List<RecordsBean> records;

    private Context context;

    public RecordAdapter(Context context, List<RecordsBean> records, int layoutId) {
        super(records, layoutId);
        this.records = records;
        this.context=context;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        holder.setText(R.id.tv_from, records.get(position).from);
        holder.setText(R.id.tv_create_at, records.get(position).create_at);
        holder.setText(R.id.tv_amount, records.get(position).amount);
        // The colour changes only when amount has at least two characters: "+5" uses
        // app_text_color, and "-5" or "50" uses text333_color. A one-character amount such as "0"
        // keeps its current colour.
        if (records.get(position).amount.length()>1){
            if ("+".equals(records.get(position).amount.substring(0,1))){
                holder.findTextView(R.id.tv_amount)
                        .setTextColor(context.getResources().getColor(R.color.app_text_color));
            }else {
                holder.findTextView(R.id.tv_amount)
                        .setTextColor(context.getResources().getColor(R.color.text333_color));
            }
        }
    }


}
