/*
 * Binds order history rows: a cover image through GlideUtils, plus date, name, location, amount
 * paid and screening time. Each row layout gets a shared click listener and is tagged with its
 * position. The divider is hidden under the last row: with 5 histories only position 4 hides it.
 * Other rows set it visible again, since a recycled view may have been the last row.
 */
package com.zendara.cinema.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.HistoriesBean;
import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;

/*
* 历史记录适配器
* */
public class HistoriesAdapter extends HeaderFooterAdapter {
    private Activity activity;
    private Context context;
    private List<HistoriesBean> histories;
    private HistoryClickListener clickListener;

    public HistoriesAdapter(Activity activity, List<HistoriesBean> items, int layoutId) {
        super(items, layoutId);
        this.activity = activity;
        // The application context is kept for image loading, and the activity is kept separately.
        context = activity.getApplicationContext();
        this.histories = items;
    }

    @Override
    public void bindItem(ViewHolder holder, final int position) {
        ImageView ivCover = holder.findImageView(R.id.iv_cover);
        GlideUtils.showImage(context, histories.get(position).getCover(), ivCover);
        View layout = holder.findView(R.id.ll_histories);
        holder.setText(R.id.tv_date, histories.get(position).getDate());
        holder.setText(R.id.tv_name, histories.get(position).getName());
        holder.setText(R.id.tv_location, histories.get(position).getLocation());
        holder.setText(R.id.tv_pay_money, histories.get(position).getPay_money());
        holder.setText(R.id.tv_screen_time, histories.get(position).getScreen_time());

        // 设置最后一行的分隔线不显示
        if (position == histories.size() - 1)
            holder.findView(R.id.v_line).setVisibility(View.GONE);
        else holder.findView(R.id.v_line).setVisibility(View.VISIBLE);

        // Created on the first bind and shared by every row; the position tag set after it is what
        // tells rows apart.
        if (clickListener == null)
            clickListener = new HistoryClickListener();
        layout.setOnClickListener(clickListener);
        layout.setTag(position);
    }

    /**
    * 设置表格点击事件
    * */
    private class HistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                
            }
        }
    }
}
