/*
 * Builds a body-less DELETE from the state collected in BaseRequest and hands it, with the
 * callback and the loading context, to HttpUtils.
 */
package com.zendara.cinema.core.utils.http;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * DELETE builder. It sends no body.
 */
public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    /**
     * Sends the request and ignores its outcome.
     */
    public void execute() {
        // Passes a null ResponseCallBack on to HttpUtils.
        execute(null);
    }

    public <T> void execute(ResponseCallBack<T> callBack) {
        // Same rules as PostRequest: the tag falls back to the url, and explicit headers replace
        // the defaults.
        Request request = new Request.Builder().url(url).tag(tag == null ? url : tag).headers(headers == null ? HttpUtils.getSingleton().getHeaders() : Headers.of(headers))
                .delete().build();
        // The context set by loading(), or null, goes along so a loading dialog can be shown.
        HttpUtils.getSingleton().execute(request, callBack, context);
    }
}
