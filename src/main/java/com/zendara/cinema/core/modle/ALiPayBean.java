/*
 * Holds one order string, exposed only through its plain getter and setter.
 */
package com.zendara.cinema.core.modle;

public class ALiPayBean {

    private String order_str;

    public String getOrder_str() {
        return order_str;
    }

    public void setOrder_str(String order_str) {
        this.order_str = order_str;
    }
}
