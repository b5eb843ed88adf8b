package nl.obleza.sprekendnederland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.obleza.sprekendnederland.host.AppHost;

/**
 * Drives the screens as a user does.
 */
final class Screens {

    /**
     * Waits until the app starts the given activity, passing over any other started on the way.
     */
    static Intent started(Class<? extends Activity> activity) throws InterruptedException {
        final Intent[] found = new Intent[1];
        AppHost.waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Opens the activity that the app started, as Android would.
     */
    static <T extends Activity> T open(Class<T> activity) throws InterruptedException {
        return Robolectric.buildActivity(activity, started(activity)).setup().get();
    }

    static void type(Activity activity, int validateEditText, String text) {
        EditText field = activity.findViewById(validateEditText).findViewById(R.id.element_validate_edit_text_edittext);
        field.setText(text);
    }

    static void tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
    }
}
