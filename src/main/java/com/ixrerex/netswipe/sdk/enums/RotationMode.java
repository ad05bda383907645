package com.ixrerex.netswipe.sdk.enums;

/**
 * How the scan screen follows the device: NATIVE turns the activity itself, PSEUDO keeps the
 * activity in portrait and turns only its content.
 */
public enum RotationMode
{
    NATIVE,
    /**
     * PSEUDO turns only the content; the activity stays portrait.
     */
    PSEUDO
}
