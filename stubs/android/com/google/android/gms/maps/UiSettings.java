package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (Google Play services, not on this host): the stand-in map does not
 * rotate, so the setting is only kept.
 */
public class UiSettings {
    private boolean rotateGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
