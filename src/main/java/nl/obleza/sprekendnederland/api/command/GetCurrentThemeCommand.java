/*
 * Fetches the user's current theme and progress and turns the JSON reply into a Theme that holds a
 * Progress. execute sends only the token, which needs setContext beforehand. onRequestFinished
 * reads result.theme, result.finalized and result.progress, then hands the Theme to BaseCommand,
 * which parses statusCode and message and updates the stored token.
 */
package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Progress;
import nl.obleza.sprekendnederland.model.Theme;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentThemeCommand extends BaseCommand implements ICommand {

	private static final String TAG = GetCurrentThemeCommand.class.getSimpleName();

				
	/**
	 * Constructor
	 */
	public GetCurrentThemeCommand() {
		// set the URL for this command
		method = ENDPOINT + "get-current-theme";
	}

	@Override
	public void execute(ICommandQueue queue) {
		super.execute(queue);
		Logger.debug(TAG, "execute with priority " + getPriority());

		JSONObject data = new JSONObject();
		try {
			data.put("token", getToken());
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
		// transform the data to a Theme object
		Theme theme = new Theme();
		Progress progress = new Progress(); 
		try {
			// With no data, or on any missing key, the Theme is still passed on: fields set before
			// the failing read keep their values and the rest stay at their defaults.
			if (response.getData() != null) {
				JSONObject obj = new JSONObject(response.getData()).getJSONObject("result").getJSONObject("theme");
				theme.id = obj.getInt("id");
				theme.name = obj.getString("name");
				theme.image = obj.getString("image");
				theme.video = obj.getString("video");
				theme.progress = obj.getDouble("progress");
				// Each of these lookups parses the whole response string again, so the body is
				// parsed three times.
				theme.finalized = new JSONObject(response.getData()).getJSONObject("result").getBoolean("finalized");
				
				JSONObject objProgress = new JSONObject(response.getData()).getJSONObject("result").getJSONObject("progress");
				progress.taskProgress = objProgress.getDouble("taskprogress");
				progress.themeProgress = objProgress.getDouble("themeprogress");
				progress.totalThemes = objProgress.getInt("total_themes");
				progress.finishedThemes = objProgress.getInt("finished_themes");
				progress.rank = objProgress.getString("rank");				
				// Reached only when every read above succeeded, so a Theme whose progressObject is
				// set also has all the other fields read here.
				theme.progressObject = progress;				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onRequestFinished(response, theme);
	}

}
