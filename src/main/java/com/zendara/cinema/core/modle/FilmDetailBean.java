/*
 * Groups the detail data for one film into a top-level holder and static nested holders. InfoBean
 * holds the film's basic fields plus play and share data, TeamBean and its ActorsBean entries hold
 * credits, TotalPriceBean holds ranking and price text, and StagePhotoBean holds one photo entry.
 * The outer bean owns one instance each of info, team and total_price, three lists, and a separate
 * stage_photo_count int. Nothing links the count to the list: the two are set independently, so a
 * count of 12 with a list of 3 is kept as is. All getters return the stored references unchanged.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class FilmDetailBean {

    private InfoBean info;
    private TeamBean team;
    private TotalPriceBean total_price;
    /**
     * Independent of stage_photo.size(); this int is never updated from the list, so code that
     * needs the list length must read the list itself.
     */
    private int stage_photo_count;

    /**
     * All three lists are null until set, so code that iterates them must handle null as well as
     * empty lists.
     */
    private List<TrailerBean> trailer;
    private List<StagePhotoBean> stage_photo;
    private List<CommentsBean> comments;

    public int getStage_photo_count() {
        return stage_photo_count;
    }

    public void setStage_photo_count(int stage_photo_count) {
        this.stage_photo_count = stage_photo_count;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * Returns the held TeamBean, or null if none was set.
     */
    public TeamBean getTeam() {
        return team;
    }

    public void setTeam(TeamBean team) {
        this.team = team;
    }

    public TotalPriceBean getTotal_price() {
        return total_price;
    }

    public void setTotal_price(TotalPriceBean total_price) {
        this.total_price = total_price;
    }

    public List<TrailerBean> getTrailer() {
        return trailer;
    }

    public void setTrailer(List<TrailerBean> trailer) {
        this.trailer = trailer;
    }

    /**
     * Returns the stored reference, so edits made to the list through this getter change the
     * bean's own data.
     */
    public List<StagePhotoBean> getStage_photo() {
        return stage_photo;
    }

    public void setStage_photo(List<StagePhotoBean> stage_photo) {
        this.stage_photo = stage_photo;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentsBean> comments) {
        this.comments = comments;
    }

    /**
     * Static nested class, so instances can be created without an enclosing FilmDetailBean, as new
     * FilmDetailBean.InfoBean().
     */
    public static class InfoBean {

        private int ID;
        private String cover;
        private String name;
        private String english_name;
        private String category;
        private String region_duration;
        private String release_date_location;
        private float score;

        /**
         * praise_status and play_obj_id are ints defaulting to 0; the setters keep any value
         * unchecked.
         */
        private int praise_status;
        private String profile;
        private String play_key;
        private String play_title;
        private int play_obj_id;
        /**
         * Nested object reference that is null until set; getShare_info returns the same instance
         * that was stored.
         */
        private ShareInfoBean share_info;
        /**
         * Primitive boolean, so it reads false until set.
         */
        private boolean is_ticket;

        public int getIs_score() {
            return is_score;
        }

        public void setIs_score(int is_score) {
            this.is_score = is_score;
        }

        /**
         * Declared after its accessors; field order in the class body does not change how the
         * getter and setter behave.
         */
        private int is_score;

        /**
         * Named is_ticket() while the setter is setIs_ticket(); under JavaBeans get/is/set naming
         * the two resolve to different property names, so renaming either one affects anything
         * that relies on that convention.
         */
        public boolean is_ticket() {
            return is_ticket;
        }

        public void setIs_ticket(boolean is_ticket) {
            this.is_ticket = is_ticket;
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

        public int getPlay_obj_id() {
            return play_obj_id;
        }

        public void setPlay_obj_id(int play_obj_id) {
            this.play_obj_id = play_obj_id;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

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

        public int getPraise_status() {
            return praise_status;
        }

        public void setPraise_status(int praise_status) {
            this.praise_status = praise_status;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public ShareInfoBean getShare_info() {
            return share_info;
        }

        public void setShare_info(ShareInfoBean share_info) {
            this.share_info = share_info;
        }
    }

    /**
     * Credits holder: two String fields and a list of ActorsBean, each stored and returned by
     * reference without copying.
     */
    public static class TeamBean {

        private String director;
        private String scenarist;
        private List<ActorsBean> actors;

        public String getDirector() {
            return director;
        }

        public void setDirector(String director) {
            this.director = director;
        }

        public String getScenarist() {
            return scenarist;
        }

        public void setScenarist(String scenarist) {
            this.scenarist = scenarist;
        }

        public List<ActorsBean> getActors() {
            return actors;
        }

        public void setActors(List<ActorsBean> actors) {
            this.actors = actors;
        }

        /**
         * Static nested inside TeamBean, so it is reached as FilmDetailBean.TeamBean.ActorsBean
         * and needs no enclosing instance.
         */
        public static class ActorsBean {

            /**
             * actor_id is an int defaulting to 0; the name, cover and role Strings default to
             * null.
             */
            private int actor_id;
            private String actor_name;
            private String cover;
            private String role;

            public int getActor_id() {
                return actor_id;
            }

            public void setActor_id(int actor_id) {
                this.actor_id = actor_id;
            }

            public String getActor_name() {
                return actor_name;
            }

            public void setActor_name(String actor_name) {
                this.actor_name = actor_name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getRole() {
                return role;
            }

            public void setRole(String role) {
                this.role = role;
            }
        }


    }

    /**
     * Ranking and price values here are Strings, paired with separate *_info text fields; none are
     * parsed or derived from one another.
     */
    public static class TotalPriceBean {

        private String ranking;
        private String total_tic_pri;
        private String week_tic_pri;
        private String rank_info;

        /**
         * wtp_info and ttp_info are set on their own, so changing week_tic_pri or total_tic_pri
         * leaves them unchanged.
         */
        private String wtp_info;
        private String ttp_info;

        public String getRanking() {
            return ranking;
        }

        public void setRanking(String ranking) {
            this.ranking = ranking;
        }

        public String getRank_info() {
            return rank_info;
        }

        public void setRank_info(String rank_info) {
            this.rank_info = rank_info;
        }


        public String getWeek_tic_pri() {
            return week_tic_pri;
        }

        public void setWeek_tic_pri(String week_tic_pri) {
            this.week_tic_pri = week_tic_pri;
        }

        public String getWtp_info() {
            return wtp_info;
        }

        public void setWtp_info(String wtp_info) {
            this.wtp_info = wtp_info;
        }

        public String getTotal_tic_pri() {
            return total_tic_pri;
        }

        public void setTotal_tic_pri(String total_tic_pri) {
            this.total_tic_pri = total_tic_pri;
        }

        public String getTtp_info() {
            return ttp_info;
        }

        public void setTtp_info(String ttp_info) {
            this.ttp_info = ttp_info;
        }
    }

    /**
     * Photo entry whose int width and height default to 0, so an aspect ratio computed as width /
     * height needs a zero check, and with ints 800 / 600 gives 1, not 1.33.
     */
    public static class StagePhotoBean {

        private int photos_id;
        private int height;
        private int width;
        private String photo;

        public int getPhotos_id() {
            return photos_id;
        }

        public void setPhotos_id(int photos_id) {
            this.photos_id = photos_id;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getPhoto() {
            return photo;
        }

        /**
         * Stores the photo String as given, with no check on format or null.
         */
        public void setPhoto(String photo) {
            this.photo = photo;
        }

    }

}
