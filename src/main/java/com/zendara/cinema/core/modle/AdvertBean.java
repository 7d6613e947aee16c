/*
 * Read-only record of a source string src with two int fields, time and end_time, both 0 when
 * unset.
 */
package com.zendara.cinema.core.modle;

public class AdvertBean {

    private int time;
    private int end_time;
    private String src;

    public int getTime() {
        return time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getSrc() {
        return src;
    }
}
