/*
 * Hands out one fixed coordinate pair from a lazily created singleton. Nothing ever changes the
 * pair.
 */
package com.zendara.cinema.core.utils;

/**
 * 定位单例。There is no location provider here, so it answers the fixed default location: the
 * centre of Xiangtan, where the cinema is.
 */
public class LocationSingleton {

    private static final double DEFAULT_LONGITUDE = 112.944;
    private static final double DEFAULT_LATITUDE = 27.829;

    /**
     * volatile, so the double-checked locking in getSingleton always publishes a fully built
     * object.
     */
    private static volatile LocationSingleton singleton;
    private final double[] location = {DEFAULT_LONGITUDE, DEFAULT_LATITUDE};

    private LocationSingleton() {
    }

    public static LocationSingleton getSingleton() {
        if (singleton == null) {
            synchronized (LocationSingleton.class) {
                if (singleton == null) {
                    singleton = new LocationSingleton();
                }
            }
        }
        return singleton;
    }

    /**
     * [longitude, latitude] in degrees.
     */
    public double[] getLocation() {
        // Returns a copy, so a caller that edits the array cannot change the location every other
        // caller sees.
        return location.clone();
    }
}
