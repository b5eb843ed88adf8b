/*
 * Contract between a command, its queue and its request task: the queue reads status, priority and
 * attempts to schedule the command and calls execute, and the request task reports back through
 * the two callbacks.
 */
package nl.elvemex.lib.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.response.Response;

public interface ICommand {
	public String getMethod();

	public Command.Status getStatus();
	public void setStatus(Command.Status status);

	public int getPriority();
	public void setPriority(int priority);

	public int getAttempts();
	public void setAttempts(int attempts);

	public void execute(ICommandQueue queue);

	public void onRequestFinished(Response result, Parcelable data);
	public void onRequestFailed(Response result);
}
