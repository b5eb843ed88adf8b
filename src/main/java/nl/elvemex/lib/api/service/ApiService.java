/*
 * Keeps a CommandQueue alive for the life of the service: onCreate builds it on the application
 * context and resumes it, onDestroy pauses it, and dispatch queues each command with a priority.
 */
package nl.elvemex.lib.api.service;

import android.app.Service;
import android.content.Intent;

import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.queue.CommandQueue;
import nl.elvemex.lib.util.Logger;

/**
 * Service that owns a CommandQueue. The queue runs while the service exists; commands given to
 * dispatch are queued with their priority.
 */
public abstract class ApiService extends Service {
    private static final String TAG = ApiService.class.getSimpleName();

    protected boolean bound;
    protected CommandQueue commandQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");

        commandQueue = new CommandQueue(getApplicationContext());
        commandQueue.resume();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and builds a new queue.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        commandQueue.pause();
        super.onDestroy();
    }

    /**
     * Callable only after onCreate has run, since the queue is created there.
     */
    public void dispatch(ICommand command, int priority) {
        commandQueue.addToQueue(command, priority);
    }
}
