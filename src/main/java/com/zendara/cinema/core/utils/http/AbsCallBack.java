/*
 * OkHttp calls onFailure or onResponse on its own worker thread. Each reads or wraps the outcome
 * there and then posts one success or error call to the HttpUtils handler. The target type is
 * taken from the generic superclass when the object is built, so instances have to come from a
 * subclass that names T, for example new AbsCallBack<String>() { ... }.
 */
package com.zendara.cinema.core.utils.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback handed straight to OkHttp: parses a 2xx body into T (a String body as is) and delivers
 * success or error on the main thread. A cancelled call delivers nothing. Only success must be
 * overridden.
 */
public abstract class AbsCallBack<T> implements Callback {

    /**
     * Set once in the constructor and read on OkHttp's thread in onResponse.
     */
    Type mType;

    /**
     * Captures T from the subclass's generic superclass, as ResponseCallBack does.
     */
    public AbsCallBack() {
        mType = ResponseCallBack.getSuperclassTypeParameter(getClass());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Cancelling a call shows up here as an IOException. The isCanceled check keeps it silent,
        // and code 0 marks that no response arrived.
        if (!call.isCanceled()) postError(new Error(0, e.getMessage()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body once and closes it. Reading it before the status check
        // lets error bodies reach Error.info.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            postError(new Error(response.code(), body));
            return;
        }
        final T value;
        try {
            // A String target skips Gson, so plain-text bodies pass through unchanged. A Gson
            // syntax error is a RuntimeException, and it is reported with the 2xx code and the raw
            // body.
            value = mType == String.class ? (T) body : new Gson().fromJson(body, mType);
        } catch (RuntimeException e) {
            postError(new Error(response.code(), body));
            return;
        }
        // Parsing stays on the worker thread; only the call to success goes through the handler.
        HttpUtils.getSingleton().getHandler().post(new Runnable() {
            @Override
            public void run() {
                success(value);
            }
        });
    }

    private void postError(final Error error) {
        HttpUtils.getSingleton().getHandler().post(new Runnable() {
            @Override
            public void run() {
                error(error);
            }
        });
    }

    public abstract void success(T value);

    /**
     * Called on the main thread with the HTTP status and body, or code 0 when no response came.
     * Does nothing unless overridden.
     */
    public void error(Error error) {
    }
}
