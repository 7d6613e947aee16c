/*
 * Approximates a Gaussian blur with repeated box blurs. doBlur reads the pixels into an int array,
 * then runs each pass as a horizontal box blur into a second buffer and a vertical one back. It
 * finally writes the result into the bitmap. boxBlur keeps a running sum per channel, so each
 * pixel costs the same whatever the radius.
 */
package com.zendara.cinema.core.utils;

import android.graphics.Bitmap;

/**
 * 图片处理工具
 */
public final class BitmapUtils {

    /**
     * Box blurs in a row approximate a Gaussian blur.
     */
    private static final int PASSES = 3;

    private BitmapUtils() {
    }

    /**
     * Blurs the bitmap by about radius pixels. With canReuseInBitmap the source (which must then
     * be mutable) is blurred in place; otherwise a blurred copy is returned and the source is left
     * alone.
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // Three passes at half the radius roughly give the requested blur: radius 10 gives a box
        // of 5 each side, averaging 11 pixels. Radius 0 or 1 still blurs with a box of 1.
        int boxRadius = Math.max(1, radius / 2);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            // rows, then columns
            boxBlur(pixels, buffer, h, w, w, 1, boxRadius);
            // The column pass writes back into pixels, so after every pass the latest result is in
            // pixels, the array written out below.
            boxBlur(buffer, pixels, w, h, 1, w, boxRadius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel of lineCount lines of length pixels with its neighbours within radius
     * along the line; pixels past the ends repeat the end pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int lineCount, int length, int lineStride,
                                int pixelStride, int radius) {
        int div = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * pixelStride];
                // The unsigned shift keeps alpha between 0 and 255; a signed shift would make it
                // negative for alpha over 127.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * pixelStride] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step: the pixel leaving on the left is dropped and the one
                // entering on the right is added, both clamped to the line's ends.
                int out = src[start + clamp(i - radius, length) * pixelStride];
                int in = src[start + clamp(i + radius + 1, length) * pixelStride];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
