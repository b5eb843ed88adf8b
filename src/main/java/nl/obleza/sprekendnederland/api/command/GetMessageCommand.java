/*
 * Fetches a message from the get-message endpoint and maps result.title, result.key and
 * result.html onto a Message that is passed on as result data. The request body is an empty JSON
 * object, so no token is read while sending. BaseCommand still handles status, message and token
 * on the reply.
 */
package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageCommand extends BaseCommand implements ICommand {

	private static final String TAG = GetMessageCommand.class.getSimpleName();

				
	/**
	 * Constructor
	 */
	public GetMessageCommand() {
		// set the URL for this command
		method = ENDPOINT + "get-message";
	}

	@Override
	public void execute(ICommandQueue queue) {
		super.execute(queue);
		Logger.debug(TAG, "execute with priority " + getPriority());

		JSONObject data = new JSONObject();
		JSONRequest request = new JSONRequest();
		request.setData(data);
		
		requestTask = new JSONRequestTask(this);
		requestTask.execute(request);
	}

	@Override
	public void onRequestFinished(Response response, Parcelable resultData) {		
		// transform the data to a Message object
		Message message = new Message();
		try {
			// A null body or a missing key leaves the Message partly or wholly unfilled, yet it is
			// still delivered to BaseCommand as result data.
			if (response.getData() != null) {
				JSONObject msg = new JSONObject(response.getData()).getJSONObject("result");
				message.title = msg.getString("title");
				message.key = msg.getString("key");
				message.html = msg.getString("html");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onRequestFinished(response, message);
	}

}
