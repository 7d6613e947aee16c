/*
 * Confirms a seat order passed in under "seat_infos" and starts a countdown from the order's
 * time_left seconds. It then routes payment by card_state: states 0 and 2 fetch pay info and open
 * SeatPayActivity, and state 1 pays from the card balance and opens SeatPayFinishActivity. When
 * the timer runs out, or the seconds left fall to no_pay_time_left or below, a dialog deletes the
 * order and sends the user back to SeatSelectActivity with "time_over". After the first onResume,
 * each return to the screen re-fetches the order and binds it again. The timer and slide-in run
 * only on the first bind.
 */
package com.zendara.cinema.core.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.BalancePayBean;
import com.zendara.cinema.core.modle.ConfirmOrderBean;
import com.zendara.cinema.core.modle.OrderPayBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.MessageDialog;

import java.io.Serializable;

public class SeatConfirmActivity extends BaseActivity implements View.OnClickListener {

    private View orderContent;
    private TextView timeLeftView,
            phone, vipTips,
            filmName,
            showTime,
            seat, hall, filmPrice,
            vipPrice, discountTips,
            discountMoney, cardBalance, payCardMoney, payTotalMoney, confirmButton,
            desc;
    private View discountZeroView, discountOneView;
    private LinearLayout ticketNoticeLayout;
    private CountDownTimer countDownTimer;

    /**
     * Guards the one-time slide-in animation and countdown start, so a bind after a re-fetch only
     * refreshes the texts.
     */
    private boolean firstRender = true;
    /**
     * Makes the onResume that follows creation skip the re-fetch, because initContent has just
     * bound the intent's order.
     */
    private boolean skipResume = true;
    private int orderId;
    private ConfirmOrderBean orderBean = null;
    /**
     * Milliseconds left as of the last timer tick. The pay checks and the pay-info extras read it.
     */
    private long remainingTime;
    private Intent intent;


    /**
     * Dialog button texts and colors for showPayDialog. bindOrder sets them from card_state, and
     * these are the values only until the first card_state of 0, 1 or 2 is bound.
     */
    private String cancelText = "取消";
    private String confirmText = "确定";
    private String cancelColor = "#000000";
    private String confirmColor = "#000000";

