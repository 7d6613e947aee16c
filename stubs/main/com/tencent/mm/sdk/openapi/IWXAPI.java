/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the legacy WeChat SDK
 * (libammsdk, package com.tencent.mm.sdk), which no reachable registry serves. A plain stand-in
 * written from this app's callers (core/wxapi/WXEntryActivity.java, core/utils/PayUtils.java),
 * holding only the members they use.
 * See WXAPIFactory for how it behaves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /**
     * Hands the request to WeChat; false when it could not be sent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads a WeChat answer out of the intent that started an entry activity and passes it to
     * handler; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
