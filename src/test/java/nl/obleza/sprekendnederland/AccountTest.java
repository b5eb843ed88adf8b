package nl.obleza.sprekendnederland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.obleza.sprekendnederland.activity.app.MainActivity;
import nl.obleza.sprekendnederland.activity.registerlogin.IntroActivity;
import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiManagerService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.startService();
    }

    @Test
    public void launcherWithoutTokenShowsTheLoginFields() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppHost.waitUntil(() -> true);

        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_email_edittext).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_password_edittext).getVisibility());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void launcherWithStoredTokenOpensMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("token", "bewaard").commit();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppHost.waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
