/*
 * Holds one question of a task and carries it across Android Parcels. writeToParcel writes each
 * field in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, with options last as a typed list of Option.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The question of a task. component is yesno, slider, location or option; for location and option
 * maxValue is the number of places or options that may be picked.
 */
public class Question implements Parcelable {
    public int id;
    public String question;
    public String description;
    public String descriptionHtml;
    public String metaLogic;
    public String minLabel;
    public String maxLabel;
    public int minValue;
    public int maxValue;
    public String component;
    /**
     * Starts as an empty list so that readTypedList in the Parcel constructor has a list to fill.
     */
    public ArrayList<Option> options = new ArrayList<Option>();

    public Question() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel holds
     * values by position only. Reordering either side without the other shifts every later value.
     */
    protected Question(Parcel in) {
        id = in.readInt();
        question = in.readString();
        description = in.readString();
        descriptionHtml = in.readString();
        metaLogic = in.readString();
        minLabel = in.readString();
        maxLabel = in.readString();
        minValue = in.readInt();
        maxValue = in.readInt();
        component = in.readString();
        in.readTypedList(options, Option.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(description);
        dest.writeString(descriptionHtml);
        dest.writeString(metaLogic);
        dest.writeString(minLabel);
        dest.writeString(maxLabel);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeString(component);
        dest.writeTypedList(options);
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
