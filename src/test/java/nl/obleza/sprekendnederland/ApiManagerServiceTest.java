/*
 * Exercises each request of the service end to end. A test fires one request through Api.call,
 * waits for the broadcast of its command class, and checks the status code, message or parsed
 * data. A fresh service is started before each test, and most tests first register a new user so
 * that later requests run with that user's token. Some tests switch users mid-test, because a
 * recording one user uploads is judged through another user's tasks. To switch back, they read and
 * rewrite the token kept in the service's shared preferences under "token".
 */
package nl.obleza.sprekendnederland;

import static nl.obleza.sprekendnederland.Api.call;
import static nl.obleza.sprekendnederland.Api.data;
import static nl.obleza.sprekendnederland.Api.newUser;
import static nl.obleza.sprekendnederland.Api.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.api.command.FinalizeCommand;
import nl.obleza.sprekendnederland.api.command.GetContentCommand;
import nl.obleza.sprekendnederland.api.command.GetCurrentThemeCommand;
import nl.obleza.sprekendnederland.api.command.GetMessageCommand;
import nl.obleza.sprekendnederland.api.command.GetProfileCommand;
import nl.obleza.sprekendnederland.api.command.GetTasksCommand;
import nl.obleza.sprekendnederland.api.command.GetThemesCommand;
import nl.obleza.sprekendnederland.api.command.LoginCommand;
import nl.obleza.sprekendnederland.api.command.LogoutCommand;
import nl.obleza.sprekendnederland.api.command.RegisterCommand;
import nl.obleza.sprekendnederland.api.command.ReportInappropriateRecordingCommand;
import nl.obleza.sprekendnederland.api.command.ResetPasswordCommand;
import nl.obleza.sprekendnederland.api.command.SaveAnswerCommand;
import nl.obleza.sprekendnederland.api.command.SaveRecordingCommand;
import nl.obleza.sprekendnederland.api.command.SkipTaskCommand;
import nl.obleza.sprekendnederland.host.AppHost;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Message;
import nl.obleza.sprekendnederland.model.Profile;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.model.ThemesArrayList;

