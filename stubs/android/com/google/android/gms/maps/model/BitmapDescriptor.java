package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Google Play services, not on this host): a marker icon.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
