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
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import nl.obleza.sprekendnederland.activity.app.theme.ThemeIntroActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeStartActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.api.command.FinalizeCommand;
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

    private ApiManagerService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.startService();
        // The device plays every source for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        Api.newUser(service);
        Api.call(FinalizeCommand.class, () -> service.finalize(52.0, 5.0, 8));
    }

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

    private TasksArrayList tasks() throws InterruptedException {
        return Api.data(Api.call(GetTasksCommand.class, service::getTasks));
    }

    /**
     * Skips the user's way to the given theme, then opens its tasks as the dashboard would.
     */
    private ThemeTasksActivity openTasks(int theme) throws InterruptedException {
        for (int i = 1; i < theme; i++) {
            for (Task task : tasks()) {
                Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
            }
        }
        Intent intent = new Intent(service, ThemeTasksActivity.class)
                .putExtra("theme", (Parcelable) Api.data(Api.call(GetCurrentThemeCommand.class, service::getCurrentTheme)))
                .putExtra("tasks", (Parcelable) tasks());
        ThemeTasksActivity activity = Robolectric.buildActivity(ThemeTasksActivity.class, intent).setup().get();
        AppHost.idleFor(1500);
        return activity;
    }

    /**
     * Starts recording, and writes the file where the microphone would.
     */
    private void startRecording(ThemeTasksActivity activity, int taskId) throws Exception {
        tap(activity, R.id.fragment_theme_record_record_button);
        Files.write(new File(Environment.getExternalStorageDirectory(), taskId + ".mp4").toPath(), ("stem " + taskId).getBytes(StandardCharsets.UTF_8));
    }

    private boolean done(int taskId) throws InterruptedException {
        AppHost.waitUntil(() -> service.nrOfRunningCommands() == 0);
        for (Task task : tasks()) {
            if (task.id == taskId) {
                return false;
            }
        }
        return true;
    }

    private String text(ThemeTasksActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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
    public void anImageIsDescribedAndSpeechSentWithTheLocationFix() throws Exception {
        shadowOf((android.app.Application) service.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ThemeTasksActivity activity = openTasks(3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.44);
        fix.setLongitude(5.47);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ImageView image = activity.findViewById(R.id.fragment_theme_record_imageview);
        AppHost.waitUntil(() -> image.getDrawable() != null);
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
        assertTrue(done(301));
        assertTrue(done(302));
    }
}
