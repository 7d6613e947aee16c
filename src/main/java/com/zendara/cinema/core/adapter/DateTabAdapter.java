/*
 * Shows one horizontal date tab per ShowsBean, each a quarter of the screen wide. The tab at
 * selectedIndex shows its indicator in the app text colour, and the others are grey.
 * setSelectedIndex moves the mark and redraws every tab.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.ShowsBean;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

public class DateTabAdapter extends HeaderFooterAdapter {
    private int selectedIndex;
    private Context context;
    private List<ShowsBean> shows;

    public DateTabAdapter(Context context, List<ShowsBean> items, int layoutId, int index) {
        super(items, layoutId);
        this.shows = items;
        this.context = context;
        selectedIndex = index;
    }

    /**
     * Any index is accepted; one outside the list leaves no tab marked.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, int i) {
        holder.setText(R.id.tv_selection_time, shows.get(i).getShowDate());
        // Dividing by four fits four tabs across the screen, e.g. a 1080 px screen gives 270 px
        // per tab and per indicator.
        holder.findTextView(R.id.tv_selection_time).getLayoutParams().width = ViewUtils.getScreenWidth(context) / 4;
        holder.findTextView(R.id.tv_selection_time).getLayoutParams().height = ViewUtils.dip2px(context, 40);
        View timeIndex = holder.findView(R.id.v_index);
        timeIndex.getLayoutParams().width = ViewUtils.getScreenWidth(context) / 4;
        // Each branch sets both visibility and colour, so a row view bound earlier in the other
        // state does not keep a stale look.
        if (i == selectedIndex) {
            timeIndex.setVisibility(View.VISIBLE);
            holder.findTextView(R.id.tv_selection_time).setTextColor(context.getResources().getColor(R.color.app_text_color));
        } else {
            timeIndex.setVisibility(View.GONE);
            holder.findTextView(R.id.tv_selection_time).setTextColor(context.getResources().getColor(R.color.text999_color));
        }
    }
}
