package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not on this host): why a connection failed.
 */
public class ConnectionResult {
}
