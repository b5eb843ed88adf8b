/*
 * Loads the profile overview. The request carries the token, and the reply's result.profile,
 * result.progress and result.feedback are copied into one Profile, with a Feedback entry for each
 * array element. Because the token is read through BaseCommand, setContext must come before
 * execute. The Profile reaches BaseCommand as result data even when parsing fails.
 */
package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Feedback;
import nl.obleza.sprekendnederland.model.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileCommand extends BaseCommand implements ICommand {

	private static final String TAG = GetProfileCommand.class.getSimpleName();

				
	/**
	 * Constructor
	 * 
	 * Retrieve the profile overview / progress.
	 */
	public GetProfileCommand() {
		// set the URL for this command
		method = ENDPOINT + "get-profile";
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
		// transform the data to a Profile object
		Profile profile = new Profile();
		try {
			if (response.getData() != null) {
				JSONObject obj = new JSONObject(response.getData()).getJSONObject("result").getJSONObject("profile");
				JSONObject objProgress = new JSONObject(response.getData()).getJSONObject("result").getJSONObject("progress");
				// All three sections are looked up before any field is assigned, so if any one of
				// them is missing the Profile keeps only its defaults.
				JSONArray objFeedback = new JSONObject(response.getData()).getJSONObject("result").getJSONArray("feedback");

				profile.id = obj.getInt("id");
				profile.email = obj.getString("email");
				// taskprogress and themeprogress are read as doubles and the theme counts as ints,
				// using the same keys GetCurrentThemeCommand reads into its Progress object.
				profile.taskProgress = objProgress.getDouble("taskprogress");
				profile.themeProgress = objProgress.getDouble("themeprogress");
				profile.totalThemes = objProgress.getInt("total_themes");
				profile.finishedThemes = objProgress.getInt("finished_themes");
				profile.rank = objProgress.getString("rank");

				// create the feedback objects
				for (int i = 0; i < objFeedback.length(); ++i) {
					JSONObject feedback = (JSONObject) objFeedback.get(i);
					Feedback f = new Feedback();
					f.id = feedback.getInt("id");
					f.count = feedback.getInt("count");
					f.question = feedback.getString("question");
					f.feedback = feedback.getString("feedback");
					f.feedbackIcon = feedback.getString("feedback_icon");

					// add the feedback to the profile
					profile.feedback.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onRequestFinished(response, profile);
	}

}
