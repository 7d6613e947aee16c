/*
 * Read-only seat model: header texts, a limit_num, a list of Sell_goods, and sites as a list of
 * lists of SitesBean.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class SeatBean {

    private String tomorrow_tips;
    private String date;
    private String hall;
    /**
     * An int, so it reads 0 when unset.
     */
    private int limit_num;
    private List<Sell_goods> sell_goods;
    /**
     * Each SitesBean stores its own row and col, and those values are not derived from where the
     * seat sits in the nested lists.
     */
    private List<List<SitesBean>> sites;

    public String getTomorrow_tips() {
        return tomorrow_tips;
    }

    public String getDate() {
        return date;
    }

    public String getHall() {
        return hall;
    }

    public int getLimit_num() {
        return limit_num;
    }

    public List<Sell_goods> getSell_goods() {
        return sell_goods;
    }

    public List<List<SitesBean>> getSites() {
        return sites;
    }

    /**
     * Seat entry whose row, col and state have setters, so a seat can be changed in place; seat_no
     * is read-only.
     */
    public static class SitesBean {

        private int row;
        private int col;
        private int state;
        private String seat_no;

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getCol() {
            return col;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getSeat_no() {
            return seat_no;
        }
    }
}
