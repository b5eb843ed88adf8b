/*
 * Makes a list of Theme objects parcelable so the whole list can pass between Android components
 * in one step. writeToParcel writes the elements with writeTypedList, and the Parcel constructor
 * reads them back into the new empty list with Theme.CREATOR, so both sides depend on Theme's own
 * parcel format.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ThemesArrayList extends ArrayList<Theme> implements Parcelable {

    public ThemesArrayList() {
        super();
    }

    public ThemesArrayList(Parcel in) {
        in.readTypedList(this, Theme.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Parcelable.Creator<ThemesArrayList> CREATOR = new Parcelable.Creator<ThemesArrayList>() {
        public ThemesArrayList createFromParcel(Parcel source) {
            return new ThemesArrayList(source);
        }

        public ThemesArrayList[] newArray(int size) {
            return new ThemesArrayList[size];
        }
    };
}
