/*
 * Setter-only holder of a seat number, row and col; with no getters, nothing in the class exposes
 * its values.
 */
package com.zendara.cinema.core.modle;

public class SeatInfoBean {

    private String seatNo;
    private int row;
    private int col;

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setCol(int col) {
        this.col = col;
    }
}
