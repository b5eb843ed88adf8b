/*
 * Retrieves the tasks for the token holder and builds a TasksArrayList from result.tasks. Each
 * task carries an id and a type, plus any of three optional sections: texts, a question with
 * optional options, and a recording. The code fills only the sections whose keys are present. The
 * list goes to BaseCommand as result data, which also processes statusCode, message and token. The
 * token read in execute needs setContext first.
 */
package nl.obleza.sprekendnederland.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.JSONRequest;
import nl.elvemex.lib.api.request.task.JSONRequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.model.Option;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.model.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTasksCommand extends BaseCommand implements ICommand {

	private static final String TAG = GetTasksCommand.class.getSimpleName();

				
	/**
	 * Constructor
	 */
	public GetTasksCommand() {
		// set the URL for this command
		method = ENDPOINT + "get-tasks";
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
		// transform the data to a list of Task objects
		TasksArrayList tasks = new TasksArrayList();
		try {
			if (response.getData() != null) {
				
				// A missing result or tasks key throws before the loop runs, leaving the list
				// empty.
				JSONArray objTasks = new JSONObject(response.getData()).getJSONObject("result").getJSONArray("tasks");
				
				// create the task objects
				for (int i = 0; i < objTasks.length(); ++i) {
					JSONObject taskResponse = (JSONObject) objTasks.get(i);
					
					Task atask = new Task();
					atask.id = taskResponse.getInt("id");
					atask.type = taskResponse.getString("type");
					
					// if we get a section of texts
					if (taskResponse.has("texts")) {
						// Text entries are appended in array order, and each one needs id, text
						// and type.
						JSONArray textResponse = taskResponse.getJSONArray("texts");
						for (int j = 0; j < textResponse.length(); ++j) {
							JSONObject textObject =  (JSONObject) textResponse.get(j);
							Text text = new Text();
							text.id = textObject.getInt("id");
							text.text = textObject.getString("text");
							text.type = textObject.getString("type");
							atask.texts.add(text);
						}
					}

					// if we get a questions section
					if (taskResponse.has("question")) {
						// Only the section keys are checked with has; inside a question every
						// listed key is required, so if description_html is absent the exception
						// abandons this task and all later ones.
						JSONObject questionObject = taskResponse.getJSONObject("question");
						atask.question.id = questionObject.getInt("id");
						atask.question.question = questionObject.getString("question");
						atask.question.description = questionObject.getString("description");
						atask.question.descriptionHtml = questionObject.getString("description_html");
						atask.question.metaLogic = questionObject.getString("meta_logic");
						atask.question.minLabel = questionObject.getString("min_label");
						atask.question.maxLabel = questionObject.getString("max_label");
						// getInt coerces a numeric value, so a min_value of 2.5 becomes 2.
						atask.question.minValue = questionObject.getInt("min_value");
						atask.question.maxValue = questionObject.getInt("max_value");
						atask.question.component = questionObject.getString("component");

						// create the options (if available)
						if (questionObject.has("options")) {
							JSONArray opts = questionObject.getJSONArray("options");
							for (int k = 0; k < opts.length(); ++k) {
								JSONObject optionObject =  (JSONObject) opts.get(k);
								Option opt = new Option();
								opt.id = optionObject.getInt("id");
								opt.value = optionObject.getString("value");
								atask.question.options.add(opt);
							}
						}
					}

					// if we get a recording section
					if (taskResponse.has("recording")) {
						// A task reaches the list only after all its sections have parsed, so the
						// list holds whole tasks, in response order, up to the first failure.
						JSONObject recordingObject = taskResponse.getJSONObject("recording");
						atask.recording.id = recordingObject.getInt("id");
						atask.recording.file = recordingObject.getString("file");
					}

					// add the task to the task list
					tasks.add(atask);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onRequestFinished(response, tasks);
	}

}
