/*
 * Runs the app under Robolectric as a command started by hand, not as a check. It builds
 * MainActivity, then repeatedly lets queued work run and builds whatever activity was started
 * next, until a pass starts nothing. The screen built last is printed, drawn from its decor view
 * into a bitmap and saved as a PNG under target.
 */
package com.ixbeto.teamstuff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; its name keeps it out of the normal test run):
 * mvn -B test -Dtest=StartApp
 * starts the stand-in backend, launches MainActivity under Robolectric, follows the screens it
 * opens, prints the one it lands on and writes its screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The rule supplies the backend whose URL is printed and the app state the followed screens
     * read.
     */
    @Rule
    public final TestApp app = new TestApp();

    @Test
    public void start() throws Exception {
        System.out.println("Backend: " + app.backend.url());
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pass advances one second so that loads and delayed starts can fire. The loop ends
        // only when the application shadow reports no further started activity.
        while (true) {
            TestApp.idleFor(1000);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The class name is read from the intent's component, so every followed start must be
            // an explicit intent. asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed along so the new screen gets the same action and extras it was
            // started with.
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("Landed on: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the qualifiers decide the image: 360
        // by 640 dp at xhdpi (2x) gives 720 by 1280 pixels. NATIVE graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The target folder is created before the stream opens; the result of mkdirs is ignored
        // because the folder may already exist.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
