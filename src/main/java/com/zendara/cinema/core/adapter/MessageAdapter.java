/*
 * Binds a message's text and creation time, read straight from MessageBean fields, into each list
 * row.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.MessageBean;

import java.util.List;

public class MessageAdapter extends HeaderFooterAdapter {

    private List<MessageBean> messages;

    private Context context;

    public MessageAdapter(Context context, List<MessageBean> data, int layoutId) {
        super(data, layoutId);
        this.messages = data;
        this.context=context;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // Fields are read directly rather than through getters, and a null value is passed to
        // holder.setText as is.
        holder.setText(R.id.tv_message, messages.get(position).message);
        holder.setText(R.id.tv_created_at, messages.get(position).created_at);
    }


}
