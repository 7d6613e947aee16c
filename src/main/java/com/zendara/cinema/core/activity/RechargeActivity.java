/*
 * Shows the user's member card. Without a card it offers to open or bind one; with a card it lets
 * the user pick a recharge amount and payment method and start a payment. loadCard fetches the
 * card and feeds showCard, which sizes the card view from the screen width and, by status,
 * switches between the no-card panel and the recharge panel. After the recharge button is pressed,
 * a local receiver listens for recharge_action and polls the card every 500 ms until the balance
 * changes or 10 seconds pass. A 403 from the card request prompts binding and is retried on
 * resume, and successful results from OpenBindMemberActivity also trigger a reload.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.RechargeBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.PayUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.DeleteRequest;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRadioGroup;
import com.zendara.cinema.core.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private ZendaRaRadioGroup goodsGroup,payTypeGroup;
    private TextView rechargeButton,vipNumberText,vipMoneyText;
    /**
     * Amount of the selected recharge item; it and payType are assigned only inside the
     * radio-group item listeners, so payType stays 0 until a listener sets it.
     */
    private float rechargeMoney;
    private int payType;
    private ViewStub vipViewStub;
    private View vipTipsView,rechargeView,unbindView,vipCardView,vipNumberView;
    /**
     * Calls loadCard(true) to poll. It is created on the first recharge_action broadcast and
     * reused for every post, so removeCallbacks can cancel whichever poll is pending.
     */
    private Runnable refreshRunnable;
    private Handler handler=new Handler();
    /**
     * A ViewStub can be inflated only once, so this flag routes later shows through setVisibility
     * instead.
     */
    private boolean vipViewInflated =false;
    /**
     * Time of the latest recharge_action broadcast, used to cap polling at 10 seconds.
     */
    private long lastRefreshTime;
    private String openFrom,from;
    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_recharge);
        setTopBarTitle("我的会员卡");
        showLoading();
        goodsGroup=(ZendaRaRadioGroup)findViewById(R.id.view_recharge_goods);
        payTypeGroup=(ZendaRaRadioGroup)findViewById(R.id.view_recharge_payType);
        rechargeButton=(TextView)findViewById(R.id.tv_recharge_recharge);
        vipNumberText=(TextView)findViewById(R.id.tv_vip_number);
        vipMoneyText=(TextView)findViewById(R.id.tv_vip_money);
        vipViewStub=(ViewStub)findViewById(R.id.vs_recharge);
        vipTipsView=findViewById(R.id.ll_vipTips_parent);
        rechargeView=findViewById(R.id.ll_recharge_view);
        unbindView=findViewById(R.id.tv_vip_unbind);
        vipCardView=findViewById(R.id.ll_vip);
        vipNumberView=findViewById(R.id.ll_vip_number);
        rechargeButton.setOnClickListener(this);
        unbindView.setOnClickListener(this);
        openFrom=this.getIntent().getStringExtra("OpenFrom");
        from=this.getIntent().getStringExtra("from");
        if (openFrom!=null)
            setBackIcon(R.mipmap.close);
        AuthUtils.registerLogin(loginReceiver);
        // The first load uses refresh=false, so the loading mask fades out once the card arrives.
        loadCard(false);
    }
    /**
     * HTTP code of the last card request, reset to 200 by any success. Only 403 makes onResume
     * reload, e.g. after returning from the bind screen opened by the 403 dialog.
     */
    private int lastErrorCode=200;
    @Override
    protected void onResume() {
        super.onResume();
        // reload when the last card request was rejected with 403
        if (lastErrorCode==403)
            loadCard(false);
    }

    private void loadCard(final boolean refresh){
        GetRequest getRequest= HttpUtils.get("https://api.cinema.example/api/cinema-card");
        getRequest.tag(this)
                .execute(new ResponseCallBack<RechargeBean>() {
                    @Override
                    public void success(RechargeBean result) {
                        handleResult(result);
                    }
                    private void handleResult(RechargeBean result){
                        lastErrorCode=200;
                        if (refresh){
                            long currentTime=System.currentTimeMillis();
                            // Polling stops when the balance differs from the stored one or more
                            // than 10000 ms have passed since the broadcast. With a broadcast at
                            // t=0, polls run at about 500 ms, 1000 ms and so on, and the first
                            // poll after 10 s shows whatever came back. Otherwise another poll is
                            // queued in 500 ms.
                            if (AuthUtils.getUserMoney()!=result.getBalance() || currentTime-lastRefreshTime>10000){
                                handler.removeCallbacks(refreshRunnable);
                                showCard(result);
                            }else
                                handler.postDelayed(refreshRunnable,500);
                        }else {
                            showCard(result);
                            fadeOutLoadingMask();
                        }
                        // Stored after every result, so each poll compares against the balance
                        // from the previous successful load.
                        AuthUtils.setUserMoney(result.getBalance());
                    }
                    @Override
                    public void error(Error error) {
                        // The error info is parsed as JSON for its message field; if it is not
                        // valid JSON, the exception is swallowed and only the toast appears.
                        lastErrorCode=error.code;
                        if (lastErrorCode==403){
                            ToastSingleton.getSingleton().showToast("会员卡异常");
                            try {
                                JSONObject jsonObject=new JSONObject(error.info);
                                String message=jsonObject.optString("message");
                                new MessageDialog(RechargeActivity.this)
                                        .setContent(message)
                                        .setConfirmText("去绑定")
                                        .setDismissible(false)
                                        .setConfirmColor("#0076FF")
                                        .setConfirmListener(new MessageDialog.ButtonClickListener() {
                                            @Override
                                            public void click(View view) {
                                                OpenBindMemberActivity.start(RechargeActivity.this,1);
                                            }
                                        })
                                        .show();
                            } catch (JSONException e) {
                            }
                        }else {
                            // Any other error shows the load-error view and cancels a pending
                            // poll, which ends polling.
                            showLoadError(null);
                            if (refreshRunnable!=null)
                                handler.removeCallbacks(refreshRunnable);
                        }
                    }
                });

    }
    private void showCard(final RechargeBean bean){
        int status=bean.getStatus();
        // Status 0 draws a smaller card, 53% of the screen width with a 60 dp top margin; any
        // other status uses 92% with 15 dp. Height is width times 0.675, e.g. on a 1080 px screen
        // a status-1 card is 993 x 670 px.
        float percent=status==0?0.53f:0.92f;
        int selfWidth=(int)(ViewUtils.getScreenWidth(this)*percent);
        int selfHeight=(int)(selfWidth*0.675f);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)vipCardView.getLayoutParams();
        lp.width=selfWidth;
        lp.height=selfHeight;
        int paddingTopH=ViewUtils.dip2px(this,60);
        int paddingTopN=ViewUtils.dip2px(this,15);
        lp.topMargin=status==0?paddingTopH:paddingTopN;
        vipCardView.setLayoutParams(lp);
        FrameLayout.LayoutParams timeParams=(FrameLayout.LayoutParams)vipTipsView.getLayoutParams();
        // The tips row is raised from centre by half of 17.8% of the card height. The number row
        // sits 17.8% above the bottom and 2.9% in from the right; for a 993 x 670 card that gives
        // 59, 119 and 28 px.
        timeParams.bottomMargin=(int)(selfHeight*0.178f/2);
        timeParams.gravity=Gravity.CENTER_VERTICAL;
        vipTipsView.setLayoutParams(timeParams);
        FrameLayout.LayoutParams flp=(FrameLayout.LayoutParams)vipNumberView.getLayoutParams();
        flp.bottomMargin=(int)(selfHeight*0.178f);
        flp.rightMargin=(int)(selfWidth*0.029f);
        flp.gravity=Gravity.BOTTOM| Gravity.RIGHT;
        vipNumberView.setLayoutParams(flp);
        vipNumberText.setText(bean.getCard_number());
        if (status==0){
            rechargeView.setVisibility(View.GONE);
            vipTipsView.setVisibility(View.GONE);
            rechargeButton.setVisibility(View.GONE);
            unbindView.setVisibility(View.GONE);
            vipNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            if (!vipViewInflated){
                vipViewStub.inflate();
                vipViewInflated =true;
            }else {
                vipViewStub.setVisibility(View.VISIBLE);
            }
            // These views exist only after the stub has been inflated, which the branch above
            // ensures.
            TextView title=(TextView)findViewById(R.id.tv_vip_title);
            TextView tips=(TextView)findViewById(R.id.tv_vip_tips);
            TextView bindText=(TextView)findViewById(R.id.tv_vip_bind);
            TextView openText=(TextView)findViewById(R.id.tv_vip_open);
            bindText.setOnClickListener(this);
            openText.setOnClickListener(this);
            title.setText(bean.getTitle());
            tips.setText(bean.getTips());
        }else {
            vipViewStub.setVisibility(View.GONE);
            rechargeView.setVisibility(View.VISIBLE);
            vipTipsView.setVisibility(View.VISIBLE);
            rechargeButton.setVisibility(View.VISIBLE);
            unbindView.setVisibility(View.VISIBLE);
            vipNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            // A zero balance shows 0.00; any other value is shown in its plain string form.
            if (bean.getBalance()==0)
                vipMoneyText.setText("0.00");
            else
                vipMoneyText.setText(String.valueOf(bean.getBalance()));
            goodsGroup.setCurrentItem(0);
            payTypeGroup.setCurrentItem(0);
            List<String> goodsGroups=new ArrayList<>();
            List<String> payTypes=new ArrayList<>();
            for (int i = 0;i<bean.getRecharge_quota().size();i++){
                // Each recharge row is the quota's tips text and give text separated by two
                // spaces.
                goodsGroups.add(String.format("%s  %s",bean.getRecharge_quota().get(i).getTips(),bean.getRecharge_quota().get(i).getGive()));
            }
            goodsGroup.bindItems(goodsGroups,null);
            // The same list is cleared and refilled with the payment-method labels for the second
            // group.
            goodsGroups.clear();
            for (int i = 0;i<bean.getMethod().size();i++){
                goodsGroups.add(bean.getMethod().get(i).getTips());
            }
            payTypeGroup.bindItems(goodsGroups,null);

            goodsGroup.setOnItemClickListener(new ZendaRaRadioGroup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Both listeners capture this bean, so click positions index the quota and
                    // method lists of the card shown most recently.
                    rechargeMoney=bean.getRecharge_quota().get(position).getMoney();
                }
            });
            payTypeGroup.setOnItemClickListener(new ZendaRaRadioGroup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    payType=bean.getMethod().get(position).getType();
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_recharge_recharge:
                // register once; the receiver is released in onDestroy
                if (refreshReceiver == null) {
                    refreshReceiver = new RefreshReceiver();
                    IntentFilter filter = new IntentFilter("recharge_action");
                    LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
                }
                payByType();
                break;
            case R.id.tv_vip_bind:
                OpenBindMemberActivity.start(this,1);
                break;
            case R.id.tv_vip_open:
                OpenBindMemberActivity.start(this,0);
                break;
            case R.id.tv_vip_unbind:
                new MessageDialog(this)
                        .setContent("请牢记会员卡卡号，确认解除绑定？")
                        .setConfirmListener(new MessageDialog.ButtonClickListener() {
                            @Override
                            public void click(View view) {
                                unbindCard();
                            }
                        }).show();
                break;
        }
    }
    private void unbindCard(){
        DeleteRequest deleteRequest= HttpUtils.delete("https://api.cinema.example/api/cinema-card/unbind");
        deleteRequest.tag(this)
                .loading(this)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String result) {
                        handleUnbind(result);
                    }
                    private void handleUnbind(String result){
                        // Reloads the card with refresh=false so the screen shows the status after
                        // unbinding.
                        loadCard(false);
                    }
                    @Override
                    public void error(Error error) {
                        ToastSingleton.getSingleton().showToast("解除绑定失败，请稍后重试！");
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OpenBindMemberActivity returns RESULT_OK with a non-null Intent after opening or
        // binding, so either success reloads; the request code is not checked.
        if (resultCode==RESULT_OK && data!=null)
            loadCard(false);
    }
    private void payByType(){
        // Only types 1 and 2 start a payment, passing the amount as a string such as 50.0; any
        // other type, including the initial 0, does nothing.
        switch (payType){
            case 1:
                PayUtils.ALipay(this,null, String.valueOf(rechargeMoney));
                break;
            case 2:
                PayUtils.WXPay(this,null, String.valueOf(rechargeMoney));
                break;
        }
    }
    private RefreshReceiver refreshReceiver;
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The runnable is created once and reused. Each broadcast also restarts the 10 second
            // window and queues another poll.
            if (refreshRunnable==null){
                refreshRunnable=new Runnable() {
                    @Override
                    public void run() {
                        loadCard(true);
                    }
                };
            }
            lastRefreshTime=System.currentTimeMillis();
            handler.postDelayed(refreshRunnable,500);
        }
    }
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.product.login".equals(intent.getAction())){
                // Finishes this screen with the slide-down exit when a login broadcast reports a
                // logout.
                if (AuthUtils.LOGOUT.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))){
                    finish();
                    overridePendingTransition(R.anim.activity_default,R.anim.exit_bottom);
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
        HttpUtils.cancelRequest(this);
        // The local receiver is unregistered only if a recharge click created it. A pending poll
        // is removed so loadCard never runs after destroy.
        if (refreshReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
        if (refreshRunnable!=null)
            handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onRefreshCick(View v) {
        super.onRefreshCick(v);
        // A retry from the error view reloads with refresh=false, taking the non-polling path.
        loadCard(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A non-null OpenFrom plays the slide-down exit; a non-null from reopens MainActivity
        // after leaving.
        if (openFrom!=null)
            overridePendingTransition(R.anim.activity_default,R.anim.exit_bottom);
        if (from!=null)
            startActivity(new Intent(this,MainActivity.class));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Same exit handling as the system back press, for the top-bar back button.
        if (openFrom!=null)
            overridePendingTransition(R.anim.activity_default,R.anim.exit_bottom);
        if (from!=null)
            startActivity(new Intent(this,MainActivity.class));
    }
}
