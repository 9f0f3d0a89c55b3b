/*
 * Exercises the main screen against the local server. It covers the permission check at start,
 * keyword and image-address searches opened in webActivity, and the store-version comparison that
 * offers an update. It also covers the exit dialog and the count kept per pause. useServer clears
 * MainActivity._chkVerData whenever it swaps servers, so a test that needs another store version
 * sets it before calling start().
 */
package kr.alvitra.image_search2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsUnderMyApplicationAndChecksPermissions() {
        // With nothing granted, start-up toasts a text beginning "denial\n" that names the camera
        // permission. Once all three are granted, a new start toasts "permission" instead.
        MainActivity activity = start(new Intent());
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertNotNull(activity.findViewById(R.id.searchText));
        // The server reports the installed "1.0", so no update dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("denial\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.CAMERA);
        start(new Intent());
        assertEquals("permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keywordSearchOpensTheResultPage() {
        MainActivity activity = start(new Intent());
        EditText searchText = activity.findViewById(R.id.searchText);
        // An empty field gives a toast and opens nothing.
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        searchText.setText("red fox");
        activity.findViewById(R.id.submitButton).performClick();
        // The space in the keyword is sent as %20 in the q parameter.
        assertEquals("https://www.google.com/search?site=imghp&tbm=isch&q=red%20fox", openedLink(activity));

        searchText.setText("owl");
        // Enter in the field also submits; the null check below shows that the down and up pair
        // opened just one page.
        searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://www.google.com/search?site=imghp&tbm=isch&q=owl", openedLink(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imageUrlSearchOpensTheResultPage() {
        MainActivity activity = start(new Intent());
        EditText searchText = activity.findViewById(R.id.searchText);
        searchText.setText("old words");
        // Tapping the field clears whatever was typed.
        searchText.performClick();
        assertEquals("", searchText.getText().toString());

        activity.findViewById(R.id.uploadButton).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://", searchText.getText().toString());
        searchText.performClick();
        assertEquals("http://", searchText.getText().toString());

        searchText.append("example.org/cat.png");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("https://www.google.com/searchbyimage?sbisrc=ff_1_1_1&image_url=http://example.org/cat.png",
                openedLink(activity));
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() throws Exception {
        // A store version above the installed "1.0" brings up the "app update" dialog at start,
        // and its negative button only closes it.
        useServer(new StandInServer(0, "1.1"));
        MainActivity activity = start(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("app update", shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On a new start the positive button finishes the activity and opens the market page for
        // this package.
        activity = start(new Intent());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=kr.alvitra.image_search2", market.getDataString());
    }

    @Test
    public void storePageThatFailsIsFetchedAgainOnTheNextStart() throws Exception {
        // A server that takes the connection and never answers; it is closed after 30 seconds.
        ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor();
        closer.schedule(() -> { stalled.close(); return null; }, 30, TimeUnit.SECONDS);
        System.setProperty("image_search2.storeUrl", "http://127.0.0.1:" + stalled.getLocalPort() + "/");
        // Start-up must give up on the silent store well before it closes at 30 seconds, and must
        // offer no update.
        long begin = System.nanoTime();
        start(new Intent());
        assertTrue(System.nanoTime() - begin < TimeUnit.SECONDS.toNanos(25));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // shutdownNow cancels the scheduled close, and the direct close frees the port at once.
        closer.shutdownNow();
        stalled.close();

        // This address belongs to a server already stopped, so the fetch is refused; no dialog
        // appears even though "2.0" would be newer.
        StandInServer newer = new StandInServer(0, "2.0");
        String storeUrl = newer.storeUrl("kr.alvitra.image_search2");
        newer.stop();
        System.setProperty("image_search2.storeUrl", storeUrl);
        start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once a live server answers "2.0" the dialog appears, so the failed fetches were not kept
        // as the result.
        useServer(new StandInServer(0, "2.0"));
        start(new Intent());
        assertEquals("app update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void versionsCompareMajorFirstThenMinorAsNumbers() throws Exception {
        // Each row holds the store version, the installed version and the expected outcome. Parts
        // compare as numbers, so 1.10 is above 1.9, and a third part, as in 1.3.1 or 1.1.9,
        // doesn't change what major and minor decide.
        String[][] cases = {
                {"2.0", "1.9", "update"}, {"1.9", "2.0", "none"}, {"1.10", "1.9", "update"},
                {"1.9", "1.10", "none"}, {"1.2", "1.2", "none"}, {"1.3.1", "1.2", "update"},
                {"1.2", "1.1.9", "update"}};
        for (String[] c : cases) {
            useServer(new StandInServer(0, c[0]));
            // Sets the installed versionName that the start-up comparison reads for this package.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo("kr.alvitra.image_search2").versionName = c[1];
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            start(new Intent());
            // Only a new dialog object counts as an offer, so a dialog left from an earlier row
            // isn't mistaken for one.
            boolean offered = ShadowAlertDialog.getLatestAlertDialog() != before;
            assertEquals("store " + c[0] + ", installed " + c[1], c[2].equals("update"), offered);
        }
    }

    @Test
    public void backKeyAsksBeforeEndingTheProcess() {
        MainActivity activity = start(new Intent());
        // A non-zero count lets the exit path be seen resetting it to 0.
        activity.myapp.setAdViewCnt(3);
        pressBack(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
        // The negative answer keeps both the activity and the process alive.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        pressBack(activity);
        // The positive answer resets the ad count and kills the whole process rather than only
        // finishing the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.myapp.getAdViewCnt());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Sends a full down and up pair, as a key press on a device does.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void eachPauseCountsOneAdView() {
        // Built without an intent: the count starts at 0, and each pause adds one while resume
        // adds none.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MyApplication app = controller.get().myapp;
        assertEquals(0, app.getAdViewCnt());
        controller.pause().resume().pause();
        assertEquals(2, app.getAdViewCnt());
    }
}
