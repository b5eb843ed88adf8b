package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.PostRequest;
import nl.elvemex.lib.api.request.task.PostRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Task;

/**
 * Command that uploads a recording file as a POST with form fields, optionally tagged with a
 * location.
 */
public class SaveRecordingCommand extends BaseCommand implements ICommand {

    private static final String TAG = SaveRecordingCommand.class.getSimpleName();

    // Member variables
    private Task task;
    private File recording;
    private Double longitude;
    private Double latitude;

    // Constructor
    public SaveRecordingCommand(Task task, File recording, Double longitude, Double latitude) {
        this.task = task;
        this.recording = recording;
        this.longitude = longitude;
        this.latitude = latitude;
        method = "https://speech-app.example/api/v1/save-recording";
    }

    // Constructor
    public SaveRecordingCommand(Task task, File recording) {
        // Constructor without a location. Longitude and latitude stay null, so no coordinates are
        // sent.
        this.task = task;
        this.recording = recording;
        method = "https://speech-app.example/api/v1/save-recording";
    }

    @Override
    public void execute(ICommandQueue commandQueue) {
        super.execute(commandQueue);

        Logger.debug(TAG, "execute with priority " + this.getPriority());

        // Create the data
        HashMap<String, String> data = new HashMap<String, String>();
        // The body is a string map rather than a JSON object, because it travels beside a file
        // through PostRequest.
        data.put("token", getToken());
        data.put("task-id", String.valueOf(task.id));
        // Coordinates are sent only as a pair. If either one is null, both are left out.
        if (longitude != null && latitude != null) {
            data.put("longitude", String.valueOf(longitude));
            data.put("latitude", String.valueOf(latitude));
        }

        // Create a request task and execute it
        PostRequest request = new PostRequest();
        request.setData(data);
        request.setFile(recording);
        request.setFilename("recording");
        // A PostRequestTask is used here instead of a JSONRequestTask so that the file can be
        // attached.
        requestTask = new PostRequestTask(this);
        requestTask.execute(request);
    }

    @Override
    public void onRequestFinished(Response response, Parcelable parcelable) {
        super.onRequestFinished(response, null);
    }

}
