package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps (Google Play services, not on this host): nothing to set up.
 */
public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
