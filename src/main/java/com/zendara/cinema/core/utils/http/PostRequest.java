/*
 * Builds and sends an asynchronous POST from the state kept by BaseRequest: url, params, headers,
 * tag and context. Without files, the params go out as a URL-encoded form. Once files is set, the
 * body becomes multipart form data holding the params followed by one part per file. Each public
 * execute overload decides which of the two HttpUtils.execute paths the request takes.
 */
package com.zendara.cinema.core.utils.http;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private Map<String, File> files;

    public PostRequest(String url) {
        super(url);
    }

    /**
     * A non-null map switches execute to the multipart branch, and each key becomes a part name.
     */
    public PostRequest files(Map<String, File> files) {
        this.files = files;
        return this;
    }

    public <T> void execute(ResponseCallBack<T> callBack) {
        execute(callBack, null);
    }

    public <T> void execute(AbsCallBack<T> absCallBack) {
        execute(null, absCallBack);
    }

    /**
     * The public overloads pass one callback and null for the other; a null callBack sends the
     * request down the AbsCallBack path.
     */
    private <T> void execute(ResponseCallBack<T> callBack, AbsCallBack<T> absCallBack) {
        if (files == null){
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String,String> entry : params.entrySet()){
                builder.add(entry.getKey(), entry.getValue());
            }
            // The tag falls back to the URL so that HttpUtils.cancelRequest(url) can find the
            // call, and a caller-supplied header map replaces the default headers from getHeaders
            // instead of adding to them.
            Request request = new Request.Builder().url(url).tag(tag == null ? url : tag).headers(headers == null ? HttpUtils.getSingleton().getHeaders() : Headers.of(headers))
                    .post(builder.build()).build();
            if (callBack == null) HttpUtils.getSingleton().execute(request, absCallBack);
            else HttpUtils.getSingleton().execute(request, callBack,context);
        }
        else{
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String,File> entry : files.entrySet()){
                // Each file part carries the file's own name as its filename and is created with
                // no media type.
                builder.addFormDataPart(entry.getKey(),entry.getValue().getName(),RequestBody.create(null,entry.getValue()));
            }

            Request request = new Request.Builder().url(url).tag(tag == null ? url : tag).headers(headers == null ? HttpUtils.getSingleton().getHeaders() : Headers.of(headers))
           .post(builder.build()).build();
            if (callBack == null) HttpUtils.getSingleton().execute(request, absCallBack);
            else HttpUtils.getSingleton().execute(request, callBack,context);
        }
    }
}
