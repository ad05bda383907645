/*
 * Per-frame preview handler that drives card scanning: it throttles frames, runs detection, starts
 * autofocus and captures the card once it is detected while no focus is running and the quality
 * checker is ready. Capture stops the preview, locks orientation, gives vibration and sound
 * feedback, turns the frame into cardBitmap, shows it over the preview through an
 * orientation-dependent matrix and broadcasts the extracted card data. Every path that does not
 * capture asks for another frame through requestPreviewFrame and stores the returned frameState.
 * The autoFocusing and lastAutoFocusTime fields are shared with the autofocus listener.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.ixrerex.netswipe.sdk.enums.RotationMode;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;
import com.ixrerex.netswipe.sdk.ocr.CardDetectionResult;
import com.ixrerex.netswipe.sdk.util.BroadcastDispatcher;
import com.ixrerex.netswipe.sdk.util.ScanUtil;
import com.ixrerex.netswipe.sdk.util.log.SdkLogger;
import com.ixrerex.ocr.impl.smartEngines.swig.OcrCardDetectionResult;

import java.util.Arrays;

class ScanCardPreviewCallback implements Camera.PreviewCallback
{
	final ScanCardActivity activity;
	
	ScanCardPreviewCallback(ScanCardActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Runs once, on the first frame after a start: the background turns transparent, the
        // overlay appears and the orientation listener is enabled, and clearing startPending keeps
        // this from repeating.
        if (this.activity.startPending)
        {
            this.activity.previewView.setBackgroundColor(Color.TRANSPARENT);
            this.activity.cardOverlay.setVisibility(View.VISIBLE);
            this.activity.orientationListener.enable();
            this.activity.orientationListenerEnabled = true;
            this.activity.startPending = false;
        }

        // Skip detection while not ready, already done or throttled, and just request the next frame
        if (this.activity.cardDetector == null || ScanCardActivity.camera == null || this.activity.cardFound || ScanUtil.isTooSoon(7, this.activity.lastFrameTime))
        {
            this.activity.frameState = ScanCardActivity.requestPreviewFrame(this.activity, activity.frameState, activity.previewSize, ScanCardActivity.camera);
        }
        else
        {
            // Detection runs on the raw frame bytes together with the preview size, view, rotation
            // state and the activity's detect dimensions.
            OcrCardDetectionResult result = this.activity.cardDetector.detectCard(this.activity.previewSize, this.activity.previewView, this.activity.mRotationManager, data, ScanCardActivity.detectWidth, ScanCardActivity.detectHeight);

            if (result == null)
            {
                SdkLogger.warn("ScanCardActivity", "ocrCardDetectionResult is null");
                this.activity.frameState = ScanCardActivity.requestPreviewFrame(this.activity, activity.frameState, activity.previewSize, ScanCardActivity.camera);
            }
            else
            {
                // Each edge flag from the result is mirrored on the overlay, and the detection
                // state is kept on the activity.
                this.activity.cardOverlay.setEdgesDetected(result.isTopEdgeDetected(), result.isBottomEdgeDetected(), result.isLeftEdgeDetected(), result.isRightEdgeDetected());
                this.activity.lastDetectionState = result.getDetectionState();

                // Autofocus starts only when it is enabled, not already running, asked for by the
                // result, and more than 1000 ms after the last completion; with lastAutoFocusTime
                // at 5000, a frame at 6000 waits and one at 6001 may start it.
                if (this.activity.autoFocusEnabled && !this.activity.autoFocusing && result.isFocusRequired() && System.currentTimeMillis() - this.activity.lastAutoFocusTime > 1000L)
                {
                    SdkLogger.debug("ScanCardActivity", "autoFocus start");
                    ScanCardActivity.camera.autoFocus(activity.autoFocusCallback);
                    // Set right after focusing starts, so the capture check below fails on this
                    // same frame and another frame is requested; ScanCardAutoFocusListener clears
                    // it.
                    this.activity.autoFocusing = true;
                }

                if (!this.activity.autoFocusing && result.isCardDetected() && this.activity.qualityChecker.isReady())
                {
                    // Scanning stops from here: overlay touches are dropped, cardFound makes later
                    // frames skip detection, and the preview is stopped.
                    this.activity.cardOverlay.setOnTouchListener(null);
                    this.activity.cardFound = true;
                    ScanCardActivity.camera.stopPreview();
                    // The frame bytes are fetched before frameState is cleared, and this path
                    // never calls requestPreviewFrame, so no further frame is asked for.
                    byte[] bytes = this.activity.cardDetector.getFrameData(result.getFrame());
                    this.activity.frameState = null;
                    this.activity.mRotationManager.lockOrientation();

                    if (this.activity.orientationListenerEnabled)
                    {
                        this.activity.orientationListener.disable();
                    }

                    this.activity.handler.post(new ScanCardDetectedRunnable(this));
                    this.activity.fader.fadeTo(1.0F, true);
                    this.activity.progressIndicator.enableIndicator(false);

                    // Any failure to get or use the vibrator is swallowed so feedback cannot abort
                    // the capture.
                    if (this.activity.vibrateEnabled)
                    {
                        try
                        {
                            Vibrator vibrator = (Vibrator) this.activity.context.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100L);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }

                    // A soundResId of -1 means no sound; MediaPlayer.create returns null on
                    // failure, and the resulting exception is swallowed like the vibration one.
                    if (this.activity.soundResId != -1)
                    {
                        try
                        {
                            MediaPlayer mediaPlayer = MediaPlayer.create(this.activity.context, this.activity.soundResId);
                            mediaPlayer.setOnCompletionListener(new ScanCardSoundCompletionListener(this));
                            mediaPlayer.start();
                        }
                        catch (Exception ignored)
                        {
                        }
                    }

                    this.activity.cardOverlay.setCornerVisibility(false);
                    this.activity.cardOverlay.setEdgesDetected(false, false, false, false);
                    this.activity.instructionView.setVisibility(View.INVISIBLE);
                    this.activity.cardOverlay.setSuccessLineVisibility(true);
                    this.activity.cardDetected = true;

                    // A queued error takes over the finished capture: it is shown and the method
                    // returns, skipping the bitmap, the broadcast, the detector release and the
                    // lastFrameTime update.
                    if (!this.activity.pendingErrorText.equals(""))
                    {
                        this.activity.showError(this.activity.pendingErrorText, this.activity.pendingErrorAllowRetry);
                        return;
                    }

                    this.activity.blinkAnimation.reset();
                    this.activity.animatedView.startAnimation(this.activity.blinkAnimation);
                    this.activity.progressIndicator.showIndicator(false);

                    try
                    {
                        // Any earlier bitmap is blanked when mutable and recycled before a new one
                        // is made, which frees its pixel memory first.
                        if (this.activity.cardBitmap != null && !this.activity.cardBitmap.isRecycled())
                        {
                            if (this.activity.cardBitmap.isMutable())
                            {
                                this.activity.cardBitmap.eraseColor(Color.BLACK);
                            }

                            this.activity.cardBitmap.recycle();
                            this.activity.cardBitmap = null;
                        }

                        // The new bitmap matches the preview size, and the frame bytes are
                        // converted to ARGB pixels and written with a row stride equal to the
                        // width. An exception here is only printed, so extraction below still
                        // runs.
                        this.activity.cardBitmap = Bitmap.createBitmap(this.activity.previewSize.width, this.activity.previewSize.height, Bitmap.Config.ARGB_8888);
                        int[] pixels = ScanCardActivity.convertYUV420_NV21toRGB8888(bytes, this.activity.previewSize.width, this.activity.previewSize.height);
                        this.activity.cardBitmap.setPixels(pixels, 0, this.activity.previewSize.width, 0, 0, this.activity.previewSize.width, this.activity.previewSize.height);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Extraction works from the bitmap with fixed 800 and 600 arguments; its
                    // result feeds the broadcast extras.
                    CardDetectionResult cardInfo = this.activity.cardDetector.extractCard(this.activity.previewSize, this.activity.previewView, this.activity.mRotationManager, this.activity.cardBitmap, 800, 600);
                    // Map the captured frame onto the preview view for the current orientation and camera
                    Matrix m = new Matrix();
                    float scaleX;
                    float scaleY;

                    // In native mode held landscape, the bitmap maps straight onto the view, so a
                    // 1280x720 bitmap on a 1920x1080 view scales by 1.5 on both axes. In every
                    // other case width and height are swapped, because the image is turned by 90
                    // or 270 degrees below.
                    if (this.activity.mRotationManager.isRotationMode(RotationMode.NATIVE) && this.activity.mRotationManager.isLandscape())
                    {
                        scaleX = (float) this.activity.previewView.getWidth() / (float) this.activity.cardBitmap.getWidth();
                        scaleY = (float) this.activity.previewView.getHeight() / (float) this.activity.cardBitmap.getHeight();
                    }
                    else
                    {
                        scaleX = (float) this.activity.previewView.getWidth() / (float) this.activity.cardBitmap.getHeight();
                        scaleY = (float) this.activity.previewView.getHeight() / (float) this.activity.cardBitmap.getWidth();
                    }

                    m.postScale(scaleX, scaleY);

                    // Native mode picks the turn from the camera side, the portrait state and
                    // isReversed; an inverted landscape is turned 180 degrees about the view
                    // centre.
                    if (this.activity.mRotationManager.isRotationMode(RotationMode.NATIVE))
                    {
                        if (ScanUtil.isFrontCamera)
                        {
                            if (this.activity.mRotationManager.isPortrait())
                            {
                                // The front camera in portrait turns 270 degrees, or 90 when
                                // reversed, then shifts by the view height or width to bring the
                                // turned image back into view.
                                m.postRotate(this.activity.mRotationManager.isReversed() ? 90.0F : 270.0F);
                                m.postTranslate(this.activity.mRotationManager.isReversed() ? (float) this.activity.previewView.getWidth() : 0.0F, this.activity.mRotationManager.isReversed() ? 0.0F : (float) this.activity.previewView.getHeight());
                            }
                            else if (this.activity.mRotationManager.isOrientation(ScreenOrientation.INVERTED_LANDSCAPE))
                            {
                                m.postRotate(180.0F, (float) this.activity.previewView.getWidth() / 2.0F, (float) this.activity.previewView.getHeight() / 2.0F);
                            }
                        }
                        else if (this.activity.mRotationManager.isPortrait())
                        {
                            // The back camera in portrait uses the opposite turns: 90 degrees, or
                            // 270 when reversed.
                            m.postRotate(this.activity.mRotationManager.isReversed() ? 270.0F : 90.0F);
                            m.postTranslate(this.activity.mRotationManager.isReversed() ? 0.0F : (float) this.activity.previewView.getWidth(), this.activity.mRotationManager.isReversed() ? (float) this.activity.previewView.getHeight() : 0.0F);
                        }
                        else if (this.activity.mRotationManager.isOrientation(ScreenOrientation.INVERTED_LANDSCAPE))
                        {
                            m.postRotate(180.0F, (float) this.activity.previewView.getWidth() / 2.0F, (float) this.activity.previewView.getHeight() / 2.0F);
                        }
                    }
                    else if (ScanUtil.isFrontCamera)
                    {
                        if (this.activity.mRotationManager.isPortrait())
                        {
                            m.postRotate(270.0F);
                            m.postTranslate(0.0F, (float) this.activity.previewView.getHeight());
                        }
                        else
                        {
                            m.postRotate(90.0F);
                            m.postTranslate((float) this.activity.previewView.getWidth(), 0.0F);
                        }
                    }
                    else
                    {
                        // A 90-degree turn about the origin moves the image to negative x, so
                        // shifting by the view width restores it: a 1920x1080 bitmap on a
                        // 1080x1920 view scales by 1 and 1, spans x from -1080 to 0 after the
                        // turn, and spans 0 to 1080 after the shift.
                        m.postRotate(90.0F);
                        m.postTranslate((float) this.activity.previewView.getWidth(), 0.0F);
                    }

                    this.activity.previewView.showBitmap(this.activity.cardBitmap, m);
                    this.activity.previewView.setWillNotDraw(false);
                    // The broadcast carries the extracted data and card size, plus the
                    // orientation, camera side and flash state as strings.
                    Intent intent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED");
                    intent.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_DETECTED", cardInfo.detected);
                    intent.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_WIDTH", cardInfo.width);
                    intent.putExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_HEIGHT", cardInfo.height);
                    intent.putExtra("com.ixrerex.sdk.DATA_SCANNING_ORIENTATION_MODE", this.activity.mRotationManager.isPortrait() ? "portrait" : "landscape");
                    intent.putExtra("com.ixrerex.sdk.DATA_SCANNING_CAMERA_POSITION", ScanUtil.isFrontCamera ? "front" : "back");
                    intent.putExtra("com.ixrerex.sdk.DATA_SCANNING_FLASH_MODE", ScanCardActivity.flashEnabled ? "true" : "false");
                    BroadcastDispatcher.getInstance(this.activity.context).sendBroadcast(intent);
                    // After sending, the reference to the detected data is dropped and the frame
                    // bytes are zeroed.
                    cardInfo.detected = null;
                    Arrays.fill(bytes, (byte) 0);

                    // The detector is not nulled here; later frames skip detection because
                    // cardFound is set.
                    this.activity.cardDetector.release();
                }
                else
                {
                    this.activity.frameState = ScanCardActivity.requestPreviewFrame(this.activity, activity.frameState, activity.previewSize, ScanCardActivity.camera);
                }

                // Updated only when detection returned a result, so the throttle in the skip check
                // counts from the last analysed frame.
                this.activity.lastFrameTime = System.currentTimeMillis();
            }
        }
    }
}
