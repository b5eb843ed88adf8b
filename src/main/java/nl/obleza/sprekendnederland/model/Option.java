package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An option of a question. Options are the same option when their ids are equal, so a selection
 * that came through a Parcel still matches the task's own options.
 */
public class Option implements Parcelable {
    public int id;
    public String value;

    public Option() {
    }

    protected Option(Parcel in) {
        id = in.readInt();
        value = in.readString();
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("value", value);
        return json;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Option && ((Option) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
