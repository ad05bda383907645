package com.ixrerex.netswipe.sdk.enums;

/**
 * Where a remote OCR scan call stands.
 */
public enum RemoteCallState {
    INITIATE_OCR_SCAN_CALL_PENDING,
    /**
     * The scan call is still pending while polling has already begun.
     */
    INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING,
    INITIATE_OCR_SCAN_CALL_FINISHED
}
