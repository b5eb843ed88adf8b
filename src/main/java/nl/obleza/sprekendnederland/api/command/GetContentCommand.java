/*
 * Requests a content item by key from the get-content endpoint. Unlike most commands it sends no
 * token, only the key. Its reply gets only BaseCommand's status and token handling, and the result
 * data is passed through as received.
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

public class GetContentCommand extends BaseCommand implements ICommand {

	private static final String TAG = GetContentCommand.class.getSimpleName();

	
	private String key;
	
	/**
	 * Constructor
	 */
	public GetContentCommand(String key) {
		// set the URL for this command
		method = ENDPOINT + "get-content";
		
		this.key = key;
	}

	@Override
	public void execute(ICommandQueue queue) {
		super.execute(queue);
		Logger.debug(TAG, "execute with priority " + getPriority());

		JSONObject data = new JSONObject();
		try {
			// Android's JSONObject removes the mapping when put is given a null value, so a null
			// key yields an empty body rather than a null field.
			data.put("key", key);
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
		super.onRequestFinished(response, resultData);
	}

}
