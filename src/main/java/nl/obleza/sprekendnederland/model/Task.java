package nl.obleza.sprekendnederland.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One task of a theme. type is "text" (record the texts), "question" (judge the recording) or
 * "meta" (answer the question about yourself). A new Task already holds an empty texts list, a
 * question and a recording, which GetTasksCommand fills.
 */
public class Task implements Parcelable {
    public int id;
    public String type;
    public ArrayList<Text> texts = new ArrayList<Text>();
    public Question question = new Question();
    public Recording recording = new Recording();

    public Task() {
    }

    protected Task(Parcel in) {
        id = in.readInt();
        type = in.readString();
        in.readTypedList(texts, Text.CREATOR);
        question = Question.CREATOR.createFromParcel(in);
        recording = Recording.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeTypedList(texts);
        question.writeToParcel(dest, flags);
        recording.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
