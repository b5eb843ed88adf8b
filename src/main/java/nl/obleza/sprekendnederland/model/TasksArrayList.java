/*
 * Makes a list of Task objects parcelable so the whole list can pass between Android components in
 * one step. writeToParcel writes the elements with writeTypedList, and the Parcel constructor
 * reads them back into the new empty list with Task.CREATOR, so both sides depend on Task's own
 * parcel format.
 */
package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TasksArrayList extends ArrayList<Task> implements Parcelable {

    public TasksArrayList() {
        super();
    }

    public TasksArrayList(Parcel in) {
        in.readTypedList(this, Task.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Parcelable.Creator<TasksArrayList> CREATOR = new Parcelable.Creator<TasksArrayList>() {
        public TasksArrayList createFromParcel(Parcel source) {
            return new TasksArrayList(source);
        }

        public TasksArrayList[] newArray(int size) {
            return new TasksArrayList[size];
        }
    };
}
