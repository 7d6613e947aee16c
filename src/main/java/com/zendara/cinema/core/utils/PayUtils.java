/*
 * Starts a WeChat or Alipay payment for either a ticket order (order id given, money null) or a
 * balance recharge (money given, order id null). It first posts to the backend to get signed
 * payment parameters, then hands them to the WeChat app through a PayReq, or to Alipay's PayTask
 * on a background thread. When an Alipay ticket payment succeeds, the ticket pay-status endpoint
 * is polled until the status is no longer 0 or 20 seconds have passed since startTime, and then
 * SeatPayFinishActivity opens. The polling shares static state (mActivity, OrderId, mType,
 * startTime, mHandler, mRunnable), and cancelAlipayTicketRequest stops it. An HTTP 403 from either
 * payment request opens a dialog that offers member-card binding or a call to the cinema.
 */
package com.zendara.cinema.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.zendara.cinema.core.activity.OpenBindMemberActivity;
import com.zendara.cinema.core.activity.SeatPayFinishActivity;
import com.zendara.cinema.core.application.App;
import com.zendara.cinema.core.modle.ALiPayBean;
import com.zendara.cinema.core.modle.TicketStatusBean;
import com.zendara.cinema.core.modle.WXPayBean;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.MessageDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    /**
     * Activity the polling loop reports to; the ticket branches of WXPay and ALipay set it, and
     * each getTicketStatus call overwrites it.
     */
    private static Activity mActivity;
    public static final String WX_TYPE = "weixin";
    private static final String ALI_TYPE = "alipay";
    /**
     * Pay type of the last status query, read back by mRunnable so every retry repeats the same
     * query.
     */
    private static String mType;
    /**
     * Order id of the last status query; requery also puts it into the finish screen's intent.
     */
    private static String OrderId;
    /**
     * Seconds since the epoch when Alipay reported success; requery keeps polling only while no
     * more than 20 seconds have passed since this value.
     */
    public static long startTime;
    private static Handler mHandler = new Handler();
    /**
     * One shared instance, so that cancelAlipayTicketRequest can remove a retry that is still
     * pending.
     */
    private  static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            PayUtils.getTicketStatus(mActivity,OrderId,mType);
        }
    };

    public static void WXPay(final Activity activity, String order_id,String money){
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity,"YOUR_WECHAT_APP_ID",false);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // Both checks return with a toast before any server request is made.
        if (!msgApi.isWXAppInstalled()){
            ToastSingleton.getSingleton().showToast("您还未安装微信客户端！");
            return;
        }
        if (!msgApi.isWXAppSupportAPI()){
            ToastSingleton.getSingleton().showToast("您的微信版本不支持支付！");
            return;
        }
        String url = null;
        Map<String,Object> map = new HashMap<>();
        // The argument pair picks the mode: order id alone means a ticket payment, money alone
        // means a recharge; App.payType records which one was chosen.
        if (order_id != null && money == null){
            mActivity = activity;
            url ="https://api.cinema.example/api/ticket/weixin-pay";
            map.put("order_id",order_id);
            App.payType = "wx_pay";
        }else if (order_id == null && money != null){
            url ="https://api.cinema.example/api/recharge/weixin-pay";
            map.put("money",money);
            App.payType = "wx_recharge";
        }
        PostRequest postRequest = HttpUtils.post(url).loading(activity);
        postRequest.params(map).execute(new ResponseCallBack<WXPayBean>() {
            @Override
            public void success(WXPayBean bean) {
                // Copies the server-signed prepay fields into the request and passes it to the
                // WeChat app; the payment outcome is not handled in this method.
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = bean.getPartnerid();
                request.prepayId= bean.getPrepayid();
                request.packageValue = bean.getPackaged();
                request.nonceStr= bean.getNoncestr();
                request.timeStamp= bean.getTimestamp();
                request.sign= bean.getSign();
                msgApi.sendReq(request);
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // Only 403 is handled: the JSON "message" of the body is shown, the cancel button
                // opens member-card binding, and the confirm button opens the dialer with the
                // cinema contact number; this callback does nothing for other codes.
                if (error.code == 403){
                    ToastSingleton.getSingleton().showToast("支付失败");
                    try {
                        JSONObject object = new JSONObject(error.info);
                        String message = object.optString("message");
                        new MessageDialog(activity)
                                .setContent(message)
                                .setCancelText("绑定会员卡")
                                .setConfirmText("拨打电话")
                                .setCancelListener(new MessageDialog.ButtonClickListener() {
                                    @Override
                                    public void click(View view) {
                                        OpenBindMemberActivity.start(activity,1);
                                    }
                                })
                                .setConfirmListener(new MessageDialog.ButtonClickListener() {
                                    @Override
                                    public void click(View view) {
                                        Uri uri = Uri.parse("tel:"+ AuthUtils.getCinema_contact());
                                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                        activity.startActivity(intent);
                                    }
                                })
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same mode selection as WXPay, but only the ticket branch stores mActivity, and App.payType
     * is not set.
     */
    public static void ALipay(final Activity activity, final String order_id, String money){
        String url = null;
        Map<String,Object> map = new HashMap<>();
        if (order_id != null && money == null){
            mActivity = activity;
            url ="https://api.cinema.example/api/ticket/alipay-pay";
            map.put("order_id",order_id);
        }else if (order_id == null && money != null){
            url ="https://api.cinema.example/api/recharge/alipay-pay";
            map.put("money",money);
        }
        PostRequest postRequest = HttpUtils.post(url).loading(activity);
        postRequest.params(map).execute(new ResponseCallBack<ALiPayBean>() {
            @Override
            public void success(ALiPayBean bean) {
                // Passes order_id through so that aliPay can tell a ticket payment (non-null) from
                // a recharge (null) once it succeeds.
                PayUtils.aliPay(activity,bean.getOrder_str(),order_id);
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                if (error.code == 403){
                    ToastSingleton.getSingleton().showToast("支付失败");
                    try {
                        JSONObject object = new JSONObject(error.info);
                        String message = object.optString("message");
                        new MessageDialog(activity)
                                .setContent(message)
                                .setCancelText("绑定会员卡")
                                .setConfirmText("拨打电话")
                                .setCancelListener(new MessageDialog.ButtonClickListener() {
                                    @Override
                                    public void click(View view) {
                                        OpenBindMemberActivity.start(activity,1);
                                    }
                                })
                                .setConfirmListener(new MessageDialog.ButtonClickListener() {
                                    @Override
                                    public void click(View view) {
                                        Uri uri = Uri.parse("tel:"+ AuthUtils.getCinema_contact());
                                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                        activity.startActivity(intent);
                                    }
                                })
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * PayTask.pay blocks, so it runs on a new thread, and its result comes back through this
     * Handler, which is bound to the calling thread's Looper; that thread must therefore have one.
     */
    private static void aliPay(final Activity activity, final String payInfo, final String orderId){
        final Handler mHandle = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        // PayResult splits the raw result string so that the status code can be
                        // compared.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultInfo = payResult.getResult();


                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // A null orderId means a recharge: show a toast and send the local
                            // broadcast "recharge_action"; otherwise show loading and start
                            // polling the ticket status with pay type "alipay".
                            if (orderId == null){
                                ToastSingleton.getSingleton().showToast("充值成功");
                                Intent mIntent = new Intent();
                                mIntent.setAction("recharge_action");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
                            }else{
                                ViewUtils.showLoading(activity,null);
                                // Must be set before the first query, because requery measures its
                                // 20-second window from this value.
                                startTime = System.currentTimeMillis()/1000;
                                PayUtils.getTicketStatus(activity,orderId, ALI_TYPE);
                            }

                        } else {
                            // "8000"代表支付结果还在等待确认，不记录为失败
                            if (TextUtils.equals(resultStatus, "8000")) {

                            } else {
                                Log.i("xxx","支付宝支付失败 错误码： "+ resultStatus);
                            }
                        }
                        break;
                }
            }
        };

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo,false);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandle.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 查询票务的支付状态
     * @param activity
     * @param pay_type
     */
    public static void getTicketStatus(final Activity activity, final String order_id,String pay_type){
        OrderId = order_id;
        mType = pay_type;
        mActivity = activity;
        // Stores the arguments in the static fields so that mRunnable can repeat this exact query
        // later.
        GetRequest get = HttpUtils.get("https://api.cinema.example/api/ticket/pay-status");
        // The tag equals the URL, so cancelAlipayTicketRequest can cancel the request with the
        // same key.
        get.tag("https://api.cinema.example/api/ticket/pay-status");
        get.param("order_id",order_id)
                .param("pay_type",pay_type)
                .execute(new ResponseCallBack<TicketStatusBean>() {
                     @Override
                     public void success(TicketStatusBean bean) {
                             PayUtils.requery(activity,bean.getStatus());
                     }

                     @Override
                     public void error(com.zendara.cinema.core.utils.http.Error error) {
                             // A failed request counts as status 1, which ends the polling and
                             // opens the finish screen.
                             PayUtils.requery(activity,1);
                     }
                 });
    }

    /**
     * Status 0 at 12 s after startTime schedules another query in 500 ms; status 0 at 21 s, or any
     * non-zero status, stops the polling, dismisses loading and opens SeatPayFinishActivity with
     * order_type 1.
     */
    private static void requery(Activity activity,int status){
        long currTime = System.currentTimeMillis()/1000;
        if (status == 0 && currTime - startTime <= 20){
            mHandler.postDelayed(mRunnable,500);
        }else{
            ViewUtils.dismissLoading();
            Intent mIntent = new Intent(activity, SeatPayFinishActivity.class);
            mIntent.putExtra("order_id",OrderId);
            mIntent.putExtra("order_type",1);
            activity.startActivity(mIntent);
        }
    }

    /**
     * Cancels the in-flight status request and any scheduled retry; the loading view is not
     * dismissed here.
     */
    public static void cancelAlipayTicketRequest(){
        HttpUtils.cancelRequest("https://api.cinema.example/api/ticket/pay-status");

        if (mHandler != null && mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
