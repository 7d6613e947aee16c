/*
 * Order record in two parts. The text fields from film_name to hall have setters so callers can
 * fill or edit them. cover, show_date, pay_money, tips, status and score have only getters.
 */
package com.zendara.cinema.core.modle;

public class OrderBean {

    private String film_name;
    private String location;
    private String ticket_code;
    /**
     * qrCode is camelCase while its neighbours are snake_case, and each accessor follows its
     * field's name as written.
     */
    private String qrCode;
    private String trans_nbr;
    private String start_time;
    private String hall;
    private String cover;
    private String show_date;
    /**
     * pay_money is a String, so it keeps whatever text it was given and needs parsing for
     * arithmetic.
     */
    private String pay_money;
    private String tips;
    /**
     * status and score read 0 and 0.0 when never set, and no meaning for the status values is kept
     * here.
     */
    private int status;
    private float score;

    public String getFilm_name() {
        return film_name;
    }

    public void setFilm_name(String film_name) {
        this.film_name = film_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTicket_code() {
        return ticket_code;
    }

    public void setTicket_code(String ticket_code) {
        this.ticket_code = ticket_code;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getTrans_nbr() {
        return trans_nbr;
    }

    public void setTrans_nbr(String trans_nbr) {
        this.trans_nbr = trans_nbr;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public String getCover() {
        return cover;
    }

    public String getShow_date() {
        return show_date;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getTips() {
        return tips;
    }

    public int getStatus() {
        return status;
    }

    public float getScore() {
        return score;
    }
}
