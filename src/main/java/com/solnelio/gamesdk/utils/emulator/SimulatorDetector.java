/*
 * Flags an emulator from known markers in android.os.Build; any single match is enough.
 */
package com.solnelio.gamesdk.utils.emulator;

import android.os.Build;

/**
 * Tells a real device (0) from an emulator (1) by the build's fingerprint, model and hardware.
 */
public class SimulatorDetector {

    public static int getDeviceType() {
        // Each Build field is null-guarded, so the string checks below never throw.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("vbox")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86");
        // e.g. hardware "ranchu" returns 1; a phone whose fields contain none of the markers
        // returns 0.
        return emulator ? 1 : 0;
    }
}
