/*
 * Groups films under one release date: the outer bean keeps a date string and a list of
 * FilmInfoBean entries. Each entry carries its own id, names, cover, cast, category, release text,
 * play fields and interest values. Both levels are plain getter/setter holders with no logic, so
 * no ordering, grouping or date check happens here.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class WillPlayBean {
    private String release_date;
    /**
     * Null until setFilm_info runs; the getter returns this same list, so edits made through it
     * change the bean.
     */
    private List<FilmInfoBean> film_info;

    public String getRelease_date() {
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public List<FilmInfoBean> getFilm_info() {
        return film_info;
    }

    public void setFilm_info(List<FilmInfoBean> film_info) {
        this.film_info = film_info;
    }

    /**
     * A static nested class, so entries can be created without a WillPlayBean instance, unlike the
     * inner classes in VideoDetailBean.
     */
    public static class FilmInfoBean {
        private int ID;
        private String name;
        private String cover;
        private String actors;
        /**
         * interested is an int, while interested_count below is a separate String; this class does
         * not keep the two in step.
         */
        private int interested;
        private String play_title;
        private String play_key;
        /**
         * play_title, play_key and play_obj_id match the values VideoIntentBean holds under
         * play_title, play_key and obj_id.
         */
        private int play_obj_id;
        private String english_name;
        private String category;
        private String region_duration;
        private String release_date_location;
        /**
         * Each entry has its own release_date besides the outer one, and nothing here checks that
         * they agree.
         */
        private String release_date;
        private String interested_count;

        public String getInterested_count() {
            return interested_count;
        }

        public void setInterested_count(String interested_count) {
            this.interested_count = interested_count;
        }

        public String getRelease_date() {
            return release_date;
        }

        public void setRelease_date(String release_date) {
            this.release_date = release_date;
        }

        /**
         * The accessors keep the uppercase field name, giving getID and setID.
         */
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

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getActors() {
            return actors;
        }

        public void setActors(String actors) {
            this.actors = actors;
        }

        public int getInterested() {
            return interested;
        }

        public void setInterested(int interested) {
            this.interested = interested;
        }

        public String getPlay_title() {
            return play_title;
        }

        public void setPlay_title(String play_title) {
            this.play_title = play_title;
        }

        public String getPlay_key() {
            return play_key;
        }

        public void setPlay_key(String play_key) {
            this.play_key = play_key;
        }

        public int getPlay_obj_id() {
            return play_obj_id;
        }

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
}
