/*
 * Holds a message payload with three parts: a jump String, a Video_info with film and play data,
 * and a FilmInfoBean with film details. Video_info is an inner (non-static) class while
 * FilmInfoBean is static nested, so the two are created differently. Each outer field is null
 * until its setter is called.
 */
package com.zendara.cinema.core.modle;

public class JPushBean {

    private Video_info video_info;
    private FilmInfoBean film_info;
    /**
     * jump is a plain String stored as given; this class neither interprets it nor checks which
     * nested object is present.
     */
    private String jump;

    public Video_info getVideo_info() {
        return video_info;
    }

    /**
     * Stores the given Video_info, which need not have been created from this same JPushBean, so
     * its hidden outer reference may point elsewhere.
     */
    public void setVideo_info(Video_info video_info) {
        this.video_info = video_info;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public FilmInfoBean getFilm_info() {
        return film_info;
    }

    public void setFilm_info(FilmInfoBean film_info) {
        this.film_info = film_info;
    }

    /**
     * Non-static inner class: each instance holds an implicit reference to an enclosing JPushBean
     * and must be created as outer.new Video_info(), unlike FilmInfoBean below.
     */
    public class Video_info {

        /**
         * film_id and play_obj_id are ints defaulting to 0; play_key and play_title default to
         * null.
         */
        private int film_id;
        private String play_key;
        private String play_title;
        private int play_obj_id;

        public int getPlay_obj_id() {
            return play_obj_id;
        }

        public void setPlay_obj_id(int play_obj_id) {
            this.play_obj_id = play_obj_id;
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

        public int getFilm_id() {
            return film_id;
        }

        public void setFilm_id(int film_id) {
            this.film_id = film_id;
        }
    }

    /**
     * Static nested, so new JPushBean.FilmInfoBean() works without an outer instance.
     */
    public static class FilmInfoBean {

        private int ID;
        private String cover;
        private String name;
        private String english_name;
        private String region_duration;
        private String category;
        private String release_date_location;
        /**
         * score is a float defaulting to 0.0f and is_score is an int defaulting to 0; the setters
         * store any value unchecked.
         */
        private float score;
        private int is_score;

        public int getIs_score() {
            return is_score;
        }

        public void setIs_score(int is_score) {
            this.is_score = is_score;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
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

        public void setCover(String cover) {
            this.cover = cover;
        }


        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getEnglish_name() {
            return english_name;
        }

        public void setEnglish_name(String english_name) {
            this.english_name = english_name;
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
}
