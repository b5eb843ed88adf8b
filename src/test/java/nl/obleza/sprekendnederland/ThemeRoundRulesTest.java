/*
 * Tests single rules of a theme round, one at a time, without a full round on the server.
 * ThemeTasksActivity gets a hand-built task list and theme as Parcelable extras, and the test
 * reads which fragment it shows. CaptureServer is a local HTTP server that records what
 * SaveAnswerCommand and SaveRecordingCommand put on the wire. OptionAdapter's selection cap is
 * driven directly. ThemeFinishedActivity is opened with chosen progress values to see which screen
 * it leads to.
 */
package nl.obleza.sprekendnederland;

import static nl.obleza.sprekendnederland.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.elvemex.lib.api.command.Command;
import nl.elvemex.lib.api.queue.CommandQueue;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeFinishedActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeGoldmemberActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.adapter.OptionAdapter;
import nl.obleza.sprekendnederland.api.command.BaseCommand;
import nl.obleza.sprekendnederland.api.command.SaveAnswerCommand;
import nl.obleza.sprekendnederland.api.command.SaveRecordingCommand;
import nl.obleza.sprekendnederland.host.AppHost;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Location;
import nl.obleza.sprekendnederland.model.Option;
import nl.obleza.sprekendnederland.model.Progress;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.model.Theme;

