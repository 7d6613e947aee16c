/*
 * Two public String fields, message and created_at, read and written directly.
 */
package com.zendara.cinema.core.modle;

public class MessageBean {

    public String created_at;
    public String message;
}
