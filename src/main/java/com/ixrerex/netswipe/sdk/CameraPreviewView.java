package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceView;

/**
 * The surface the camera preview runs on; once a card is taken it shows the captured frame
 * instead, placed by a matrix.
 */
class CameraPreviewView extends SurfaceView
{
    private Bitmap bitmap;
    private Matrix matrix;

    CameraPreviewView(Context context)
    {
        super(context);
    }

    /** Shows the bitmap drawn through the matrix; null shows the live preview again. */
    void showBitmap(Bitmap bitmap, Matrix matrix)
    {
        this.bitmap = bitmap;
        this.matrix = matrix;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Drawing a recycled bitmap throws, so one recycled after showBitmap is skipped and the
        // view draws only what super draws.
        if (bitmap != null && !bitmap.isRecycled())
        {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}
