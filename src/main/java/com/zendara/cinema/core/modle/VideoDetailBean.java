/*
 * Aggregates a video's detail data: share info, a DetailInfo with description text, a FilmInfo
 * with film attributes, a list of related TrailerBean entries and an object id. The outer getters
 * and setters only store and return references. The two nested types are inner classes, so each
 * DetailInfo or FilmInfo belongs to an enclosing VideoDetailBean.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class VideoDetailBean {
    private ShareInfoBean share_info;
    private DetailInfo detail_info;
    private FilmInfo film_info;
    /**
     * Null until setRelation_video runs; getRelation_video hands back this same list, so a caller
     * that adds or removes entries changes the bean's contents.
     */
    private List<TrailerBean> relation_video;
    /**
     * A primitive int, so an unset id reads as 0.
     */
    private int obj_id;

    public int getObj_id() {
        return obj_id;
    }

    public void setObj_id(int obj_id) {
        this.obj_id = obj_id;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public DetailInfo getDetail_info() {
        return detail_info;
    }

    public void setDetail_info(DetailInfo detail_info) {
        this.detail_info = detail_info;
    }

    public FilmInfo getFilm_info() {
        return film_info;
    }

    public void setFilm_info(FilmInfo film_info) {
        this.film_info = film_info;
    }

    public List<TrailerBean> getRelation_video() {
        return relation_video;
    }

    public void setRelation_video(List<TrailerBean> relation_video) {
        this.relation_video = relation_video;
    }

    /**
     * A non-static inner class: each instance keeps a reference to its enclosing VideoDetailBean
     * and, from outside, can only be built as outer.new DetailInfo().
     */
    public class DetailInfo {
        private String film_desc;
        /**
         * play_count is a String, so the count is kept as given text rather than as a number.
         */
        private String play_count;
        private String profile;

        public String getFilm_desc() {
            return film_desc;
        }

        public void setFilm_desc(String film_desc) {
            this.film_desc = film_desc;
        }

        public String getPlay_count() {
            return play_count;
        }

        public void setPlay_count(String play_count) {
            this.play_count = play_count;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }
    }

    /**
     * Also a non-static inner class, so it needs an enclosing VideoDetailBean instance to be
     * constructed, unlike the static nested class used in WillPlayBean.
     */
    public class FilmInfo {
        private int film_id;
        private String name;
        private String img;
        private String english_name;
        private String release_date_location;
        private String category;
        private String region_duration;
        private String play_cover;
        /**
         * score is a float, so decimal values keep only float precision; interested and is_score
         * are ints that read as 0 when unset.
         */
        private float score;
        private int interested;
        private boolean is_ticket;
        private int is_score;

        public int getIs_score() {
            return is_score;
        }

        public void setIs_score(int is_score) {
            this.is_score = is_score;
        }

        /**
         * The reader for the boolean is_ticket is named is_ticket() rather than carrying a get or
         * is prefix, so callers must use that exact name, while the writer is setIs_ticket.
         */
        public boolean is_ticket() {
            return is_ticket;
        }

        public void setIs_ticket(boolean is_ticket) {
            this.is_ticket = is_ticket;
        }

        public int getFilm_id() {
            return film_id;
        }

        public void setFilm_id(int film_id) {
            this.film_id = film_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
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

        public String getPlay_cover() {
            return play_cover;
        }

        public void setPlay_cover(String play_cover) {
            this.play_cover = play_cover;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public int getInterested() {
            return interested;
        }

        public void setInterested(int interested) {
            this.interested = interested;
        }
    }
}
