/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the legacy WeChat SDK
 * (libammsdk, package com.tencent.mm.sdk), which no reachable registry serves. A plain stand-in
 * written from this app's callers (core/wxapi/WXEntryActivity.java, core/utils/PayUtils.java),
 * holding only the members they use.
 * See WXAPIFactory for how it behaves.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment request; the fields come from the app's server (prepay order and its signature).
 */
public class PayReq extends BaseReq {

    /**
     * No extData field and no checkArgs validation, unlike the SDK's PayReq.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
