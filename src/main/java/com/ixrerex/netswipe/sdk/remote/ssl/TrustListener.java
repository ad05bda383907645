package com.ixrerex.netswipe.sdk.remote.ssl;

/**
 * Hears of a trust manager's decisions. CertChainTrustManager keeps one but calls nothing on it, so it
 * declares no members.
 */
public interface TrustListener {
}