/**
 * Each request method of the real service, through the real command queue, against the stub
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerServiceTest {

    /**
     * Replaced in setUp for each test; every request and token check in this class goes through
     * it.
     */
    private ApiManagerService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.startService();
    }

    /**
     * Fetched anew on each call for the user whose token the service holds, so it reflects
     * answers, skips and recordings sent before.
     */
    private TasksArrayList tasks() throws InterruptedException {
        return data(call(GetTasksCommand.class, service::getTasks));
    }

    /**
     * Linear search over a freshly fetched list; returns null when no task has that id, which
     * saveRecordingWithALocationIsTakenToo uses to show the task is gone.
     */
    private Task task(int id) throws InterruptedException {
        for (Task task : tasks()) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    private Theme currentTheme() throws InterruptedException {
        return data(call(GetCurrentThemeCommand.class, service::getCurrentTheme));
    }

    /**
     * The bytes are plain UTF-8 text, not audio, so that a later download can be compared with the
     * text that was written.
     */
    private File recordingFile(String content) throws Exception {
        File file = File.createTempFile("opname", ".mp4");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void registerUserStoresTheTokenAndRefusesAKnownEmail() throws Exception {
        String email = Api.newEmail();
        // These tests take status code 1 as success and 0 as refusal.
        assertEquals(1, response(call(RegisterCommand.class, () -> service.registerUser(email, "geheim123", "apparaat"))).getStatusCode());
        assertTrue(service.hasToken());

        // The second attempt reuses the e-mail, so the refusal is recognised by its message rather
        // than its code.
        assertEquals("Dit e-mailadres is al geregistreerd.", response(call(RegisterCommand.class, () -> service.registerUser(email, "anders123", "apparaat"))).getStatusMessage());
    }

    @Test
    public void loginUserTakesOnlyTheRightPassword() throws Exception {
        String email = newUser(service);
        assertEquals(1, response(call(LoginCommand.class, () -> service.loginUser(email, "geheim123", "apparaat"))).getStatusCode());
        // The same account with a wrong password yields 0, showing the first success depended on
        // the password.
        assertEquals(0, response(call(LoginCommand.class, () -> service.loginUser(email, "fout123", "apparaat"))).getStatusCode());
    }

    @Test
    public void logoutUserEndsTheToken() throws Exception {
        newUser(service);
        assertEquals(1, response(call(LogoutCommand.class, () -> service.logoutUser("apparaat"))).getStatusCode());
        assertFalse(service.hasToken());
    }

    @Test
    public void resetPasswordKnowsTheRegisteredEmails() throws Exception {
        String email = newUser(service);
        assertEquals(1, response(call(ResetPasswordCommand.class, () -> service.resetPassword(email))).getStatusCode());
        // A fresh random e-mail is one the server has never registered, which gives the not-known
        // message.
        assertEquals("Dit e-mailadres is niet bekend.", response(call(ResetPasswordCommand.class, () -> service.resetPassword(Api.newEmail()))).getStatusMessage());
    }

    @Test
    public void getContentAnswersWithTheAskedPage() throws Exception {
        // getData holds the raw JSON body; the page title sits under result.title.
        String body = response(call(GetContentCommand.class, () -> service.getContent("terms"))).getData();
        assertEquals("Algemene voorwaarden", new JSONObject(body).getJSONObject("result").getString("title"));
        // An unknown page key is answered with status 0 rather than an empty page.
        assertEquals(0, response(call(GetContentCommand.class, () -> service.getContent("geen"))).getStatusCode());
    }

    @Test
    public void getMessageParsesTheMessage() throws Exception {
        Message message = data(call(GetMessageCommand.class, service::getMessage));
        assertEquals("Welkom!", message.title);
        assertEquals("welkom", message.key);
    }

    @Test
    public void getThemesListsEveryThemeWithProgress() throws Exception {
        newUser(service);
        ThemesArrayList themes = data(call(GetThemesCommand.class, service::getThemes));
        // A new user sees three themes; index 1 is the second one, and index 0 has no progress
        // yet.
        assertEquals(3, themes.size());
        assertEquals("Thuis", themes.get(1).name);
        assertEquals(0.0, themes.get(0).progress, 0.001);
    }

    @Test
    public void getCurrentThemeIsTheFirstUnfinishedTheme() throws Exception {
        newUser(service);
        Theme theme = currentTheme();
        assertEquals("Op straat", theme.name);
        assertEquals("face1.png", theme.image);
        assertFalse(theme.finalized);
        // progressObject counts over the whole set of themes: 3 in total and 0 finished for a new
        // user.
        assertEquals(3, theme.progressObject.totalThemes);
        assertEquals(0, theme.progressObject.finishedThemes);
    }

    @Test
    public void getTasksGivesTheThemesTasksWithTheirParts() throws Exception {
        newUser(service);
        TasksArrayList tasks = tasks();
        // The current theme holds four tasks: index 0 carries a sentence text, 1 and 2 share one
        // recording id, and 3 is a question whose maxValue is 2.
        assertEquals(4, tasks.size());
        assertEquals("sentence", tasks.get(0).texts.get(0).type);
        assertEquals("yesno", tasks.get(1).question.component);
        assertEquals("Ja", tasks.get(1).question.options.get(0).value);
        assertTrue(tasks.get(1).recording.file.endsWith(".mp4"));
        assertEquals(tasks.get(1).recording.id, tasks.get(2).recording.id);
        assertEquals(2, tasks.get(3).question.maxValue);
    }

    @Test
    public void finalizeStoresThePlace() throws Exception {
        newUser(service);
        // The place is given as latitude 52.37 and longitude 4.89, with 8 as the last argument;
        // success is then seen in the finalized flag of the current theme.
        assertEquals(1, response(call(FinalizeCommand.class, () -> service.finalize(52.37, 4.89, 8))).getStatusCode());
        assertTrue(currentTheme().finalized);
    }

    @Test
    public void saveAnswerAndSkipTaskMarkTheTasksDone() throws Exception {
        newUser(service);
        // Task 102 is the yes/no question; the answer is built from its first option's id.
        Task question = task(102);
        Answer answer = new Answer();
        answer.component = "yesno";
        answer.optionId = question.question.options.get(0).id;
        assertEquals(1, response(call(SaveAnswerCommand.class, () -> service.saveAnswer(question, answer))).getStatusCode());
        Task meta = task(104);
        assertEquals(1, response(call(SkipTaskCommand.class, () -> service.skipTask(meta))).getStatusCode());

        // Of the four tasks, the answered 102 and the skipped 104 drop out, leaving 2, and
        // progress reads 0.5 because two of four are done.
        assertEquals(2, tasks().size());
        assertEquals(0.5, currentTheme().progress, 0.001);
    }

    @Test
    public void saveRecordingUploadsTheFileForOthersToJudge() throws Exception {
        newUser(service);
        Task text = task(101);
        File file = recordingFile("mijn stem");
        // Saving a recording for text task 101 removes it, so three of the four tasks remain.
        assertEquals(1, response(call(SaveRecordingCommand.class, () -> service.saveRecording(text, file))).getStatusCode());
        assertEquals(3, tasks().size());

        // Registering again replaces the token; for this second user, question task 102 plays the
        // file just uploaded, which is downloaded and compared with the written text.
        newUser(service);
        String uploaded = task(102).recording.file;
        try (InputStream in = new URL("https://audio.example/recordings/" + uploaded).openStream()) {
            assertEquals("mijn stem", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void saveRecordingWithALocationIsTakenToo() throws Exception {
        newUser(service);
        Task text = task(101);
        File file = recordingFile("hier");
        // The values here come as 4.89 then 52.37, the opposite order to the one used for
        // finalize.
        assertEquals(1, response(call(SaveRecordingCommand.class, () -> service.saveRecording(text, file, 4.89, 52.37))).getStatusCode());
        // Task 101 no longer appears, so task() returns null.
        assertEquals(null, task(101));
    }

    @Test
    public void reportInappropriateRecordingStopsHandingItOut() throws Exception {
        newUser(service);
        Task text = task(101);
        File file = recordingFile("ongepast");
        // The status is not checked; only the upload matters for what follows.
        call(SaveRecordingCommand.class, () -> service.saveRecording(text, file));

        newUser(service);
        Task question = task(102);
        // The second user reports the recording played in their task 102.
        assertEquals(1, response(call(ReportInappropriateRecordingCommand.class, () -> service.reportInappropriateRecording(question))).getStatusCode());

        newUser(service);
        // A third user's task 103 must not carry the reported recording's id.
        assertFalse(task(103).recording.id == question.recording.id);
    }

    @Test
    public void getProfileHoldsTheFeedbackOthersGave() throws Exception {
        String email = newUser(service);
        // Kept before another registration replaces it, so the profile can later be fetched as
        // this first user.
        String token = token();
        Task text = task(101);
        File file = recordingFile("beoordeel mij");
        call(SaveRecordingCommand.class, () -> service.saveRecording(text, file));

        newUser(service);
        Task question = task(102);
        Answer answer = new Answer();
        answer.component = "yesno";
        answer.optionId = question.question.options.get(0).id;
        // The second user picks the first option on the first user's recording, which becomes the
        // single feedback entry checked below.
        call(SaveAnswerCommand.class, () -> service.saveAnswer(question, answer));

        useToken(token);
        Profile profile = data(call(GetProfileCommand.class, service::getProfile));
        assertEquals(email, profile.email);
        // One answer from one listener gives one feedback entry with count 1.
        assertEquals(1, profile.feedback.size());
        assertEquals(1, profile.feedback.get(0).count);
        assertEquals("duim", profile.feedback.get(0).feedbackIcon);
    }

    private String token() {
        // Mode 0 is MODE_PRIVATE; the preferences file is named after the package.
        return service.getSharedPreferences(service.getPackageName(), 0).getString("token", null);
    }

    private void useToken(String token) {
        // commit writes synchronously, so the token is stored before the next request is queued.
        service.getSharedPreferences(service.getPackageName(), 0).edit().putString("token", token).commit();
    }
}
