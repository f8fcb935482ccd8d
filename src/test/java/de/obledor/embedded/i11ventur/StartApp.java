/*
 * Launches the app as the device would and photographs it. The package manager's launcher intent
 * gives the activity class, and Robolectric drives that activity to resumed. The main looper is
 * then idled repeatedly so work posted during start-up reaches the views. Finally the decor view
 * is drawn into a bitmap under native graphics and saved as a PNG.
 */
package de.obledor.embedded.i11ventur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Android host's part. Starts the app's launcher activity from the manifest's
 * launcher intent, brings it to resumed and writes a PNG of its window to target/screen.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Android returns null here when the manifest declares no launcher activity, and the next
        // line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // and has a size; a zero width or height would make createBitmap throw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // let the background tasks of the start finish and their results reach the screen
        for (int i = 0; i < 50; i++) {
            shadowOf(context.getMainLooper()).idle();
            // Fifty rounds of 20 ms, about one second in all, give other threads time to post
            // results that the next idle then runs.
            Thread.sleep(20);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
