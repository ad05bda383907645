package com.ixrerex.netswipe.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;

import com.ixrerex.netswipe.sdk.ocr.CardDetectionResult;
import com.ixrerex.netswipe.sdk.util.ScanUtil;
import com.ixrerex.ocr.impl.smartEngines.swig.OcrCardDetectionResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Finds a card held in the card guide from a preview frame's brightness (the Y plane of NV21):
 * each of the guide's four sides is looked for as a steep step in brightness near where it should
 * be, and the steepness of those steps tells whether the picture is in focus.
 */
class CardDetector
{
    /** Brightness step (0-255, over four frame pixels) that counts as an edge. */
    private static final int EDGE_STEP = 40;
    /** Mean step at the edges below which the picture is taken as blurred. */
    private static final int SHARP_STEP = 60;

    private final QualityChecker qualityChecker;
    private byte[] frame;

    CardDetector(QualityChecker qualityChecker)
    {
        this.qualityChecker = qualityChecker;
    }

    /**
     * Looks for the card in an NV21 frame, sampled down to detectWidth x detectHeight.
     */
    OcrCardDetectionResult detectCard(Camera.Size previewSize, CameraPreviewView previewView, RotationManager rotationManager, byte[] data, int detectWidth, int detectHeight)
    {
        // A frame shorter than its Y plane gives null, and the quality checker is left unchanged.
        if (data == null || data.length < previewSize.width * previewSize.height)
        {
            return null;
        }
        int[] g = new int[detectWidth * detectHeight];
        for (int y = 0; y < detectHeight; y++)
        {
            // Nearest-neighbour sampling. With a 1280x720 preview and a 640x360 grid, grid row 10
            // reads frame row 20 and grid column 5 reads frame column 10. The division comes
            // before the multiply by width, so row is always the start of a frame row.
            int row = y * previewSize.height / detectHeight * previewSize.width;
            for (int x = 0; x < detectWidth; x++)
            {
                g[y * detectWidth + x] = data[row + x * previewSize.width / detectWidth] & 0xFF;
            }
        }
        Rect guide = ScanUtil.cardGuide(detectWidth, detectHeight, rotationManager.isPortrait());
        // Each side is searched within a tenth of the grid around where the guide puts it. A tenth
        // at each end of a side, near the corners, is left out.
        int bandX = detectWidth / 10;
        int bandY = detectHeight / 10;
        // steps[0] sums the steepest step of every place on all four sides; steps[1] counts those
        // places.
        int[] steps = new int[2];
        boolean top = edge(g, detectWidth, detectHeight, true, guide.top, guide.left + bandX, guide.right - bandX, bandY, steps);
        boolean bottom = edge(g, detectWidth, detectHeight, true, guide.bottom, guide.left + bandX, guide.right - bandX, bandY, steps);
        boolean left = edge(g, detectWidth, detectHeight, false, guide.left, guide.top + bandY, guide.bottom - bandY, bandX, steps);
        boolean right = edge(g, detectWidth, detectHeight, false, guide.right, guide.top + bandY, guide.bottom - bandY, bandX, steps);
        // Uses the mean steepest step. A total of 12000 over 150 places gives 80, which is sharp.
        // Zero places also counts as blurred and avoids division by zero.
        boolean focusRequired = steps[1] == 0 || steps[0] / steps[1] < SHARP_STEP;
        // Only a frame with all four edges found and in focus counts toward the steady frames.
        qualityChecker.update(top && bottom && left && right && !focusRequired);
        // The same array is kept for release to wipe and is also handed out in the result.
        frame = data;
        return new OcrCardDetectionResult(top, bottom, left, right, focusRequired, frame);
    }

    /**
     * Whether a line across (or, with across false, down) the grid near pos has a brightness
     * step at 70% of the places from..to; adds each place's steepest step and the places'
     * count to steps.
     */
    private static boolean edge(int[] g, int w, int h, boolean across, int pos, int from, int to, int band, int[] steps)
    {
        int hits = 0;
        int count = 0;
        // j stays within 1..size-2, so j-1 and j+1 always index inside the grid.
        int end = Math.min(pos + band, (across ? h : w) - 2);
        for (int i = from; i < to; i++, count++)
        {
            int best = 0;
            for (int j = Math.max(pos - band, 1); j <= end; j++)
            {
                // Across, i is a column and j a row, and the step is between the rows above and
                // below. Down, the roles swap.
                int step = across ? g[(j + 1) * w + i] - g[(j - 1) * w + i] : g[i * w + j + 1] - g[i * w + j - 1];
                best = Math.max(best, Math.abs(step));
            }
            hits += best >= EDGE_STEP ? 1 : 0;
            steps[0] += best;
        }
        steps[1] += count;
        // 70% in integers: 100 places need 70 hits. With no places there is no edge.
        return count > 0 && hits * 10 >= count * 7;
    }

    /**
     * The bytes of a frame that a result was found in; the caller may wipe them.
     */
    byte[] getFrameData(byte[] frame)
    {
        // Gives a copy, so wiping either the copy or the kept frame leaves the other intact.
        return frame.clone();
    }

    /**
     * Cuts the card guide, with a margin, out of the frame's bitmap, turns it upright, fits it
     * into maxWidth x maxHeight and gives it as a JPEG.
     */
    CardDetectionResult extractCard(Camera.Size previewSize, CameraPreviewView previewView, RotationManager rotationManager, Bitmap bitmap, int maxWidth, int maxHeight)
    {
        Rect guide = ScanUtil.cardGuide(bitmap.getWidth(), bitmap.getHeight(), rotationManager.isPortrait());
        // A negative inset grows the guide by a twentieth of the bitmap on each side (64 px for a
        // width of 1280). intersect then clips it back to the bitmap.
        guide.inset(-bitmap.getWidth() / 20, -bitmap.getHeight() / 20);
        guide.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean portrait = rotationManager.isPortrait();
        int longSide = Math.max(guide.width(), guide.height());
        int shortSide = Math.min(guide.width(), guide.height());
        // Fits the long side to maxWidth and the short side to maxHeight, and never enlarges. A
        // 1000x630 crop into 800x600 scales by min(0.8, 0.95) = 0.8.
        float scale = Math.min(1F, Math.min((float) maxWidth / longSide, (float) maxHeight / shortSide));
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        if (portrait)
        {
            // Portrait frames are turned 90 degrees, or 270 when reversed, so the card comes out
            // upright.
            m.postRotate(rotationManager.isReversed() ? 270 : 90);
        }
        Bitmap card = Bitmap.createBitmap(bitmap, guide.left, guide.top, guide.width(), guide.height(), m, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        CardDetectionResult result = new CardDetectionResult(out.toByteArray(), card.getWidth(), card.getHeight());
        // The result holds only the JPEG bytes and the sizes, so the scaled bitmap can be recycled
        // here.
        card.recycle();
        return result;
    }

    /**
     * Wipes and drops the frame that the last detection looked at.
     */
    void release()
    {
        if (frame != null)
        {
            Arrays.fill(frame, (byte) 0);
            frame = null;
        }
    }
}
