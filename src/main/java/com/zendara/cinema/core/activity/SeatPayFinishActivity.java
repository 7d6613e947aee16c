/*
 * Shows the ticket-issuing result for a paid order. On start it shows loading, sizes the ticking
 * panel, registers a local "ticket_update" receiver and GETs the order ticket with the order type.
 * Status 0 keeps the ticking panel and polls again after 500 ms, 1 inflates the success views once
 * and fills them, and 2 shows the failure state with a reorder button. Back is disabled, so the
 * screen is left through the "完成" menu, which opens the orders list, or through reorder. onDestroy
 * cancels the tagged requests, the pending poll and the receiver.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.PaySuccessBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.CustomerWebView;

public class SeatPayFinishActivity extends BaseActivity implements View.OnClickListener {

    private View successLayout;
    private TextView orderView;
    private TextView balanceView;
    private TextView cinemaView;
    private TextView payTypeView;
    private TextView timeView;
    private TextView ticketTipsView;
    private ImageView ticketTipsImage;
    private TextView errorInfoView;
    private TextView reOrderButton;
    private TextView ticketNumView;
    private TextView orderLegendView;
    private TextView moneyView;
    /**
     * Created during activity construction on the main thread, so the posted polls run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    private TicketUpdateReceiver updateReceiver;
    private View tickingLayout;
    private String orderId;
    /**
     * Defaults to 1, which is also the default read from the "order_type" extra.
     */
    private int orderType = 1;
    /**
     * Holds the success layout uninflated; its view fields stay null until inflateSuccessViews
     * runs.
     */
    private ViewStub successViewStub;
    private CustomerWebView qrWebView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_pay_success);
        setTopBarTitle("正在出票");
        showMenuText("完成");
        hideBackView();
        showLoading();
        initViews();
    }

    private void initViews() {
        ticketTipsImage = (ImageView) findViewById(R.id.img_payResult_ticketTips);
        successViewStub = (ViewStub) findViewById(R.id.viewsub_payResult_tickSuccess);
        ticketTipsView = (TextView) findViewById(R.id.tv_payResult_ticketTips);
        errorInfoView = (TextView) findViewById(R.id.tv_payResult_errorInfo);
        balanceView = (TextView) findViewById(R.id.tv_balance_price);
        reOrderButton = (TextView) findViewById(R.id.tv_payResult_reOrder);
        tickingLayout = findViewById(R.id.ll_payResult_ticking);
        findViewById(R.id.ll_payResult_film).setOnClickListener(this);
        reOrderButton.setOnClickListener(this);
        //给正在出票的界面设置实际的高度
        FrameLayout.LayoutParams tickingLayoutParams = (FrameLayout.LayoutParams) tickingLayout.getLayoutParams();
        // Fills the space below the bars: on a 1920 px screen at density 3 with a 72 px status
        // bar, 1920 - 375 - 72 = 1473 px.
        tickingLayoutParams.height = ViewUtils.getScreenHeight(this) -
                ViewUtils.dip2px(this, 125) -
                ViewUtils.getStatusBarHeight(this);
        tickingLayout.setLayoutParams(tickingLayoutParams);
        orderId = getIntent().getStringExtra("order_id");
        orderType = getIntent().getIntExtra("order_type", 1);
        // Registered before the first load, so an update broadcast sent during that request still
        // triggers a reload.
        registerUpdateReceiver();
        loadTicket(orderType);

    }

    private void inflateSuccessViews() {
        // ViewStub.inflate removes the stub from its parent, so a second call would throw; the
        // successLayout null check in showTicketStatus keeps it to one call.
        successViewStub.inflate();
        orderLegendView = (TextView) findViewById(R.id.tv_payResult_orderLegend);
        ticketNumView = (TextView) findViewById(R.id.tv_payResult_ticketNum);
        qrWebView = (CustomerWebView) findViewById(R.id.wv_payResult_qr);
        payTypeView = (TextView) findViewById(R.id.tv_payResult_payType);
        timeView = (TextView) findViewById(R.id.tv_payResult_time);
        successLayout = findViewById(R.id.ll_payResult_tickSuccess);
        orderView = (TextView) findViewById(R.id.tv_payResult_order);
        moneyView = (TextView) findViewById(R.id.tv_payResult_money);
        cinemaView = (TextView) findViewById(R.id.tv_payResult_cinema);
    }

    /**
     * Each call, whether first load, poll or broadcast, sends a new request tagged with this
     * activity. Success draws the status and fades the mask; failure shows the load error view.
     */
    private void loadTicket(int orderType) {
        GetRequest req = HttpUtils.get("https://api.cinema.example/api/order-ticket/" + orderId)
                .tag(this).param("type", String.valueOf(orderType));
        req.execute(new ResponseCallBack<PaySuccessBean>() {
            @Override
            public void success(PaySuccessBean bean) {
                onTicketLoaded(bean);
            }

            public void onTicketLoaded(PaySuccessBean bean) {
                showTicketStatus(bean);
                fadeOutLoadingMask();
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                showLoadError(null);
            }
        });
    }

    private void showTicketStatus(PaySuccessBean bean) {
        // Status values other than 0, 1 and 2 change no panel and only set the shared texts below.
        switch (bean.getStatus()) {
            case 2:
                setTopBarTitle("出票失败");
                tickingLayout.setVisibility(View.VISIBLE);
                reOrderButton.setVisibility(View.VISIBLE);
                ticketTipsImage.setImageResource(R.mipmap.tick_error);
                break;
            case 1:
                setTopBarTitle("支付成功");
                // Inflates the success views once; the fields set below are null until this runs.
                if (successLayout == null)
                    inflateSuccessViews();
                tickingLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                moneyView.setText(bean.getPay_money());
                cinemaView.setText(AuthUtils.getCinema_name());
                ticketNumView.setText(bean.getTicket_code());
                orderView.setText(bean.getTrans_nbr());
                payTypeView.setText(bean.getPay_way());
                timeView.setText(bean.getTrade_time());
                qrWebView.setHtml(bean.getQrCode());
                orderLegendView.setText(bean.getTips());
                break;
            case 0:
                tickingLayout.setVisibility(View.VISIBLE);
                reOrderButton.setVisibility(View.GONE);
                ticketTipsImage.setImageResource(R.mipmap.ticking);
                // Each response that is still 0 posts exactly one more poll, so polling continues
                // until the status leaves 0 or the activity is destroyed.
                handler.postDelayed(pollTask, 500);
                break;
        }
        // Set for every status; the status tips, description and balance come from the same
        // response.
        ticketTipsView.setText(bean.getStatus_tips());
        errorInfoView.setText(bean.getDesc());
        balanceView.setText(bean.getBalance_price());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_payResult_film:
                // The film row opens recharge with a "from" extra.
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("from", "from");
                startActivity(intent);
                break;
            case R.id.tv_payResult_reOrder:
                // Returns to an existing seat selection screen and closes the activities above it.
                Intent reorderIntent = new Intent(this, SeatSelectActivity.class);
                reorderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reorderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(reorderIntent);
                break;
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter updateFilter = new IntentFilter("ticket_update");
        updateReceiver = new TicketUpdateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateReceiver, updateFilter);
    }

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            loadTicket(orderType);
        }
    };

    /**
     * Left empty so the back key does nothing while tickets are being issued.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void OnBaseMenuClick(View v) {
        super.OnBaseMenuClick(v);
        // Runs after the base menu handling and passes the "from" extra to the orders list.
        Intent intent = new Intent(this, MyOrdersActivity.class);
        intent.putExtra("from","from");
        startActivity(intent);
    }

    private class TicketUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Double-checks the action, although the filter registers only "ticket_update".
            if ("ticket_update".equals(intent.getAction())) {
                loadTicket(orderType);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity and the pending poll.
        HttpUtils.cancelRequest(this);
        handler.removeCallbacks(pollTask);
        // Null only if initViews never ran, so the receiver was never registered.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
    }
}
