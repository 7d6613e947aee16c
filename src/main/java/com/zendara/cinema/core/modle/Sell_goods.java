/*
 * Serializable, read-only goods entry of image, name, desc and two prices; SeatBean keeps a list
 * of these.
 */
package com.zendara.cinema.core.modle;

import java.io.Serializable;

public class Sell_goods implements Serializable {

    private String img;
    private String name;
    private String desc;
    /**
     * price and discount_price are strings, so comparing them needs parsing first.
     */
    private String price;
    private String discount_price;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }
}
