/*
 * Carries a recording's id and file name across Android Parcels: the Parcel constructor reads back
 * the two fields that writeToParcel writes, in the same order.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recording a question task is about: its id and its file on the recordings host.
 */
public class Recording implements Parcelable {
    public int id;
    public String file;

    public Recording() {
    }

    /**
     * Must read id before file to match writeToParcel, since a Parcel keeps no field names.
     */
    protected Recording(Parcel in) {
        id = in.readInt();
        file = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(file);
    }

    public static final Parcelable.Creator<Recording> CREATOR = new Parcelable.Creator<Recording>() {
        public Recording createFromParcel(Parcel source) {
            return new Recording(source);
        }

        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };
}
