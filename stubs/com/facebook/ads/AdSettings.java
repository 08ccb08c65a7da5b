package com.facebook.ads;

/**
 * Stand-in for the ad network's settings (an ad service, not had here): test devices are
 * accepted and nothing else happens, since no ad is ever requested.
 */
public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
