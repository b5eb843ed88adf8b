package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's progress: the share of the current theme's tasks done, the share of themes finished
 * (1 or more once a round is complete), the theme counts and the rank.
 */
public class Progress implements Parcelable {
    public double taskProgress;
    public double themeProgress;
    public int totalThemes;
    public int finishedThemes;
    public String rank;

    public Progress() {
    }

    protected Progress(Parcel in) {
        taskProgress = in.readDouble();
        themeProgress = in.readDouble();
        totalThemes = in.readInt();
        finishedThemes = in.readInt();
        rank = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(taskProgress);
        dest.writeDouble(themeProgress);
        dest.writeInt(totalThemes);
        dest.writeInt(finishedThemes);
        dest.writeString(rank);
    }

    public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
        public Progress createFromParcel(Parcel source) {
            return new Progress(source);
        }

        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };
}
