/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the legacy WeChat SDK
 * (libammsdk, package com.tencent.mm.sdk), which no reachable registry serves. A plain stand-in
 * written from this app's callers (core/wxapi/WXEntryActivity.java, core/utils/PayUtils.java),
 * holding only the members they use.
 * See WXAPIFactory for how it behaves.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Billing stand-in. There is no WeChat app here:
 * <ul>
 * <li>WeChat counts as not installed (isWXAppInstalled, isWXAppSupportAPI and registerApp answer
 * false, sendReq sends nothing and answers false) unless a test calls
 * {@link #setInstalledForTest(boolean)} with true.</li>
 * <li>When installed, sendReq answers at once the way WeChat does: it starts the app's entry
 * activity, {@code <package>.wxapi.WXPayEntryActivity} for a PayReq, else
 * {@code <package>.wxapi.WXEntryActivity}, with the answer's error code in the extra
 * {@link #EXTRA_ERR_CODE}; that activity's handleIntent then delivers a BaseResp with that errCode
 * to onResp. The code is BaseResp.ErrCode.ERR_USER_CANCEL (nothing paid) unless a test called
 * {@link #setNextErrCodeForTest(int)}, which sets the code of the next sendReq only.</li>
 * </ul>
 */
public class WXAPIFactory {

    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static boolean installed;
    private static Integer nextErrCode;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    /** Test hook: whether WeChat counts as installed (false until a test says otherwise). */
    public static void setInstalledForTest(boolean isInstalled) {
        installed = isInstalled;
    }

    /** Test hook: the errCode the next sendReq answers with (e.g. BaseResp.ErrCode.ERR_OK). */
    public static void setNextErrCodeForTest(int errCode) {
        nextErrCode = errCode;
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // req is not validated before sending, unlike the SDK, whose sendReq answers false for
            // a request that fails its checkArgs.
            if (!installed) {
                return false;
            }
            int errCode = nextErrCode != null ? nextErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
            nextErrCode = null;
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi."
                    + (req instanceof PayReq ? "WXPayEntryActivity" : "WXEntryActivity"));
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            // Always a plain BaseResp carrying only errCode, and onReq is never called; the SDK
            // builds the matching response type, such as PayResp for a payment, and passes
            // WeChat's own requests to onReq.
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
