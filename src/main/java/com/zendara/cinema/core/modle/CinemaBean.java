/*
 * Mutable holder for one cinema's listing data, with a private field and a plain getter/setter
 * pair for each value and no validation.
 */
package com.zendara.cinema.core.modle;

public class CinemaBean {

    /**
     * Primitive int, so it reads 0 until set rather than null; every other field is a String and
     * starts as null.
     */
    private int ID;
    private String name;
    private String simple_name;
    private String app_code;
    private String addrs;
    /**
     * Distance and min price are kept as text, so any numeric comparison or sorting has to parse
     * them first and handle null or non-numeric values.
     */
    private String distance;
    private String recent_schedules;
    private String min_price;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimple_name() {
        return simple_name;
    }

    public void setSimple_name(String simple_name) {
        this.simple_name = simple_name;
    }

    public String getApp_code() {
        return app_code;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public String getAddrs() {
        return addrs;
    }

    public void setAddrs(String addrs) {
        this.addrs = addrs;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getRecent_schedules() {
        return recent_schedules;
    }

    public void setRecent_schedules(String recent_schedules) {
        this.recent_schedules = recent_schedules;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }
}
