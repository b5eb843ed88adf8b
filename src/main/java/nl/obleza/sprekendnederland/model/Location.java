/*
 * Stores a map pick, with its coordinates as strings and its zoom, for sending as JSON and for
 * passing through a Parcel.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place picked on the map. The coordinates are kept as strings; mapzoom is the map's zoom when
 * it was picked.
 */
public class Location implements Parcelable {
    public String latitude;
    public String longitude;
    public int mapzoom;

    public Location(double latitude, double longitude, int mapzoom) {
        // String.valueOf keeps the double's text form, so 52.1 is stored as "52.1" and sent that
        // way by toJSON.
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
        this.mapzoom = mapzoom;
    }

    /**
     * Reads in writeToParcel's order: two strings, then the zoom.
     */
    protected Location(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
        mapzoom = in.readInt();
    }

    /**
     * The JSON keys match the field names; the coordinates go out as strings and the zoom as a
     * number.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        json.put("mapzoom", mapzoom);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(mapzoom);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
