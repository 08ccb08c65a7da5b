package com.gallery.model;

import android.content.Context;

/**
 * Stand-in for the photo-picker library's native-ad colours. Native ads belong to the ad service,
 * which is not had here, so the settings are only kept.
 */
public class NativeSettings {
    private Integer bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;
    private boolean ctaRadius, ctaStroke;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(Integer color) {
        bgdColor = color;
    }

    public void setNativeTitleColor(Integer color) {
        titleColor = color;
    }

    public void setNativeCtaTextColor(Integer color) {
        ctaTextColor = color;
    }

    public void setNativeCtaBgdColor(Integer color) {
        ctaBgdColor = color;
    }

    public void setNativeCtaStrokeColor(Integer color) {
        ctaStrokeColor = color;
    }

    public void setNativeCtaRadius(boolean radius) {
        ctaRadius = radius;
    }

    public void setNativeCtaStroke(boolean stroke) {
        ctaStroke = stroke;
    }
}
