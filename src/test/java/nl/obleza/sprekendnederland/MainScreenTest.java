/*
 * Exercises the main screen and the screens it opens, with the service from setUp answering
 * through the stub server. Each test first prepares the account through Api calls, such as
 * register, finalize, skip, record or answer, and only then builds the activity, so the screen
 * loads the prepared state. openMain returns once the dashboard shows both the theme name and the
 * message button. Interaction goes through performClick, item clicks on the drawer list and
 * synthetic taps. Launched activities are checked through Screens.started and Screens.open.
 */
package nl.obleza.sprekendnederland;

import static nl.obleza.sprekendnederland.Screens.open;
import static nl.obleza.sprekendnederland.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nl.obleza.sprekendnederland.activity.app.BonusActivity;
import nl.obleza.sprekendnederland.activity.app.MainActivity;
import nl.obleza.sprekendnederland.activity.app.ProfileActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeStartActivity;
import nl.obleza.sprekendnederland.activity.app.theme.ThemeTasksActivity;
import nl.obleza.sprekendnederland.activity.registerlogin.FinalizeActivity;
import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.api.command.FinalizeCommand;
import nl.obleza.sprekendnederland.api.command.GetTasksCommand;
import nl.obleza.sprekendnederland.api.command.SaveAnswerCommand;
import nl.obleza.sprekendnederland.api.command.SaveRecordingCommand;
import nl.obleza.sprekendnederland.api.command.SkipTaskCommand;
import nl.obleza.sprekendnederland.fragment.LocationFragment;
import nl.obleza.sprekendnederland.host.AppHost;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Task;
import nl.obleza.sprekendnederland.model.TasksArrayList;
import nl.obleza.sprekendnederland.model.Theme;

