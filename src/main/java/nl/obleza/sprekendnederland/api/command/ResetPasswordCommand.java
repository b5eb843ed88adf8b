package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that asks the server to reset the password for an email address. Unlike the other
 * commands, it sends no token; the body holds only the email.
 */
public class ResetPasswordCommand extends BaseCommand implements ICommand {

    private static final String TAG = ResetPasswordCommand.class.getSimpleName();

    // Member variables
    private String email;

    // Constructor
    public ResetPasswordCommand(String email) {
        method = "https://speech-app.example/api/v1/reset-password";
        this.email = email;
    }

    @Override
    public void execute(ICommandQueue commandQueue) {
        super.execute(commandQueue);

        Logger.debug(TAG, "execute with priority " + this.getPriority());

        // Create the data
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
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
        // Unlike the other commands, this one passes on the received parcelable unchanged.
        super.onRequestFinished(response, parcelable);
    }
}
