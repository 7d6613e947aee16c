/*
 * Holds one image entry: an int ID, int width and height, and three String URLs for small, big and
 * raw versions, each behind a plain getter and setter.
 */
package com.zendara.cinema.core.modle;

public class FilmImageBean {

    private int ID;
    /**
     * width and height default to 0, so dividing one by the other needs a zero check, and as ints
     * 1920 / 1080 gives 1, not 1.78.
     */
    private int width;
    private int height;
    private String img_small_url;
    private String img_big_url;
    private String img_raw_url;


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImg_small_url() {
        return img_small_url;
    }

    public void setImg_small_url(String img_small_url) {
        this.img_small_url = img_small_url;
    }

    public String getImg_big_url() {
        return img_big_url;
    }

    public void setImg_big_url(String img_big_url) {
        this.img_big_url = img_big_url;
    }

    public String getImg_raw_url() {
        return img_raw_url;
    }

    public void setImg_raw_url(String img_raw_url) {
        this.img_raw_url = img_raw_url;
    }
}
