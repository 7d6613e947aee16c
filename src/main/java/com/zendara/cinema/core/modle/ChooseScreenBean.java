/*
 * Read-only list model made of two tip texts plus one Data entry per film. Each film carries its
 * details and a list of ShowsBean, and each ShowsBean in turn holds PlistBean schedule entries.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class ChooseScreenBean {

    private List<Data> data;
    private String tips;
    private String warm_tips;

    public List<Data> getData() {
        return data;
    }

    public String getTips() {
        return tips;
    }

    public String getWarm_tips() {
        return warm_tips;
    }

    /**
     * Static nested entry for one film, so it can be created without an enclosing
     * ChooseScreenBean; it has only getters.
     */
    public static class Data {

        private int film_id;
        private String film_name;
        private String cover;
        private String english_name;
        private String category;
        private String region_duration;
        private String release_date_location;
        /**
         * is_score is an int kept beside the float score, and nothing here ties the two together;
         * score reads 0.0 when unset.
         */
        private int is_score;
        private float score;
        private String introduction;
        /**
         * ShowsBean and PlistBean implement Serializable while Data and ChooseScreenBean do not,
         * so only the shows can go through Java serialization.
         */
        private List<ShowsBean> shows;

        public int getFilm_id() {
            return film_id;
        }

        public String getFilm_name() {
            return film_name;
        }

        public String getCover() {
            return cover;
        }

        public String getEnglish_name() {
            return english_name;
        }

        public String getCategory() {
            return category;
        }

        public String getRegion_duration() {
            return region_duration;
        }

        public String getRelease_date_location() {
            return release_date_location;
        }

        public int getIs_score() {
            return is_score;
        }

        public float getScore() {
            return score;
        }

        public String getIntroduction() {
            return introduction;
        }

        public List<ShowsBean> getShows() {
            return shows;
        }
    }
}
