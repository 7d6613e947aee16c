/*
 * OkHttp calls onFailure or onResponse on a worker thread, and both paths end in deliver. deliver
 * moves the outcome to the HttpUtils handler, where the dialog is closed and then the
 * ResponseCallBack is called. The type to parse into is read from the callback's mType. When a
 * context is given, the dialog is created and shown inside the constructor, so the constructor
 * must run on the main thread in that case.
 */
package com.zendara.cinema.core.utils.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.UMengDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adapts an OkHttp callback to a ResponseCallBack: parses a 2xx body into the callback's type (a
 * String body as is) and delivers success or error on the main thread. Any other status, or no
 * response, becomes an Error. A cancelled call delivers nothing. When the request was built with
 * loading(Context), a loading dialog shows from here until the call ends.
 */
public class BaseCallBack implements Callback {

    private final ResponseCallBack callBack;
    /**
     * Kept only so the failure log can name the method and url.
     */
    private final Request request;
    /**
     * null when no context was given. Otherwise deliver closes it on every outcome.
     */
    private UMengDialog dialog;

    public BaseCallBack(ResponseCallBack callBack, Request request, Context context) {
        this.callBack = callBack;
        this.request = request;
        if (context != null) {
            dialog = new UMengDialog(context, R.style.CommonDialogStyle, null);
            dialog.show();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Logs the exception with its stack trace next to the request line, so a failed call can
        // be traced.
        Log.e("BaseCallBack", request.method() + " " + request.url() + " failed", e);
        deliver(call, new Error(0, e.getMessage()), null, false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() consumes and closes the body. It is read before the status check so the error
        // body reaches Error.info.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            deliver(call, new Error(response.code(), body), null, false);
            return;
        }
        Object value;
        try {
            // A String target keeps the raw body. Any other type goes through Gson, whose syntax
            // errors are RuntimeExceptions caught just below.
            value = callBack.mType == String.class ? body : new Gson().fromJson(body, callBack.mType);
        } catch (RuntimeException e) {
            deliver(call, new Error(response.code(), body), null, false);
            return;
        }
        deliver(call, null, value, true);
    }

    /**
     * On the main thread: ends the loading dialog, then calls success(value) or error(error).
     * Neither is called for a call cancelled by then, even if its answer had already arrived.
     */
    @SuppressWarnings("unchecked")
    private void deliver(final Call call, final Error error, final Object value, final boolean success) {
        HttpUtils.getSingleton().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before the cancel check, so a cancelled call still takes
                // the dialog down.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (call.isCanceled()) return;
                // Every failure path above passes success as false together with a non-null Error,
                // so exactly one callback runs.
                if (success) callBack.success(value);
                else if (error != null) callBack.error(error);
            }
        });
    }
}
