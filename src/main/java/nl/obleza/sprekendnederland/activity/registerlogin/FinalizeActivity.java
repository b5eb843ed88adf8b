/*
 * Lets the user pick one place on a map and sends it to the server with finalize. A tap opens a
 * LocationFragment with this activity as listener, and the first location it reports goes to the
 * service. The reply, broadcast under the FinalizeCommand class name, either closes the activity
 * or shows its message.
 */
package nl.obleza.sprekendnederland.activity.registerlogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.api.command.FinalizeCommand;
import nl.obleza.sprekendnederland.fragment.LocationFragment;
import nl.obleza.sprekendnederland.fragment.LocationFragmentListener;
import nl.obleza.sprekendnederland.model.Location;

/**
 * Asks the user where they live: one place on the map, sent with finalize. Closes once the
 * server took it.
 */
public class FinalizeActivity extends BaseActivity implements LocationFragmentListener {

    private static final String TAG = FinalizeActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalize);
    }

    @Override
    protected void onStart() {
        super.onStart();
        doComScore("sprekendnederland.app.finalize");

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(FinalizeCommand.class.getName());
        registerReceiver(apiManagerReceiver, apiManagerFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(apiManagerReceiver);
    }

    public void onOpenMapTapped(View v) {
        LocationFragment locationFragment = LocationFragment.newInstance();
        locationFragment.setArguments(new Bundle());
        locationFragment.setListener(this);
        // Limits the map to one location, matching the single place that finalize takes.
        locationFragment.setMaxLocation(1);
        locationFragment.show(getFragmentManager(), "Locatie selecteren");
    }

    @Override
    public void onLocationsChanged(ArrayList<Location> locations) {
        // An empty list sends nothing. Location keeps its coordinates as strings, so they are
        // parsed back to doubles: "52.1" becomes 52.1.
        if (locations.size() > 0) {
            Location location = locations.get(0);
            // Relies on the service being bound, as it is while the activity is started.
            service.finalize(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude), location.mapzoom);
        }
    }

    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Response response = intent.getExtras().getParcelable("response");

            // Status 1 is success and closes the screen; any other code keeps it open and shows
            // the server's or the local error message.
            if (response.getStatusCode() == 1) {
                finish();
            } else {
                Toast.makeText(FinalizeActivity.this, response.getStatusMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
