/*
 * Holds one feedback entry and moves it through a Parcel; the constructor and writeToParcel use
 * the same order, two ints then three strings.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Feedback on the user's recordings: the question that others answered, how many did, and the
 * text and icon that sum it up.
 */
public class Feedback implements Parcelable {
    public int id;
    public int count;
    public String question;
    public String feedback;
    public String feedbackIcon;

    /**
     * Empty constructor, so the public fields can be filled one by one.
     */
    public Feedback() {
    }

    /**
     * Any change to the field order must be made here and in writeToParcel together, or values
     * land in the wrong fields.
     */
    protected Feedback(Parcel in) {
        id = in.readInt();
        count = in.readInt();
        question = in.readString();
        feedback = in.readString();
        feedbackIcon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(count);
        dest.writeString(question);
        dest.writeString(feedback);
        dest.writeString(feedbackIcon);
    }

    public static final Parcelable.Creator<Feedback> CREATOR = new Parcelable.Creator<Feedback>() {
        public Feedback createFromParcel(Parcel source) {
            return new Feedback(source);
        }

        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };
}
