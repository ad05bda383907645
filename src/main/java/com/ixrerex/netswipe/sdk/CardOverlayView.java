/*
 * Draws the scan screen's guide layer over the camera preview. Every onDraw works out the guide
 * rectangle again from the view's size and cardUpright, and dims everything outside it. It then
 * draws the four sides, green where setEdgesDetected marked them, adds white corner brackets if
 * they are enabled, and can draw a green line across the middle. Each setter stores its flag and
 * calls invalidate so the next draw shows the change.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ixrerex.netswipe.sdk.util.ScanUtil;

/**
 * Drawn over the preview: shades all but the card guide, draws the guide's sides (green where
 * the detector found the card's edge), its corners, and a line across it when a card is taken.
 */
class CardOverlayView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In the order top, bottom, left, right, matching setEdgesDetected and the sides array in
     * onDraw.
     */
    private final boolean[] edges = new boolean[4];
    private boolean cornersVisible = true;
    private boolean successLineVisible;
    private boolean cardUpright;

    CardOverlayView(Context context)
    {
        super(context);
    }

    void setEdgesDetected(boolean top, boolean bottom, boolean left, boolean right)
    {
        edges[0] = top;
        edges[1] = bottom;
        edges[2] = left;
        edges[3] = right;
        invalidate();
    }

    void setCornerVisibility(boolean visible)
    {
        cornersVisible = visible;
        invalidate();
    }

    void setSuccessLineVisibility(boolean visible)
    {
        successLineVisible = visible;
        invalidate();
    }

    /** Whether the guide stands with its long side up the screen. */
    void setCardUpright(boolean upright)
    {
        cardUpright = upright;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int w = getWidth();
        int h = getHeight();
        Rect g = ScanUtil.cardGuide(w, h, cardUpright);
        paint.setStyle(Paint.Style.FILL);
        // Four rectangles cover everything outside the guide without overlap: full-width bands
        // above and below it, then strips to its left and right between g.top and g.bottom. The
        // colour is black with alpha 0x88, a little over half opaque.
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, w, g.top, paint);
        canvas.drawRect(0, g.bottom, w, h, paint);
        canvas.drawRect(0, g.top, g.left, g.bottom, paint);
        canvas.drawRect(g.right, g.top, w, g.bottom, paint);
        paint.setStrokeWidth(4);
        float[][] sides = {{g.left, g.top, g.right, g.top}, {g.left, g.bottom, g.right, g.bottom},
                {g.left, g.top, g.left, g.bottom}, {g.right, g.top, g.right, g.bottom}};
        for (int i = 0; i < 4; i++)
        {
            // A side with no detected edge is drawn in translucent white.
            paint.setColor(edges[i] ? Color.GREEN : 0x88FFFFFF);
            canvas.drawLine(sides[i][0], sides[i][1], sides[i][2], sides[i][3], paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        // Each corner arm is an eighth of the guide's shorter side; for an 800 x 500 guide, c is
        // 62.
        int c = Math.min(g.width(), g.height()) / 8;
        if (cornersVisible)
        {
            for (int x : new int[] {g.left, g.right})
            {
                for (int y : new int[] {g.top, g.bottom})
                {
                    // Arms point inward: right from the left side and left from the right side,
                    // down from the top and up from the bottom.
                    canvas.drawLine(x, y, x + (x == g.left ? c : -c), y, paint);
                    canvas.drawLine(x, y, x, y + (y == g.top ? c : -c), paint);
                }
            }
        }
        if (successLineVisible)
        {
            paint.setColor(Color.GREEN);
            // This line uses the 10-pixel stroke set for the corners.
            canvas.drawLine(g.left, g.centerY(), g.right, g.centerY(), paint);
        }
    }
}
