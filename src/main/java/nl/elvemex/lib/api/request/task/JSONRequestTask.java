/*
 * Sends a command's JSON request as a POST body to the URL given by the command's method and
 * reports the reply back to the command. doInBackground builds a Response from the HTTP status and
 * body, using status code -1 for any failure. onPostExecute uses that code to choose between the
 * command's success and failure callbacks.
 */
package nl.elvemex.lib.api.request.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.Request;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;

public class JSONRequestTask extends RequestTask {
    private static final String TAG = JSONRequestTask.class.getSimpleName();

    public JSONRequestTask(ICommand command) {
        super(command);
    }

    @Override
    protected Response doInBackground(Request... request) {
        // Only the first argument is used, and it must be a JSONRequest or the cast throws.
        JSONRequest jsonRequest = (JSONRequest)request[0];
        
        Logger.debug(TAG, "doInBackground " + command.getMethod());

        HttpURLConnection urlConnection;
        try {
            URL url = new URL(command.getMethod());
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
        	// A malformed URL or a failure to open the connection ends the task before any request
        	// is sent.
        	return new Response(-1, e.getLocalizedMessage(), null);
        } catch (IOException e) {
            return new Response(-1, e.getLocalizedMessage(), null);
        }

        Response response;

        try {
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String output = jsonRequest.getData().toString();
            writer.write(output);
            writer.flush();
            writer.close();

            // Writing to getOutputStream has already connected, so this call has no further
            // effect.
            urlConnection.connect();

            response = new Response(urlConnection.getResponseCode(), urlConnection.getResponseMessage(), null);

            // For an HTTP error status getInputStream throws, so the task reports -1 instead of
            // the server's code.
            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder data = new StringBuilder();
            String line = null;

            // Lines are joined without separators, so a multi-line reply loses its line breaks.
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }

            response.setData(data.toString());
        } catch (IOException e) {
            response = new Response(-1, e.getLocalizedMessage(), null);
        } finally {
            urlConnection.disconnect();
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        Logger.debug(TAG, "onPostExecute " + command.getMethod() + " " + response.getStatusMessage());

        // Only the -1 sentinel set in doInBackground leads to onRequestFailed; no extra data is
        // passed on success.
        if (response.getStatusCode() != -1) {
            command.onRequestFinished(response, null);
        } else {
            command.onRequestFailed(response);
        }
    }    
}
