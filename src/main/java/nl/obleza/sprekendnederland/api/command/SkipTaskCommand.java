package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that tells the server a task was skipped. The body holds only the token and the task id,
 * so task must be non-null.
 */
public class SkipTaskCommand extends BaseCommand implements ICommand {

    private static final String TAG = SkipTaskCommand.class.getSimpleName();

    // Member variables
    private Task task;

    // Constructor
    public SkipTaskCommand(Task task) {
        this.task = task;
        method = "https://speech-app.example/api/v1/skip-task";
    }

    @Override
    public void execute(ICommandQueue commandQueue) {
        super.execute(commandQueue);

        Logger.debug(TAG, "execute with priority " + this.getPriority());

        // Create the data
        JSONObject data = new JSONObject();
        try {
            data.put("token", getToken());
            data.put("task-id", String.valueOf(task.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Create a request task and execute it
        JSONRequest request = new JSONRequest();
        request.setData(data);
        requestTask = new JSONRequestTask(this);
        requestTask.execute(request);
    }

    @Override
    public void onRequestFinished(Response response, Parcelable parcelable) {
        // The received parcelable is replaced by null, so only the response is passed on to the
        // base handling.
        super.onRequestFinished(response, null);
    }

}
