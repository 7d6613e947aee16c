/*
 * Mutable holder that pairs a tips text with x, y, row and colum values, all settable and
 * readable; the ints read 0 and tips null when unset.
 */
package com.zendara.cinema.core.modle;

public class SeatTipsBean {

    private String tips;
    private int x;
    private int y;
    private int row;
    /**
     * colum is the field's name as written, and its accessors are getColum and setColum.
     */
    private int colum;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColum() {
        return colum;
    }

    public void setColum(int colum) {
        this.colum = colum;
    }
}
