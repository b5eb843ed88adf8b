/*
 * Checks two pieces the main screen builds on, each outside the full screen flow. The location
 * dialog is hosted on a FinalizeActivity and driven by synthetic taps on its map view, and its
 * reported places are compared with the camera. DrawerAdapter is rendered on its own to compare
 * its title row with an ordinary row.
 */
package nl.obleza.sprekendnederland;

import static nl.obleza.sprekendnederland.MainScreenTest.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.obleza.sprekendnederland.activity.registerlogin.FinalizeActivity;
import nl.obleza.sprekendnederland.adapter.DrawerAdapter;
import nl.obleza.sprekendnederland.fragment.LocationFragment;
import nl.obleza.sprekendnederland.host.AppHost;
import nl.obleza.sprekendnederland.model.Location;

/**
 * The rules the main screen rests on: the map dialog's markers and the drawer's title row.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

    @Test
    public void locationFragmentKeepsAtMostTheMaximumAndReportsTheCamerasZoom() throws Exception {
        AppHost.startService();
        // The started service and a fully set-up FinalizeActivity give the dialog a host and a
        // fragment manager.
        FinalizeActivity host = Robolectric.buildActivity(FinalizeActivity.class).setup().get();
        List<List<Location>> reported = new ArrayList<>();
        LocationFragment fragment = LocationFragment.newInstance();
        fragment.setArguments(new Bundle());
        fragment.setMaxLocation(2);
        // The listener copies the list it is given, so later changes to the fragment's list do not
        // alter what was reported.
        fragment.setListener(locations -> reported.add(new ArrayList<>(locations)));
        fragment.show(host.getFragmentManager(), "kaart");
        // Idle time lets the dialog lay out and the map become ready before the view's size and
        // camera are read.
        AppHost.idleFor(500);

        MapView mapView = fragment.getView().findViewById(R.id.fragment_location_map_view);
        GoogleMap[] map = new GoogleMap[1];
        // The map is stored into a one-element array because a lambda can only write through an
        // effectively final holder.
        mapView.getMapAsync(m -> map[0] = m);
        float w = mapView.getWidth();
        float h = mapView.getHeight();

        // The camera was fitted to the country once the map had its size
        assertEquals(52.2, map[0].getCameraPosition().target.latitude, 0.5);
        assertEquals(5.2, map[0].getCameraPosition().target.longitude, 0.1);

        // The left and right taps place two markers; the top tap would be a third, so with the
        // maximum of 2 it is refused.
        tapAt(mapView, w / 4, h / 2);
        tapAt(mapView, w * 3 / 4, h / 2);
        tapAt(mapView, w / 2, h / 4);
        // A tap on a marker opens its info window; a tap on the map then only closes it
        tapAt(mapView, w / 4, h / 2);
        // This tap lands on plain map while the left marker's window is open, so no marker is
        // added.
        tapAt(mapView, w / 2, h * 3 / 4);
        // A tap on the open info window removes its marker
        tapAt(mapView, w * 3 / 4, h / 2);
        // The first tap on the right marker opens its window and the second removes it, leaving
        // only the left marker.
        tapAt(mapView, w * 3 / 4, h / 2);
        // With one marker left, the top tap is now accepted as the second place.
        tapAt(mapView, w / 2, h / 4);

        fragment.getView().findViewById(R.id.fragment_location_done_button).performClick();
        // Done reports once, with the left place first and the top place second.
        assertEquals(1, reported.size());
        List<Location> locations = reported.get(0);
        assertEquals(2, locations.size());
        // Each place is where it was tapped: left of the centre, and above it
        LatLng center = map[0].getCameraPosition().target;
        // The left tap shares the centre's latitude within 0.01 and lies more than 0.5 degrees
        // west; the top tap lies more than 0.5 degrees north.
        assertEquals(center.latitude, Double.parseDouble(locations.get(0).latitude), 0.01);
        assertTrue(Double.parseDouble(locations.get(0).longitude) < center.longitude - 0.5);
        assertTrue(Double.parseDouble(locations.get(1).latitude) > center.latitude + 0.5);
        // mapzoom holds the camera zoom rounded to the nearest integer.
        assertEquals(Math.round(map[0].getCameraPosition().zoom), locations.get(0).mapzoom);
        assertEquals(Math.round(map[0].getCameraPosition().zoom), locations.get(1).mapzoom);
    }

    @Test
    public void drawerRowZeroIsTheTitleRow() {
        DrawerAdapter adapter = new DrawerAdapter(RuntimeEnvironment.getApplication());
        adapter.setMenuItems(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.menu_items));

        // Rows are built without a recycled view or parent, so each call inflates its own layout.
        View title = adapter.getView(0, null, null);
        View row = adapter.getView(1, null, null);
        assertEquals("Sprekend Nederland", ((TextView) title.findViewById(R.id.list_item_drawer_title)).getText().toString());
        assertEquals("Dashboard", ((TextView) row.findViewById(R.id.list_item_drawer_title)).getText().toString());
        // Row 0 has its own view type, while rows 1 and 5 share one.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertEquals(adapter.getItemViewType(1), adapter.getItemViewType(5));
        // Exactly one of the two rows has a background, whichever of them it is.
        assertNotEquals(title.getBackground() == null, row.getBackground() == null);
    }
}
