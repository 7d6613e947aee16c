/*
 * Mutable film summary in which every field has both a getter and a setter, so a caller can fill
 * it field by field before passing it on.
 */
package com.zendara.cinema.core.modle;

/**
 * Built in code for FilmDetailActivity.startWithHead; score -1 marks a film with no score.
 */
public class FilmDetailHeadBean {

    /**
     * Unset strings stay null, and none of the setters check their input.
     */
    private String cover;
    private String name;
    private String english_name;
    private String category;
    private String region_duration;
    private String release_date_location;
    /**
     * A float field, so a new object reports 0.0 until setScore is called; a caller wanting the
     * no-score marker must set it explicitly.
     */
    private float score;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
