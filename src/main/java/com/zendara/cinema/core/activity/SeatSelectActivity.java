/*
 * Lets the user pick seats for one screening and turns them into a ticket order. initContent reads
 * the schedule id, session list and film text from the launching intent, then loadSeats fetches
 * the seat map and setupSeats pads it with blank cells before handing it to SeatTable. The table's
 * checker callbacks keep seatNos and seatTips in step and refresh the chip list and the confirm
 * button. Confirming submits the seats, after a login if needed (resumed by the login broadcast),
 * keeps the returned order id and opens the confirm screen. Leaving with an order id asks first
 * and sends a delete for it, while switching sessions or a "time_over" intent clears the selection
 * and reloads.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.SeatTipsAdapter;
import com.zendara.cinema.core.modle.ConfirmOrderBean;
import com.zendara.cinema.core.modle.SeatBean;
import com.zendara.cinema.core.modle.SeatInfoBean;
import com.zendara.cinema.core.modle.SeatTipsBean;
import com.zendara.cinema.core.modle.SelectBean;
import com.zendara.cinema.core.modle.Sell_goods;
import com.zendara.cinema.core.modle.ShowsBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.SeatTable;
import com.zendara.cinema.core.views.MessageDialog;
import com.zendara.cinema.core.views.SessionPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SeatSelectActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView selectedSeatList;
    private TextView playTimeView;
    private TextView confirmButton;
    private SeatTable seatTable;

    private SessionPopupWindow sessionPopup;

    private MessageDialog tipsDialog;

    private int scheduleId; // 放映计划id
    private List<ShowsBean> shows; // 场次列表
    /**
     * One entry per selected seat, appended in the same order as seatNos, so submitOrder can pair
     * the two lists by index; the same list object also backs the chip adapter.
     */
    private List<SeatTipsBean> seatTips = new ArrayList<>();
    private List<String> seatNos = new ArrayList<>(); // 选座的座位号列表

    private SeatTipsAdapter selectedSeatAdapter;

    /**
     * Stays 0 until an order is created; confirmExit treats any nonzero value as a held order that
     * must be released on leaving.
     */
    private int orderId; // 订单id

    /**
     * Registered in initContent and unregistered in onDestroy, so an order is submitted
     * automatically once a login started from the confirm button succeeds.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the login extra must match; any other broadcast is ignored.
            if (intent != null && "action.product.login".equals(intent.getAction())
                    && AuthUtils.LOGIN.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))) {
                submitOrder();
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {

        inflateContent(R.layout.activity_select_seat);

        setTopBarTitle("选择座位");
        confirmButton = (TextView) findViewById(R.id.tv_seat_confirm);
        selectedSeatList = (RecyclerView) findViewById(R.id.rv_seat);
        TextView changeButton = (TextView) findViewById(R.id.tv_seat_change);
        playTimeView = (TextView) findViewById(R.id.tv_seat_playTime);
        TextView filmNameView = (TextView) findViewById(R.id.tv_seat_filmName);
        seatTable = (SeatTable) findViewById(R.id.seatTable);

        changeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Starts disabled; updateSelectedSeats enables it once at least one seat is chosen.
        confirmButton.setClickable(false);
        confirmButton.setBackgroundColor(getResources().getColor(R.color.button_unavailable));

        // 获取列表数据
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        // Unchecked cast of the list that start stored under "session"; switchSession works on a
        // clone of it.
        shows = (List<ShowsBean>) getIntent().getSerializableExtra("session");
        filmNameView.setText(getIntent().getStringExtra("film_name"));
        playTimeView.setText(getIntent().getStringExtra("film_info"));

        AuthUtils.registerLogin(loginReceiver);

        loadSeats();
    }

    /**
     * Builds the launching intent; the extra keys here must match the ones read in initContent and
     * switchSession ("tips").
     */
    public static void start(Context context, SelectBean selectBean, String info, int schedule_id,
                             String tip) {
        Intent intent = new Intent(context, SeatSelectActivity.class);
        intent.putExtra("schedule_id", schedule_id);
        intent.putExtra("film_name", selectBean.getName());
        intent.putExtra("session", (Serializable) selectBean.getmBeanList());
        intent.putExtra("film_info", info);
        intent.putExtra("tips", tip);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        // A relaunch carrying "time_over" drops the current selection and fetches the seat map
        // again.
        String timeOver = data.getStringExtra("time_over");
        if ("time_over".equals(timeOver)) {
            reloadSeats();
        }
    }

    // 加载数据
    private void loadSeats() {
        // Tagged with this activity and shown with a loading indicator; a successful response goes
        // through onSeatLoaded.
        GetRequest request = HttpUtils.get("https://api.cinema-tickets.example/api/plan-site")
                .tag(this)
                .param("schedule_id", String.valueOf(scheduleId))
                .loading(this);
        request.execute(new ResponseCallBack<SeatBean>() {
            @Override
            public void success(SeatBean seat) {
                onSeatLoaded(seat);
            }

            public void onSeatLoaded(final SeatBean seatBean) {

                Log.i("tomorrow_tips", seatBean.getTomorrow_tips() + "  " + seatBean.getDate());
                // The tips dialog appears only for a non-empty text and cannot be dismissed except
                // through its confirm button.
                if (!"".equals(seatBean.getTomorrow_tips())) {
                    tipsDialog = new MessageDialog(SeatSelectActivity.this);
                    tipsDialog
                            .setContent(seatBean.getTomorrow_tips())
                            .setConfirmText("我知道了")
                            .setDismissible(false)
                            .setContentHighlight(seatBean.getTomorrow_tips(), seatBean.getDate())
                            .setConfirmListener(new MessageDialog.ButtonClickListener() {
                                @Override
                                public void click(View view) {
                                    tipsDialog.dismiss();
                                }
                            })
                            .show();
                }
                sellGoods = seatBean.getSell_goods();

                seatTable.setScreenName(seatBean.getHall());
                setupSeats(seatBean);
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                showLoadError(null);
            }
        });
    }

    /**
     * Both lists and the table selection are cleared before fetching; updateSelectedSeats runs
     * right away, not after the response, so the chips and the button reset before the new map
     * arrives.
     */
    private void reloadSeats() {
        seatTips.clear();
        seatNos.clear();
        seatTable.clearSelected();
        loadSeats();
        updateSelectedSeats();
    }

    /**
     * For example, with a density of 3, 3dp becomes 9px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    //生成座位表
    private void setupSeats(final SeatBean seatBean) {
        // 没有座位禁止选座
        if (seatBean.getSites().size() != 0) {
            // 座位表加适配
            int gap = (int) dpToPx(3);//两个座位的间距
            // Counts how many cells of width gap+40 fit across the screen, e.g. 1080 / (9 + 40) =
            // 22; subtrahend is that count minus the width of the first row.
            int emptyNum = ViewUtils.getScreenWidth(this)
                    / (gap + 40);
            int subtrahend = emptyNum - seatBean.getSites().get(0).size();

            //生成空座位
            SeatBean.SitesBean sb = new SeatBean.SitesBean();
            sb.setRow(1);
            sb.setCol(1);
            sb.setState(-2);
            // n is subtrahend/2 rounded up, and n-1 placeholders go on each side of every row;
            // e.g. subtrahend 7 gives n = 4, three cells per side, six in all. A subtrahend of 1
            // or less adds no side padding.
            if (subtrahend > 1) {
                int n = (subtrahend / 2) + subtrahend % 2;
                for (int k = 0; k < n - 1; k++) {
                    for (int i = 0; i < seatBean.getSites().size(); i++) {
                        seatBean.getSites().get(i).add(0, sb);
                        seatBean.getSites().get(i).add(sb);
                    }
                }
            }
            // sbList is as wide as the padded rows, and the same list object is inserted three
            // times at the top and three at the bottom, adding six rows.
            List<SeatBean.SitesBean> sbList = new ArrayList<>();
            for (int i = 0; i < seatBean.getSites().get(0).size(); i++) {
                sbList.add(sb);
            }
            for (int i = 0; i < 3; i++) {
                seatBean.getSites().add(0, sbList);
                seatBean.getSites().add(sbList);
            }

            // 行数
            int row = seatBean.getSites().size();
            // 列数
            int column = seatBean.getSites().get(0).size();

            seatTable.initSize(row, column);
            seatTable.setSeatData(seatBean.getSites());
            seatTable.setMaxSelected(seatBean.getLimit_num());
            seatTable.setSeatChecker(new SeatTable.SeatChecker() {

                @Override
                public void checked(int row, int column, int row_phy, int col_phy) {
                    // row and column index the padded grid and are used to look up the seat;
                    // row_phy and col_phy only build the visible label. X/Y keep the grid indices
                    // so a chip tap can unselect the seat, while Row/Colum keep the seat's own
                    // values for the order.
                    seatNos.add(seatBean.getSites().get(row).get(column).getSeat_no());
                    SeatTipsBean seatTipsBean = new SeatTipsBean();
                    seatTipsBean.setTips(String.format(Locale.getDefault(), "%d排%d座",
                            row_phy, col_phy));
                    seatTipsBean.setX(row);
                    seatTipsBean.setY(column);
                    seatTipsBean
                            .setRow(seatBean.getSites().get(row).get(column).getRow());
                    seatTipsBean
                            .setColum(seatBean.getSites().get(row).get(column).getCol());
                    seatTips.add(seatTipsBean);
                    updateSelectedSeats();
                }

                @Override
                public void unCheck(int row, int column, int row_phy, int col_phy) {
                    // The seat number is removed by value, and the chip is found by comparing its
                    // label text with the one rebuilt from row_phy and col_phy.
                    seatNos.remove(seatBean.getSites().get(row).get(column).getSeat_no());
                    String tips = String.format(Locale.getDefault(), "%d排%d座", row_phy,
                            col_phy);
                    for (int i = 0; i < seatTips.size(); i++) {
                        if (seatTips.get(i).getTips().equals(tips)) {
                            seatTips.remove(i);
                        }
                    }
                    updateSelectedSeats();
                }
            });
        }
    }

    // 添加已选座位
    private void updateSelectedSeats() {
        // The first call creates a horizontal list bound to seatTips itself; later calls only
        // notify, since the adapter sees the same list object.
        if (selectedSeatAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedSeatList.setLayoutManager(manager);
            selectedSeatAdapter = new SeatTipsAdapter(seatTips, R.layout.item_selected_seat);
            selectedSeatList.setAdapter(selectedSeatAdapter);
            selectedSeatAdapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Passes the grid indices saved in the chip back to the table to unselect that
                    // seat.
                    seatTable.unselectSeat(seatTips.get(position).getX(), seatTips.get(position)
                            .getY());
                }
            });

        } else {
            selectedSeatAdapter.notifyDataSetChanged();
        }
        // The button is clickable only while at least one seat is selected.
        if (seatTips.size() > 0) {
            confirmButton.setBackgroundResource(R.drawable.selector_app);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setBackgroundColor(getResources().getColor(R.color.button_unavailable));
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seat_change:
                switchSession();
                break;
            case R.id.tv_seat_confirm:
                // A logged-out user is sent to log in; loginReceiver then submits the order.
                if (AuthUtils.isLogout()) {
                    AuthActivity.start(this);
                } else {
                    submitOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works on a clone of shows, so removing the current screening here leaves the original list
     * intact.
     */
    private void switchSession() {

        // 序列化场次列表
        final List<ShowsBean> sessions = CommonUtil.cloneTo(shows);

        // 移除正在放映的影厅
        search:
        for (int i = 0; i < sessions.size(); i++) {
            // Removes the first entry matching the current schedule id, then leaves both loops.
            for (int j = 0; j < sessions.get(i).getPlist().size(); j++) {
                if (scheduleId == sessions.get(i).getPlist().get(j).getSchedule_id()) {
                    sessions.get(i).getPlist().remove(j);
                    break search;
                }
            }
        }

        // 是否还有其他场次
        boolean hasOther = false;
        // hasOther becomes true as soon as any group still has an entry; empty groups are skipped
        // because their inner loop never runs.
        out:
        for (int i = 0; i < sessions.size(); i++) {
            for (int j = 0; j < sessions.get(i).getPlist().size(); j++) {
                if (sessions.get(i).getPlist().size() != 0) {
                    hasOther = true;
                    break out;
                }
            }
        }

        if (!hasOther) {
            ToastSingleton.getSingleton().showToast("暂无其他场次");
            return;
        }

        // 弹出场次
        if (sessionPopup != null) {
            // A rebuilt popup opens on the index last selected in the previous one, and the "tips"
            // extra from start is passed along.
            sessionPopup = new SessionPopupWindow(this, sessions, sessionPopup.getSelectedIndex()
                    , getIntent().getStringExtra("tips"));
        } else {
            sessionPopup = new SessionPopupWindow(this, sessions, 0
                    , getIntent().getStringExtra("tips"));
        }
        sessionPopup.show(getWindow().getDecorView());
        sessionPopup.setSelectionListener(new SessionPopupWindow.OnSessionSelectedListener() {
            @Override
            public void onSessionSelected(String time, int groupPosition, int childPosition) {
                playTimeView.setText(time);
                // The new schedule id is read from the clone at the chosen indices before the
                // seats are reloaded.
                scheduleId = sessions.get(groupPosition).getPlist().get(childPosition).getSchedule_id();
                reloadSeats();
            }
        });
    }

    @Override
    public void onBackClick() {
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
    }

    /**
     * Both back paths end here. With a held order, the confirm button sends a delete for it
     * without waiting for a reply and closes the screen, while cancel keeps the user selecting;
     * with no order, back behaves normally.
     */
    private void confirmExit() {
        if (orderId != 0) {
            tipsDialog = new MessageDialog(this);
            tipsDialog.setContent("返回后，当前选中的座位将不再保留")
                    .setCancelText("继续选座")
                    .setConfirmText("返回")
                    .setConfirmListener(new MessageDialog.ButtonClickListener() {
                        @Override
                        public void click(View view) {

                            HttpUtils.delete("https://api.cinema-tickets.example/api/order-ticket/" + orderId)
                                    .execute();

                            finish();
                        }
                    })
                    .show();
        } else
            super.onBackPressed();
    }

    // 提交订单
    private void submitOrder() {
        // Builds one entry per seat number, taking row and column from seatTips at the same index,
        // and sends the list as JSON under "seat_infos" with the schedule id.
        List<SeatInfoBean> list = new ArrayList<>();
        for (int i = 0; i < seatNos.size(); i++) {
            SeatInfoBean bean = new SeatInfoBean();
            bean.setSeatNo(seatNos.get(i));
            bean.setRow(seatTips.get(i).getRow());
            bean.setCol(seatTips.get(i).getColum());
            list.add(bean);
        }
        PostRequest request = HttpUtils.post("https://api.cinema-tickets.example/api/order-ticket")
                .tag(this)
                .loading(this)
                .param("schedule_id", String.valueOf(scheduleId))
                .param("seat_infos", JsonUtils.object2json(list));
        request.execute(new ResponseCallBack<ConfirmOrderBean>() {
            @Override
            public void success(ConfirmOrderBean result) {
                onOrderCreated(result);
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                ToastSingleton.getSingleton().showToast("下单失败，请稍后重试");
            }

            public void onOrderCreated(ConfirmOrderBean resultBean) {
                // Storing the id makes later back navigation offer to release the order.
                orderId = resultBean.getOrder_id();
                Intent intent = new Intent(SeatSelectActivity.this, SeatConfirmActivity.class);
                intent.putExtra("seat_infos", resultBean);
                startActivity(intent);
            }
        });
    }

    /**
     * Set from each seat response in onSeatLoaded.
     */
    private List<Sell_goods> sellGoods = null;
}
