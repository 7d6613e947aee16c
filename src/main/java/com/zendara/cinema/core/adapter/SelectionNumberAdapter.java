/*
 * Feeds a list of screenings for one SelectBean, binding each PlistBean into a cached
 * NumberItemHolder with a bookable or greyed look. The buy button and the whole row share one
 * BuyClickListener and carry their position as tag. A click is refused with a toast of tip if the
 * screening is not bookable, or if CommonUtil.getDateTime on its start time less distance time is
 * not above zero. Only when both checks pass does it build a label and open SeatSelectActivity.
 * refresh swaps data and bean in place and redraws.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.SeatSelectActivity;
import com.zendara.cinema.core.modle.PlistBean;
import com.zendara.cinema.core.modle.SelectBean;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.views.TimeFontTextView;

import java.util.List;
import java.util.Locale;

public class SelectionNumberAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PlistBean> items;
    private SelectBean selectBean;
    /**
     * Text shown by toast whenever a screening is refused, and also passed on to
     * SeatSelectActivity.
     */
    private String tip;
    /**
     * Set to the bean's name at the start of every handled click, before any check, so it changes
     * even when the click ends in a toast.
     */
    private String selectedName = "";
    private BuyClickListener clickListener;

    public SelectionNumberAdapter(Context context, List<PlistBean> items, SelectBean bean, String tip) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.selectBean = bean;
        this.tip = tip;
    }

    /**
     * tip and the listener stay as they were; the listener reads items and selectBean at click
     * time, so later clicks use the new values.
     */
    public void refresh(Context context, List<PlistBean> items, SelectBean bean) {
        this.context = context;
        this.items = items;
        this.selectBean = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the PlistBean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NumberItemHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_selection_number_item, null);
            holder = new NumberItemHolder();
            holder.numberItemLayout = (LinearLayout) view.findViewById(R.id.ll_number_item);
            holder.vipItemLayout = (LinearLayout) view.findViewById(R.id.ll_vip_item);
            holder.startTime = (TimeFontTextView) view.findViewById(R.id.tv_start_time);
            holder.finishTime = (TextView) view.findViewById(R.id.tv_finish_time);
            holder.playType = (TextView) view.findViewById(R.id.tv_play_type);
            holder.hall = (TextView) view.findViewById(R.id.tv_hall);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.vipPrice = (TextView) view.findViewById(R.id.tv_vip_price);
            holder.buyButton = (TextView) view.findViewById(R.id.tv_filmBuy);
            holder.cancelButton = (TextView) view.findViewById(R.id.tv_filmBuy_cancel);
            view.setTag(holder);
        } else {
            holder = (NumberItemHolder) view.getTag();
        }
        holder.startTime.setText(items.get(i).getStart_time());
        holder.finishTime.setText(items.get(i).getFinish_time());
        holder.playType.setText(items.get(i).getPlay_type());
        holder.hall.setText(items.get(i).getHall());
        holder.price.setText(items.get(i).getPrice());
        holder.vipPrice.setText(items.get(i).getVip_price());
        // Created on the first bind and then shared by every row, since its only per-row input is
        // the clicked view's tag.
        if (clickListener == null) {
            clickListener = new BuyClickListener();
        }
        // isShow_able alone decides the look; the time check runs only when a row is clicked.
        if (items.get(i).isShow_able()) {
            holder.vipItemLayout.setBackgroundResource(R.drawable.round_appcolor_bg);
            holder.startTime.setTextColor(context.getResources().getColor(R.color.text333_color));
            holder.playType.setTextColor(context.getResources().getColor(R.color.text666_color));
            holder.price.setTextColor(context.getResources().getColor(R.color.app_text_color));
            holder.vipPrice.setTextColor(context.getResources().getColor(R.color.app_text_color));
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            holder.vipItemLayout.setBackgroundResource(R.drawable.round_appcolor_cancel);
            holder.startTime.setTextColor(context.getResources().getColor(R.color.text999_color));
            holder.playType.setTextColor(context.getResources().getColor(R.color.text999_color));
            holder.price.setTextColor(context.getResources().getColor(R.color.text999_color));
            holder.vipPrice.setTextColor(context.getResources().getColor(R.color.text999_color));
            holder.buyButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
        }
        holder.buyButton.setOnClickListener(clickListener);
        // Tags are rewritten on every bind because a reused view may have held another position.
        holder.buyButton.setTag(i);
        holder.numberItemLayout.setOnClickListener(clickListener);
        holder.numberItemLayout.setTag(i);
        return view;
    }

    class NumberItemHolder {
        LinearLayout numberItemLayout;
        LinearLayout vipItemLayout;
        private TimeFontTextView startTime;
        TextView finishTime;
        TextView playType;
        TextView hall;
        TextView price;
        TextView vipPrice;
        TextView buyButton;
        TextView cancelButton;
    }

    private class BuyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Row and buy button are handled alike; clicks on other ids do nothing.
            switch (v.getId()) {
                case R.id.tv_filmBuy:
                case R.id.ll_number_item:
                    selectedName = selectBean.getName();
                    int position = (int) v.getTag();
                    // An empty list after refresh leaves nothing to book, so the click is dropped.
                    if (items.size() == 0) {
                        return;
                    }
                    if (!items.get(position).isShow_able()) {
                        ToastSingleton.getSingleton().showToast(tip);
                        return;
                    }
                    // Reuses the same tip as the not-bookable case, so both refusals read alike to
                    // the user.
                    if (CommonUtil.getDateTime(items.get(position).getTotal_start_time() - items.get(position).getDistance_time()) <= 0) {
                        ToastSingleton.getSingleton().showToast(tip);
                        return;
                    }
                    // Joins date, start time and play type with three spaces, e.g. D, T and P
                    // become "D   T   P".
                    String name = String.format(Locale.getDefault(), "%s   %s   %s",
                            selectBean.getShowDate(), items.get(position).getStart_time(), items.get(position).getPlay_type());
                    SeatSelectActivity.start(context, selectBean, name, items.get(position).getSchedule_id(), tip);
                    break;
            }
        }
    }

    /**
     * Empty until the first handled click; setSelectedName lets a caller reset or override it.
     */
    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }
}
