/*
 * Runs theme rounds through the app's screens, starting as a new user. setUp starts the API
 * service, makes every media source last one second, creates a user through Api.newUser and runs
 * FinalizeCommand for it. openTasks reaches a later theme by skipping every task of the earlier
 * ones through the service, then builds ThemeTasksActivity from the current theme and task list.
 * Tests tap views, advance simulated time and feed the media player and location shadows. done
 * then checks on the server that a task left the user's list.
 */
package nl.obleza.sprekendnederland;

import static nl.obleza.sprekendnederland.Screens.open;
import static nl.obleza.sprekendnederland.Screens.started;
import static nl.obleza.sprekendnederland.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import nl.obleza.sprekendnederland.activity.app.theme.ThemeIntroActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeStartActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeFinishedActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeGoldmemberActivity;
import nl.obleza.sprekendnederland.api.command.FinalizeCommand;
import nl.obleza.sprekendnederland.api.command.GetProfileCommand;
import nl.obleza.sprekendnederland.api.command.SaveRecordingCommand;
import nl.obleza.sprekendnederland.fragment.LocationFragment;
import nl.obleza.sprekendnederland.model.Profile;
import nl.obleza.sprekendnederland.api.command.GetCurrentThemeCommand;
import nl.obleza.sprekendnederland.api.command.GetTasksCommand;
import nl.obleza.sprekendnederland.api.command.SkipTaskCommand;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.host.AppHost;

