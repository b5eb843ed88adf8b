/*
 * Lists the available themes. execute sends the stored token, and onRequestFinished turns each
 * element of result.themes into a Theme added to a ThemesArrayList, which goes to BaseCommand as
 * result data. setContext must be called before execute because getToken reads the preferences
 * through the context.
 */
package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.model.ThemesArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetThemesCommand extends BaseCommand implements ICommand {

	private static final String TAG = GetThemesCommand.class.getSimpleName();

				
	/**
	 * Constructor
	 */
	public GetThemesCommand() {
		// set the URL for this command
		method = ENDPOINT + "get-themes";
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
		// transform the data to a list of Theme objects
		ThemesArrayList themes = new ThemesArrayList();
		try {
			if (response.getData() != null) {
				JSONArray objThemes = new JSONObject(response.getData()).getJSONObject("result").getJSONArray("themes");
				
				// create the theme objects
				for (int i = 0; i < objThemes.length(); ++i) {
					// Unlike GetCurrentThemeCommand, this reads no id, finalized flag or progress
					// object, so those Theme fields stay at their defaults.
					JSONObject obj = (JSONObject) objThemes.get(i);
					Theme t = new Theme();
					t.name = obj.getString("name");
					t.image = obj.getString("image");
					t.video = obj.getString("video");
					t.progress = obj.getDouble("progress");

					// add the theme to the theme list
					themes.add(t);
				}
			}
		} catch (JSONException e) {
			// A failure on any element ends parsing but keeps the themes already added; with five
			// elements and a missing video on the fourth, the list holds three.
			e.printStackTrace();
		}

		super.onRequestFinished(response, themes);
	}

}
