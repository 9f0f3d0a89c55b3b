package kr.alvitra.image_search2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Points the app at a stand-in server that answers with the installed version, "1.0". */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        useServer(new StandInServer(0, "1.0"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void useServer(StandInServer next) {
        if (server != null) server.stop();
        server = next;
        pointAppAt(server);
        MainActivity._chkVerData = "";
    }

    /** Sets the app's two server addresses to the stand-in's. */
    static void pointAppAt(StandInServer server) {
        System.setProperty("image_search2.storeUrl", server.storeUrl("kr.alvitra.image_search2"));
        System.setProperty("image_search2.uploadUrl", server.uploadUrl());
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks a dialog button and runs what the click posts. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the webActivity that the activity opened last and returns the page it loads. */
    static String openedLink(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(webActivity.class.getName(), next.getComponent().getClassName());
        webActivity web = Robolectric.buildActivity(webActivity.class, next).setup().get();
        return shadowOf(web.webView).getLastLoadedUrl();
    }
}
