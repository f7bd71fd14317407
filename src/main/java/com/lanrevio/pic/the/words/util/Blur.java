/*
 * Blurs a copy of a bitmap in two passes. blurLines first averages along each row, then runs again
 * along each column of the already blurred rows. The two passes together give a square box of side
 * 2·radius+1. Each channel, including alpha, is averaged on its own.
 */
package com.lanrevio.pic.the.words.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: each pixel becomes the average of its neighbours within the radius,
 * first along rows, then along columns.
 */
public class Blur {

    /**
     * Returns a new bitmap and leaves the source untouched, or null for a null source.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // The source is copied to a mutable ARGB_8888 bitmap, so the source is never changed.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Row pass: there are height lines, each starting every width pixels, and their pixels are
        // adjacent.
        blurLines(pixels, height, width, width, 1, radius);
        // Column pass: there are width lines, each starting one pixel apart, and their pixels are
        // width apart.
        blurLines(pixels, width, height, 1, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs lineCount lines of length pixels. A line starts every lineStep pixels and its pixels
     * are step apart.
     */
    private static void blurLines(int[] pixels, int lineCount, int length, int lineStep, int step, int radius) {
        // Each line is copied out first, so every average reads unblurred values and not values
        // already written in the same pass.
        int[] line = new int[length];
        for (int l = 0; l < lineCount; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                // The window is clamped at both ends, so edge pixels average fewer neighbours.
                // With radius 2, i=0 averages indexes 0 to 2, so n=3. Radius must be at least 0. A
                // radius of 0 leaves every pixel unchanged.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    // The unsigned shift keeps alpha at 0 to 255. A signed shift would make it
                    // negative for alpha of 128 and above.
                    a += line[j] >>> 24;
                    r += (line[j] >> 16) & 0xff;
                    g += (line[j] >> 8) & 0xff;
                    b += line[j] & 0xff;
                }
                int n = to - from + 1;
                // Integer division rounds each channel down. Since n is at most 2·radius+1, the
                // sums stay far below int overflow for normal radii.
                pixels[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
