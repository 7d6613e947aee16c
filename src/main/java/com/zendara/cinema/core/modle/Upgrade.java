/*
 * Read-only holder of three strings, android, message and url, each null when unset.
 */
package com.zendara.cinema.core.modle;

public class Upgrade {

    private String android;
    private String message;
    private String url;

    public String getAndroid() {
        return android;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
