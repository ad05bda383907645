package com.ixrerex.netswipe.sdk.ocr;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the device offers the OCR: its processors and its id, as read from the device.
 */
public class LibLoader {

    public static int getCpuCount(Context context) {
        // Processors the Java runtime can use right now, which can change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /** The device's primary ABI, which names its processor family. */
    public static String getCpuFamily(Context context) {
        // Falls back to the os.arch property when the device lists no ABI.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch");
    }

    /** The processor features the kernel lists ("Features" on ARM, "flags" on x86); "" if none. */
    public static String getCpuFeatures(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Only the first matching line counts, and only its trimmed text after the colon.
                if (line.startsWith("Features") || line.startsWith("flags"))
                    return line.substring(line.indexOf(':') + 1).trim();
            }
        } catch (IOException e) {
            // no cpuinfo to read
        }
        return "";
    }

    /** The device's Android id; "" when it has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null here; callers get an empty string instead.
        return id != null ? id : "";
    }
}
