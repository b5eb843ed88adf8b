package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (Google Play services, not on this host).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
