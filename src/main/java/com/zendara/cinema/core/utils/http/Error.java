/*
 * A plain holder that pairs an HTTP status with a text. The callbacks build one for every failed
 * request, and its public fields can be changed by anyone.
 */
package com.zendara.cinema.core.utils.http;

/**
 * A failed request as the callbacks get it. Not java.lang.Error, which it shadows in this package.
 */
public class Error {

    /**
     * The HTTP status; 0 when no response came (network failure).
     */
    public int code;
    /**
     * The response body; the exception message when no response came.
     */
    public String info;

    public Error(int code, String info) {
        this.code = code;
        this.info = info;
    }
}
