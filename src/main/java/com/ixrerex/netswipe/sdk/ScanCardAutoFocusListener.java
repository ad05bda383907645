/*
 * Autofocus completion callback that clears the activity's autoFocusing flag, stamps
 * lastAutoFocusTime and requests the next preview frame, storing the returned state back into
 * frameState.
 */
package com.ixrerex.netswipe.sdk;

import android.hardware.Camera;

import com.ixrerex.netswipe.sdk.util.log.SdkLogger;

class ScanCardAutoFocusListener implements Camera.AutoFocusCallback
{
	final ScanCardActivity activity;
	
	ScanCardAutoFocusListener(ScanCardActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        SdkLogger.debug("ScanCardActivity", "autoFocus done");
        this.activity.autoFocusing = false;
        // The preview callback waits more than 1000 ms past this time before it starts another
        // autofocus.
        this.activity.lastAutoFocusTime = System.currentTimeMillis();
        this.activity.frameState = ScanCardActivity.requestPreviewFrame(this.activity, activity.frameState, activity.previewSize, ScanCardActivity.camera);
    }
}
