/*
 * Records one crash report: a long crash time plus version, device and error text, each behind a
 * plain getter and setter.
 */
package com.zendara.cinema.core.modle;

public class CrashBean {

    /**
     * Held as a long, so it is 0 until set; the three String fields are null until set.
     */
    private long crash_time;
    private String version;
    private String mobile_info;
    private String error_info;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMobile_info() {
        return mobile_info;
    }

    public void setMobile_info(String mobile_info) {
        this.mobile_info = mobile_info;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public long getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(long crash_time) {
        this.crash_time = crash_time;
    }
}
