package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.enums.RotationMode;

/**
 * Turns the scan screen to the orientation the device has just entered: in native mode the
 * activity itself, and the camera's preview to match.
 */
class ScanCardRotationRunnable implements Runnable
{
    final ScanCardOrientationListener listener;

    ScanCardRotationRunnable(ScanCardOrientationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ScanCardActivity activity = listener.activity;
        // The camera may have been closed since this was posted.
        if (ScanCardActivity.camera == null || !activity.mRotationManager.isRotationEnabled())
        {
            return;
        }
        // Only native mode turns the activity; in pseudo mode it stays portrait.
        if (activity.mRotationManager.isRotationMode(RotationMode.NATIVE))
        {
            activity.setRequestedOrientation(activity.mRotationManager.getOrientation().activityOrientation);
        }
        // Done in both modes, so the preview stays upright in the new orientation.
        ScanCardActivity.camera.setDisplayOrientation(activity.mRotationManager.getDisplayRotation());
    }
}
