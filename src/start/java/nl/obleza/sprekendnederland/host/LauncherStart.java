/*
 * Starts the app as a launcher tap would, inside a Robolectric run. The service is bound first,
 * the launcher activity is found by intent and built through its full lifecycle, and the main
 * looper runs for two seconds. Then the visible texts are printed and the window is drawn into a
 * PNG in the folder named by the start.output property.
 */
package nl.obleza.sprekendnederland.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the activity that the manifest names as launcher, resolved through the package
 * manager, against the stub server; prints the texts on its screen and writes a screenshot to
 * target/launcher.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        AppHost.startService();

        Context context = RuntimeEnvironment.getApplication();
        // Resolving MAIN with LAUNCHER inside this package finds whichever activity the manifest
        // marks, so the start never names it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);

        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Lets the first screen's animations and delayed posts run before it is read and drawn.
        AppHost.idleFor(2000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.activityInfo.name + ": " + activity.getTitle());
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.output"), "launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /**
     * Walks the view tree depth first and prints each TextView's text, skipping any view that is
     * not VISIBLE together with its children. An empty EditText prints its hint in parentheses,
     * and other empty texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 && text instanceof EditText ? "(" + text.getHint() + ")" : text.getText().toString();
            if (shown.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
