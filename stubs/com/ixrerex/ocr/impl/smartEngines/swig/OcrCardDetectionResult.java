// Stands in for the native card-detection engine's result type, which can't be had: a plain
// holder that the SDK's own card detector fills from the frame.
package com.ixrerex.ocr.impl.smartEngines.swig;

public class OcrCardDetectionResult
{
    private final boolean top, bottom, left, right, focusRequired;
    private final byte[] frame;

    public OcrCardDetectionResult(boolean top, boolean bottom, boolean left, boolean right, boolean focusRequired, byte[] frame)
    {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.focusRequired = focusRequired;
        this.frame = frame;
    }

    public boolean isTopEdgeDetected()
    {
        return top;
    }

    public boolean isBottomEdgeDetected()
    {
        return bottom;
    }

    public boolean isLeftEdgeDetected()
    {
        return left;
    }

    public boolean isRightEdgeDetected()
    {
        return right;
    }

    /** The number of card edges found, 0 to 4. */
    public int getDetectionState()
    {
        return (top ? 1 : 0) + (bottom ? 1 : 0) + (left ? 1 : 0) + (right ? 1 : 0);
    }

    public boolean isFocusRequired()
    {
        return focusRequired;
    }

    /** A card is detected when all four of its edges are found. */
    public boolean isCardDetected()
    {
        return getDetectionState() == 4;
    }

    /** The frame the result was found in. */
    public byte[] getFrame()
    {
        return frame;
    }
}
