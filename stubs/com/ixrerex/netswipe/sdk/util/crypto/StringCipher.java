/*
 * Stands in for the SDK's string cipher, which hides the SDK's own strings. It decodes nothing: every
 * hidden string reads as "", so settings (such as RemoteManager's server address) hold the whole value.
 */
package com.ixrerex.netswipe.sdk.util.crypto;

public class StringCipher {

    public static String decrypt(byte[] data, long key) {
        return "";
    }
}
