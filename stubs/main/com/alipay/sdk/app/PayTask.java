/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay client SDK, which no reachable registry
 * serves. A plain billing stand-in written from this app's caller (core/utils/PayUtils.java),
 * holding only the members it uses. There is no Alipay here: pay answers at once with
 * resultStatus 6001 (user cancelled, nothing paid) unless a test called
 * setNextResultStatusForTest, which sets the status of the next pay only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus the next pay answers with, e.g. "9000" (paid). */
    public static void setNextResultStatusForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * @return {@code resultStatus={status};memo={text};result={}}
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // orderInfo, isShowPayLoading and the activity are ignored here; Alipay's PayTask opens
        // its payment screen for the order and blocks the calling thread until the user finishes.
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "";
            case "8000":
                return "正在处理中";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "订单支付失败";
        }
    }
}
