/*
 * Carries the details of an order being confirmed: seat, film, hall, amounts, card state,
 * countdowns and notice text. It implements Serializable, so a whole instance can go through Java
 * serialization, for example when handed between components. Every field is a String, int or
 * List<String>. Values are stored exactly as given, with no checks and no derived fields.
 */
package com.zendara.cinema.core.modle;

import java.io.Serializable;
import java.util.List;

public class ConfirmOrderBean implements Serializable {

    private String seat;
    private int order_id;
    /**
     * Both countdown fields are plain ints defaulting to 0; nothing here decrements them, so they
     * hold only the value last set.
     */
    private int time_left;
    private String film_name;
    private String time_type;
    /**
     * Amounts such as money, vip_money, the pay totals and card balance are Strings, so this class
     * does no arithmetic; callers must parse them and handle null or non-numeric text.
     */
    private String money;
    private String vip_money;
    private String desc;
    private String pay_total_money;
    private String pay_card_money;
    private String card_balance;
    private String discount_tips;
    /**
     * is_discount and card_state are int flags with no range checks; any value the setter receives
     * is kept.
     */
    private int is_discount;
    private String alert_info;
    private int card_state;
    private int no_pay_time_left;
    private String no_pay_tips;
    /**
     * created_at is an int, so a value beyond the int range cannot be stored here.
     */
    private int created_at;
    /**
     * Serializing the bean succeeds only if the list instance set here is itself serializable,
     * because the field is typed as the List interface.
     */
    private List<String> ticket_notice;
    private String vip_tips;
    private String hall;

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public String getVip_tips() {
        return vip_tips;
    }

    public void setVip_tips(String vip_tips) {
        this.vip_tips = vip_tips;
    }

    /**
     * Returns the stored list reference, so changes the caller makes to it are seen by the bean.
     */
    public List<String> getTicket_notice() {
        return ticket_notice;
    }

    /**
     * Stores the caller's list reference as is; null is accepted.
     */
    public void setTicket_notice(List<String> ticket_notice) {
        this.ticket_notice = ticket_notice;
    }

    public String getNo_pay_tips() {
        return no_pay_tips;
    }

    public void setNo_pay_tips(String no_pay_tips) {
        this.no_pay_tips = no_pay_tips;
    }

    public int getNo_pay_time_left() {
        return no_pay_time_left;
    }

    public void setNo_pay_time_left(int no_pay_time_left) {
        this.no_pay_time_left = no_pay_time_left;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public String getAlert_info() {
        return alert_info;
    }

    public void setAlert_info(String alert_info) {
        this.alert_info = alert_info;
    }

    public int getCard_state() {
        return card_state;
    }

    public void setCard_state(int card_state) {
        this.card_state = card_state;
    }

    public int getIs_discount() {
        return is_discount;
    }

    public void setIs_discount(int is_discount) {
        this.is_discount = is_discount;
    }

    public String getDiscount_tips() {
        return discount_tips;
    }

    public void setDiscount_tips(String discount_tips) {
        this.discount_tips = discount_tips;
    }

    public String getCard_balance() {
        return card_balance;
    }

    public void setCard_balance(String card_balance) {
        this.card_balance = card_balance;
    }

    public String getPay_card_money() {
        return pay_card_money;
    }

    public void setPay_card_money(String pay_card_money) {
        this.pay_card_money = pay_card_money;
    }

    public String getPay_total_money() {
        return pay_total_money;
    }

    public void setPay_total_money(String pay_total_money) {
        this.pay_total_money = pay_total_money;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getTime_left() {
        return time_left;
    }

    public void setTime_left(int time_left) {
        this.time_left = time_left;
    }

    public String getFilm_name() {
        return film_name;
    }

    public void setFilm_name(String film_name) {
        this.film_name = film_name;
    }

    public String getTime_type() {
        return time_type;
    }

    public void setTime_type(String time_type) {
        this.time_type = time_type;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getVip_money() {
        return vip_money;
    }

    public void setVip_money(String vip_money) {
        this.vip_money = vip_money;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
