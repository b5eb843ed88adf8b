/*
 * Holds a message's title, key and HTML text and moves them through a Parcel.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message for the user: its title, key and HTML text.
 */
public class Message implements Parcelable {
    public String title;
    public String key;
    public String html;

    /**
     * Empty constructor; the fields are set directly.
     */
    public Message() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; a null field comes back as
     * null.
     */
    protected Message(Parcel in) {
        title = in.readString();
        key = in.readString();
        html = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(key);
        dest.writeString(html);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
