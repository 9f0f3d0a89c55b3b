/*
 * Launches the activity the manifest names for the launcher, with the app's server addresses aimed
 * at a local server. That server reports the installed version, so no update dialog is offered
 * over the screen. It then draws the window into a PNG.
 */
package kr.alvitra.image_search2;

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

import standin.StandInServer;

/**
 * The README's start, not part of the test run: starts the app in Robolectric from the
 * manifest's launcher intent, against the stand-in server on this machine, and writes a picture
 * of the main screen to target/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taking versionName from the package keeps the server matching whatever version the
        // manifest declares.
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        StandInServer server = new StandInServer(0, versionName);
        AppTestBase.pointAppAt(server);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent rather than being named here, so the picture
        // follows any change of launcher activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // In native graphics mode, draw() renders real pixels, and after setup() the decor view
        // already has its laid-out width and height.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; main screen written to target/main_screen.png");
        server.stop();
    }
}
