/*
 * Runs the account flows end to end from IntroActivity against the stub server: opening with and
 * without a stored token, registering, logging in, resetting a password, and logging out from two
 * places. It also covers refused and expired-token cases. Each test binds the service first. The
 * token is read straight from the app's private preferences named after the package, and tests
 * clear or overwrite it there to set up their case.
 */
package nl.obleza.sprekendnederland;

import static nl.obleza.sprekendnederland.Screens.open;
import static nl.obleza.sprekendnederland.Screens.started;
import static nl.obleza.sprekendnederland.Screens.tap;
import static nl.obleza.sprekendnederland.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nl.obleza.sprekendnederland.activity.app.MainActivity;
import nl.obleza.sprekendnederland.activity.app.ProfileActivity;
import nl.obleza.sprekendnederland.activity.registerlogin.IntroActivity;
import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.host.AppHost;

/**
 * The account jobs, from the launcher, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiManagerService service;
    private Context context;

    @Before
    public void setUp() throws Exception {
        service = AppHost.startService();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The token the app keeps under the key token; null means none is stored.
     */
    private String token() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("token", null);
    }

    private IntroActivity launch() throws InterruptedException {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A condition that holds at once still runs the main looper one round, so posts from setup
        // are handled before the test looks.
        AppHost.waitUntil(() -> true);
        return intro;
    }

    private IntroActivity fillIn(String email, String password) throws InterruptedException {
        IntroActivity intro = launch();
        type(intro, R.id.activity_intro_email_edittext, email);
        type(intro, R.id.activity_intro_password_edittext, password);
        return intro;
    }

    private void waitForToast(String text) throws InterruptedException {
        // Waits until the latest toast carries exactly this text; the texts expected in these
        // tests are the server's messages.
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private MainActivity registerAndOpenMain(String email) throws InterruptedException {
        tap(fillIn(email, "geheim123"), R.id.activity_intro_register_button);
        return open(MainActivity.class);
    }

    @Test
    public void launcherWithoutTokenShowsTheLoginFields() throws Exception {
        IntroActivity intro = launch();

        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_email_edittext).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_password_edittext).getVisibility());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void launcherWithStoredTokenOpensMain() throws Exception {
        // A stored token of any value makes the launcher skip the fields and start MainActivity.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("token", "bewaard").commit();

        launch();

        assertEquals(MainActivity.class.getName(), started(MainActivity.class).getComponent().getClassName());
    }

    @Test
    public void loginAndRegisterActOnlyOnValidInput() throws Exception {
        // Neither value passes validation, so neither button acts: no token is stored and the
        // progress bar stays hidden.
        IntroActivity intro = fillIn("geen-adres", "kort");
        tap(intro, R.id.activity_intro_register_button);
        tap(intro, R.id.activity_intro_login_button);
        AppHost.idleFor(500);

        assertNull(token());
        assertEquals(View.GONE, intro.findViewById(R.id.activity_intro_progress_bar).getVisibility());
    }

    @Test
    public void registerOpensMainWithTheDashboard() throws Exception {
        MainActivity main = registerAndOpenMain(Api.newEmail());
        assertNotEquals(null, token());

        TextView themeName = main.findViewById(R.id.fragment_dashboard_theme_name_textview);
        AppHost.waitUntil(() -> themeName.getVisibility() == View.VISIBLE);
        // Op straat is the theme name the stub server returns for a new account's dashboard.
        assertEquals("Op straat", themeName.getText().toString());
    }

    @Test
    public void registeringAKnownEmailShowsTheServersMessageAndStays() throws Exception {
        String email = Api.newUser(service);
        // Clearing the preferences removes any stored token, so the launcher shows the fields
        // rather than opening MainActivity.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();

        IntroActivity intro = fillIn(email, "geheim123");
        tap(intro, R.id.activity_intro_register_button);
        waitForToast("Dit e-mailadres is al geregistreerd.");
        // The intro not finishing shows that a refused registration stays on this screen.
        assertFalse(intro.isFinishing());
    }

    @Test
    public void loginWithTheRightPasswordOpensMain() throws Exception {
        String email = Api.newUser(service);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();

        tap(fillIn(email, "geheim123"), R.id.activity_intro_login_button);
        started(MainActivity.class);
        assertNotEquals(null, token());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessageAndStoresNoToken() throws Exception {
        String email = Api.newUser(service);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();

        // geheim123 logs this kind of user in, as the test above shows, so verkeerd gets the
        // wrong-password reply.
        tap(fillIn(email, "verkeerd"), R.id.activity_intro_login_button);
        waitForToast("Het e-mailadres of het wachtwoord klopt niet.");
        assertNull(token());
    }

    @Test
    public void passwordResetShowsTheServersMessage() throws Exception {
        String email = Api.newUser(service);
        // Reset uses only the e-mail; the empty password does not stop it.
        IntroActivity intro = fillIn(email, "");
        tap(intro, R.id.activity_intro_reset_password_button);
        waitForToast("We hebben je een e-mail gestuurd om je wachtwoord opnieuw in te stellen.");

        // A fresh address the server has not seen gives the unknown-address message.
        type(intro, R.id.activity_intro_email_edittext, Api.newEmail());
        tap(intro, R.id.activity_intro_reset_password_button);
        waitForToast("Dit e-mailadres is niet bekend.");
    }

    /**
     * Logout must start IntroActivity with FLAG_ACTIVITY_CLEAR_TASK, dropping the activities
     * behind it, and must leave no token stored.
     */
    private void assertBackAtIntro() throws InterruptedException {
        Intent intro = started(IntroActivity.class);
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(token());
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        MainActivity main = registerAndOpenMain(Api.newEmail());
        AppHost.waitUntil(() -> main.findViewById(R.id.fragment_dashboard_theme_name_textview).getVisibility() == View.VISIBLE);

        ListView drawer = main.findViewById(R.id.activity_main_drawer_listview);
        // Position 5 of the drawer list is the logout entry; its view is built from the adapter
        // and clicked at that position.
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        assertBackAtIntro();
    }

    @Test
    public void logoutFromTheProfile() throws Exception {
        Api.newUser(service);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = profile.findViewById(R.id.activity_profile_listview);
        // The logout button sits in the third of three rows, so the list must have laid out all
        // three rows first.
        AppHost.waitUntil(() -> list.getChildCount() == 3);

        list.getChildAt(2).findViewById(R.id.list_item_profile_logout_button).performClick();
        assertBackAtIntro();
    }

    @Test
    public void aRefusedLogoutOrProfileKeepsTheProfileOpenWithTheServersMessage() throws Exception {
        Api.newUser(service);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = profile.findViewById(R.id.activity_profile_listview);
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        // Written after the list has loaded, so only the logout call meets the token verlopen,
        // which the server answers with its session-expired message.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("token", "verlopen").commit();

        list.getChildAt(2).findViewById(R.id.list_item_profile_logout_button).performClick();
        waitForToast("Je sessie is verlopen. Log opnieuw in.");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Resetting the toasts makes the second wait need a fresh toast, which comes from the
        // newly built ProfileActivity's refused profile load.
        ShadowToast.reset();
        Robolectric.buildActivity(ProfileActivity.class).setup();
        waitForToast("Je sessie is verlopen. Log opnieuw in.");
    }

    @Test
    public void anExpiredTokenSendsTheDashboardToTheIntro() throws Exception {
        MainActivity main = registerAndOpenMain(Api.newEmail());
        AppHost.waitUntil(() -> main.findViewById(R.id.fragment_dashboard_theme_name_textview).getVisibility() == View.VISIBLE);
        // Set after the dashboard loaded, the expired token makes a new MainActivity's request
        // fail, which returns to the intro and clears the token.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("token", "verlopen").commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertBackAtIntro();
    }
}
