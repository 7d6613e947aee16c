/*
 * Sends an asynchronous PUT whose body is a URL-encoded form built from the BaseRequest params. It
 * uses the same tag and header defaults as PostRequest and has no file support. The public execute
 * overloads choose between the ResponseCallBack and AbsCallBack paths of HttpUtils.
 */
package com.zendara.cinema.core.utils.http;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PutRequest extends BaseRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    public <T> void execute(ResponseCallBack<T> callBack) {
        execute(callBack, null);
    }

    public <T> void execute(AbsCallBack<T> absCallBack) {
        execute(null, absCallBack);
    }


    private <T> void execute(ResponseCallBack<T> callBack, AbsCallBack<T> absCallBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // The tag defaults to the URL for cancelRequest, and custom headers replace the default
        // set entirely.
        Request request = new Request.Builder().url(url).tag(tag == null ? url : tag).headers(headers == null ? HttpUtils.getSingleton().getHeaders() : Headers.of(headers)).put(builder.build())
                .build();
        if (callBack == null) HttpUtils.getSingleton().execute(request, absCallBack);
        else HttpUtils.getSingleton().execute(request, callBack,context);
    }
}
