package com.ixrerex.netswipe.sdk.util;

import android.graphics.Rect;

/**
 * Helpers shared by the scan screen and its card detector.
 */
public class ScanUtil
{
    /** Whether the open camera faces the user; the scan screen opens the back camera. */
    public static boolean isFrontCamera = false;

    /** Width over height of an ID-1 card (85.60 x 53.98 mm). */
    private static final float CARD_RATIO = 85.60F / 53.98F;

    /**
     * True while fewer than the given milliseconds have passed since the given time.
     */
    public static boolean isTooSoon(int millis, long since)
    {
        // A since in the future gives a negative difference, so it counts as too soon.
        return System.currentTimeMillis() - since < millis;
    }

    /**
     * The frame a card is to be held in, centred in an area of the given size and filling 80% of
     * it; with upright set the card's long side runs along the height.
     */
    public static Rect cardGuide(int width, int height, boolean upright)
    {
        int along = upright ? height : width;
        int across = upright ? width : height;
        // The short side is also held to 80%. For 1000 wide by 500 high, 400 x 1.586 = 634 is
        // under 800, so the long side is 634 and the short side 399.
        int longSide = Math.min(along * 8 / 10, (int) (across * 8 / 10 * CARD_RATIO));
        int shortSide = (int) (longSide / CARD_RATIO);
        int w = upright ? shortSide : longSide;
        int h = upright ? longSide : shortSide;
        return new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }
}
