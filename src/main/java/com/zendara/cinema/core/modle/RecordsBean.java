/*
 * Six public fields with no accessors; callers read and write them directly.
 */
package com.zendara.cinema.core.modle;

public class RecordsBean {
    public int ID;
    public String from;
    public String amount;
    public int type;
    public int from_id;
    public String create_at;
}
