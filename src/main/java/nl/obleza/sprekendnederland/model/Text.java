package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text of a recording task. type is sentence, words, describe (text is an image file name) or
 * speech.
 */
public class Text implements Parcelable {
    public int id;
    public String text;
    public String type;

    public Text() {
    }

    protected Text(Parcel in) {
        id = in.readInt();
        text = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {
        public Text createFromParcel(Parcel source) {
            return new Text(source);
        }

        public Text[] newArray(int size) {
            return new Text[size];
        }
    };
}
