package nl.obleza.sprekendnederland.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.comscore.analytics.comScore;

import java.util.HashMap;

import nl.elvemex.lib.util.DeviceInfo;
import nl.obleza.sprekendnederland.api.ApiManagerService;

/**
 * Class that all fragments should extend. The base fragment binds to the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService} for
 * communication purposes while the fragment is started. A subclass can
 * be notified when the connection state of the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService} is changed by overriding the
 * {@linkplain #serviceDidConnect()} and {@linkplain #serviceDidDisconnect()} methods.
 */
public class BaseFragment extends Fragment {

    /**
     * The connected {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService} or null if not connected.
     */
    protected ApiManagerService service;

    /**
     * Service connection used to bind to the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService}.
     */
    protected ServiceConnection apiManagerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes the local ApiManagerServiceBinder, so the service must run in the
            // same process as the fragment.
            ApiManagerService.ApiManagerServiceBinder apiManagerServiceBinder = (ApiManagerService.ApiManagerServiceBinder) binder;
            service = apiManagerServiceBinder.getService();
            serviceDidConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // service stays null until the next connect, so subclasses must not use it after this
            // point.
            service = null;
            serviceDidDisconnect();
        }
    };

    /**
     * Bind to the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService}.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Bind to the ApiManager Service
        Intent intent = new Intent(getActivity(), ApiManagerService.class);
        // The bind goes through the application context, and onStop must unbind through the same
        // context with the same connection object. The flags leave out BIND_AUTO_CREATE, so this
        // bind does not create the service, and serviceDidConnect runs only once the service
        // exists.
        getActivity().getApplicationContext().bindService(intent, apiManagerServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    /**
     * Unbind from the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService}.
     */
    @Override
    public void onStop() {
        // Every onStart bind is matched by exactly one unbind here. Unbinding a connection that
        // was never bound throws IllegalArgumentException.
        super.onStop();

        // Unbind from the ApiManager Service
        getActivity().getApplicationContext().unbindService(apiManagerServiceConnection);
    }

    /**
     * When the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService} did connect.
     * Use case: call the service to load (persisted) data.
     */
    protected void serviceDidConnect() {
        // Do nothing
    }

    /**
     * When the {@linkplain nl.obleza.sprekendnederland.api.ApiManagerService} did disconnect.
     */
    protected void serviceDidDisconnect() {
        // Do nothing
    }

    /**
     * Records a comScore page view under the given name. With a stored token, the user is labelled
     * "yes" with a hashed device id; without one, the user is labelled "no" with "geen". The
     * global labels are set again on every call, so the signed-in status is always current.
     */
    public void doComScore(String name) {
        String userStatus;
        String userId;
        if (hasToken()) {
            userStatus = "yes";
            userId = DeviceInfo.hashedDeviceId(getActivity());
        } else {
            userStatus = "no";
            userId = "geen";
        }

        // Global labels
        comScore.setLabel("ns_site", "po-totaal");

        // Global publisher metadata fields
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
        labelMap.put("potag10", userStatus);
        labelMap.put("potag11", userId);

        labelMap.put("ntr_genre", "educatie");

        // The labels are set before view so that this view carries them.
        comScore.setLabels(labelMap);

        // Tag specific metadata
        HashMap<String, String> coreLabels = new HashMap<String, String>();
        coreLabels.put("name", name);

        comScore.view(coreLabels);
    }

    /**
     * The user counts as signed in only when a non-empty "token" string is stored in the
     * preferences file named after the package.
     */
    public boolean hasToken() {
        String packageName = getActivity().getPackageName();
        SharedPreferences preferences = getActivity().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        String token =  preferences.getString("token", null);

        // An empty string is treated the same as a missing token.
        if (token == null || token.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

}
