package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Google Play services, not on this host).
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
