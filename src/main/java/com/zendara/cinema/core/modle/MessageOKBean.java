/*
 * Holds one public message String with no accessors; it is null until assigned.
 */
package com.zendara.cinema.core.modle;

public class MessageOKBean {

    public String message;
}
