/*
 * Carries a theme and the user's progress in it across Android Parcels. writeToParcel and the
 * Parcel constructor keep one field order, storing finalized as an int and the nested progress
 * object as a parcelable.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A theme with the user's progress in it. progressObject holds the user's overall progress when
 * the theme came from the current-theme call, and is null otherwise.
 */
public class Theme implements Parcelable {
    public int id;
    public String name;
    public String image;
    public String video;
    public double progress;
    public boolean finalized;
    public Progress progressObject;

    public Theme() {
    }

    protected Theme(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        video = in.readString();
        progress = in.readDouble();
        // finalized is written as 1 or 0, and any value other than 1 reads back as false.
        finalized = in.readInt() == 1;
        // readParcelable needs Progress's class loader to rebuild the nested object. A null
        // progressObject written by writeParcelable reads back as null, so themes without overall
        // progress survive the round trip.
        progressObject = in.readParcelable(Progress.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(video);
        dest.writeDouble(progress);
        dest.writeInt(finalized ? 1 : 0);
        dest.writeParcelable(progressObject, flags);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
