package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Google Play services, not on this host): how to add a marker.
 */
public class MarkerOptions {
    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
