/*
 * Base for background requests: doInBackground turns a Request into a Response off the main
 * thread, and subclasses report it to the held command in onPostExecute.
 */
package nl.elvemex.lib.api.request.task;

import android.os.AsyncTask;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.request.Request;
import nl.elvemex.lib.api.response.Response;

public abstract class RequestTask extends AsyncTask<Request, Void, Response> {
    protected ICommand command;
    
    public RequestTask(ICommand command) {
        this.command = command;
    }
}