/**
 * A theme round from the dashboard's theme button, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRoundTest {

    /**
     * Set in setUp; every helper sends its commands through this service instance.
     */
    private ApiManagerService service;
    /**
     * Kept so tests can drive the tasks screen's lifecycle, such as pause, stop and destroy, after
     * openTasks returns.
     */
    private ActivityController<ThemeTasksActivity> tasksScreen;

    @Before
    public void setUp() throws Exception {
        service = AppHost.startService();
        // The device plays every source for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        // uploadForTheme1 repeats these two calls for its second user.
        Api.newUser(service);
        Api.call(FinalizeCommand.class, () -> service.finalize(52.0, 5.0, 8));
    }

    /**
     * The start screen loads its title from the server and fades in its intro text. Play leads to
     * the intro video, whose continue button fades in. Continue then opens the tasks, starting
     * with theme 1's sentence task.
     */
    @Test
    public void startIntroAndTasks() throws Exception {
        ThemeStartActivity start = Robolectric.buildActivity(ThemeStartActivity.class).setup().get();
        TextView title = start.findViewById(R.id.activity_category_start_title);
        AppHost.waitUntil(() -> title.getText().toString().equals("Op straat"));
        AppHost.idleFor(1500);
        assertEquals(1f, start.findViewById(R.id.activity_category_start_intro_text).getAlpha(), 0.01f);

        start.findViewById(R.id.activity_category_start_play_button).performClick();
        AppHost.idleFor(1000);
        ThemeIntroActivity intro = open(ThemeIntroActivity.class);
        VideoView video = intro.findViewById(R.id.activity_theme_video_view);
        assertEquals("https://media.example/videos/straat.mp4", shadowOf(video).getVideoPath());
        View next = intro.findViewById(R.id.activity_category_intro_continue_button);
        // Each check advances 100 ms of simulated time, so the button's fade can finish while the
        // test waits.
        AppHost.waitUntil(() -> {
            AppHost.idleFor(100);
            return next.getAlpha() == 1f;
        });

        next.performClick();
        AppHost.idleFor(500);
        ThemeTasksActivity tasks = open(ThemeTasksActivity.class);
        AppHost.idleFor(2000);
        TextView sentence = tasks.findViewById(R.id.fragment_theme_record_textview);
        assertEquals("De fietser slaat linksaf bij de brug.", sentence.getText().toString());
        assertTrue(sentence.isShown());
    }

    @Test
    public void anExpiredSessionShowsItsMessageOnTheThemeStart() throws Exception {
        // The expired token is stored before the screen is built, so the screen's first request
        // already carries it.
        service.getSharedPreferences(service.getPackageName(), 0).edit().putString("token", "verlopen").commit();
        ThemeStartActivity start = Robolectric.buildActivity(ThemeStartActivity.class).setup().get();
        AppHost.waitUntil(() -> "Je sessie is verlopen. Log opnieuw in.".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.idleFor(1000);
        // A scale of 0 shows the play button never appeared after the failed load.
        assertEquals(0f, start.findViewById(R.id.activity_category_start_play_button).getScaleX(), 0f);
    }

    private TasksArrayList tasks() throws InterruptedException {
        // Fetches the user's current task list fresh from the server on each call, so it reflects
        // every skip and upload so far.
        return Api.data(Api.call(GetTasksCommand.class, service::getTasks));
    }

    /**
     * Skips the user's way to the given theme, then opens its tasks as the dashboard would.
     */
    private ThemeTasksActivity openTasks(int theme) throws InterruptedException {
        // Runs theme - 1 times, refetching the list each time. Example: openTasks(3) skips all of
        // theme 1, then all of theme 2; openTasks(1) skips nothing.
        for (int i = 1; i < theme; i++) {
            for (Task task : tasks()) {
                Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
            }
        }
        Intent intent = new Intent(service, ThemeTasksActivity.class)
                .putExtra("theme", (Parcelable) Api.data(Api.call(GetCurrentThemeCommand.class, service::getCurrentTheme)))
                .putExtra("tasks", (Parcelable) tasks());
        // setup runs the activity through its start of life; the controller is kept for lifecycle
        // calls later.
        tasksScreen = Robolectric.buildActivity(ThemeTasksActivity.class, intent).setup();
        ThemeTasksActivity activity = tasksScreen.get();
        AppHost.idleFor(1500);
        return activity;
    }

    /**
     * Starts recording, and writes the file where the microphone would.
     */
    private void startRecording(ThemeTasksActivity activity, int taskId) throws Exception {
        tap(activity, R.id.fragment_theme_record_record_button);
        // The file is named after the task id, such as 101.mp4 for task 101.
        // aRecordingThatCannotBeReadLeavesPlayReadyForAnotherTap leaves this file unwritten on
        // purpose.
        Files.write(new File(Environment.getExternalStorageDirectory(), taskId + ".mp4").toPath(), ("stem " + taskId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Waits until the service runs no commands, then returns true only if no task in the server's
     * current list has this id. So false means the task is still pending for the user.
     */
    private boolean done(int taskId) throws InterruptedException {
        AppHost.waitUntil(() -> service.nrOfRunningCommands() == 0);
        for (Task task : tasks()) {
            if (task.id == taskId) {
                return false;
            }
        }
        return true;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Record, stop, play back for the one-second source and undo. Then record again and send with
     * next.
     */
    @Test
    public void aSentenceIsRecordedPlayedBackUndoneAndSent() throws Exception {
        ThemeTasksActivity activity = openTasks(1);
        assertEquals("Start de opname en spreek de volgende zin in:", text(activity, R.id.fragment_theme_record_assignment_textview));

        startRecording(activity, 101);
        assertTrue(activity.findViewById(R.id.fragment_theme_record_record_button).isSelected());
        tap(activity, R.id.fragment_theme_record_record_button);
        AppHost.idleFor(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_theme_record_play_container).getVisibility());

        tap(activity, R.id.fragment_theme_record_play_button);
        assertTrue(activity.findViewById(R.id.fragment_theme_record_play_button).isSelected());
        // The one-second source has ended within 1500 ms, so the play button is deselected again.
        AppHost.idleFor(1500);
        assertFalse(activity.findViewById(R.id.fragment_theme_record_play_button).isSelected());

        tap(activity, R.id.fragment_theme_record_undo_button);
        AppHost.idleFor(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_theme_record_record_button_container).getVisibility());

        startRecording(activity, 101);
        tap(activity, R.id.fragment_theme_record_record_button);
        AppHost.idleFor(400);
        tap(activity, R.id.fragment_theme_record_next_button);
        assertTrue(done(101));
    }

    /**
     * The record button stays disabled while words show. Traced times are huis at 0 s, tuin at 2
     * s, schuur at 8 s after three more steps, and the end message at 10.4 s, when playback
     * becomes available.
     */
    @Test
    public void fiveWordsShowTwoSecondsApartAndEndTheRecording() throws Exception {
        ThemeTasksActivity activity = openTasks(2);
        startRecording(activity, 201);
        assertEquals("huis", text(activity, R.id.fragment_theme_record_textview));
        assertFalse(activity.findViewById(R.id.fragment_theme_record_record_button).isEnabled());
        AppHost.idleFor(2000);
        assertEquals("tuin", text(activity, R.id.fragment_theme_record_textview));
        AppHost.idleFor(6000);
        assertEquals("schuur", text(activity, R.id.fragment_theme_record_textview));
        AppHost.idleFor(2400);
        assertEquals("Klaar met het inspreken van de vijf woorden.", text(activity, R.id.fragment_theme_record_textview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_theme_record_play_container).getVisibility());

        tap(activity, R.id.fragment_theme_record_next_button);
        assertTrue(done(201));
    }

    @Test
    public void leavingTheTasksScreenEndsTheWordTimerAndTheLocationUpdates() throws Exception {
        // With location permission granted, the screen registers exactly one update listener.
        shadowOf((android.app.Application) service.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ThemeTasksActivity activity = openTasks(2);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        startRecording(activity, 201);

        // Destroying the screen leaves the word unchanged after 2 s: the timer stopped, and the
        // listener is removed.
        tasksScreen.pause().stop().destroy();
        AppHost.idleFor(2000);
        assertEquals("huis", text(activity, R.id.fragment_theme_record_textview));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aRecordingThatCannotBeReadLeavesPlayReadyForAnotherTap() throws Exception {
        ThemeTasksActivity activity = openTasks(1);
        // Two taps start and stop a recording without writing 101.mp4.
        tap(activity, R.id.fragment_theme_record_record_button);
        tap(activity, R.id.fragment_theme_record_record_button);
        AppHost.idleFor(400);
        File missing = new File(Environment.getExternalStorageDirectory(), "101.mp4");
        // The shadow player now throws for that path, so preparing playback fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getAbsolutePath()), new IOException("geen opname"));

        tap(activity, R.id.fragment_theme_record_play_button);
        // After the failure the button is not left selected, so a later tap can start playback
        // again.
        assertFalse(activity.findViewById(R.id.fragment_theme_record_play_button).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageIsDescribedAndSpeechSentWithTheLocationFix() throws Exception {
        // Permission and the simulated GPS fix supply the location that goes with the uploads.
        shadowOf((android.app.Application) service.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ThemeTasksActivity activity = openTasks(3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.44);
        fix.setLongitude(5.47);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ImageView image = activity.findViewById(R.id.fragment_theme_record_imageview);
        // The describe task's image, molen.png, is solid orange
        AppHost.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel is read so the check does not depend on the image's size.
        assertEquals(0xFFEF6C00, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        // The image stays hidden until recording starts.
        assertEquals(View.GONE, image.getVisibility());
        startRecording(activity, 301);
        assertEquals(View.VISIBLE, image.getVisibility());
        tap(activity, R.id.fragment_theme_record_record_button);
        AppHost.idleFor(400);
        tap(activity, R.id.fragment_theme_record_next_button);
        AppHost.idleFor(400);

        assertEquals("Start de opname en omschrijf:", text(activity, R.id.fragment_theme_record_assignment_textview));
        assertEquals("Vertel hoe je naar je werk gaat.", text(activity, R.id.fragment_theme_record_textview));
        startRecording(activity, 302);
        tap(activity, R.id.fragment_theme_record_record_button);
        AppHost.idleFor(400);
        tap(activity, R.id.fragment_theme_record_next_button);
        // Task 301 is sent by the time 302 is, since both must be gone from the server's list.
        assertTrue(done(301));
        assertTrue(done(302));
    }

    private String token() {
        // The token the service currently sends; switching users replaces it.
        return service.getSharedPreferences(service.getPackageName(), 0).getString("token", null);
    }

    /**
     * This user records the first task of theme 1, which the next user then judges; returns this
     * user's token.
     */
    private String uploadForTheme1() throws Exception {
        String token = token();
        Task first = tasks().get(0);
        File file = File.createTempFile("opname", ".mp4");
        Api.call(SaveRecordingCommand.class, () -> service.saveRecording(first, file));
        Api.newUser(service);
        Api.call(FinalizeCommand.class, () -> service.finalize(52.0, 5.0, 8));
        Api.call(SkipTaskCommand.class, () -> service.skipTask(first));
        return token;
    }

    /**
     * Waits 2.5 s, past the one-second playback set in setUp, unless a test sets a longer source.
     */
    private void play(ThemeTasksActivity activity) {
        tap(activity, R.id.fragment_theme_question_play_button);
        AppHost.idleFor(2500);
    }

    private void next(ThemeTasksActivity activity, int button) {
        View next = activity.findViewById(button);
        // Checks the button is visible first, because it stays invisible until the question is
        // answered.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        AppHost.idleFor(1000);
    }

    /**
     * Opens the map, finds the LocationFragment by its tag, taps the centre of the map view and
     * confirms with done.
     */
    private void pickPlace(ThemeTasksActivity activity, int openMapButton) {
        tap(activity, openMapButton);
        AppHost.idleFor(500);
        LocationFragment map = (LocationFragment) activity.getFragmentManager().findFragmentByTag("Locatie selecteren");
        View mapView = map.getView().findViewById(R.id.fragment_location_map_view);
        MainScreenTest.tapAt(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        map.getView().findViewById(R.id.fragment_location_done_button).performClick();
        AppHost.idleFor(500);
    }

    @Test
    public void aRecordingIsJudgedWithYesAndTheSlider() throws Exception {
        String speaker = uploadForTheme1();
        ThemeTasksActivity activity = openTasks(1);
        // Before playback and an answer, the next button is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_theme_question_next_button).getVisibility());

        play(activity);
        assertEquals("Afspelen", text(activity, R.id.fragment_theme_question_status_textview));
        tap(activity, R.id.fragment_theme_question_component_yes_button);
        next(activity, R.id.fragment_theme_question_next_button);

        assertEquals("Hoe snel praat deze spreker?", text(activity, R.id.fragment_theme_question_question_textview));
        ((SeekBar) activity.findViewById(R.id.fragment_theme_question_component_slider_seekbar)).setProgress(5);
        // The label reads one above the seek bar's progress on this question: 5 shows "6".
        assertEquals("6", text(activity, R.id.fragment_theme_question_component_slider_value_textview));
        next(activity, R.id.fragment_theme_question_next_button);
        assertTrue(done(103));

        // Switching back to the speaker's token lets their profile show the feedback from this
        // listener's answers.
        service.getSharedPreferences(service.getPackageName(), 0).edit().putString("token", speaker).commit();
        Profile profile = Api.data(Api.call(GetProfileCommand.class, service::getProfile));
        assertEquals("1 van de 1 luisteraars zeggen ja op: Klinkt deze spreker als iemand uit de Randstad?", profile.feedback.get(0).feedback);
        // One listener answered 6 on the slider, so the average is 6.0.
        assertTrue(profile.feedback.get(1).feedback.contains("gemiddeld 6.0"));
    }

    @Test
    public void playbackEndsWithItsQuestionAndWithTheScreen() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer in creation order, so index 0 is the first playback and index
        // 1 the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A recording that still plays when the question is answered
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        uploadForTheme1();
        ThemeTasksActivity activity = openTasks(1);
        tap(activity, R.id.fragment_theme_question_play_button);
        AppHost.idleFor(500);
        // After 500 ms of a 60 s source, playback is still running.
        assertEquals("Stoppen", text(activity, R.id.fragment_theme_question_status_textview));

        tap(activity, R.id.fragment_theme_question_component_yes_button);
        next(activity, R.id.fragment_theme_question_next_button);
        assertEquals("Hoe snel praat deze spreker?", text(activity, R.id.fragment_theme_question_question_textview));
        assertFalse(activity.findViewById(R.id.fragment_theme_question_play_button).isSelected());
        assertEquals("Afspelen", text(activity, R.id.fragment_theme_question_status_textview));
        // Moving to the next question released the first player, and the play controls reset.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        tap(activity, R.id.fragment_theme_question_play_button);
        AppHost.idleFor(500);
        tasksScreen.pause().stop().destroy();
        // Destroying the screen during the second playback releases that player too.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void reportingARecordingSkipsItsOtherQuestions() throws Exception {
        uploadForTheme1();
        ThemeTasksActivity activity = openTasks(1);
        play(activity);

        tap(activity, R.id.fragment_theme_question_inappropriate_button);
        // Confirms the report dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(1500);
        assertEquals("Welke talen spreek je thuis?", text(activity, R.id.fragment_theme_meta_question_textview));
        assertTrue(done(102));
        // Task 102, the reported question, is done, while task 103, the other question on the
        // recording, stays in the server's list.
        assertFalse(done(103));
    }

    @Test
    public void aPlaceIsPickedOnTheMapForAQuestion() throws Exception {
        ThemeTasksActivity activity = openTasks(2);
        startRecording(activity, 201);
        // 11 s covers the five words and the end of the recording.
        AppHost.idleFor(11000);
        tap(activity, R.id.fragment_theme_record_next_button);
        AppHost.idleFor(1500);

        play(activity);
        pickPlace(activity, R.id.fragment_theme_question_component_location_open_map_button);
        assertEquals("Je hebt 1 plaats geselecteerd", text(activity, R.id.fragment_theme_question_component_location_selected_textview));
        next(activity, R.id.fragment_theme_question_next_button);
        assertTrue(done(202));
    }

    @Test
    public void aboutYouOptionsHelpAndFinishingTheTheme() throws Exception {
        // Skips theme 1's first three tasks through the API, so the round opens on its about-you
        // question.
        for (Task task : tasks().subList(0, 3)) {
            Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        }
        ThemeTasksActivity activity = openTasks(1);

        tap(activity, R.id.fragment_theme_meta_help_button);
        AppHost.idleFor(500);
        assertEquals("Kies er hoogstens twee.", text(activity, R.id.fragment_message_textview).trim());
        tap(activity, R.id.fragment_message_close_button);
        AppHost.idleFor(500);

        tap(activity, R.id.fragment_theme_meta_component_select_open_options_button);
        AppHost.idleFor(500);
        ListView options = activity.getFragmentManager().findFragmentByTag("Opties selecteren").getView().findViewById(R.id.fragment_option_select_listview);
        for (int i = 0; i < 3; i++) {
            // Three items are tapped with a maximum of two, so only two stay selected, as the
            // label shows.
            options.performItemClick(options.getChildAt(i), i, i);
        }
        ((View) options.getParent()).findViewById(R.id.fragment_option_select_done_button).performClick();
        AppHost.idleFor(500);
        assertEquals("Fries, Limburgs", text(activity, R.id.fragment_theme_meta_component_select_selected_options_textview));
        next(activity, R.id.fragment_theme_meta_next_button);
        AppHost.idleFor(1000);

        // Answering the last task ends theme 1 and starts the finished screen.
        ThemeFinishedActivity finished = open(ThemeFinishedActivity.class);
        AppHost.idleFor(1500);
        assertEquals("We zijn klaar met op straat", text(finished, R.id.activity_category_finished_title_textview));
        tap(finished, R.id.activity_category_finished_next_button);
        AppHost.idleFor(1000);
        assertTrue(finished.isFinishing());
        ThemeStartActivity start = open(ThemeStartActivity.class);
        TextView title = start.findViewById(R.id.activity_category_start_title);
        // The next start screen shows the following theme's title, Thuis.
        AppHost.waitUntil(() -> title.getText().toString().equals("Thuis"));
    }

    @Test
    public void skippingTheLastAboutYouQuestionOfTheRoundMakesAGoldMember() throws Exception {
        // In theme 3, tasks 301 and 302 are recordings and 303 is the about-you question "Waar
        // werk je?".
        ThemeTasksActivity activity = openTasks(3);
        for (int task : new int[] {301, 302}) {
            startRecording(activity, task);
            tap(activity, R.id.fragment_theme_record_record_button);
            AppHost.idleFor(400);
            tap(activity, R.id.fragment_theme_record_next_button);
            AppHost.idleFor(1500);
        }
        assertEquals("Waar werk je?", text(activity, R.id.fragment_theme_meta_question_textview));
        tap(activity, R.id.fragment_theme_meta_skip_button);
        AppHost.idleFor(1500);

        ThemeFinishedActivity finished = open(ThemeFinishedActivity.class);
        AppHost.idleFor(2000);
        // Skipping that last question leads through the finished screen to the gold member screen.
        ThemeGoldmemberActivity gold = open(ThemeGoldmemberActivity.class);
        // The skipped task 303 also leaves the server's list.
        assertTrue(done(303));
        tap(gold, R.id.activity_theme_goldmember_dashboard_button);
        AppHost.idleFor(1000);
        assertTrue(gold.isFinishing());
    }

    @Test
    public void aSubmissionIsRetriedUntilTheServerTakesIt() throws Exception {
        Task first = tasks().get(0);
        File later = new File(Environment.getExternalStorageDirectory(), "later.mp4");
        // The file does not exist yet, so the upload cannot complete.
        service.saveRecording(first, later);
        AppHost.idleFor(200);
        // After 200 ms the command is still running, waiting to be retried.
        assertEquals(1, service.nrOfRunningCommands());

        // Once the file exists, a retry succeeds and task 101 leaves the list.
        Files.write(later.toPath(), "eindelijk".getBytes(StandardCharsets.UTF_8));
        assertTrue(done(101));
    }

    @Test
    public void aQuickSecondTapOnSkipSkipsOnlyOneAboutYouQuestion() throws Exception {
        // Skips all of theme 1, then theme 2's first two tasks, so the round opens on an about-you
        // question.
        for (Task task : tasks()) {
            Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        }
        for (Task task : tasks().subList(0, 2)) {
            Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        }
        ThemeTasksActivity activity = openTasks(1);
        View skip = activity.findViewById(R.id.fragment_theme_meta_skip_button);
        MainScreenTest.tapAt(skip, skip.getWidth() / 2f, skip.getHeight() / 2f);
        // The first tap's click runs, and the second tap comes during its hide animation
        shadowOf(Looper.getMainLooper()).runOneTask();
        MainScreenTest.tapAt(skip, skip.getWidth() / 2f, skip.getHeight() / 2f);
        AppHost.idleFor(1500);
        // Landing on "Hoe oud ben je?" shows the second tap did not skip a second question.
        assertEquals("Hoe oud ben je?", text(activity, R.id.fragment_theme_meta_question_textview));
    }

    @Test
    public void aboutYouWithYesNoTheSliderAndAPlace() throws Exception {
        for (Task task : tasks()) {
            Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        }
        // This lands on the same about-you question as the quick-skip test.
        for (Task task : tasks().subList(0, 2)) {
            Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        }
        ThemeTasksActivity activity = openTasks(1);
        tap(activity, R.id.fragment_theme_meta_component_no_button);
        next(activity, R.id.fragment_theme_meta_next_button);
        ((SeekBar) activity.findViewById(R.id.fragment_theme_meta_component_slider_seekbar)).setProgress(30);
        // This slider label reads ten above the progress: 30 shows "40".
        assertEquals("40", text(activity, R.id.fragment_theme_meta_component_slider_value_textview));
        next(activity, R.id.fragment_theme_meta_next_button);
        assertTrue(done(204));

        // Skips two more tasks, so the reopened round starts on the place question.
        for (Task task : tasks().subList(0, 2)) {
            Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        }
        activity = openTasks(1);
        pickPlace(activity, R.id.fragment_theme_meta_component_location_open_map_button);
        assertEquals("Je hebt 1 plaats geselecteerd", text(activity, R.id.fragment_theme_meta_component_location_selected_textview));
        next(activity, R.id.fragment_theme_meta_next_button);
        // Task 303 is also "Waar werk je?" in theme 3, and here it is answered with a place.
        assertTrue(done(303));
    }
}
