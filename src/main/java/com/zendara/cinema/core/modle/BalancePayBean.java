/*
 * Read-only holder of a single order_id string.
 */
package com.zendara.cinema.core.modle;

public class BalancePayBean {

    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
