package com.ixrerex.netswipe.sdk.remote;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.OcrResultStatus;

/**
 * Hears how a remote OCR scan goes. The calls come from the scan's background thread.
 */
public interface RemoteManagerListener {

    /**
     * A listener that touches views must pass the call on to the main thread.
     */
    void onRequestReference(String requestReference);

    void onCardInformation(NetswipeCardInformation cardInformation, String requestReference, boolean expiryAvailable);

    void onOcrErrorNoBo();

    void onPollingProgress(int progressEvents, OcrResultStatus status, NetswipeCardInformation cardInformation, String requestReference, boolean expiryAvailable);

    void onError(String errorMessage);
}
