/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the legacy WeChat SDK
 * (libammsdk, package com.tencent.mm.sdk), which no reachable registry serves. A plain stand-in
 * written from this app's callers (core/wxapi/WXEntryActivity.java, core/utils/PayUtils.java),
 * holding only the members they use.
 * See WXAPIFactory for how it behaves.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {
}
