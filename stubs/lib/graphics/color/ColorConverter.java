/*
 * Stand-in for the colour library the app calls (lib.graphics.color), which no registry serves:
 * the two members the app uses, handing on to android.graphics.Color.
 */
package lib.graphics.color;

import android.graphics.Color;

public final class ColorConverter {

    /** hsv holds hue in degrees and saturation and value from 0 to 1; the colour is opaque. */
    public static int hsvToColor(float[] hsv) {
        return Color.HSVToColor(hsv);
    }

    /** Writes hue in degrees and saturation and value from 0 to 1 into hsv. */
    public static void rgbToHsv(int red, int green, int blue, float[] hsv) {
        Color.RGBToHSV(red, green, blue, hsv);
    }
}
