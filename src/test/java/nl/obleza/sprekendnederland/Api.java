/*
 * Test helpers that drive the real service the way the screens do and hand back the broadcast
 * reporting the outcome. call pairs one request with a temporary receiver filtered on the command
 * class name. response and data unpack the two parcelable extras of that broadcast, and newUser
 * builds on call and response to make a fresh account.
 */
package nl.obleza.sprekendnederland;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.api.ApiManagerService;
import nl.obleza.sprekendnederland.api.command.RegisterCommand;
import nl.obleza.sprekendnederland.host.AppHost;

/**
 * Calls the real service as the screens do and catches the broadcast of the result.
 */
final class Api {

    static Intent call(Class<?> command, Runnable request) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        // Registered before the request runs, so a result broadcast that arrives quickly is not
        // lost.
        context.registerReceiver(receiver, new IntentFilter(command.getName()));
        request.run();
        AppHost.waitUntil(() -> !received.isEmpty());
        context.unregisterReceiver(receiver);
        // Only the first matching broadcast is returned, and any others caught before
        // unregistering are ignored.
        return received.get(0);
    }

    static Response response(Intent broadcast) {
        return broadcast.getParcelableExtra("response");
    }

    @SuppressWarnings("unchecked")
    static <T> T data(Intent broadcast) {
        // The cast is unchecked, so a caller expecting the wrong type fails with a
        // ClassCastException where the result is assigned.
        return (T) broadcast.getParcelableExtra("data");
    }

    static String newEmail() {
        return "spreker-" + UUID.randomUUID().toString().substring(0, 8) + "@example.nl";
    }

    /**
     * Registers a new user, whose token the app then holds; returns the e-mail.
     */
    static String newUser(ApiManagerService service) throws InterruptedException {
        String email = newEmail();
        Intent result = call(RegisterCommand.class, () -> service.registerUser(email, "geheim123", "apparaat"));
        assertEquals(1, response(result).getStatusCode());
        return email;
    }
}
