package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.enums.RotationMode;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;

/**
 * Keeps the way the device is held, from the orientation sensor's degrees, and how the scan
 * screen follows it. Once locked (a card was taken) the orientation no longer changes.
 */
class RotationManager
{
    /** The orientations for 0, 90, 180 and 270 degrees of clockwise turn from natural portrait. */
    private static final ScreenOrientation[] BY_QUARTER = {ScreenOrientation.PORTRAIT, ScreenOrientation.INVERTED_LANDSCAPE,
            ScreenOrientation.INVERTED_PORTRAIT, ScreenOrientation.LANDSCAPE};

    private final RotationMode rotationMode;
    private final boolean portraitSupported;
    /**
     * Starts in landscape until the sensor reports; onCreate requests this orientation for the
     * activity.
     */
    private ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;
    /**
     * Package-visible because startCamera clears it directly for a fresh scan.
     */
    boolean locked;

    RotationManager(RotationMode rotationMode, boolean portraitSupported)
    {
        this.rotationMode = rotationMode;
        this.portraitSupported = portraitSupported;
    }

    ScreenOrientation getOrientation()
    {
        return orientation;
    }

    void setOrientationDegrees(int degrees)
    {
        if (!locked)
        {
            // Rounds 0-359 degrees to the nearest quarter. For example, 44 gives 0 (portrait), 45
            // gives 1, and 315 gives 4, which wraps to portrait.
            orientation = BY_QUARTER[((degrees + 45) / 90) % 4];
        }
    }

    boolean isOrientation(ScreenOrientation orientation)
    {
        return this.orientation == orientation;
    }

    boolean isRotationMode(RotationMode mode)
    {
        return rotationMode == mode;
    }

    boolean isRotationEnabled()
    {
        return !locked;
    }

    boolean isPortraitSupported()
    {
        return portraitSupported;
    }

    void lockOrientation()
    {
        locked = true;
    }

    boolean isPortrait()
    {
        return orientation == ScreenOrientation.PORTRAIT || orientation == ScreenOrientation.INVERTED_PORTRAIT;
    }

    boolean isLandscape()
    {
        return !isPortrait();
    }

    boolean isReversed()
    {
        return orientation == ScreenOrientation.INVERTED_PORTRAIT || orientation == ScreenOrientation.INVERTED_LANDSCAPE;
    }

    /**
     * The camera's display rotation: in pseudo mode the activity stays in portrait.
     */
    int getDisplayRotation()
    {
        return rotationMode == RotationMode.PSEUDO ? 90 : orientation.displayRotation;
    }
}
