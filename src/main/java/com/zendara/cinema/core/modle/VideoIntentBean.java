/*
 * Bundles an int object id with a play key and title for one video, through plain getters and
 * setters; WillPlayBean.FilmInfoBean carries matching play_obj_id, play_key and play_title fields.
 */
package com.zendara.cinema.core.modle;

public class VideoIntentBean {
    private int obj_id;
    private String play_key;
    private String play_title;

    public int getObj_id() {
        return obj_id;
    }

    public void setObj_id(int obj_id) {
        this.obj_id = obj_id;
    }

    public String getPlay_key() {
        return play_key;
    }

    public void setPlay_key(String play_key) {
        this.play_key = play_key;
    }

    public String getPlay_title() {
        return play_title;
    }

    public void setPlay_title(String play_title) {
        this.play_title = play_title;
    }
}
