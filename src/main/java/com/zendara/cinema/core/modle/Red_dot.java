/*
 * Holds five int values, read and written through matching getter/setter pairs; nothing links or
 * checks them.
 */
package com.zendara.cinema.core.modle;

public class Red_dot {
    /**
     * Every field is a primitive int, so a value never set reads as 0 rather than null, and
     * callers cannot tell an unset value from an explicit 0.
     */
    private int cinema_card;
    private int has_red;
    private int order_list;
    private int message_center;
    private int prevue;

    public int getPrevue() {
        return prevue;
    }

    public void setPrevue(int prevue) {
        this.prevue = prevue;
    }

    public int getCinema_card() {
        return cinema_card;
    }

    public void setCinema_card(int cinema_card) {
        this.cinema_card = cinema_card;
    }

    public int getHas_red() {
        return has_red;
    }

    public void setHas_red(int has_red) {
        this.has_red = has_red;
    }

    public int getOrder_list() {
        return order_list;
    }

    public void setOrder_list(int order_list) {
        this.order_list = order_list;
    }

    public int getMessage_center() {
        return message_center;
    }

    public void setMessage_center(int message_center) {
        this.message_center = message_center;
    }
}
