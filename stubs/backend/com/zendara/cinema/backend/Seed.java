/*
 * Stand-in for the app's backend (the app calls placeholder hosts https://api.<name>.example,
 * six names, one backend): the shape of its seed data file seed.json, read with Gson. Times in the
 * seed are relative (days / minutes / hours from now) so the data always looks current.
 */
package com.zendara.cinema.backend;

import java.util.List;

class Seed {
    int page_size, limit_num, show_days, sale_cutoff_minutes, hold_minutes, no_pay_seconds;
    String wx_partner, tips, warm_tips, no_pay_tips, vip_tips, discount_tips, desc, ticket_tips,
            card_title, card_tips;
    Cinema cinema;
    Card card;
    Advert advert;
    Upgrade upgrade;
    List<String> ticket_notice, agreement;
    List<Goods> goods;
    List<Quota> recharge_quota;
    List<Film> films;
    List<Integer> banner;
    List<Daily> daily;
    List<Msg> messages;
    List<SeedAccount> accounts;

    static class Cinema {
        int id, ctl_account_id;
        String name, simple_name, app_code, addrs, contact, weixin_account, bind_card_tips;
        double lng, lat;
        List<Hall> halls;
    }

    /** rows x cols grid; aisles are whole blank columns, blank lists single "row-col" cells without a seat. */
    static class Hall {
        String name;
        int rows, cols;
        List<Integer> aisles;
        List<String> blank;
    }

    static class Card {
        String number, password;
        float balance;
    }

    static class Film {
        int id, minutes, release_days, want, stills;
        String name, english_name, category, region, location, type, status, profile, director, scenarist;
        float score;
        boolean hot;
        double box_office, week_box_office;
        List<List<String>> actors;
        List<Trailer> trailers;
        List<Comment> comments;
        Shows shows;
    }

    static class Trailer {
        int id, seconds, plays;
        String desc;
    }

    static class Comment {
        String nickname, content;
        int hours_ago, praise;
    }

    /** showings: today at now + today_in_minutes, and on each later day at the clock times. */
    static class Shows {
        int hall;
        float price, vip_price;
        String play_type;
        List<Integer> today_in_minutes;
        List<String> times;
    }

    static class Daily {
        int trailer, days_ago;
    }

    static class Msg {
        int hours_ago;
        String message;
    }

    static class SeedAccount {
        String phone, nickname;
        List<Past> history;
    }

    /** a watched order: seats bought for film at time, days_ago days back; score 0 = not rated. */
    static class Past {
        int film, days_ago, seats, score;
        String time;
    }

    static class Goods {
        String name, desc, price, discount_price;
    }

    static class Quota {
        float money, give;
    }

    static class Advert {
        int seconds, days;
    }

    static class Upgrade {
        String android, message;
    }
}
