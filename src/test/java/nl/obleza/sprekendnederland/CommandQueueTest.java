/*
 * Drives a CommandQueue directly with commands that the test finishes or fails by hand. Each
 * command logs its executions into a shared list, so ordering and retries can be counted. A
 * receiver registered in setUp on the ManualCommand class name collects every broadcast the queue
 * sends. Each test calls resume and then feeds in outcomes one at a time, idling the main looper
 * after failures so that follow-up work runs before the checks.
 */
package nl.obleza.sprekendnederland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.elvemex.lib.api.command.Command;
import nl.elvemex.lib.api.queue.CommandQueue;
import nl.elvemex.lib.api.queue.ICommandQueue;
import nl.elvemex.lib.api.response.Response;

/**
 * The queue's rules: priority order, retries while attempts remain (-1 without end), and only
 * final results broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {

    /**
     * Names in the order execute ran; shared by every ManualCommand, so a retry shows up as a
     * repeated entry.
     */
    private final List<String> executed = new ArrayList<>();
    private final List<Intent> broadcasts = new ArrayList<>();
    private CommandQueue queue;

    /** A command whose request the test finishes or fails by hand. */
    public static class ManualCommand extends Command {
        final String name;
        final List<String> log;

        ManualCommand(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void execute(ICommandQueue queue) {
            super.execute(queue);
            // Logged after the base behaviour runs, so each entry counts one execution: the first
            // run plus every retry.
            log.add(name);
        }
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(ManualCommand.class.getName()));
        queue = new CommandQueue(context);
    }

    private void fail(ManualCommand command) {
        // Fails with status -1, then lets any work queued on the main looper run before the test
        // checks the log and broadcasts.
        command.onRequestFailed(new Response(-1, "offline", null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void higherPriorityRunsFirstAndEqualOnesInOrder() throws Exception {
        ManualCommand low = new ManualCommand("low", executed);
        ManualCommand first = new ManualCommand("first", executed);
        ManualCommand second = new ManualCommand("second", executed);
        queue.addToQueue(low, 1);
        queue.addToQueue(first, 2);
        queue.addToQueue(second, 2);
        queue.resume();
        // Each finish lets the next command in priority order execute: the two priority-2 commands
        // in the order they were added, then the priority-1 one.
        first.onRequestFinished(new Response(200, "OK", null), null);
        second.onRequestFinished(new Response(200, "OK", null), null);

        assertEquals(List.of("first", "second", "low"), executed);

        // Done commands leave the queue
        low.onRequestFinished(new Response(200, "OK", null), null);
        // The internal list named queue is read by reflection to show it is empty after the last
        // command finishes.
        Field held = CommandQueue.class.getDeclaredField("queue");
        held.setAccessible(true);
        assertEquals(0, ((List<?>) held.get(queue)).size());
    }

    @Test
    public void aFailedCommandIsRetriedWhileAttemptsRemainAndOnlyTheLastFailureIsBroadcast() {
        queue.resume();
        ManualCommand command = new ManualCommand("twice", executed);
        // With 2 attempts, the first failure leads to one re-execution, so executed grows from 1
        // to 2 and nothing is broadcast yet.
        command.setAttempts(2);
        queue.addToQueue(command, 1);
        fail(command);
        assertEquals(2, executed.size());
        assertEquals(0, broadcasts.size());

        // The second failure uses up the attempts, so there is no third run and the failure is
        // broadcast once, carrying its message.
        fail(command);
        assertEquals(2, executed.size());
        assertEquals(1, broadcasts.size());
        assertEquals("offline", ((Response) broadcasts.get(0).getParcelableExtra("response")).getStatusMessage());
    }

    @Test
    public void unlimitedAttemptsRetryUntilTheServerTakesIt() {
        queue.resume();
        ManualCommand command = new ManualCommand("submission", executed);
        // -1 sets no limit: five failures give five retries on top of the first run, 6 executions,
        // and no broadcast.
        command.setAttempts(-1);
        queue.addToQueue(command, 2);
        for (int i = 0; i < 5; i++) {
            fail(command);
        }
        assertEquals(6, executed.size());
        assertEquals(0, broadcasts.size());

        // Only this success is broadcast, and afterwards no command is left running.
        command.onRequestFinished(new Response(200, "OK", "{}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertEquals(0, queue.nrOfRunningCommands());
    }
}
