package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.util.log.SdkLogger;

/**
 * Runs after a card was taken: the preview has stopped, so the torch goes off.
 */
class ScanCardDetectedRunnable implements Runnable
{
    final ScanCardPreviewCallback callback;

    ScanCardDetectedRunnable(ScanCardPreviewCallback callback)
    {
        // Closes the torch through the activity of the preview callback that posted this.
        this.callback = callback;
    }

    @Override
    public void run()
    {
        SdkLogger.debug("ScanCardActivity", "card detected");
        callback.activity.setFlash(false);
    }
}
