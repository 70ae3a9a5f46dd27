/*
 * The start command's host: starts the camera stand-in, then the app as a phone does
 * (Z01Application, then HomeActivity from the launcher) under Robolectric, keeps the main looper running in step with real time for
 * -Dstart.seconds, prints the app's log and writes a PNG of the screen to -Dstart.png.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PhoneHost host = PhoneHost.start();
        host.wifiUp();
        CameraStandIn camera = CameraStandIn.startDefault();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // The screen is drawn ten times a second, as a display does, so that views that animate
        // as they draw (DialogX's tips) go on and end.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = null;
        for (long shown = 0; shown < Long.getLong("start.seconds", 10) * 1000; shown += 100) {
            PhoneHost.runFor(100);
            if (bitmap == null && screen.getWidth() > 0) {
                bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (bitmap != null) {
                screen.draw(new Canvas(bitmap));
            }
        }
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
        camera.close();
    }
}
