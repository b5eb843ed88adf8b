/*
 * Uploads a request's file plus its form fields as a multipart/form-data POST to the URL in the
 * command's method, then reports the reply to the command. doInBackground opens the file and
 * streams it in chunks as the first part. It then appends each data entry as a text part, closes
 * the body with the final boundary and reads the reply into a Response. Any error yields status
 * code -1, which onPostExecute routes to the failure callback.
 */
package nl.elvemex.lib.api.request.task;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.request.PostRequest;
import nl.elvemex.lib.api.request.Request;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;

public class PostRequestTask extends RequestTask {
	private static final String TAG        = PostRequestTask.class.getSimpleName();
	private static final String LINE_END   = "\r\n";
	private static final String HYPHENS    = "--";
	/**
	 * Separates the body's parts and must match the boundary named in the Content-Type header.
	 */
	private static final String BOUNDARY   = "AaB03x87yxdkjnxvi7";

	public PostRequestTask(ICommand command) {
		super(command);
	}

	@Override
	protected Response doInBackground(Request... request) {
		PostRequest postRequest = (PostRequest)request[0];

		Response response;

		int bytesRead;
		int bufferSize;
		FileInputStream fileInputStream;

		try {
			// A missing file ends the task before any connection is opened.
			fileInputStream = new FileInputStream(postRequest.getFile());
		} catch(FileNotFoundException e) {
			return new Response(-1, e.getLocalizedMessage(), null);
		}

		int maxBufferSize = 20 * 1024;

		try {
			URL url = new URL(command.getMethod());
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

			outputStream.writeBytes(HYPHENS + BOUNDARY + LINE_END);
			// The field name comes from getFilename, the filename attribute is the full file path,
			// and the part is always labelled text/xml.
			outputStream.writeBytes("Content-Disposition: form-data; name=\"" + postRequest.getFilename() + "\"; filename=\"" + postRequest.getFile().toString() + "\"" + LINE_END);
			outputStream.writeBytes("Content-Type: text/xml" + LINE_END);
			outputStream.writeBytes(LINE_END);

			// At least one byte, so reading an empty file still reaches end of stream
			bufferSize = Math.max(1, Math.min((int)postRequest.getFile().length(), maxBufferSize));
			// The buffer is the file length capped at 20 KiB, so a 50,000 byte file takes at least
			// three reads.
			byte[] buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer);

			while (bytesRead != -1) {
				outputStream.write(buffer, 0, bytesRead);
				bytesRead = fileInputStream.read(buffer);
			}

			// Each field begins on a new line after the previous part's content.
			for (String key : postRequest.getData().keySet()) {
				outputStream.writeBytes(LINE_END);
				outputStream.writeBytes(HYPHENS + BOUNDARY + LINE_END);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
				outputStream.writeBytes(LINE_END);
				outputStream.writeBytes(postRequest.getData().get(key));
			}

			outputStream.writeBytes(LINE_END);
			// The closing boundary carries trailing hyphens to mark the end of the multipart body.
			outputStream.writeBytes(HYPHENS + BOUNDARY + HYPHENS + LINE_END);

			outputStream.flush();

			// getResponseCode sends the body and waits for the server's status line.
			response = new Response(urlConnection.getResponseCode(), urlConnection.getResponseMessage(), null);

			InputStream inputStream = urlConnection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder data = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				data.append(line);
			}

			response.setData(data.toString());
		} catch (IOException e) {
			// An HTTP error status makes getInputStream throw, so it is reported as -1 like a
			// network error.
			return new Response(-1, e.getLocalizedMessage(), null);
		} finally {
			try {
				// The file stream is closed on every path after it was opened, including failures.
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		Logger.debug(TAG, "onPostExecute " + command.getMethod() + " \"" + response.getStatusMessage() + "\"");

		if (response.getStatusCode() != -1) {
			command.onRequestFinished(response, null);
		} else {
			command.onRequestFailed(response);
		}
	}
}
