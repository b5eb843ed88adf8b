/*
 * Holds the profile and progress figures plus a list of Feedback, and moves all of it through a
 * Parcel in one fixed order.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The user's profile with the progress figures and the feedback others gave. A new Profile
 * already holds an empty feedback list.
 */
public class Profile implements Parcelable {
    public int id;
    public String email;
    public double taskProgress;
    public double themeProgress;
    public int totalThemes;
    public int finishedThemes;
    public String rank;
    /**
     * Initialised here, so both constructors start from an empty list and the Parcel constructor
     * can fill it in place.
     */
    public ArrayList<Feedback> feedback = new ArrayList<Feedback>();

    public Profile() {
    }

    protected Profile(Parcel in) {
        id = in.readInt();
        email = in.readString();
        taskProgress = in.readDouble();
        themeProgress = in.readDouble();
        totalThemes = in.readInt();
        finishedThemes = in.readInt();
        rank = in.readString();
        // readTypedList fills the existing list with Feedback rebuilt through its CREATOR; this
        // works because writeTypedList is the last write.
        in.readTypedList(feedback, Feedback.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeDouble(taskProgress);
        dest.writeDouble(themeProgress);
        dest.writeInt(totalThemes);
        dest.writeInt(finishedThemes);
        dest.writeString(rank);
        // Written last, since the Parcel constructor reads the list last.
        dest.writeTypedList(feedback);
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
