/*
 * Read-only trailer entry made of an int trailer_id plus text fields for cover, duration, desc,
 * play count, play key and play title.
 */
package com.zendara.cinema.core.modle;

public class TrailerBean {

    private int trailer_id;
    private String cover;
    private String duration;
    private String desc;
    /**
     * play_count and duration are Strings, so they hold the text they were given rather than
     * numbers.
     */
    private String play_count;
    private String play_key;
    private String play_title;

    public int getTrailer_id() {
        return trailer_id;
    }

    public String getCover() {
        return cover;
    }

    public String getDuration() {
        return duration;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlay_count() {
        return play_count;
    }

    public String getPlay_key() {
        return play_key;
    }

    public String getPlay_title() {
        return play_title;
    }
}
