package nl.obleza.sprekendnederland.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nl.obleza.sprekendnederland.api.ApiManagerService;
import stubserver.StubServer;

/**
 * The host's part that Robolectric lacks, shared by the start and the tests: the stub server, and
 * the app's ApiManagerService created and bound as Android would (Robolectric neither creates a
 * service on bindService nor hands its binder on).
 */
public class AppHost {

    private static final long TIMEOUT_MS = 20000;

    public static ApiManagerService startService() throws Exception {
        StubServer.ensureStarted();

        Application application = RuntimeEnvironment.getApplication();
        ApiManagerService service = Robolectric.buildService(ApiManagerService.class).create().get();
        Intent intent = new Intent(application, ApiManagerService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, ApiManagerService.class), service.onBind(intent));
        return service;
    }

    /**
     * Runs the main looper, as the device's would, until the condition holds; requests finish on
     * their own threads meanwhile.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Lets the given time pass on the main looper: animations and delayed posts run.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
