/*
 * Read-only holder of six payment strings, timestamp included; the SerializedName annotation shows
 * that Gson maps it.
 */
package com.zendara.cinema.core.modle;

import com.google.gson.annotations.SerializedName;

public class WXPayBean {

    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword and cannot name a field, so Gson maps the JSON key package onto
     * packaged.
     */
    @SerializedName("package")
    private String packaged;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackaged() {
        return packaged;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
