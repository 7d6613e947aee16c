/*
 * Describes one ticket's order for scoring: an int order id plus time, seat, cover and film name
 * strings, each with a plain getter and setter.
 */
package com.zendara.cinema.core.modle;

public class TicketScoreBean {
    /**
     * A primitive int, so an unset order id reads as 0, while the four other fields are Strings
     * and read as null until set.
     */
    private int order_id;
    private String time_info;
    private String seat_info;
    private String film_cover;
    private String film_name;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getTime_info() {
        return time_info;
    }

    public void setTime_info(String time_info) {
        this.time_info = time_info;
    }

    public String getSeat_info() {
        return seat_info;
    }

    public void setSeat_info(String seat_info) {
        this.seat_info = seat_info;
    }

    public String getFilm_cover() {
        return film_cover;
    }

    public void setFilm_cover(String film_cover) {
        this.film_cover = film_cover;
    }

    public String getFilm_name() {
        return film_name;
    }

    public void setFilm_name(String film_name) {
        this.film_name = film_name;
    }
}
