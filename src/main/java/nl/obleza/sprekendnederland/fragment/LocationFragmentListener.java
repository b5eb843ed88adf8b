/*
 * Callback through which the location dialog hands back the points the user placed.
 */
package nl.obleza.sprekendnederland.fragment;

import java.util.ArrayList;

import nl.obleza.sprekendnederland.model.Location;

public interface LocationFragmentListener
{
    public void onLocationsChanged(ArrayList<Location> locations);
}
