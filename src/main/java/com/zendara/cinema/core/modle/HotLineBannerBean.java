/*
 * Read-only model pairing a list of BannerBean entries with a list of HotLineBean items.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class HotLineBannerBean {

    private List<BannerBean> banner;
    private List<HotLineBean> film_hots;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<HotLineBean> getFilm_hots() {
        return film_hots;
    }

    /**
     * Static nested entry made of an img string and a skip string, so it can be created without an
     * enclosing HotLineBannerBean.
     */
    public static class BannerBean {

        private String img;
        private String skip;

        public String getImg() {
            return img;
        }

        public String getSkip() {
            return skip;
        }
    }
}
