/*
 * Pairs three values (money count, rank and film count) each with its own description string; all
 * are plain String fields with getters and setters.
 */
package com.zendara.cinema.core.modle;

public class StartBean {
    /**
     * Counts and rank are Strings, not numbers, so this class does no parsing or formatting, and a
     * rank is compared only as text unless a caller converts it.
     */
    private String money_count;
    private String money_desc;
    private String rank;
    private String rank_desc;
    private String film_count;
    private String count_desc;

    public String getFilm_count() {
        return film_count;
    }

    public void setFilm_count(String film_count) {
        this.film_count = film_count;
    }

    public String getCount_desc() {
        return count_desc;
    }

    public void setCount_desc(String count_desc) {
        this.count_desc = count_desc;
    }

    public String getMoney_count() {
        return money_count;
    }

    public void setMoney_count(String money_count) {
        this.money_count = money_count;
    }

    public String getMoney_desc() {
        return money_desc;
    }

    public void setMoney_desc(String money_desc) {
        this.money_desc = money_desc;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank_desc() {
        return rank_desc;
    }

    public void setRank_desc(String rank_desc) {
        this.rank_desc = rank_desc;
    }
}
