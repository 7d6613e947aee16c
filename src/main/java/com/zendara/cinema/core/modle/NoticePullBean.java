/*
 * Holds one set of cinema notice values (name, address, account, tip and contact text), a nested
 * Red_dot, a nested Upgrade and a film-scoring switch. Each is exposed only through a plain getter
 * and setter, with no checks or derived values.
 */
package com.zendara.cinema.core.modle;

public class NoticePullBean {
    private String cinema_name;
    private String cinema_addrs;
    private String weixin_account;
    private String bind_card_tips;
    private String cinema_contact;
    /**
     * This nested holder stays null until setRed_dot is called, so code that reads getRed_dot must
     * handle null.
     */
    private Red_dot red_dot;
    private Upgrade upgrade;
    /**
     * A primitive boolean, so an instance whose value was never set reads as false through
     * isFilm_scoring.
     */
    private boolean film_scoring;

    public String getCinema_name() {
        return cinema_name;
    }

    public void setCinema_name(String cinema_name) {
        this.cinema_name = cinema_name;
    }

    public String getCinema_addrs() {
        return cinema_addrs;
    }

    public void setCinema_addrs(String cinema_addrs) {
        this.cinema_addrs = cinema_addrs;
    }

    public String getWeixin_account() {
        return weixin_account;
    }

    public void setWeixin_account(String weixin_account) {
        this.weixin_account = weixin_account;
    }

    public String getBind_card_tips() {
        return bind_card_tips;
    }

    public void setBind_card_tips(String bind_card_tips) {
        this.bind_card_tips = bind_card_tips;
    }

    /**
     * Returns the stored Upgrade reference as is, which is null until setUpgrade runs.
     */
    public Upgrade getUpgrade() {
        return upgrade;
    }

    public Red_dot getRed_dot() {
        return red_dot;
    }

    public void setRed_dot(Red_dot red_dot) {
        this.red_dot = red_dot;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public String getCinema_contact() {
        return cinema_contact;
    }

    public void setCinema_contact(String cinema_contact) {
        this.cinema_contact = cinema_contact;
    }

    public boolean isFilm_scoring() {
        return film_scoring;
    }

    public void setFilm_scoring(boolean film_scoring) {
        this.film_scoring = film_scoring;
    }
}
