/*
 * Shows a bottom popup half the screen tall, with a horizontal row of date tabs over a list of
 * screenings for the selected date. A date tab click refills the shared plistItems list that the
 * screening adapter was built on and updates selectedDateIndex. A screening click checks the
 * session time, then dismisses the popup and reports a formatted label with both indices to the
 * listener. The Activity window dims to half alpha while the popup is shown and brightens back on
 * dismiss, so context must be an Activity.
 */
package com.zendara.cinema.core.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.DateTabAdapter;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.ScreeningListAdapter;
import com.zendara.cinema.core.modle.PlistBean;
import com.zendara.cinema.core.modle.ShowsBean;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 场次选择弹框
 */
public class SessionPopupWindow extends PopupWindow {
    private Context context;
    private List<ShowsBean> shows;
    /**
     * The screening adapter holds this same list instance, so its contents are replaced in place
     * with clear and addAll, followed by notifyDataSetChanged.
     */
    private List<PlistBean> plistItems = new ArrayList<>();
    private int selectedDateIndex = 0;
    private String expiredMessage;
    private OnSessionSelectedListener listener;

    public SessionPopupWindow(Context context, List<ShowsBean> shows, int selectedDateIndex, String expiredMessage) {
        this.context = context;
        this.shows = shows;
        this.selectedDateIndex = selectedDateIndex;
        this.expiredMessage = expiredMessage;
    }

    public void show(View parent) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_session, null);
        setContentView(contentView);
        setWidth(ViewUtils.getScreenWidth(context));
        // For example, a 1920px-tall screen gives a 960px popup.
        setHeight((int) (ViewUtils.getScreenHeight(context) * 0.5));
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Setting a non-null background, even an empty ColorDrawable, is what lets outside touches
        // dismiss a PopupWindow on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RecyclerView sessionHeader = (RecyclerView) contentView.findViewById(R.id.session_header);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);            //设置为横向排列
        sessionHeader.setLayoutManager(layoutManager);
        final DateTabAdapter dateAdapter = new DateTabAdapter(context, shows, R.layout.item_selection_time, selectedDateIndex);
        sessionHeader.setAdapter(dateAdapter);

        ZendaRaRecyclerView sessionList = (ZendaRaRecyclerView) contentView.findViewById(R.id.session_rv);
        sessionList.setLoadMoreEnable(false);
        sessionList.setRefreshEnable(false);
        sessionList.setEmptyTip("今日暂无场次", R.mipmap.ws_no_movie);
        sessionList.setEmptyTextColor(Color.parseColor("#717171"));
        // selectedDateIndex must be a valid index into shows; otherwise get throws before anything
        // is shown.
        plistItems.addAll(shows.get(selectedDateIndex).getPlist());
        final ScreeningListAdapter sessionAdapter = new ScreeningListAdapter(context, plistItems, R.layout.activity_selection_number_item);
        sessionList.setAdapter(sessionAdapter);
        sessionAdapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A getDateTime result of zero or less counts as expired, and the click only shows
                // expiredMessage.
                long difference = CommonUtil.getDateTime(plistItems.get(position).getTotal_start_time() - plistItems.get(position).getDistance_time());
                if (difference <= 0) {
                    ToastSingleton.getSingleton().showToast(expiredMessage);
                } else {
                    // Without a listener, or when isShow_able is false, the click does nothing and
                    // the popup stays open.
                    if (listener != null && plistItems.get(position).isShow_able()) {
                        dismiss();
                        // Because plistItems was filled from
                        // shows.get(selectedDateIndex).getPlist(), position points to the same
                        // session in both lists; the label joins the date, start time and play
                        // type with three spaces.
                        String text = String.format(Locale.getDefault(), "%s   %s   %s",
                                shows.get(selectedDateIndex).getShowDate(),
                                shows.get(selectedDateIndex).getPlist().get(position).getStart_time(),
                                shows.get(selectedDateIndex).getPlist().get(position).getPlay_type());
                        listener.onSessionSelected(text, selectedDateIndex, position);
                    }
                }
            }
        });

        dateAdapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Storing the tab keeps later session clicks and getSelectedIndex on the new date,
                // even if no session is picked.
                selectedDateIndex = position;
                dateAdapter.setSelectedIndex(position);
                plistItems.clear();
                plistItems.addAll(shows.get(position).getPlist());
                sessionAdapter.notifyDataSetChanged();
            }
        });
        setAnimationStyle(R.style.SessionPopupAnimStyle);
        // Dimming starts as the popup appears, and the dismiss listener runs the reverse
        // animation.
        animateBackground(true);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                animateBackground(false);
            }
        });
    }

    /**
     * 设置窗体显示时背景变化
     */
    private void animateBackground(boolean show) {
        // Showing animates alpha from 1 to 0.5 over 250ms; dismissing animates from 0.5 back to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(show ? 1f : 0.5f, !show ? 1f : 0.5f);
        animator.setDuration(250).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame rewrites the Activity window's alpha; a non-Activity context would
                // throw ClassCastException here.
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = (float) animation.getAnimatedValue();
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
    }

    public interface OnSessionSelectedListener {
        /**
         * selectedShowIndex is the position within the chosen date's screening list.
         */
        void onSessionSelected(String sessionText, int selectedDateIndex, int selectedShowIndex);
    }

    public void setSelectionListener(OnSessionSelectedListener listener) {
        this.listener = listener;
    }


    public int getSelectedIndex() {
        return selectedDateIndex;
    }
}