/**
 * The rules a theme round rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRoundRulesTest {

    /**
     * Every task built here uses the yes/no component. The recording id is what a report groups
     * on: tasks with the same id count as questions on one recording. Example: tasks 1 and 2 both
     * use 7.
     */
    private static Task task(int id, String type, int recording) {
        Task task = new Task();
        task.id = id;
        task.type = type;
        task.recording.id = recording;
        task.question.component = "yesno";
        task.question.question = "Vraag " + id;
        task.question.description = "";
        return task;
    }

    /**
     * Only the three progress fields vary between calls. The name Thuis appears lowercased in the
     * finished title, as in "We zijn klaar met thuis".
     */
    private static Theme theme(double themeProgress, int finished, int total) {
        Theme theme = new Theme();
        theme.name = "Thuis";
        theme.image = "face2.png";
        theme.progressObject = new Progress();
        theme.progressObject.themeProgress = themeProgress;
        theme.progressObject.finishedThemes = finished;
        theme.progressObject.totalThemes = total;
        return theme;
    }

    /**
     * Returns null while the fragment in that container is hidden. The cast is chosen by the
     * container id, so only the question and meta containers may be passed in.
     */
    private static Task shown(ThemeTasksActivity activity, int fragment) {
        Fragment shown = activity.getFragmentManager().findFragmentById(fragment);
        if (shown.isHidden()) {
            return null;
        }
        return fragment == R.id.fragment_theme_question ? ((nl.obleza.sprekendnederland.fragment.TaskQuestionFragment) shown).getTask()
                : ((nl.obleza.sprekendnederland.fragment.TaskMetaFragment) shown).getTask();
    }

    /**
     * The list is tasks 1 and 2 on recording 7, task 3 on recording 8, meta task 4, and tasks 5
     * and 6 on recording 9. The expected path is 1, then report to 3, advance to meta 4, advance
     * to 5, then report past the end.
     */
    @Test
    public void themeTasksActivityShowsTheTasksInOrderAndSkipsAReportedRecordingsQuestions() throws Exception {
        AppHost.startService();
        TasksArrayList tasks = new TasksArrayList();
        tasks.add(task(1, "question", 7));
        tasks.add(task(2, "question", 7));
        tasks.add(task(3, "question", 8));
        tasks.add(task(4, "meta", 0));
        tasks.add(task(5, "question", 9));
        tasks.add(task(6, "question", 9));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ThemeTasksActivity.class).putExtra("theme", (Parcelable) theme(0, 0, 3)).putExtra("tasks", (Parcelable) tasks);
        ThemeTasksActivity activity = Robolectric.buildActivity(ThemeTasksActivity.class, intent).setup().get();
        AppHost.idleFor(1500);
        assertEquals(1, shown(activity, R.id.fragment_theme_question).id);

        // The report skips the next question on recording 7; one on another recording starts afresh
        activity.reportInappropriateRecording(tasks.get(0));
        AppHost.idleFor(1500);
        // Task 2 shares recording 7 with the reported task 1, so it is passed over; task 3 is the
        // next on another recording.
        assertEquals(3, shown(activity, R.id.fragment_theme_question).id);

        // The index is moved first, then showTask displays the task at it. Here that is meta task
        // 4, which hides the question fragment, so shown gives null for that container.
        activity.increaseIndex();
        activity.showTask();
        AppHost.idleFor(1500);
        assertNull(shown(activity, R.id.fragment_theme_question));
        assertEquals(4, shown(activity, R.id.fragment_theme_meta).id);

        activity.increaseIndex();
        activity.showTask();
        AppHost.idleFor(1500);
        assertEquals(5, shown(activity, R.id.fragment_theme_question).id);

        // Skipping past the end of the list finishes the theme
        activity.reportInappropriateRecording(tasks.get(4));
        AppHost.idleFor(1500);
        assertTrue(activity.isFinishing());
        // Nothing is asserted on the returned intent; the wait for ThemeFinishedActivity to be
        // started is the check.
        started(ThemeFinishedActivity.class);
    }

    /** Answers every request with success and keeps the last one's body. */
    private static final class CaptureServer {
        final HttpServer server;
        /**
         * Each request adds one entry to both lists, in arrival order. Both are written under the
         * bodies lock because the handler runs on the server's dispatcher thread while send reads
         * on the test thread.
         */
        final List<String> contentTypes = new ArrayList<>();
        final List<byte[]> bodies = new ArrayList<>();

        CaptureServer() throws Exception {
            // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means
            // the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                synchronized (bodies) {
                    contentTypes.add(exchange.getRequestHeaders().getFirst("Content-Type"));
                    bodies.add(exchange.getRequestBody().readAllBytes());
                }
                // Every request gets this same reply, whatever its path or body.
                byte[] reply = "{\"statusCode\": 1, \"message\": \"ok\"}".getBytes(StandardCharsets.UTF_8);
                // The exact reply length is declared before the body is written; close then ends
                // the exchange.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        /**
         * Stores token "t" in the app's preferences, gives the command its context, and runs it on
         * a fresh, resumed CommandQueue. It waits for status FINISHED, then returns the newest
         * captured body. ISO-8859-1 maps each byte to one char, so multipart bodies with file
         * bytes come back as a string without loss.
         */
        String send(BaseCommand command) throws InterruptedException {
            Context context = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the token is stored before the command is queued.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("token", "t").commit();
            command.setContext(context);
            CommandQueue queue = new CommandQueue(RuntimeEnvironment.getApplication());
            queue.resume();
            queue.addToQueue(command, 1);
            AppHost.waitUntil(() -> command.getStatus() == Command.Status.FINISHED);
            synchronized (bodies) {
                // The newest body is this command's as long as sends run one after another, as
                // they do here.
                return new String(bodies.get(bodies.size() - 1), StandardCharsets.ISO_8859_1);
            }
        }
    }

    /**
     * An anonymous subclass sets method to the capture server's URL in its initializer. Each
     * answer goes out for task 42 on recording 7, and the captured body is parsed as JSON.
     */
    private static JSONObject answer(CaptureServer server, Answer answer) throws Exception {
        Task task = task(42, "question", 7);
        return new JSONObject(server.send(new SaveAnswerCommand(task, answer) {{ method = server.url(); }}));
    }

    @Test
    public void saveAnswerSendsTheFieldsOfItsComponent() throws Exception {
        CaptureServer server = new CaptureServer();
        Answer yesno = new Answer();
        yesno.component = "yesno";
        yesno.optionId = 111;
        JSONObject body = answer(server, yesno);
        // Ids go out as JSON strings, so task 42 reads back as "42". A yes/no answer carries no
        // value field.
        assertEquals("42", body.getString("task-id"));
        assertEquals("111", body.getString("option-id"));
        assertFalse(body.has("value"));

        Answer slider = new Answer();
        slider.component = "slider";
        slider.value = 6;
        // The slider and the option and location lists are read with getInt and getJSONArray, so
        // they go out as JSON numbers and arrays.
        assertEquals(6, answer(server, slider).getInt("value"));

        Answer options = new Answer();
        options.component = "option";
        Option option = new Option();
        option.id = 132;
        option.value = "Fries";
        options.options.add(option);
        assertEquals(132, answer(server, options).getJSONArray("options").getJSONObject(0).getInt("id"));

        Answer place = new Answer();
        place.component = "location";
        place.locations.add(new Location(52.1, 5.2, 8));
        JSONObject location = answer(server, place).getJSONArray("locations").getJSONObject(0);
        // Latitude is read as a string, while mapzoom 8 is read as an int.
        assertEquals("52.1", location.getString("latitude"));
        assertEquals(8, location.getInt("mapzoom"));
        // Stopping with delay 0 releases the port; each test creates its own server.
        server.server.stop(0);
    }

    @Test
    public void saveRecordingSendsTheFileThenTheFieldsWithTheLocationOnlyWhenKnown() throws Exception {
        CaptureServer server = new CaptureServer();
        // The temp file holds the bytes of "geluid". Its full path, not just its name, is expected
        // as the part's filename.
        File file = File.createTempFile("opname", ".mp4");
        Files.write(file.toPath(), "geluid".getBytes(StandardCharsets.UTF_8));
        Task task = task(101, "text", 0);

        String without = server.send(new SaveRecordingCommand(task, file) {{ method = server.url(); }});
        // Index 0 is this server's first request, the upload without coordinates.
        assertTrue(server.contentTypes.get(0).startsWith("multipart/form-data;boundary="));
        assertTrue(without.contains("name=\"recording\"; filename=\"" + file + "\"\r\nContent-Type: text/xml\r\n\r\ngeluid\r\n"));
        assertTrue(without.contains("name=\"task-id\"\r\n\r\n101\r\n"));
        // Built without coordinates, the command sends no latitude part at all.
        assertFalse(without.contains("latitude"));
        // A multipart body ends with its closing boundary, which is followed by "--\r\n".
        assertTrue(without.endsWith("--\r\n"));

        // The assertions show that the first coordinate, 5.47, goes out as longitude and the
        // second, 51.44, as latitude.
        String with = server.send(new SaveRecordingCommand(task, file, 5.47, 51.44) {{ method = server.url(); }});
        assertTrue(with.contains("name=\"longitude\"\r\n\r\n5.47\r\n"));
        assertTrue(with.contains("name=\"latitude\"\r\n\r\n51.44\r\n"));
        server.server.stop(0);
    }

    /**
     * With options 1 to 3 and a maximum of 2, picking positions 0, 1 and 2 keeps options 2 and 3:
     * the oldest pick is dropped.
     */
    @Test
    public void optionAdapterKeepsTheNewestSelectionsUpToTheMaximum() {
        OptionAdapter adapter = new OptionAdapter(RuntimeEnvironment.getApplication());
        ArrayList<Option> options = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Option option = new Option();
            option.id = i;
            option.value = "optie " + i;
            options.add(option);
        }
        adapter.setOptions(options);
        adapter.setMaxItemsSelection(2);

        adapter.setSelectedItem(0, null);
        adapter.setSelectedItem(1, null);
        adapter.setSelectedItem(2, null);
        assertEquals(List.of(options.get(1), options.get(2)), adapter.getSelectedOptions());

        // A selection that came back through a Parcel still matches its option
        Option copy = new Option();
        // The copy shares only its id with options.get(1). Tapping position 1 then removes it,
        // which leaves the selection empty.
        copy.id = 2;
        ArrayList<Option> selected = new ArrayList<>(List.of(copy));
        adapter.setSelectedOptions(selected);
        adapter.setSelectedItem(1, null);
        assertTrue(adapter.getSelectedOptions().isEmpty());
    }

    /**
     * Builds the finished screen with the theme as its only extra, then gives it 2 s of simulated
     * time.
     */
    private ThemeFinishedActivity finish(Theme theme) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeFinishedActivity.class).putExtra("theme", (Parcelable) theme);
        ThemeFinishedActivity activity = Robolectric.buildActivity(ThemeFinishedActivity.class, intent).setup().get();
        AppHost.idleFor(2000);
        return activity;
    }

    private static String title(ThemeFinishedActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_category_finished_title_textview)).getText().toString();
    }

    /**
     * There are three cases. Progress 0.34 with 1 of 3 themes gives the usual title. Progress 1.34
     * with 2 of 3 gives the extra-set title, and the screen stays open. Progress 0.67 with 2 of 3
     * closes the screen and starts the gold member screen.
     */
    @Test
    public void themeFinishedMakesAGoldMemberOnlyAtTheEndOfTheFirstRound() throws Exception {
        AppHost.startService();

        ThemeFinishedActivity normal = finish(theme(0.34, 1, 3));
        assertEquals("We zijn klaar met thuis", title(normal));
        assertFalse(normal.isFinishing());

        ThemeFinishedActivity extra = finish(theme(1.34, 2, 3));
        assertEquals("Je hebt een extra set opdrachten gedaan. Super!", title(extra));
        assertFalse(extra.isFinishing());

        ThemeFinishedActivity last = finish(theme(0.67, 2, 3));
        assertTrue(last.isFinishing());
        started(ThemeGoldmemberActivity.class);
    }
}
