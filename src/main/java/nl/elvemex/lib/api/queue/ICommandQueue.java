/*
 * Callback a command uses to tell its queue that its status changed.
 */
package nl.elvemex.lib.api.queue;

import android.os.Parcelable;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.response.Response;

public interface ICommandQueue {
    public void onCommandStatusChange(ICommand command, Response response, Parcelable data);
}
