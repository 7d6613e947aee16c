/*
 * Read-only holder of a single int status, 0 when unset.
 */
package com.zendara.cinema.core.modle;

public class TicketStatusBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
