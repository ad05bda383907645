/*
 * Runs the card-scan screen. onCreate builds the RemoteManager from the intent extras, the helpers
 * and a view stack of preview, overlay, instruction text and spinner, and registers a receiver for
 * card-detected broadcasts. The camera starts from surfaceCreated or onResume once a surface
 * exists and no card is detected yet, and stops in onPause and surfaceDestroyed. Preview frames
 * arrive in one callback buffer that requestPreviewFrame queues again, and a null frameState ends
 * that loop. The broadcast's card image goes to RemoteManager.startOcrScan, whose listener calls
 * end either in a RESULT_OK carrying the card information or in an error dialog that offers a
 * retry or a close.
 */
package com.ixrerex.netswipe.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.OcrResultStatus;
import com.ixrerex.netswipe.sdk.enums.RotationMode;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;
import com.ixrerex.netswipe.sdk.remote.RemoteManager;
import com.ixrerex.netswipe.sdk.remote.RemoteManagerListener;
import com.ixrerex.netswipe.sdk.util.BroadcastDispatcher;
import com.ixrerex.netswipe.sdk.util.log.SdkLogger;

import java.util.List;

/**
 * The scan screen: runs the camera preview, finds a card in its frames (ScanCardPreviewCallback),
 * hands the card's image to the RemoteManager and finishes with the card information it reads.
 * The intent gives the server's address, the merchant credentials and whether expiry is required.
 */
public class ScanCardActivity extends Activity implements SurfaceHolder.Callback, RemoteManagerListener
{
    public static final String EXTRA_SERVER_ADDRESS = "com.ixrerex.sdk.EXTRA_SERVER_ADDRESS";
    public static final String EXTRA_MERCHANT_API_TOKEN = "com.ixrerex.sdk.EXTRA_MERCHANT_API_TOKEN";
    public static final String EXTRA_MERCHANT_API_SECRET = "com.ixrerex.sdk.EXTRA_MERCHANT_API_SECRET";
    public static final String EXTRA_EXPIRY_REQUIRED = "com.ixrerex.sdk.EXTRA_EXPIRY_REQUIRED";
    /** Result extras: the card information (a NetswipeCardInformation), its reference, whether expiry came, an error. */
    public static final String EXTRA_CARD_INFORMATION = "com.ixrerex.sdk.EXTRA_CARD_INFORMATION";
    public static final String EXTRA_REQUEST_REFERENCE = "com.ixrerex.sdk.EXTRA_REQUEST_REFERENCE";
    public static final String EXTRA_EXPIRY_AVAILABLE = "com.ixrerex.sdk.EXTRA_EXPIRY_AVAILABLE";
    public static final String EXTRA_ERROR = "com.ixrerex.sdk.EXTRA_ERROR";

    private static final String TAG = "ScanCardActivity";
    private static final String PREFIX = "com.ixrerex.sdk.";

    /**
     * Static, so it outlives any one activity instance; stopCamera releases it and sets it back to
     * null.
     */
    static Camera camera;
    /** The size the frames are sampled down to for detection. */
    static int detectWidth;
    /**
     * Half the preview height, set in startCamera together with detectWidth.
     */
    static int detectHeight;
    /** Whether the torch is on; a tap on the overlay switches it while scanning. */
    static boolean flashEnabled;

    Context context;
    Handler handler;
    RotationManager mRotationManager;
    ScanCardOrientationListener orientationListener;
    boolean orientationListenerEnabled;
    ScanCardAutoFocusListener autoFocusCallback;
    ScanCardPreviewCallback previewCallback;
    CameraPreviewView previewView;
    CardOverlayView cardOverlay;
    View animatedView;
    AlphaAnimation blinkAnimation;
    TextView instructionView;
    ProgressIndicator progressIndicator;
    Fader fader;
    QualityChecker qualityChecker;
    CardDetector cardDetector;
    Camera.Size previewSize;
    /** The frame buffer handed to the camera; null once the frames are no longer wanted. */
    byte[] frameState;
    boolean startPending;
    boolean cardFound;
    boolean cardDetected;
    boolean autoFocusEnabled;
    boolean autoFocusing;
    long lastFrameTime;
    long lastAutoFocusTime;
    int lastDetectionState;
    boolean vibrateEnabled = false;
    int soundResId = -1;
    /** An error reported while scanning, shown once a card is taken. */
    String pendingErrorText = "";
    boolean pendingErrorAllowRetry;
    Bitmap cardBitmap;
    RemoteManager remoteManager;
    private boolean surfaceReady;

