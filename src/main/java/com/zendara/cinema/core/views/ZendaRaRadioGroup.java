/*
 * A single-choice list built from strings. bindItems inflates one row per item, chooses a payment
 * icon from keywords in the label, styles price labels, and wires each row's click to move the
 * tick there and report the index to the listener. currentItem tracks the ticked row.
 * setCurrentItem stores a pendingItem, which the next bindItems selects by posting a click on that
 * row.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

public class ZendaRaRadioGroup extends LinearLayout {

    private OnItemClickListener itemClickListener;
    /**
     * Index of the ticked row, or -1 while no row is ticked.
     */
    private int currentItem = -1;
    /**
     * Row index requested through setCurrentItem, used up by the next bindItems; -1 means none.
     */
    private int pendingItem = -1;

    public ZendaRaRadioGroup(Context context) {
        super(context);
    }

    public ZendaRaRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZendaRaRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindItems(List<String> items, List<String> itemInfo) {
        removeAllViews();
        // The new rows have no tick yet, and the old index may be past the last of them.
        currentItem = -1;
        for (int i = 0; i < items.size(); i++) {
            final View view;
            ImageView icon;
            // A null itemInfo selects the plain row layout; otherwise the list must have an entry
            // for every index of items.
            if (itemInfo == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_recharge, null);
                icon = view.findViewById(R.id.img_recharge_icon);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_pay, null);
                TextView itemInfoText = view.findViewById(R.id.tv_recharge_itemInfo);
                icon = view.findViewById(R.id.img_pay_icon);
                itemInfoText.setText(itemInfo.get(i));
            }
            // Labels containing none of these keywords keep the icon as the layout defines it.
            if (items.get(i).contains("微信"))
            {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(R.mipmap.pay_weixin);
            }
            else if (items.get(i).contains("支付宝"))
            {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(R.mipmap.pay_ipay);
            }
            else if (items.get(i).contains("会员")||items.get(i).contains("余额"))
            {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(R.mipmap.pay_balance);
            }
            TextView titleView = view.findViewById(R.id.tv_recharge_itemTitle);
            final ImageView tickView = view.findViewById(R.id.img_recharge_tick);
            View splitLine = view.findViewById(R.id.view_recharge_line);
            if (i == items.size() - 1) {
                splitLine.setVisibility(View.GONE);
            }
            // A label that starts with ￥ and has a double space after its first character is split
            // there: the part before is black, the rest takes the app text color, and all of it is
            // set at 15 sp.
            if (items.get(i).trim().startsWith("￥") && items.get(i).indexOf("  ") > 0) {
                SpannableStringBuilder style = new SpannableStringBuilder(items.get(i).trim());
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                ForegroundColorSpan appColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_text_color));
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ViewUtils.sp2px(getContext(), 15f));
                style.setSpan(blackSpan, 0, items.get(i).indexOf("  "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(appColorSpan, items.get(i).indexOf("  "), style.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(sizeSpan, 0, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(style);
            } else {
                titleView.setText(items.get(i).trim());
            }
            // The tag carries the row index, which the click listener reads back as the new
            // currentItem.
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the tick on both the current row and any row set through
                    // setCurrentItem since the last bind, so only the clicked row keeps a tick.
                    if (pendingItem >= 0)
                        getChildAt(pendingItem).findViewById(R.id.img_recharge_tick).setVisibility(GONE);
                    if (currentItem >= 0)
                        getChildAt(currentItem).findViewById(R.id.img_recharge_tick).setVisibility(GONE);
                    currentItem = (int) v.getTag();
                    tickView.setVisibility(View.VISIBLE);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, currentItem);
                    }
                }
            });
            // The tick is shown at once, while the click is posted so it runs after the row has
            // been added, setting currentItem and notifying the listener; resetting pendingItem
            // limits the preselection to this one bind.
            if (pendingItem >= 0 && pendingItem == i) {
                tickView.setVisibility(View.VISIBLE);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.performClick();
                    }
                });
                pendingItem = -1;
            }
            addView(view);
        }
    }

    /**
     * Nothing changes on screen here; the row is selected during the next bindItems.
     */
    public void setCurrentItem(int pendingItem) {
        this.pendingItem = pendingItem;
    }

    /**
     * Stays -1 until a row is clicked or a posted preselection click has run.
     */
    public int getCurrentItem() {
        return currentItem;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
