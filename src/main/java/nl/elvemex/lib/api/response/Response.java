/*
 * Carries the outcome of one API call from the request code to the screens that listen for it. The
 * values are set through the constructor or later through setters. writeToParcel and the Parcel
 * constructor move them through a Parcel in one fixed order: status code, message, body.
 */
package nl.elvemex.lib.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a request: the status code (-1 for a local failure), its message and the raw body.
 * It is broadcast as the "response" extra, so it is Parcelable.
 */
public class Response implements Parcelable {
    private int statusCode;
    private String statusMessage;
    private String data;

    public Response(int statusCode, String statusMessage, String data) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.data = data;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every value read after the change.
     */
    protected Response(Parcel in) {
        statusCode = in.readInt();
        statusMessage = in.readString();
        data = in.readString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
        dest.writeString(data);
    }

    /**
     * Android uses this to rebuild a Response from a Parcel, as when a receiver calls
     * getParcelable("response") on a broadcast's extras.
     */
    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
