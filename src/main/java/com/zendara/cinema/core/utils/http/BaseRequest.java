/*
 * Holds the state every builder collects: url, tag, headers, params and the loading context. Each
 * setter returns the concrete builder through the self-type R, so a chain like new
 * GetRequest(url).param(k, v).tag(t).execute(cb) keeps the subclass's execute methods. Nothing is
 * sent until a subclass's execute reads these fields.
 */
package com.zendara.cinema.core.utils.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Fluent request builder shared by the GET, POST, PUT and DELETE builders. Every chained call
 * returns the concrete builder R. The subclasses read the fields directly when they build the call.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected String url;
    /**
     * When this is null, the subclasses tag the request with its url.
     */
    protected Object tag;
    // Null means the shared default headers of HttpUtils.getHeaders().
    protected Map<String, String> headers;
    /**
     * A HashMap keeps only the last value for a repeated key and does not keep insertion order, so
     * parameters may go out in any order.
     */
    protected Map<String, String> params = new HashMap<>();
    // Set by loading(Context); BaseCallBack shows the loading dialog on it while the call runs.
    protected Context context;

    protected BaseRequest(String url) {
        // The system property cinema.api.base, when set, takes the place of the placeholder host
        // https://api.<name>.example at the start of the url. Unset, the url goes out as written.
        String base = System.getProperty("cinema.api.base");
        this.url = base == null ? url : url.replaceFirst("^https://api\\.[^/]+\\.example", Matcher.quoteReplacement(base));
    }

    @SuppressWarnings("unchecked")
    private R self() {
        // The cast holds as long as each subclass passes itself as R, as GetRequest and
        // DeleteRequest do.
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R param(String key, String value) {
        params.put(key, value);
        return self();
    }

    /**
     * Adds every entry, its value turned into a String.
     */
    public R params(Map<String, ?> params) {
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null". Example: {page=2, q=null} is
            // stored as "2" and "null".
            this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return self();
    }

    /**
     * Shows the loading dialog on this context while the call runs.
     */
    public R loading(Context context) {
        this.context = context;
        return self();
    }
}
