package com.ixrerex.netswipe.sdk.enums;

/**
 * The result of polling the server for an OCR request that was not read at once.
 */
public enum OcrResultStatus {
    PENDING,
    OK,
    NOT_READABLE,
    TIMEOUT,
    UNKNOWN
}
