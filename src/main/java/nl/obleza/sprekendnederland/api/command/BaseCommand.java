package nl.obleza.sprekendnederland.api.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;

import nl.elvemex.lib.api.command.Command;
import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.response.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the API commands. It holds the Context used to reach the token in the app's private
 * shared preferences, and it reads status and token from every response before passing it on.
 */
public class BaseCommand extends Command implements ICommand {

	protected static final String ENDPOINT = "https://voices.example/api/v1/";
	
	private static final String TAG = BaseCommand.class.getSimpleName();

	/**
	 * Must be set through setContext before any token method runs, because those methods use it
	 * directly.
	 */
	private Context context;

	/**
	 * Set the context in order to be able to access for example the shared preferences
	 */
	public void setContext(Context c) {
		context = c;
	}
	
	/**
	 * Retrieve the authentication token from the private shared preferences
	 */
	public String getToken() {
		// The preferences file is named after the package, so all commands share one "token"
		// entry. Returns null when none is stored.
		String identifier = context.getPackageName();
		SharedPreferences prefs = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		return prefs.getString("token", null);
	}

	public boolean hasToken() {
		String identifier = context.getPackageName();
		SharedPreferences prefs = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		// An empty string counts as no token.
		return token != null && token.length() != 0;
	}
	
	/**
	 * Store the given authentication token to the private shared preferences
	 */
	protected void setToken(String token) {
		String identifier = context.getPackageName();
		SharedPreferences prefs = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token);
		// apply() writes to disk asynchronously, but later getToken calls see the new value at
		// once.
		editor.apply();
	}

	/**
	 * Remove the authentication token from the private shared preferences
	 */
	protected void clearToken() {
		String identifier = context.getPackageName();
		SharedPreferences prefs = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("token");
		editor.apply();
	}
	
	@Override
	public void onRequestFinished(Response response, Parcelable resultData) {
		if (response.getData() != null) {
			try {
				JSONObject data = new JSONObject(response.getData());

				// statusCode and message are required. If either is missing, the token handling
				// below is skipped, but super is still called.
				response.setStatusCode(data.getInt("statusCode"));
				response.setStatusMessage(data.getString("message"));

				// delete the token in the shared preferences when we get a 401 status
				if (response.getStatusCode() == 401) {
					clearToken();
				}
				
				// store the token in the shared preferences
				if (data.has("token") && !data.getString("token").isEmpty()) {
					setToken(data.getString("token"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Runs in every case, including null data and parse failures.
		super.onRequestFinished(response, resultData);
	}	

}
