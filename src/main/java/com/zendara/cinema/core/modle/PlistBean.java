/*
 * Serializable, read-only schedule entry held in ShowsBean.plist: an int id, text times, hall and
 * prices, a show_able flag and two int time values.
 */
package com.zendara.cinema.core.modle;

import java.io.Serializable;

public class PlistBean implements Serializable {

    private int schedule_id;
    private String start_time;
    private String finish_time;
    private String play_type;
    private String hall;
    private String price;
    private String vip_price;
    /**
     * A boolean, so an entry that never had it set reads as false.
     */
    private boolean show_able;
    /**
     * These two ints sit beside the text start_time and finish_time, and nothing here keeps them
     * consistent.
     */
    private int total_start_time;
    private int distance_time;

    public int getSchedule_id() {
        return schedule_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public String getPlay_type() {
        return play_type;
    }

    public String getHall() {
        return hall;
    }

    public String getPrice() {
        return price;
    }

    public String getVip_price() {
        return vip_price;
    }

    public boolean isShow_able() {
        return show_able;
    }

    public int getTotal_start_time() {
        return total_start_time;
    }

    public int getDistance_time() {
        return distance_time;
    }
}
