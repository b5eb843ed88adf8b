/*
 * Asks the logout endpoint to end the session for the stored token and device id, then drops the
 * token locally once the reply arrives.
 */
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

public class LogoutCommand extends BaseCommand implements ICommand {

	private static final String TAG = LogoutCommand.class.getSimpleName();

	private String deviceId;
	
	/**
	 *  Constructor
	 */	
	public LogoutCommand(String deviceId) {
		// set the URL for this command
		method = ENDPOINT + "logout";		
		this.deviceId = deviceId;
	}

	@Override
	public void execute(ICommandQueue queue) {
		super.execute(queue);
		Logger.debug(TAG, "execute with priority " + getPriority());

		JSONObject data = new JSONObject();
		try {
			// The token has to be read here, because onRequestFinished clears it.
			data.put("token", getToken());
			data.put("device_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONRequest request = new JSONRequest();
		request.setData(data);

		requestTask = new JSONRequestTask(this);
		requestTask.execute(request);
	}

	@Override
	public void onRequestFinished(Response response, Parcelable resultData) {		
		// remove the token from the shared preferences
		clearToken();
		// clearToken runs first whatever the status, and BaseCommand's handling runs after it, so
		// a reply that carries a non-empty token stores that token again.
		super.onRequestFinished(response, resultData);
	}

}
