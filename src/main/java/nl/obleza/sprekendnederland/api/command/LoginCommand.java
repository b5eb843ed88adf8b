/*
 * Sends email, password and device id to the login endpoint without a token. The token it obtains
 * is stored by BaseCommand.onRequestFinished, which saves any non-empty token field of the reply
 * and records statusCode and message on the Response.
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

public class LoginCommand extends BaseCommand implements ICommand {

	private static final String TAG = LoginCommand.class.getSimpleName();

	private String email;
	private String password;
	private String deviceId;

	/**
	 *  Constructor
	 */	
	public LoginCommand(String email, String password, String deviceId) {
		// set the URL for this command
		method = ENDPOINT + "login";		
		this.email = email;
		this.password = password;
		this.deviceId = deviceId;
	}

	@Override
	public void execute(ICommandQueue queue) {
		super.execute(queue);
		Logger.debug(TAG, "execute with priority " + getPriority());

		JSONObject data = new JSONObject();
		try {
			data.put("email", email);
			data.put("password", password);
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
		// Result data is replaced with null, so callers get only the Response and must judge
		// success from its status code or from hasToken.
		super.onRequestFinished(response, null);
	}

}
