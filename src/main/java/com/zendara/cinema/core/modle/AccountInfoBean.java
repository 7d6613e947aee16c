/*
 * Account record with public fields; only the tag list also has accessors, and they read and write
 * that same public field directly.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class AccountInfoBean {

    public int ID;
    public String avatar;
    public String nickname;
    public String phone_num;
    public String token;
    public String jpush_alias;

    public List<String> getJpush_tags() {
        return jpush_tags;
    }

    public void setJpush_tags(List<String> jpush_tags) {
        this.jpush_tags = jpush_tags;
    }

    public List<String> jpush_tags;
}
