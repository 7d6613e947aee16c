/*
 * Mutable holder for one film listing entry. It keeps display fields (name, cover, actors, price,
 * score) together with playback fields (play_key, play_cover, play_title, play_obj_id) and status
 * fields. Each private field has a plain getter and setter that store and return values unchanged;
 * nothing is computed, validated or kept in step between fields.
 */
package com.zendara.cinema.core.modle;

public class HotLineBean {

    private int ID;
    private String name;
    private String cover;
    /**
     * float score defaults to 0.0f; price is a String, so comparing or adding prices requires
     * parsing it first.
     */
    private float score;
    private String actors;
    private String price;
    private String play_cover;


    private String play_key;
    private String play_title;
    private int play_obj_id;
    private String english_name;
    private String region_duration;
    private String category;
    private String release_date_location;
    /**
     * status and type are Strings while ticket_status is an int, so these status-like values are
     * set and read independently and need not agree.
     */
    private String status;
    private String type;
    /**
     * interested_count is kept as text, so sorting by it numerically requires parsing; compared as
     * Strings, "9" sorts after "10".
     */
    private String interested_count;
    private int ticket_status;
    /**
     * Primitive int fields such as is_score, ticket_status, ID and play_obj_id read 0 until set.
     */
    private int is_score;

    public int getIs_score() {
        return is_score;
    }

    public void setIs_score(int is_score) {
        this.is_score = is_score;
    }

    public String getInterested_count() {
        return interested_count;
    }

    public void setInterested_count(String interested_count) {
        this.interested_count = interested_count;
    }

    public int getTicket_status() {
        return ticket_status;
    }

    public void setTicket_status(int ticket_status) {
        this.ticket_status = ticket_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Stores cover only; play_cover is a separate field and is not updated here.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public float getScore() {
        return score;
    }

    /**
     * Accepts any float, including NaN or negatives, with no range check.
     */
    public void setScore(float score) {
        this.score = score;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlay_key() {
        return play_key;
    }

    public void setPlay_key(String play_key) {
        this.play_key = play_key;
    }

    public String getPlay_cover() {
        return play_cover;
    }

    public void setPlay_cover(String play_cover) {
        this.play_cover = play_cover;
    }

    public String getPlay_title() {
        return play_title;
    }

    public void setPlay_title(String play_title) {
        this.play_title = play_title;
    }

    public int getPlay_obj_id() {
        return play_obj_id;
    }

    /**
     * Any int is kept, including 0, which is also the unset default.
     */
    public void setPlay_obj_id(int play_obj_id) {
        this.play_obj_id = play_obj_id;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRegion_duration() {
        return region_duration;
    }

    public void setRegion_duration(String region_duration) {
        this.region_duration = region_duration;
    }

    public String getRelease_date_location() {
        return release_date_location;
    }

    public void setRelease_date_location(String release_date_location) {
        this.release_date_location = release_date_location;
    }
}
