/*
 * Sends the stored token together with a map position and zoom level to the finalize endpoint.
 * execute builds the JSON body from the constructor's values and from the token that BaseCommand
 * reads from preferences, so setContext must have been called first. The reply goes through
 * BaseCommand's status and token handling and nothing more.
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

public class FinalizeCommand extends BaseCommand implements ICommand {

	private static final String TAG = FinalizeCommand.class.getSimpleName();

	private double latitude;
	private double longitude;
	private double mapzoom;
				
	/**
	 *  Constructor
	 *  
	 *  Sends the latitude, longitude and map zoom level along with the token.
	 */	
	public FinalizeCommand(double latitude, double longitude, double mapzoom) {
		// set the URL for this command
		method = ENDPOINT + "finalize";		
		this.latitude = latitude;
		this.longitude = longitude;
		this.mapzoom = mapzoom;		
	}

	@Override
	public void execute(ICommandQueue queue) {
		super.execute(queue);
		Logger.debug(TAG, "execute with priority " + getPriority());

		JSONObject data = new JSONObject();
		try {
			data.put("token", getToken());
			// JSONObject.put with a double throws JSONException for NaN or infinity, and the catch
			// then skips the puts that follow, so with a NaN latitude the body holds only the
			// token and the request is still sent.
			data.put("latitude", latitude);
			data.put("longitude", longitude);
			data.put("mapzoom", mapzoom);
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
