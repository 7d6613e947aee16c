/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the legacy WeChat SDK
 * (libammsdk, package com.tencent.mm.sdk), which no reachable registry serves. A plain stand-in
 * written from this app's callers (core/wxapi/WXEntryActivity.java, core/utils/PayUtils.java),
 * holding only the members they use.
 * See WXAPIFactory for how it behaves.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, delivered through IWXAPI.handleIntent.
 */
public class BaseResp {

    /** One of ErrCode. */
    public int errCode;

    /**
     * The SDK defines further codes, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
