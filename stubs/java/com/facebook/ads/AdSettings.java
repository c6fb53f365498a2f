// Stand-in for Facebook Audience Network's AdSettings: the test devices that were added (every ad of
// the stand-in is a placeholder anyway).
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
