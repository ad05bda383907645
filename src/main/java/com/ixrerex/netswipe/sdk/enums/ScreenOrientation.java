package com.ixrerex.netswipe.sdk.enums;

import android.content.pm.ActivityInfo;

/**
 * The four ways the device can be held, with the activity orientation and the back camera's
 * display rotation (sensor mounted at 90 degrees) that show the preview upright.
 */
public enum ScreenOrientation
{
    /**
     * displayRotation goes to the camera's setDisplayOrientation, which takes only 0, 90, 180 or
     * 270.
     */
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90),
    INVERTED_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 180),
    INVERTED_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, 270),
    /**
     * Landscape needs no turn, since the 90-degree sensor mounting already matches it.
     */
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0);

    public final int activityOrientation;
    public final int displayRotation;

    ScreenOrientation(int activityOrientation, int displayRotation)
    {
        this.activityOrientation = activityOrientation;
        this.displayRotation = displayRotation;
    }
}
