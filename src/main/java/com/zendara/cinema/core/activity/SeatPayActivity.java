/*
 * Runs the checkout screen for a seat order. It reads the order id, timing limits and pay data
 * from the launching intent, shows the amount and the pay channel list, and counts down the
 * remaining pay window. A pay tap either starts a channel or, when too little time is left, shows
 * a dialog that deletes the order and returns to seat selection. Returning from recharge with
 * RESULT_OK, or a refresh, posts for fresh pay info and redraws. onDestroy cancels the tagged
 * requests, the timer and any registered receiver.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.OrderPayBean;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.PayUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRadioGroup;
import com.zendara.cinema.core.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class SeatPayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout discountTipsLayout;
    private TextView userMoneyView;
    private TextView discountTipsView;
    private TextView transNbrView;
    private TextView ticketMoneyView;
    private TextView payButton;
    private String orderId;

    /**
     * Milliseconds left in the pay window. It starts from the "over_time" extra and is overwritten
     * on every tick, so onClick always compares against the live remaining time.
     */
    private long overTime;
    /**
     * Seconds, from "no_pay_time": when the remaining whole seconds minus this is zero or less,
     * paying is refused.
     */
    private int noPayTime;
    private String noPayTips;
    private MessageDialog noPayDialog = null;
    /**
     * Set in initContent and cleared in onDestroy only while it still refers to the same activity.
     */
    public static SeatPayActivity instance = null;
    private OrderPayBean orderPayBean;
    private WeixinPayReceiver payReceiver;
    /**
     * Type of the last clicked pay item; startPayByChannel acts only on 2 and 3.
     */
    private int payType;
    /**
     * From "card_state"; only the value 2 shows the discount tips row.
     */
    private int cardState;
    private CountDownTimer countDownTimer;
    private ZendaRaRadioGroup payListView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_pay);
        setTopBarTitle("收银台");
        instance = this;
        discountTipsLayout = (LinearLayout) findViewById(R.id.ll_discount_tips);
        userMoneyView = (TextView) findViewById(R.id.tv_orderPay_userMoney);
        discountTipsView = (TextView) findViewById(R.id.tv_discount_tips);
        TextView rechargeView = (TextView) findViewById(R.id.tv_orderPay_recharge);
        transNbrView = (TextView) findViewById(R.id.tv_orderPay_trans_nbr);
        ticketMoneyView = (TextView) findViewById(R.id.tv_orderPay_ticketMoney);
        payButton = (TextView) findViewById(R.id.tv_orderPay_pay);
        payListView = (ZendaRaRadioGroup) findViewById(R.id.view_orderPay_payList);
        TextView timeText = (TextView) findViewById(R.id.tv_orderPay_time);

        rechargeView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cardState = getIntent().getIntExtra("card_state", 0);
        noPayTime = getIntent().getIntExtra("no_pay_time", 0);
        noPayTips = getIntent().getStringExtra("no_pay_tips");
        //支付倒计时
        overTime = getIntent().getLongExtra("over_time", 0);
        orderId = getIntent().getStringExtra("order_id");
        orderPayBean = (OrderPayBean) getIntent().getSerializableExtra("pay_data");
        // Draws the data passed in the intent at once; requestPayInfo replaces it later with
        // server data.
        showPayInfo(orderPayBean);
         /*
            倒计时
         */
        countDownTimer = new CountDownTimer(overTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                overTime = millisUntilFinished;
                timeText.setText(CommonUtil.time2String((int) millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the window runs out, the same delete-and-return flow as showNoPayDialog
                // starts, with the resource text instead.
                showOrderLostDialog();
            }
        };
        countDownTimer.start();
    }

    /**
     * Posts the order id, tagged with this activity so onDestroy cancels it. Success stores the
     * bean and redraws; failure hides the loading indicator and shows the load error view.
     */
    private void requestPayInfo() {
        PostRequest orderRequest = HttpUtils.post("https://api.cinema.example/api/ticket/pay-info")
                .tag(this).param("order_id", orderId);
        orderRequest.execute(new ResponseCallBack<OrderPayBean>() {
            @Override
            public void success(OrderPayBean payBean) {
                onPayInfo(payBean);
            }

            public void onPayInfo(OrderPayBean payBean) {
                // Stored so that a later pay tap uses this bean's order id.
                orderPayBean = payBean;
                showPayInfo(payBean);
                ViewUtils.dismissLoading();
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                ViewUtils.dismissLoading();
                showLoadError(null);
            }
        });
    }

    /**
     * Rebuilds the channel list on each call; the item listener closes over this payBean, so the
     * prices and types it reads come from the latest drawn data.
     */
    private void showPayInfo(final OrderPayBean payBean) {
        if (cardState == 2) {
            discountTipsLayout.setVisibility(View.VISIBLE);
        } else {
            discountTipsLayout.setVisibility(View.GONE);
        }

        transNbrView.setText("订单号:  " + payBean.getTrans_nbr());
        ticketMoneyView.setText(payBean.getTotal_money());
        discountTipsView.setText(payBean.getDiscount_tips());
        List<String> ways = new ArrayList<>();
        List<String> payTypes = new ArrayList<>();
        // Both lists are filled in pay_type order, so a clicked position indexes straight back
        // into pay_type.
        for (int i = 0; i < payBean.getPay_type().size(); i++) {
            ways.add(payBean.getPay_type().get(i).getShow());
            payTypes.add(payBean.getPay_type().get(i).getTitle());
        }
        payListView.setCurrentItem(0);
        payListView.bindItems(ways, payTypes);
        payListView.setOnItemClickListener(new ZendaRaRadioGroup.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // For a money of "45.00" the text is "去支付 ￥45.00"; the range from index 4 (the ￥
                // sign) to the end gets the 18sp size.
                String text = String.format("去支付 ￥%s", payBean.getPay_type().get(position).getMoney());
                Spannable span = ViewUtils.setDifferentTextSize(text,
                        ViewUtils.sp2px(SeatPayActivity.this, 18),
                        4, text.length());
                payButton.setText(span);
                payType = payBean.getPay_type().get(position).getType();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_orderPay_recharge:
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_orderPay_pay:
                // Integer division truncates: with overTime 120999 and noPayTime 120, 120 - 120 =
                // 0, so the dialog shows; with overTime 95000 it is -25, also refused.
                if (overTime / 1000 - noPayTime <= 0) {
                    showNoPayDialog();
                } else {
                    // Disabled before starting a channel; only the type 2 and 3 branches turn it
                    // back on.
                    payButton.setClickable(false);
                    startPayByChannel();
                }
                break;
        }

    }

    private void showNoPayDialog() {
        noPayDialog = new MessageDialog(this);
        noPayDialog.setContent(noPayTips).
                setConfirmText("确定").setDismissible(false).setConfirmListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void click(View v) {
                // Fire-and-forget delete; the result is not checked before leaving.
                HttpUtils.delete("https://api.cinema.example/api/order-ticket/" + orderId).execute();
                Intent intent = new Intent(SeatPayActivity.this, SeatSelectActivity.class);
                intent.putExtra("time_over", "time_over");
                // CLEAR_TOP with SINGLE_TOP brings back an existing seat selection screen, closing
                // the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }).show();
    }

    private void startPayByChannel() {
        switch (payType) {
            case 2:
                IntentFilter weixinPayFilter = new IntentFilter();
                // A receiver of an earlier tap is removed, so one broadcast starts one query.
                if (payReceiver != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
               // A fresh receiver for each tap, registered for "ticket_query_action" before the
               // payment starts so its result broadcast is not missed.
               payReceiver = new WeixinPayReceiver();
                weixinPayFilter.addAction("ticket_query_action");
                LocalBroadcastManager.getInstance(SeatPayActivity.this).registerReceiver(payReceiver, weixinPayFilter);
                // Uses the bean's order id, while the receiver queries with the intent's orderId
                // field.
                PayUtils.WXPay(this, orderPayBean.getOrder_id(), null);
                payButton.setClickable(true);
                break;
            case 3:
                 // No receiver is registered for this channel; the button is re-enabled straight
                 // away.
                 PayUtils.ALipay(this, orderPayBean.getOrder_id(), null);
                 payButton.setClickable(true);
                break;
        }
    }

    private void showOrderLostDialog() {
        noPayDialog = new MessageDialog(this);
        noPayDialog.setContent(getString(R.string.order_lose_tips)).
                setConfirmText("确定").setDismissible(false).setConfirmListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void click(View v) {
                HttpUtils.delete("https://api.cinema.example/api/order-ticket/" + orderId).execute();
                Intent intent = new Intent(SeatPayActivity.this, SeatSelectActivity.class);
                intent.putExtra("time_over", "time_over");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }).show();
    }


    /**
     * Handles one "ticket_query_action" broadcast. It stores the current time in seconds in
     * PayUtils.startTime, shows loading, starts the ticket status query with the "weixin" channel
     * name, then unregisters itself so that later broadcasts do not repeat the query.
     */
    class WeixinPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            PayUtils.startTime = System.currentTimeMillis() / 1000;
            ViewUtils.showLoading(SeatPayActivity.this, null);
            PayUtils.getTicketStatus(SeatPayActivity.this, orderId, "weixin");
            LocalBroadcastManager.getInstance(SeatPayActivity.this).unregisterReceiver(payReceiver);
        }
    }

    /**
     * 充值回来主动去请求
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any OK result that carries data reloads the pay info.
        if (resultCode == RESULT_OK && data != null) {
            ViewUtils.showLoading(this, null);
            requestPayInfo();
        }
    }

    @Override
    public void onRefreshCick(View view) {
        super.onRefreshCick(view);
        requestPayInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer SeatPayActivity may already have replaced the static reference; that one is
        // kept.
        if (instance == this)
            instance = null;
        HttpUtils.cancelRequest(this);
        // Cancels an Alipay ticket request still running in PayUtils.
        PayUtils.cancelAlipayTicketRequest();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        }
    }

}
