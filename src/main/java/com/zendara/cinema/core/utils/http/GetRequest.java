/*
 * Turns the collected params into query parameters, builds a GET and sends it through HttpUtils.
 * Either a ResponseCallBack or an AbsCallBack receives the result. All public overloads funnel
 * into one private execute, which chooses the path.
 */
package com.zendara.cinema.core.utils.http;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET builder: sends params as query parameters of the url.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    /**
     * Sends the request and ignores its outcome.
     */
    public void execute() {
        execute(null, null);
    }

    public <T> void execute(ResponseCallBack<T> callBack) {
        execute(callBack, null);
    }

    public <T> void execute(AbsCallBack<T> absCallBack) {
        execute(null, absCallBack);
    }

    private <T> void execute(ResponseCallBack<T> callBack, AbsCallBack<T> absCallBack) {
        // HttpUrl.get throws IllegalArgumentException for a url that is not a well-formed http or
        // https url. addQueryParameter percent-encodes keys and values, so a space becomes %20.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        // Same rules as PostRequest: the tag falls back to the url, and explicit headers replace
        // the defaults.
        Request request = new Request.Builder().url(urlBuilder.build()).tag(tag == null ? url : tag).headers(headers == null ? HttpUtils.getSingleton().getHeaders() : Headers.of(headers))
                .get().build();
        // The AbsCallBack path sends no loading context, so loading() has no effect there. When
        // both callbacks are present the AbsCallBack wins, although the public overloads only ever
        // pass one.
        if (absCallBack != null) HttpUtils.getSingleton().execute(request, absCallBack);
        else HttpUtils.getSingleton().execute(request, callBack, context);
    }
}
