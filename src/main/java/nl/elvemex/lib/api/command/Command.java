/*
 * Holds the shared state of a queued command (its target method, priority, remaining attempts and
 * status) and reports request outcomes to the queue that last ran it. A queue calls execute, which
 * records the queue and marks the command running. A request task later calls onRequestFinished or
 * onRequestFailed, which set the final status and notify that queue.
 */
package nl.elvemex.lib.api.command;

import android.os.Parcelable;

import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.request.task.RequestTask;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;

public abstract class Command implements ICommand {
	private static final String TAG = Command.class.getSimpleName();

	public enum Status {
		PENDING,
		RUNNING,
		FINISHED,
		FAILED;
	}

	protected String        method;
	protected int           priority = 1;
	/**
	 * Remaining tries; -1 means unlimited and is never decremented by execute.
	 */
	protected int           attempts = 1;
	protected ICommandQueue queue;
	protected RequestTask   requestTask;
	protected Status        status   = Status.PENDING;

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int getAttempts() {
		return attempts;
	}

	@Override
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	@Override
	public void execute(ICommandQueue queue) {
		this.queue = queue;

		if (attempts != -1) {
			attempts--;
		}
		
		status = Status.RUNNING;
	}

	@Override
	public void onRequestFinished(Response response, Parcelable data) {
		Logger.debug(TAG, "onRequestFinished " + response.getData());

		status = Status.FINISHED;
		// queue is only set by execute, so execute must run before either callback or this
		// dereference fails.
		queue.onCommandStatusChange(this, response, data);
	}

	@Override
	public void onRequestFailed(Response result) {
		Logger.debug(TAG, "onRequestFailed");
		
		status = Status.FAILED;
		queue.onCommandStatusChange(this, result, null);
	}
}
