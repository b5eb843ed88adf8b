/*
 * Schedules commands in priority order, runs at most a configured number at once, retries failed
 * ones while attempts remain, and broadcasts each final outcome. Adding a command, resuming and
 * every status callback trigger processQueue, which starts eligible commands and drops finished or
 * exhausted ones. Nothing runs until resume is called, and pause stops new starts without touching
 * commands already running.
 */
package nl.elvemex.lib.api.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import nl.elvemex.lib.api.command.Command;
import nl.elvemex.lib.api.command.ICommand;
import nl.elvemex.lib.api.response.Response;
import nl.elvemex.lib.util.Logger;

public class CommandQueue implements ICommandQueue {
    private static final String TAG = CommandQueue.class.getSimpleName();

    private Context context;
    private int     concurrentCommands = 1;
    private ArrayList<ICommand> queue;
    /**
     * Starts false, so added commands wait until resume.
     */
    private boolean running;

    public CommandQueue(Context context) {
        this.context = context;
        this.queue = new ArrayList<ICommand>();
    }

    public void pause() {
        Logger.debug(TAG, "pause");

        running = false;
    }

    public int getConcurrentCommands() {
        return concurrentCommands;
    }

    /**
     * Takes effect on the next processQueue pass; changing it does not start commands by itself.
     */
    public void setConcurrentCommands(int concurrentCommands) {
        this.concurrentCommands = concurrentCommands;
    }

    public void resume() {
        Logger.debug(TAG, "resume");

        running = true;

        processQueue();
    }

    public void addToQueue(ICommand command, int priority) {
        Logger.debug(TAG, "addToQueue " + command.getClass().getName() + " priority " + priority);

        command.setPriority(priority);
        queue.add(command);

        // Sorted by descending priority; Collections.sort is stable, so equal priorities keep
        // their insertion order.
        Collections.sort(queue, new CommandComparator());

        processQueue();
    }

    public int nrOfRunningCommands() {
        int nr = 0;

        for (ICommand command : queue) {
            if (command.getStatus() == Command.Status.RUNNING) {
                nr++;
            }
        }

        return nr;
    }

    private void processQueue() {
        Logger.debug(TAG, "processQueue");

        if (!running) {
            Logger.debug(TAG, "queue is paused, cancel processQueue");

            return;
        }

        // Slots are counted once up front and incremented per start, so with concurrentCommands 2
        // and one command running, only one more starts this pass.
        int runningCommands = nrOfRunningCommands();

        Iterator<ICommand> iterator = queue.iterator();
        while (iterator.hasNext()) {
            ICommand command = iterator.next();

            if (runningCommands < concurrentCommands) {
                // A failed command is retried while attempts remain; since execute decrements,
                // attempts 3 lets it run three times before it reaches 0.
                if (command.getStatus() == Command.Status.PENDING || (command.getStatus() == Command.Status.FAILED && (command.getAttempts() > 0 || command.getAttempts() == -1))) {
                    runningCommands++;

                    command.execute(this);
                }
            }

            // Finished and exhausted commands leave the queue on every pass.
            if (command.getStatus() == Command.Status.FINISHED || (command.getStatus() == Command.Status.FAILED && command.getAttempts() == 0)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onCommandStatusChange(ICommand command, Response response, Parcelable data) {
        // Only terminal outcomes are broadcast, with the command class name as action and response
        // and data as extras; a failure with attempts left stays silent and is retried by
        // processQueue.
        if (command.getStatus() == Command.Status.FINISHED || (command.getStatus() == Command.Status.FAILED && command.getAttempts() == 0)) {
            Intent intent = new Intent(command.getClass().getName());
            intent.putExtra("response", response);
            intent.putExtra("data", data);

            context.sendBroadcast(intent);
        }

        processQueue();
    }

    public class CommandComparator implements Comparator<ICommand> {

        @Override
        public int compare(ICommand a, ICommand b) {
            // Higher priority sorts first: priorities 5 and 2 give -1, placing 5 ahead.
            return a.getPriority() > b.getPriority() ? -1 : a.getPriority() == b.getPriority() ? 0 : 1;
        }
    }
}