    /**
     * Joins the broadcast's card width and height as "WxH", each defaulting to 0 when missing, so
     * a broadcast without them sends "0x0".
     */
    private final BroadcastReceiver detectedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Re-enables the indicator first, because showIndicator has no effect while it is
            // disabled.
            progressIndicator.enableIndicator(true);
            progressIndicator.showIndicator(true);
            remoteManager.startOcrScan(intent.getByteArrayExtra(PREFIX + "DATA_SCANNING_CARD_DETECTED"),
                    intent.getStringExtra(PREFIX + "DATA_SCANNING_CAMERA_POSITION"), intent.getStringExtra(PREFIX + "DATA_SCANNING_ORIENTATION_MODE"),
                    intent.getIntExtra(PREFIX + "DATA_SCANNING_CARD_WIDTH", 0) + "x" + intent.getIntExtra(PREFIX + "DATA_SCANNING_CARD_HEIGHT", 0),
                    intent.getStringExtra(PREFIX + "DATA_SCANNING_FLASH_MODE"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new Handler(Looper.getMainLooper());
        Intent intent = getIntent();
        remoteManager = new RemoteManager(this, intent.getStringExtra(EXTRA_SERVER_ADDRESS), intent.getStringExtra(EXTRA_MERCHANT_API_TOKEN),
                intent.getStringExtra(EXTRA_MERCHANT_API_SECRET), intent.getBooleanExtra(EXTRA_EXPIRY_REQUIRED, false), this);
        // The RotationManager starts in LANDSCAPE, so the activity first asks for that
        // orientation.
        mRotationManager = new RotationManager(RotationMode.NATIVE, true);
        setRequestedOrientation(mRotationManager.getOrientation().activityOrientation);
        orientationListener = new ScanCardOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        autoFocusCallback = new ScanCardAutoFocusListener(this);
        previewCallback = new ScanCardPreviewCallback(this);
        qualityChecker = new QualityChecker();
        cardDetector = new CardDetector(qualityChecker);

        previewView = new CameraPreviewView(this);
        previewView.getHolder().addCallback(this);
        fader = new Fader(previewView);
        cardOverlay = new CardOverlayView(this);
        animatedView = cardOverlay;
        // Fades from invisible to opaque in 150 ms; a repeat count of 3 makes four runs in all.
        blinkAnimation = new AlphaAnimation(0F, 1F);
        blinkAnimation.setDuration(150);
        blinkAnimation.setRepeatCount(3);
        instructionView = new TextView(this);
        instructionView.setText("Hold the card inside the frame");
        instructionView.setTextColor(Color.WHITE);
        progressIndicator = new ProgressIndicator(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(previewView);
        root.addView(cardOverlay);
        // -2 is WRAP_CONTENT for both width and height.
        root.addView(instructionView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root.addView(progressIndicator, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        // Registered here and unregistered in onDestroy, so broadcasts are handled even while the
        // activity is paused.
        BroadcastDispatcher.getInstance(this).registerReceiver(detectedReceiver, new IntentFilter(PREFIX + "ACTION_SCANNING_CARD_DETECTED"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first start comes from surfaceCreated, because the surface may not exist yet at
        // resume; after a detection the camera is not restarted.
        if (surfaceReady && !cardDetected)
        {
            startCamera();
        }
    }

    @Override
    protected void onPause()
    {
        // Releases the camera whenever the activity leaves the foreground.
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        BroadcastDispatcher.getInstance(this).unregisterReceiver(detectedReceiver);
        remoteManager.stop();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        // Skipped when finishing, so a surface created during teardown does not open the camera
        // again.
        if (!cardDetected && !isFinishing())
        {
            startCamera();
        }
    }

    /**
     * Size changes of the surface do not touch the running preview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceReady = false;
        stopCamera();
    }

    /**
     * Opens the back camera and starts scanning its preview afresh.
     */
    void startCamera()
    {
        try
        {
            // Any failure in this block, including a device without a back camera, ends in the
            // catch below.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus is set only where it is supported, and the flag records whether it was.
            autoFocusEnabled = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (autoFocusEnabled)
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            previewSize = parameters.getPreviewSize();
            camera.setDisplayOrientation(mRotationManager.getDisplayRotation());
            camera.setPreviewDisplay(previewView.getHolder());
            // With a buffered callback, frames arrive only in buffers queued by addCallbackBuffer,
            // so none come until requestPreviewFrame below queues one.
            camera.setPreviewCallbackWithBuffer(previewCallback);
        }
        catch (Exception e)
        {
            SdkLogger.warn(TAG, "camera: " + e);
            // Releases a partly opened camera; the error offers no retry, so its button closes the
            // activity.
            stopCamera();
            showError("The camera could not be opened", false);
            return;
        }
        // For example, a 1280 x 720 preview is sampled at 640 x 360.
        detectWidth = previewSize.width / 2;
        detectHeight = previewSize.height / 2;
        cardFound = false;
        cardDetected = false;
        autoFocusing = false;
        startPending = true;
        // Each start unlocks the orientation again.
        mRotationManager.locked = false;
        previewView.setBackgroundColor(Color.BLACK);
        previewView.showBitmap(null, null);
        cardOverlay.setVisibility(View.INVISIBLE);
        cardOverlay.setCornerVisibility(true);
        cardOverlay.setSuccessLineVisibility(false);
        // Consuming every touch event lets the ACTION_UP reach this listener, and one tap toggles
        // the torch.
        cardOverlay.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                setFlash(!flashEnabled);
            }
            return true;
        });
        instructionView.setVisibility(View.VISIBLE);
        // An NV21 frame is the width x height Y plane plus interleaved V/U at half that size; 1280
        // x 720 needs 921600 + 460800 = 1382400 bytes.
        frameState = requestPreviewFrame(this, new byte[previewSize.width * previewSize.height * 3 / 2], previewSize, camera);
        camera.startPreview();
    }

    void stopCamera()
    {
        if (orientationListenerEnabled)
        {
            orientationListener.disable();
            orientationListenerEnabled = false;
        }
        if (camera != null)
        {
            // The callback is removed before stopping, so no frame comes in during teardown.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Releasing the camera turns the torch off, so the flag is reset to match.
        flashEnabled = false;
        // With no buffer, requestPreviewFrame queues nothing more.
        frameState = null;
    }

    /**
     * Switches the torch, where the camera has one.
     */
    void setFlash(boolean on)
    {
        // No-op when there is no camera or the torch is already in the wanted state.
        if (camera == null || flashEnabled == on)
        {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // flashEnabled changes only when the mode is supported, so on a device without a torch a
        // tap leaves it false.
        if (modes != null && modes.contains(mode))
        {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            flashEnabled = on;
        }
    }

    /**
     * Asks the camera for its next preview frame, in the given buffer (made anew if the preview
     * size changed), and gives the buffer back. Without a buffer or a camera nothing is asked.
     */
    static byte[] requestPreviewFrame(ScanCardActivity activity, byte[] frameState, Camera.Size previewSize, Camera camera)
    {
        // Returning null ends the frame loop; startCamera stores the returned buffer in
        // frameState.
        if (frameState == null || camera == null || activity.isFinishing())
        {
            return null;
        }
        int length = previewSize.width * previewSize.height * 3 / 2;
        // Reuses the buffer when its length still fits, so steady frames do not allocate.
        byte[] buffer = frameState.length == length ? frameState : new byte[length];
        camera.addCallbackBuffer(buffer);
        return buffer;
    }

    /**
     * In pseudo mode the activity stays in portrait: the guide stands up when the device is held
     * in landscape, and the instructions turn to read upright.
     */
    static void handleOrientationChange(ScanCardActivity activity, ScreenOrientation previousMode)
    {
        RotationManager rotationManager = activity.mRotationManager;
        boolean wasPortrait = previousMode == ScreenOrientation.PORTRAIT || previousMode == ScreenOrientation.INVERTED_PORTRAIT;
        if (wasPortrait != rotationManager.isPortrait())
        {
            // The guide turns only when the device moves between the portrait and landscape
            // groups; a half turn leaves it as it is.
            activity.cardOverlay.setCardUpright(rotationManager.isLandscape());
        }
        // From the formula, a displayRotation of 90 gives 0 degrees, 0 gives 90 and 270 gives 180.
        activity.instructionView.setRotation((450 - rotationManager.getOrientation().displayRotation) % 360);
    }

    /**
     * Converts an NV21 frame (a Y plane, then V and U interleaved for each 2x2 block) to ARGB
     * pixels.
     */
    static int[] convertYUV420_NV21toRGB8888(byte[] data, int width, int height)
    {
        // size is both the Y plane's length and the offset where the V/U plane starts.
        int size = width * height;
        int[] pixels = new int[size];
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                int y = data[j * width + i] & 0xFF;
                // Each V/U row serves two pixel rows, and i & ~1 rounds down to an even column so
                // both pixels of a pair share one V/U pair; at width 4 and height 2, pixel (3,1)
                // reads from 8 + 0 + 2 = 10.
                int uv = size + (j >> 1) * width + (i & ~1);
                // NV21 puts V before U in each pair.
                int v = (data[uv] & 0xFF) - 128;
                int u = (data[uv + 1] & 0xFF) - 128;
                // These are the full-range YCbCr-to-RGB coefficients used by JPEG; the rounded
                // sums can leave 0..255, hence the clamp.
                int r = clamp(y + Math.round(1.402F * v));
                int g = clamp(y - Math.round(0.344F * u + 0.714F * v));
                int b = clamp(y + Math.round(1.772F * u));
                // Packs opaque alpha with R, G and B into one ARGB int.
                pixels[j * width + i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return pixels;
    }

    private static int clamp(int value)
    {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Shows an error over the scan screen, with a retry (scanning afresh) or a close (finishing
     * with the error). A retryable error reported before a card is taken waits for it.
     */
    void showError(String text, boolean allowRetry)
    {
        // A retryable error before detection is only stored, and a later one replaces it; errors
        // without a retry show at once.
        if (!cardDetected && allowRetry)
        {
            pendingErrorText = text;
            pendingErrorAllowRetry = true;
            return;
        }
        pendingErrorText = "";
        SdkLogger.warn(TAG, text);
        progressIndicator.showIndicator(false);
        // Dims the preview to 40 % while the dialog is up.
        fader.fadeTo(0.4F, true);
        // Not cancelable, so the button is the only way out.
        new AlertDialog.Builder(this).setMessage(text).setCancelable(false).setPositiveButton(allowRetry ? "Retry" : "Close", (dialog, which) -> {
            if (allowRetry)
            {
                fader.fadeTo(1F, true);
                // Retry stops and starts the camera, which resets the scan flags and the overlay.
                stopCamera();
                startCamera();
            }
            else
            {
                // On close, the caller gets RESULT_CANCELED with the error text.
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, text));
                finish();
            }
        }).show();
    }

    // The RemoteManager reports from its background thread; the screen is changed on the main one.

    @Override
    public void onRequestReference(String requestReference)
    {
        SdkLogger.debug(TAG, "request reference " + requestReference);
    }

    @Override
    public void onCardInformation(NetswipeCardInformation cardInformation, String requestReference, boolean expiryAvailable)
    {
        // Changes the views and finishes on the main thread.
        runOnUiThread(() -> {
            progressIndicator.showIndicator(false);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CARD_INFORMATION, cardInformation).putExtra(EXTRA_REQUEST_REFERENCE, requestReference)
                    .putExtra(EXTRA_EXPIRY_AVAILABLE, expiryAvailable));
            finish();
        });
    }

    @Override
    public void onOcrErrorNoBo()
    {
        // Reported as a retryable error through onError.
        onError("The card could not be read");
    }

    @Override
    public void onPollingProgress(int progressEvents, OcrResultStatus status, NetswipeCardInformation cardInformation, String requestReference, boolean expiryAvailable)
    {
        SdkLogger.debug(TAG, "polling " + progressEvents + ": " + status);
        // Polling ends on any status but PENDING: OK carries the card information, the rest read none.
        if (status == OcrResultStatus.OK)
        {
            // onCardInformation switches to the UI thread itself, so it can be called from here.
            onCardInformation(cardInformation, requestReference, expiryAvailable);
        }
        else if (status != OcrResultStatus.PENDING)
        {
            onError("The card could not be read (" + status + ")");
        }
    }

    @Override
    public void onError(String errorMessage)
    {
        // Every error from the RemoteManager offers a retry; before a card is detected it only
        // waits in pendingErrorText.
        runOnUiThread(() -> showError(errorMessage, true));
    }
}
