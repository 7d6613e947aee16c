/*
 * Read-only history entry in which every value, pay_money and screen_time included, is held as a
 * String. Sums or time comparisons need parsing first; AchievementBean keeps a list of these.
 */
package com.zendara.cinema.core.modle;

public class HistoriesBean {

    private String cover;
    private String date;
    private String name;
    private String location;
    private String pay_money;
    private String screen_time;

    public String getCover() {
        return cover;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getScreen_time() {
        return screen_time;
    }
}
