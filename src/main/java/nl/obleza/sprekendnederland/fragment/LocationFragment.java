/*
 * Shows a map dialog where the user places up to maxLocations markers and gets them back as
 * location objects. Locations passed in the "locations" argument become draggable markers once the
 * map is ready, and the markers list mirrors what is on the map. Clicking the map adds a marker,
 * clicking a marker opens its info window, and clicking that window deletes the marker. The done
 * button turns the markers into location objects, hands them to the listener and closes the
 * dialog, while the MapView gets the fragment's lifecycle calls forwarded to it.
 */
package nl.obleza.sprekendnederland.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.view.button.LatoLightButton;

public class LocationFragment extends DialogFragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = LocationFragment.class.getName();

    private LatoLightButton doneButton;

    private MapView mapView;

    private Location lastLocation;

    private GoogleMap map;

    private GoogleApiClient googleApiClient;

    /**
     * Markers currently on the map, in the order they were added; onClick turns them into the
     * returned locations in this order.
     */
    private ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Marker whose info window is open, or null; map clicks use it to choose between closing that
     * window and adding a marker.
     */
    private Marker activeMarker;

    /**
     * Starts empty and is replaced by the "locations" argument when present; it is also reused as
     * the result list, so it is cleared on done.
     */
    private ArrayList<nl.obleza.sprekendnederland.model.Location> locations = new ArrayList<>();

    /**
     * Upper bound on markers, checked only when a map click adds one; markers restored from the
     * argument are not limited by it.
     */
    private int maxLocations = 1;

    private LocationFragmentListener listener;

    public static LocationFragment newInstance()
    {
        LocationFragment fragment = new LocationFragment();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.optionsDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        // Has to run before the map is ready, since onMapReady builds its markers from this list.
        if(getArguments().containsKey("locations"))
        {
            this.locations = getArguments().getParcelableArrayList("locations");
        }

        this.doneButton = (LatoLightButton) view.findViewById(R.id.fragment_location_done_button);
        this.doneButton.setOnClickListener(this);

        this.mapView = (MapView) view.findViewById(R.id.fragment_location_map_view);
        // MapView needs the fragment's lifecycle calls, starting with onCreate, forwarded to it;
        // onResume, onPause, onDestroy and onLowMemory below do the same.
        mapView.onCreate(savedInstanceState);

        // The map arrives later in onMapReady, so map stays null until then.
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());

        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The connection result comes back asynchronously through onConnected or
        // onConnectionFailed.
        googleApiClient.connect();

        return view;
    }

    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        dismiss();
    }

    public void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    public void setListener(LocationFragmentListener listener)
    {
        this.listener = listener;
    }

    /**
     * Read at each map click, so a new value applies to the next marker added.
     */
    public void setMaxLocation(int maxLocations)
    {
        this.maxLocations = maxLocations;
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.fragment_location_done_button)
        {
            this.locations.clear();

            for (Marker marker : this.markers)
            {
                double latitude = marker.getPosition().latitude;
                double longitude = marker.getPosition().longitude;

                // Every location gets the camera's current zoom, rounded to the nearest whole
                // level; a zoom of 7.6 is stored as 8.
                int mapzoom = Math.round(map.getCameraPosition().zoom);

                this.locations.add(new nl.obleza.sprekendnederland.model.Location(latitude, longitude, mapzoom));
            }

            this.listener.onLocationsChanged(this.locations);

            dismiss();
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        this.map = map;

        this.map.setOnMapClickListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnInfoWindowClickListener(this);

        this.map.getUiSettings().setRotateGesturesEnabled(false);

        for(nl.obleza.sprekendnederland.model.Location location : this.locations)
        {
            // The model's coordinates are strings, so they are parsed back to doubles here; a
            // malformed value makes parseDouble throw.
            LatLng point = new LatLng(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude));

            Marker marker = this.map.addMarker(new MarkerOptions().position(point).draggable(true));

            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
            // Title shown in the info window; clicking that window removes the marker in
            // onInfoWindowClick.
            marker.setTitle("verwijderen");
            this.markers.add(marker);
        }

        // Runs on the first camera change, after the map has been laid out, which newLatLngBounds
        // with padding needs; it then unregisters itself so later panning and zooming by the user
        // is not undone.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition cameraPosition)
            {
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                // north-west coordinate
                bounds.include(new LatLng(53.919152, 3.209345));

                // south-east coordinate
                bounds.include(new LatLng(50.4562, 7.266053));

                // Fits both corners on screen with 50 pixels of padding at the edges.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));

                map.setOnCameraChangeListener(null);
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if(this.activeMarker != null)
        {
            this.activeMarker.hideInfoWindow();
        }

        marker.showInfoWindow();
        this.activeMarker = marker;

        // Returning true consumes the click, so the map skips its default handling of showing the
        // window and centering the camera; the window is shown above instead.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        if(this.activeMarker != null)
        {
            this.activeMarker.hideInfoWindow();
        }

        // Removing from the list keeps markers in step with the map, so the deleted point is not
        // returned on done.
        this.markers.remove(marker);
        this.activeMarker = null;

        marker.remove();
    }

    @Override
    public void onMapClick(LatLng point)
    {
        // With an info window open, a map click only closes it and adds nothing; the next click
        // adds a marker.
        if(this.activeMarker != null)
        {
            this.activeMarker.hideInfoWindow();
            this.activeMarker = null;
        }
        else
        {
            // At the limit the click adds nothing; with maxLocations 1 and one marker present, a
            // further click still enables done.
            if (this.markers.size() < this.maxLocations)
            {
                Marker marker = this.map.addMarker(new MarkerOptions().position(point).draggable(true));

                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
                marker.setTitle("verwijderen");
                this.markers.add(marker);
            }

            this.doneButton.setEnabled(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Can be null when the fused provider has no last known location.
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.i(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.i(TAG, "onConnectionFailed");
    }
}
