/*
 * Mutable holder for one daily-update entry, combining film details (names, category, actors,
 * cover, description, score) with playback fields such as play_key and video_cover. Each private
 * field has a matching getter and setter that store and return values unchanged, with no
 * validation or derived values.
 */
package com.zendara.cinema.core.modle;

public class DailyUpdateBean {

    private int ID;
    private String title;
    private String category;
    /**
     * duration, time and combined text fields such as name_count_release and region_duration are
     * plain Strings kept as received, with no parsing or splitting.
     */
    private String duration;
    private String time;
    private String film_name;
    private String english_name;
    private String name_count_release;
    private String release_date_location;
    private String film_actors;
    private String region_duration;
    /**
     * cover and video_cover are separate Strings; setting one leaves the other unchanged.
     */
    private String cover;
    private String film_desc;
    /**
     * score is a float defaulting to 0.0f, so an unset score and a real zero cannot be told apart
     * here; is_score is a separate int field.
     */
    private float score;

    /**
     * The entry's own ID and the int film_id are independent fields; both default to 0 when unset.
     */
    private String play_key;
    private int film_id;
    private String video_cover;
    /**
     * type and is_score are raw ints with no checks; a setter stores any value, including
     * negatives.
     */
    private int type;
    private int is_score;


    public int getIs_score() {
        return is_score;
    }

    public void setIs_score(int is_score) {
        this.is_score = is_score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public int getFilm_id() {
        return film_id;
    }

    public void setFilm_id(int film_id) {
        this.film_id = film_id;
    }


    public String getFilm_name() {
        return film_name;
    }

    public void setFilm_name(String film_name) {
        this.film_name = film_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public float getScore() {
        return score;
    }

    /**
     * Stores the float as given; NaN or negative values are not rejected.
     */
    public void setScore(float score) {
        this.score = score;
    }

    public String getRelease_date_location() {
        return release_date_location;
    }

    public void setRelease_date_location(String release_date_location) {
        this.release_date_location = release_date_location;
    }

    public String getFilm_actors() {
        return film_actors;
    }

    public void setFilm_actors(String film_actors) {
        this.film_actors = film_actors;
    }

    public String getFilm_desc() {
        return film_desc;
    }

    public void setFilm_desc(String film_desc) {
        this.film_desc = film_desc;
    }

    public String getPlay_key() {
        return play_key;
    }

    public void setPlay_key(String play_key) {
        this.play_key = play_key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName_count_release() {
        return name_count_release;
    }

    public void setName_count_release(String name_count_release) {
        this.name_count_release = name_count_release;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
