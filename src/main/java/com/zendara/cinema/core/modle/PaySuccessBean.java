/*
 * Carries the result of one payment: amounts, ticket code, QR value, transaction number, payment
 * method, time, and a status with its text. Each value is stored exactly as set through its
 * getter/setter pair, without validation or conversion.
 */
package com.zendara.cinema.core.modle;

public class PaySuccessBean {
    /**
     * Both money amounts are kept as Strings, so nothing here parses, rounds or compares them; any
     * arithmetic must convert them first.
     */
    private String balance_price;
    private String pay_money;
    private String ticket_code;
    /**
     * This is the only camelCase field among the snake_case names, and its accessors follow that
     * spelling as getQrCode and setQrCode.
     */
    private String qrCode;
    private String tips;
    private String trans_nbr;
    private String pay_way;
    private String trade_time;
    /**
     * An int with default 0, so a bean whose status was never set reads as 0; status_tips and desc
     * hold text separately and are not tied to it here.
     */
    private int status;
    private String status_tips;
    private String desc;

    public String getBalance_price() {
        return balance_price;
    }

    public void setBalance_price(String balance_price) {
        this.balance_price = balance_price;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTicket_code() {
        return ticket_code;
    }

    public void setTicket_code(String ticket_code) {
        this.ticket_code = ticket_code;
    }

    public String getTrans_nbr() {
        return trans_nbr;
    }

    public void setTrans_nbr(String trans_nbr) {
        this.trans_nbr = trans_nbr;
    }

    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_tips() {
        return status_tips;
    }

    public void setStatus_tips(String status_tips) {
        this.status_tips = status_tips;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