/**
 * The main screen's jobs after logging in, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Replaced in setUp for each test and used to prepare the account before any screen is built.
     */
    private ApiManagerService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.startService();
    }

    private MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard fills in asynchronously, so the screen is returned only once both views
        // are visible.
        AppHost.waitUntil(() -> main.findViewById(R.id.fragment_dashboard_theme_name_textview).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.fragment_dashboard_message_button).getVisibility() == View.VISIBLE);
        return main;
    }

    private void finalizeUser() throws InterruptedException {
        // The status is not checked; tests call this to have a placed user before opening the main
        // screen.
        Api.call(FinalizeCommand.class, () -> service.finalize(52.0, 5.0, 8));
    }

    private Task firstTask() throws InterruptedException {
        TasksArrayList tasks = Api.data(Api.call(GetTasksCommand.class, service::getTasks));
        // Index 0 is the current theme's first task, the text task in the order the server
        // returns.
        return tasks.get(0);
    }

    /**
     * A down and an up event at the same point, 50 ms apart, make one tap; MainScreenRulesTest
     * reuses this for the map view.
     */
    static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void pick(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.activity_main_drawer_listview);
        // The adapter's view for the row stands in as the clicked view, and both position and id
        // are the row index.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
    }

    @Test
    public void theMenuButtonOpensTheDrawerAndARowOpensItsPage() throws Exception {
        Api.newUser(service);
        finalizeUser();
        MainActivity main = openMain();
        DrawerLayout drawerLayout = main.findViewById(R.id.activity_main_drawer_layout);
        ListView drawer = main.findViewById(R.id.activity_main_drawer_listview);

        main.findViewById(R.id.activity_main_menu_button).performClick();
        // Opening the drawer is animated, so time advances in 16 ms steps while the layout
        // scrolls, giving up after 100 steps.
        for (int i = 0; i < 100 && !drawerLayout.isDrawerOpen(drawer); i++) {
            AppHost.idleFor(16);
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // Six rows: 0 is the title row, 1 is Dashboard and 2 to 4 are the content pages picked
        // below.
        assertEquals(6, drawer.getAdapter().getCount());

        // Each entry holds the row to pick, the title expected on the page and in the activity,
        // and a phrase the page text must contain.
        String[][] pages = {{"2", "Over Sprekend Nederland", "in kaart"}, {"3", "Algemene voorwaarden", "onderzoek"}, {"4", "Colofon", "taal en spraak"}};
        for (String[] page : pages) {
            pick(main, Integer.parseInt(page[0]));
            // Page text arrives from the server, so the wait is for the phrase to appear, not just
            // for the view to exist.
            AppHost.waitUntil(() -> main.findViewById(R.id.fragment_content_textview) != null
                    && ((TextView) main.findViewById(R.id.fragment_content_textview)).getText().toString().contains(page[2]));
            assertEquals(page[1], ((TextView) main.findViewById(R.id.fragment_content_title_textview)).getText().toString());
            assertEquals(page[1], main.getTitle().toString());
        }

        pick(main, 1);
        AppHost.waitUntil(() -> main.findViewById(R.id.fragment_dashboard_theme_name_textview) != null
                && main.findViewById(R.id.fragment_dashboard_theme_name_textview).getVisibility() == View.VISIBLE);
        assertEquals("Dashboard", main.getTitle().toString());
        // Leaving a content page removes its fragment, so its text view is no longer found.
        assertNull(main.findViewById(R.id.fragment_content_textview));

        // The title row sets the app name as the title and leaves the dashboard in place.
        pick(main, 0);
        assertEquals("Sprekend Nederland", main.getTitle().toString());
        assertNotNull(main.findViewById(R.id.fragment_dashboard_theme_button));

        // Back on the dashboard, it is the only page and its buttons work
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.activity_main_drawer_container_layout)).getChildCount());
        AppHost.waitUntil(() -> main.findViewById(R.id.fragment_dashboard_message_button).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fragment_dashboard_message_button).performClick();
        AppHost.waitUntil(() -> main.findViewById(R.id.fragment_message_textview) != null);
    }

    @Test
    public void theDashboardShowsTheCurrentThemeAndItsFace() throws Exception {
        Api.newUser(service);
        finalizeUser();
        MainActivity main = openMain();

        assertEquals("Op straat", ((TextView) main.findViewById(R.id.fragment_dashboard_theme_name_textview)).getText().toString());
        assertEquals(main.getString(R.string.dashboard_start_button), ((Button) main.findViewById(R.id.fragment_dashboard_theme_button)).getText().toString());
        AppHost.idleFor(1000);
        ImageView face = main.findViewById(R.id.fragment_face_animation_masked_image);
        Bitmap bitmap = ((BitmapDrawable) face.getDrawable()).getBitmap();
        // The centre pixel is compared as an ARGB int; real pixel data is available because of the
        // class's native graphics mode.
        assertEquals(0xFFF9A825, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(1f, face.getAlpha(), 0.01f);

        main.findViewById(R.id.fragment_dashboard_theme_button).performClick();
        Intent start = started(ThemeStartActivity.class);
        assertEquals("Op straat", ((Theme) start.getParcelableExtra("theme")).name);

        // The lowest buttons can be brought onto the small screen whole
        for (int button : new int[] {R.id.fragment_dashboard_profile_button, R.id.fragment_dashboard_bonus_button}) {
            View view = main.findViewById(button);
            // With immediate set to true the parent scrolls at once; seeing the full height
            // afterwards shows that no part of the button is clipped.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(view.getGlobalVisibleRect(shown));
            assertEquals(view.getHeight(), shown.height());
        }
        main.findViewById(R.id.fragment_dashboard_profile_button).performClick();
        started(ProfileActivity.class);
        main.findViewById(R.id.fragment_dashboard_bonus_button).performClick();
        started(BonusActivity.class);
    }

    @Test
    public void aStartedThemeContinuesWithItsTasks() throws Exception {
        Api.newUser(service);
        finalizeUser();
        Task task = firstTask();
        // Skipping one task makes the theme started, so the button reads continue rather than
        // start.
        Api.call(SkipTaskCommand.class, () -> service.skipTask(task));
        MainActivity main = openMain();

        Button themeButton = main.findViewById(R.id.fragment_dashboard_theme_button);
        assertEquals(main.getString(R.string.dashboard_continue_button), themeButton.getText().toString());
        themeButton.performClick();
        started(ThemeTasksActivity.class);
    }

    @Test
    public void theMessageButtonOpensTheMessageOverTheScreenUntilClosed() throws Exception {
        Api.newUser(service);
        finalizeUser();
        MainActivity main = openMain();
        Button messageButton = main.findViewById(R.id.fragment_dashboard_message_button);
        assertEquals("Welkom!", messageButton.getText().toString());

        messageButton.performClick();
        AppHost.idleFor(500);
        TextView text = main.findViewById(R.id.fragment_message_textview);
        // The message opens as a view inside the main activity, which is why its text view is
        // found through main.
        assertTrue(text.getText().toString().contains("spreek een paar zinnen in"));

        main.findViewById(R.id.fragment_message_close_button).performClick();
        AppHost.idleFor(500);
        // Closing removes the message, so its text view is gone.
        assertNull(main.findViewById(R.id.fragment_message_textview));
    }

    @Test
    public void aUserWhoHasNotFinalizedPlacesTheirHomeOnTheMap() throws Exception {
        Api.newUser(service);
        openMain();
        FinalizeActivity finalize = open(FinalizeActivity.class);

        finalize.findViewById(R.id.activity_finalize_open_map_button).performClick();
        AppHost.idleFor(500);
        LocationFragment map = (LocationFragment) finalize.getFragmentManager().findFragmentByTag("Locatie selecteren");
        View mapView = map.getView().findViewById(R.id.fragment_location_map_view);
        // A tap in the middle of the map places the single location that the done button then
        // submits.
        tapAt(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        map.getView().findViewById(R.id.fragment_location_done_button).performClick();

        // Only once FinalizeActivity is finishing is the main screen opened again; it must then
        // not start FinalizeActivity.
        AppHost.waitUntil(finalize::isFinishing);
        openMain();
        AppHost.idleFor(500);
        assertFalse(startedAny(FinalizeActivity.class));
    }

    /**
     * Pops started intents one after another until one matches or none remain; intents passed over
     * are consumed and lost to later checks.
     */
    private static boolean startedAny(Class<? extends Activity> activity) {
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(activity.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theProfileShowsRankRoundFeedbackAndEmail() throws Exception {
        String email = Api.newUser(service);
        // Kept so the profile can be viewed as this first user after the second registration
        // replaces the token.
        String token = service.getSharedPreferences(service.getPackageName(), 0).getString("token", null);
        // An empty temporary file is enough to stand as the recording.
        java.io.File file = java.io.File.createTempFile("opname", ".mp4");
        Task text = firstTask();
        Api.call(SaveRecordingCommand.class, () -> service.saveRecording(text, file));

        Api.newUser(service);
        // Index 1 is the yes/no question task for the second user.
        Task question = Api.<TasksArrayList>data(Api.call(GetTasksCommand.class, service::getTasks)).get(1);
        Answer answer = new Answer();
        answer.component = "yesno";
        // The second option is picked, not the first, so no listener is counted as answering with
        // the first option.
        answer.optionId = question.question.options.get(1).id;
        Api.call(SaveAnswerCommand.class, () -> service.saveAnswer(question, answer));

        ListView list = profileList();
        // Still as the second user, whose own recordings have had no answers yet.
        assertTrue(rowText(list, 1).startsWith("Je bent nog niet beoordeeld"));

        service.getSharedPreferences(service.getPackageName(), 0).edit().putString("token", token).commit();
        // Back as the first user: one listener answered, none with the first option, so the row
        // reads 0 of 1.
        list = profileList();
        assertEquals("rank: luisteraar", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_profile_header_rank_textview)).getText().toString());
        assertEquals("je bent bij ronde 1 van 4", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_profile_header_progress_textview)).getText().toString());
        assertTrue(rowText(list, 1).startsWith("0 van de 1 luisteraars zeggen ja"));
        assertEquals("ingelogd als " + email, ((TextView) list.getChildAt(2).findViewById(R.id.list_item_profile_logout_text)).getText().toString());
    }

    private ListView profileList() throws InterruptedException {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = profile.findViewById(R.id.activity_profile_listview);
        // Three rows are expected: header, a feedback row and the logout row; the wait ends once
        // all are laid out.
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        return list;
    }

    private static String rowText(ListView list, int row) {
        // Feedback rows use the drawer row's title view id, which is why that id is looked up
        // here.
        return ((TextView) list.getChildAt(row).findViewById(R.id.list_item_drawer_title)).getText().toString();
    }

    @Test
    public void bonusListsTheThemesWithTheirProgress() throws Exception {
        Api.newUser(service);
        Task task = firstTask();
        Api.call(SkipTaskCommand.class, () -> service.skipTask(task));

        BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class).setup().get();
        ListView list = bonus.findViewById(R.id.activity_bonus_listview);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        // One of the theme's four tasks skipped gives 25% for the first theme; the second theme is
        // untouched at 0%.
        assertEquals("Op straat: 25%", list.getAdapter().getItem(0));
        assertEquals("Thuis: 0%", list.getAdapter().getItem(1));
    }
}
