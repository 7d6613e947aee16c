package com.zendara.cinema.core.utils.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback that ignores both success and failure; a response is closed unread. HttpUtils uses it when no ResponseCallBack is
 * given.
 */
public class NoCallBack implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is closed unread, so its connection goes back to the pool.
        response.close();
    }
}
