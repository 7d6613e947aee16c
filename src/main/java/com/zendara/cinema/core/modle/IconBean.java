/*
 * Read-only holder of one avatar string, null when unset.
 */
package com.zendara.cinema.core.modle;

public class IconBean {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
