package com.gallery.model;

import android.content.Context;

/**
 * Stand-in for the photo-picker library's native-ad colours. Native ads belong to the ad service,
 * which is not had here, so the settings are accepted and not used.
 */
public class NativeSettings {

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(Integer color) {
    }

    public void setNativeTitleColor(Integer color) {
    }

    public void setNativeCtaTextColor(Integer color) {
    }

    public void setNativeCtaBgdColor(Integer color) {
    }

    public void setNativeCtaStrokeColor(Integer color) {
    }

    public void setNativeCtaRadius(boolean radius) {
    }

    public void setNativeCtaStroke(boolean stroke) {
    }
}
