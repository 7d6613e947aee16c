/*
 * Holds one shared OkHttp client and hands out request builders for GET, POST, PUT and DELETE. The
 * builders assemble an okhttp3 Request and pass it back to execute. execute enqueues it
 * asynchronously on the shared client, wrapping a ResponseCallBack in BaseCallBack or using
 * NoCallBack when none is given. getHeaders builds the default header set that the builders use
 * when they are given no headers of their own. cancelRequest finds calls by their request tag in
 * the client's dispatcher.
 */
package com.zendara.cinema.core.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zendara.cinema.core.application.App;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.LocationSingleton;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtils {

    private final OkHttpClient mOkHttpClient;
    /**
     * Volatile so the double-checked locking in getSingleton cannot hand another thread a partly
     * built instance.
     */
    private static volatile HttpUtils singleton = null;
    private Handler mHandler;

    private HttpUtils() {
        mHandler = new Handler(Looper.getMainLooper());
        // Connecting gives up after 20 seconds, while reads and writes may each take up to 3
        // minutes; a failed connection goes to the callback's failure path instead of being
        // retried.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(3L, TimeUnit.MINUTES)
                .readTimeout(3L, TimeUnit.MINUTES)
                .retryOnConnectionFailure(false).build();
    }

    protected OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * Creates the instance lazily on first use; the second null check inside the lock stops two
     * threads that both saw null from each building a client.
     */
    protected static HttpUtils getSingleton() {
        if (singleton == null) {
            synchronized (HttpUtils.class) {
                if (singleton == null) {
                    singleton = new HttpUtils();
                }
            }
        }
        return singleton;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    /**
     * A null callBack still sends the request, and NoCallBack closes the response unread;
     * otherwise BaseCallBack receives the callback together with the request and the context.
     */
    protected void execute(Request request, final ResponseCallBack callBack, Context context) {
        Call call = getSingleton().getOkHttpClient().newCall(request);
        if (callBack == null) {
            call.enqueue(new NoCallBack());
        } else {
            call.enqueue(new BaseCallBack(callBack, request, context));
        }
    }

    /**
     * The given OkHttp callback is enqueued as is, with no wrapping.
     */
    protected void execute(Request request, AbsCallBack absCallBack) {
        getSingleton().getOkHttpClient().newCall(request).enqueue(absCallBack);
    }

    /**
     * Every value is read again on each call, so token, location and screen size are those at the
     * moment the request is built; lng and lat come from indexes 0 and 1 of the location array.
     */
    protected Headers getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("App-Code", AuthUtils.getAppCode());
        headers.put("Accept", AuthUtils.getAccept());
        headers.put("client-version", "v" + CommonUtil.getVersion());
        headers.put("Authorization", "Bearer " + AuthUtils.getToken());
        headers.put("device-token", CommonUtil.getDeviceId(App.getContext()));
        headers.put("unique", CommonUtil.getDeviceJson(App.getContext()));
        headers.put("device-type", "android");
        headers.put("lng", String.valueOf(LocationSingleton.getSingleton().getLocation()[0]));
        headers.put("lat", String.valueOf(LocationSingleton.getSingleton().getLocation()[1]));
        Log.i("X-Location-lng", String.valueOf(LocationSingleton.getSingleton().getLocation()[0]));
        headers.put("width", ViewUtils.getScreenWidth(App.getContext()) + "");
        headers.put("height", ViewUtils.getScreenHeight(App.getContext()) + "");
        return Headers.of(headers);
    }

    // cancels every call of the dispatcher whose request carries this tag
    public static void cancelRequest(Object tag) {
        OkHttpClient client = getSingleton().getOkHttpClient();
        // The builders default a request's tag to its URL, so passing a URL cancels the requests
        // made to it without an explicit tag; both the queued and the running lists are checked
        // because a call moves from one to the other.
        if (tag == null) return;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
