package com.ixrerex.netswipe.sdk.ocr;

/**
 * The card cut out of an accepted frame: its JPEG image and the image's size.
 */
public class CardDetectionResult
{
    /**
     * JPEG bytes; width and height give the image's size in pixels.
     */
    public byte[] detected;
    public int width;
    public int height;

    public CardDetectionResult(byte[] detected, int width, int height)
    {
        this.detected = detected;
        this.width = width;
        this.height = height;
    }
}
