/*
 * Receives WeChat SDK callbacks. Each delivered intent, at creation or through onNewIntent, goes
 * to IWXAPI.handleIntent with this activity as handler. On a successful response, App.payType
 * picks a local broadcast: "wx_pay" sends "ticket_query_action" and "wx_recharge" sends
 * "recharge_action". Every response then clears payType and finishes.
 */
package com.zendara.cinema.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zendara.cinema.core.application.App;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付页面，做出相应反应及处理
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK sends a broadcast; cancel and error codes skip straight to the cleanup
        // below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if ("wx_pay".equals(App.payType)) {
                    Intent wPay = new Intent();
                    wPay.setAction("ticket_query_action");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(wPay);
                } else if ("wx_recharge".equals(App.payType)){
                    Intent wRecharge = new Intent();
                    wRecharge.setAction("recharge_action");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(wRecharge);
                }
                break;
        }
        // Cleared after every response, success or not, so a later response sends nothing until
        // payType is set again.
        App.payType = null;
        finish();
    }
}
