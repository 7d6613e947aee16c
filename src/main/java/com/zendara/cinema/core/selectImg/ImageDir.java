/*
 * Plain data for one picker folder, where setting the path also derives the display name.
 */
package com.zendara.cinema.core.selectImg;

/**
 * One folder of images found by the picker: its path, its first image (the folder's cover) and how
 * many images it holds.
 */
public class ImageDir {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also sets the name, the last part of the path: "/sdcard/DCIM/Camera" gives "Camera".
     */
    public void setDir(String dir) {
        this.dir = dir;
        // With no slash the whole string becomes the name, since lastIndexOf gives -1; a trailing
        // slash gives an empty name, and a null path throws.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
