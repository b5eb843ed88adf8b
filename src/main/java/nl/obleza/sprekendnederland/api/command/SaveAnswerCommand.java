package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Location;
import nl.obleza.sprekendnederland.model.Option;
import nl.obleza.sprekendnederland.model.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that stores a user's answer to a task. The token, task id and component name are always
 * sent. The extra fields depend on the component type.
 */
public class SaveAnswerCommand extends BaseCommand implements ICommand {

    private static final String TAG = SaveAnswerCommand.class.getSimpleName();

    // Member variables
    private Task task;
    private Answer answer;

    // Constructor
    public SaveAnswerCommand(Task task, Answer answer) {
        this.task = task;
        this.answer = answer;
        method = "https://speech-app.example/api/v1/save-answer";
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
            data.put("component", String.valueOf(answer.component));
            // answer.component must not be null, because the equals calls below would throw. The
            // names are compared exactly, and an unknown name sends only the common fields.
            if (answer.component.equals("yesno")) {
                data.put("option-id", String.valueOf(answer.optionId));
            } else if (answer.component.equals("slider")) {
                // The slider value is put as it is, not converted to a string like option-id.
                data.put("value", answer.value);
            } else if (answer.component.equals("option")) {
                // Each option is written through its own toJSON. An empty list sends an empty
                // array rather than leaving the key out.
                JSONArray optionArray = new JSONArray();
                for (Option option: answer.options) {
                    optionArray.put(option.toJSON());
                }
                data.put("options", optionArray);
            } else if (answer.component.equals("location")) {
                JSONArray locationArray = new JSONArray();
                for (Location location: answer.locations) {
                    locationArray.put(location.toJSON());
                }
                data.put("locations", locationArray);
            }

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
        super.onRequestFinished(response, null);
    }

}