    private MessageDialog messageDialog = null;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_confirm_order);
        setTopBarTitle("确认订单");

        skipResume = true;
        confirmButton = findViewById(R.id.tv_order_confirm);
        TextView tv_recharge = findViewById(R.id.tv_order_recharge);
        vipPrice = findViewById(R.id.tv_order_supperPrice);
        filmPrice = findViewById(R.id.tv_order_filmMoney);
        seat = findViewById(R.id.tv_order_filmSeat);
        hall = findViewById(R.id.tv_order_filmHall);
        showTime = findViewById(R.id.tv_order_filmTime);
        filmName = findViewById(R.id.tv_order_filmName);
        orderContent = findViewById(R.id.ll_order_orderContent);
        timeLeftView = findViewById(R.id.tv_order_time);
        phone = findViewById(R.id.tv_order_phone);
        vipTips = findViewById(R.id.tv_vip_tips);
        discountOneView = findViewById(R.id.ll_order_is_discount_one);
        discountZeroView = findViewById(R.id.ll_order_is_discount_zero);
        discountTips = findViewById(R.id.tv_order_discount_tips);
        discountMoney = findViewById(R.id.tv_order_discount_money);
        desc = findViewById(R.id.tv_order_desc);
        cardBalance = findViewById(R.id.tv_order_card_balance);
        payCardMoney = findViewById(R.id.tv_order_pay_card_money);
        payTotalMoney = findViewById(R.id.tv_order_pay_total_money);
        ticketNoticeLayout = findViewById(R.id.ll_ticket_notice);

        confirmButton.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        payCardMoney.setOnClickListener(this);

        bindIntentOrder();
    }

    private void bindIntentOrder() {
        Intent intent = getIntent();
        Serializable orderData = intent.getSerializableExtra("seat_infos");
        if (orderData != null) {
            orderBean = (ConfirmOrderBean) orderData;
            // Kept apart from orderBean, so that fetchOrder and both delete requests have the id.
            orderId = orderBean.getOrder_id();

            bindOrder(orderBean);
        }
    }

    private void bindOrder(ConfirmOrderBean orderBean) {
        // A value other than 0 or 1 leaves both discount views as the layout set them.
        if (orderBean.getIs_discount() == 0) {
            discountZeroView.setVisibility(View.VISIBLE);
            discountOneView.setVisibility(View.GONE);
        } else if (orderBean.getIs_discount() == 1) {
            discountZeroView.setVisibility(View.GONE);
            discountOneView.setVisibility(View.VISIBLE);
        }

        // For a card_state outside 0 to 2, the texts and colors from the last matching bind stay,
        // or the field defaults before any match.
        switch (orderBean.getCard_state()) {
            case 0:
                cancelText = "去充值";
                confirmText = "直接支付";
                cancelColor = "#0076FF";
                confirmColor = "#0076FF";
                payCardMoney.setTextColor(getResources().getColor(R.color.app_text_color));
                break;
            case 1:
                cancelText = "取消";
                confirmText = "确认支付";
                cancelColor = "#FF3824";
                confirmColor = "#0076FF";
                payCardMoney.setTextColor(Color.parseColor("#333333"));
                break;
            case 2:
                cancelText = "开通/绑定";
                confirmText = "直接支付";
                cancelColor = "#0076FF";
                confirmColor = "#0076FF";
                payCardMoney.setTextColor(getResources().getColor(R.color.app_text_color));
                break;
        }

        filmName.setText(orderBean.getFilm_name());
        vipTips.setText(orderBean.getVip_tips());
        showTime.setText(orderBean.getTime_type());
        seat.setText(orderBean.getSeat());
        hall.setText(AuthUtils.getCinema_name() + "  "+orderBean.getHall());
        phone.setText(AuthUtils.getPhoneNum());
        filmPrice.setText(orderBean.getMoney());
        vipPrice.setText(orderBean.getVip_money());
        discountTips.setText(orderBean.getDiscount_tips());
        discountMoney.setText(orderBean.getMoney());
        desc.setText(orderBean.getDesc());
        cardBalance.setText(orderBean.getCard_balance());
        payCardMoney.setText(orderBean.getPay_card_money());
        payTotalMoney.setText(orderBean.getPay_total_money());

        // Cleared first so that binding again after a re-fetch does not pile up duplicate notice
        // rows.
        ticketNoticeLayout.removeAllViews();
        for (int i = 0; i < orderBean.getTicket_notice().size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_ticket_notice_item, ticketNoticeLayout, false);
            TextView noticeView = ((TextView) view.findViewById(R.id.tv_ticket_notice));
            noticeView.setText(orderBean.getTicket_notice().get(i));
            ticketNoticeLayout.addView(view);
        }

        if (firstRender) {
            // Posted so the animation runs after layout, when orderContent has a real height.
            orderContent.post(new Runnable() {
                @Override
                public void run() {
                    playSlideIn();
                }
            });
            // Counts down from the first order's time_left seconds, ticking each second. Later
            // re-fetches do not restart it, because firstRender is false by then.
            countDownTimer = new CountDownTimer(orderBean.getTime_left() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeLeftView.setText(CommonUtil.time2String((int) millisUntilFinished));
                    remainingTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.button_unavailable));
                    // Once time is up the confirm button stops taking clicks and is shown in the
                    // unavailable color.
                    confirmButton.setClickable(false);

                    showOrderLostDialog();
                }
            };

            countDownTimer.start();
            firstRender = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reload the order when coming back to this screen
        if (!skipResume) {
            // Any later resume, such as coming back from RechargeActivity, reloads the order with
            // type 0, which can change card_state and the amounts shown.
            fetchOrder(orderId, 0);
        }
        skipResume = false;
    }

    private void showOrderLostDialog() {
        messageDialog = new MessageDialog(this);
        messageDialog.setContent(getString(R.string.order_lose_tips))
                .setConfirmText("确定")
                .setDismissible(false)
                .setConfirmListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void click(View v) {
                        // The delete is fired with no callback. The result and the navigation
                        // follow at once, whatever the server answers.
                        HttpUtils.delete("https://api.cinema.example/api/order-ticket/" + orderId).execute();

                        setResult(RESULT_OK, new Intent());
                        intent = new Intent(SeatConfirmActivity.this, SeatSelectActivity.class);
                        intent.putExtra("time_over","time_over");
                        // With CLEAR_TOP plus SINGLE_TOP, a SeatSelectActivity already lower in
                        // the task is brought forward. The activities above it, this one included,
                        // are finished, and the new intent reaches the existing instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                    }
                })
                .show();
    }

    private void playSlideIn() {
        int height = orderContent.getHeight();
        // Slides the content down from twice its height above its place. For example, with a
        // height of 400 it moves from -800 to 0 over 1000 ms at constant speed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(orderContent, "translationY", -(height * 2), 0);
        animator.setDuration(1000)
                .setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_confirm:
                if (orderBean != null) {
                    // Seconds left before the no-pay cutoff. For example, 300000 ms remaining and
                    // a no_pay_time_left of 60 gives 300 - 60 = 240, so the pay dialog opens. At
                    // 50000 ms it gives 50 - 60 = -10, so the no-pay dialog opens instead.
                    long duration = remainingTime / 1000 - orderBean.getNo_pay_time_left();
                    if (duration <= 0) {
                        showNoPayDialog();
                    } else {
                        showPayDialog();
                    }
                }
                break;
            case R.id.tv_order_recharge:
                intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_order_pay_card_money:
                // The card-amount text opens recharge only when the card is not in state 1.
                if (orderBean.getCard_state() != 1) {
                    intent = new Intent(this, RechargeActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showPayDialog() {
        messageDialog = new MessageDialog(this);
        messageDialog.setContent(orderBean.getAlert_info())
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setConfirmColor(confirmColor)
                .setCancelColor(cancelColor)
                .setCancelListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void click(View v) {
                        // In states 0 and 2 the cancel button reads "去充值" or "开通/绑定" and leads to
                        // recharge, unless the no-pay cutoff has passed. In state 1 it is a plain
                        // cancel.
                        switch (orderBean.getCard_state()) {
                            case 0:
                            case 2:
                                long duration = remainingTime / 1000 - orderBean.getNo_pay_time_left();
                                if (duration <= 0) {
                                    showNoPayDialog();
                                } else {
                                    intent = new Intent(SeatConfirmActivity.this, RechargeActivity.class);
                                    startActivity(intent);
                                }
                                break;
                            case 1:
                                messageDialog.dismiss();
                                break;
                        }
                    }
                })
                .setConfirmListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void click(View v) {
                        // Checked again on confirm because the dialog may stay open while the
                        // timer keeps running.
                        long duration = remainingTime / 1000 - orderBean.getNo_pay_time_left();
                        if (duration <= 0) {
                            showNoPayDialog();
                        } else {
                            switch (orderBean.getCard_state()) {
                                case 0:
                                case 2:
                                    // In states 0 and 2, payment goes through the pay-info
                                    // request. In state 1 the card balance is charged directly.
                                    requestPayInfo();
                                    break;

                                case 1:
                                    requestBalancePay();
                                    break;
                            }
                        }
                    }
                })
                .show();
    }

    private void showNoPayDialog() {
        messageDialog = new MessageDialog(this);
        // Not dismissible, so the only way on is the confirm button, which deletes the order and
        // goes back to seat selection.
        messageDialog.setContent(orderBean.getNo_pay_tips())
                .setConfirmText("确定")
                .setDismissible(false)
                .setConfirmListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void click(View v) {
                        HttpUtils.delete("https://api.cinema.example/api/order-ticket/" + orderId).execute();

                        setResult(RESULT_OK, new Intent());
                        intent = new Intent(SeatConfirmActivity.this, SeatSelectActivity.class);
                        intent.putExtra("time_over","time_over");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void requestPayInfo() {
        // Tagged with this activity, so onDestroy cancels it if it is still pending.
        PostRequest request = HttpUtils.post("https://api.cinema.example/api/ticket/pay-info")
                .tag(this)
                .param("order_id", String.valueOf(orderId))
                .loading(this);
                request.execute(new ResponseCallBack<OrderPayBean>() {
                    @Override
                    public void success(OrderPayBean data) {
                        handlePayInfo(data);
                    }

                    @Override
                    public void error(Error error) {
                        ToastSingleton.getSingleton().showToast("支付失败，请稍后重试");
                    }

                    public void handlePayInfo(OrderPayBean data){
                        intent = new Intent();
                        intent.setClass(SeatConfirmActivity.this,SeatPayActivity.class);
                        intent.putExtra("order_id", String.valueOf(orderId));
                        // Passes the remaining milliseconds, the no-pay seconds and the tips on to
                        // SeatPayActivity, along with the server's pay data.
                        intent.putExtra("over_time", remainingTime);
                        intent.putExtra("no_pay_time", orderBean.getNo_pay_time_left());
                        intent.putExtra("no_pay_tips", orderBean.getNo_pay_tips());
                        intent.putExtra("card_state", orderBean.getCard_state());
                        intent.putExtra("pay_data", data);
                        startActivity(intent);

                    }
                });
    }

    private void requestBalancePay() {

        HttpUtils.post("https://api.cinema.example/api/ticket/balance-pay").loading(this).param("order_id",orderBean.getOrder_id()+"").execute(new ResponseCallBack<BalancePayBean>() {
            @Override
            public void success(BalancePayBean data) {
                onBalancePaid(data);
            }

            @Override
            public void error(Error error) {
                ToastSingleton.getSingleton().showToast("支付失败，请稍后重试");
            }
            public void onBalancePaid(BalancePayBean data){
                intent = new Intent(SeatConfirmActivity.this, SeatPayFinishActivity.class);
                // Opens the finish screen with the order id taken from the balance-pay response.
                intent.putExtra("order_id", data.getOrder_id());
                startActivity(intent);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpUtils.cancelRequest(this);
        // Cancelling the timer stops a later onFinish from opening a dialog on a destroyed
        // activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Sends verify as the "type" query parameter; the one caller shown passes 0.
     */
    private void fetchOrder(int order_id, int verify) {
        GetRequest request = HttpUtils.get("https://api.cinema.example/api/order-ticket/" + order_id)
                .tag(this)
                .loading(this)
                .param("type", String.valueOf(verify));
        request.execute(new ResponseCallBack<ConfirmOrderBean>() {
                            @Override
                            public void success(ConfirmOrderBean data) {
                                handleOrder(data);
                            }

                            @Override
                            public void error(Error error) {
                            }

                            public void handleOrder(ConfirmOrderBean orderBean){
                                // The parameter hides the field, so the field is named through
                                // SeatConfirmActivity.this. The dialogs and click checks read it
                                // later.
                                SeatConfirmActivity.this.orderBean = orderBean;
                                bindOrder(orderBean);
                            }
                        }
                );
    }
}
