package com.comscore.analytics;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the comScore analytics library, whose API these calls use and which no registry
 * serves. It keeps the labels and logs each page view with them; nothing is sent anywhere.
 */
public class comScore {
    private static final String TAG = "comScore";

    private static final HashMap<String, String> labels = new HashMap<String, String>();

    public static void setLabel(String name, String value) {
        labels.put(name, value);
    }

    public static void setLabels(HashMap<String, String> map) {
        labels.putAll(map);
    }

    public static void view(HashMap<String, String> coreLabels) {
        HashMap<String, String> event = new HashMap<String, String>(labels);
        event.putAll(coreLabels);
        Log.d(TAG, "view " + event);
    }
}
