/*
 * Comment record whose author, time and text are read-only. The praise count and praise flag have
 * setters, so they can be changed in place after the record exists.
 */
package com.zendara.cinema.core.modle;

public class CommentsBean {

    private String avatar;
    private String nickname;
    private String created_at;
    private String content;
    private int praise_count;
    private int praise_bool;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public int getPraise_count() {
        return praise_count;
    }

    /**
     * The count and praise_bool are set separately, and nothing here keeps the two in step.
     */
    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getPraise_bool() {
        return praise_bool;
    }

    public void setPraise_bool(int praise_bool) {
        this.praise_bool = praise_bool;
    }
}
