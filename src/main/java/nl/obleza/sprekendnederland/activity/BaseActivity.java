/*
 * Base for the app's activities: it keeps the API service running and holds the bound instance in
 * service. service is null until the binding completes, so subclasses override serviceDidConnect
 * to make their first API call. doComScore and hasToken read the stored login token to fill the
 * analytics labels, and setupUI wires keyboard dismissal through a view tree.
 */
package nl.obleza.sprekendnederland.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.comscore.analytics.comScore;

import java.util.HashMap;

import nl.elvemex.lib.util.DeviceInfo;
import nl.obleza.sprekendnederland.api.ApiManagerService;

/**
 * Class that all activities should extend, the activity twin of
 * {@linkplain nl.obleza.sprekendnederland.fragment.BaseFragment}. It starts the
 * {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService}, so that the fragments' binds
 * find it running, and binds to it while the activity is started.
 */
public class BaseActivity extends Activity {

    /**
     * The connected {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService} or null if not connected.
     */
    protected ApiManagerService service;

    /**
     * Sets service from the binder before calling the hook, so an override of serviceDidConnect
     * can use it at once; on disconnect the field is cleared before serviceDidDisconnect runs.
     */
    protected ServiceConnection apiManagerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = ((ApiManagerService.ApiManagerServiceBinder) binder).getService();
            serviceDidConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            serviceDidDisconnect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, ApiManagerService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each bind here is paired with the unbind in onStop, so the connection lives only while
        // the activity is started.
        bindService(new Intent(this, ApiManagerService.class), apiManagerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unbindService does not call onServiceDisconnected, so service keeps its last value after
        // onStop.
        unbindService(apiManagerServiceConnection);
    }

    /**
     * Hook run once service is set; empty here so subclasses override only what they need.
     */
    protected void serviceDidConnect() {
        // Do nothing
    }

    protected void serviceDidDisconnect() {
        // Do nothing
    }

    /**
     * Records a comScore page view under the given name, with the labels BaseFragment sets.
     */
    public void doComScore(String name) {
        // Signed in means a non-empty token is stored; this decides potag10 and whether potag11
        // carries the hashed device id.
        boolean signedIn = hasToken();

        comScore.setLabel("ns_site", "po-totaal");

        HashMap<String, String> labelMap = new HashMap<String, String>();
        labelMap.put("potag1", "sprekendnederland");
        labelMap.put("potag2", "app");
        labelMap.put("potag3", "ntr");
        labelMap.put("potag4", "ntr");
        labelMap.put("potag5", "programma");
        labelMap.put("potag6", "geen");
        labelMap.put("potag7", "geen");
        labelMap.put("potag8", "app");
        labelMap.put("potag9", "myValue3");
        labelMap.put("potag10", signedIn ? "yes" : "no");
        // The device id is sent only as the SHA-256 hash from DeviceInfo, and not at all when
        // signed out.
        labelMap.put("potag11", signedIn ? DeviceInfo.hashedDeviceId(this) : "geen");
        labelMap.put("ntr_genre", "educatie");
        comScore.setLabels(labelMap);

        HashMap<String, String> coreLabels = new HashMap<String, String>();
        coreLabels.put("name", name);
        comScore.view(coreLabels);
    }

    public boolean hasToken() {
        // Reads the preferences file named after the package; a missing token and an empty one
        // both count as signed out.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        return token != null && token.length() != 0;
    }

    /**
     * A touch on any view outside a text field hides the soft keyboard.
     */
    public void setupUI(View view) {
        // Text fields get no listener, so tapping one still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
        }

        // Walks the whole tree depth-first, so every nested view that is not a text field also
        // gets the listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
