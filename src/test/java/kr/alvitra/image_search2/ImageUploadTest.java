/*
 * Checks the three routes by which an image reaches the upload (a plain pick, a cropping pick and
 * a shared stream) and that each upload's result link is opened in webActivity. It also checks the
 * failure toasts and the EXIF rotation helpers. The local server answers an upload with a link
 * built from the SHA-256 of the bytes it received, so matching server.linkFor(activity.imgdata)
 * proves that exactly the bytes kept in imgdata were sent.
 */
package kr.alvitra.image_search2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUploadTest extends AppTestBase {

    /**
     * The picker's output location: the plain pick checks the "output" extra against it, and the
     * crop test writes its image there.
     */
    File tempFile;

    @Before
    public void mountStorage() {
        // Mounted storage lets the pick buttons start a pick; uploadErrorsAreReported later
        // removes it to reach the sdcard toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        // The upload runs where execute() is called; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, a file that holds no image, such as the empty temp file, decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /**
     * Decodes the kept bytes and compares the size as one "WxH" string, so a failure shows both
     * numbers at once.
     */
    static void assertSize(int width, int height, byte[] png) {
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(width + "x" + height, uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    /**
     * A blank bitmap compressed at quality 90 gives a real JPEG of the given size, which is enough
     * for decoding and for EXIF tags.
     */
    static void writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Both started-activity lists are drained: the plain one to check the action, the for-result
     * one to return the request that answer() routes back.
     */
    static IntentForResult pick(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Idling the main looper lets the posted upload result be handled before the test goes on.
     */
    static void answer(MainActivity activity, IntentForResult pick, Intent result) {
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageIsUploadedAndItsLinkOpened() throws Exception {
        MainActivity activity = start(new Intent());
        IntentForResult pick = pick(activity, R.id.upButton);
        assertFalse(pick.intent.hasExtra("crop"));
        assertEquals(Uri.fromFile(tempFile), pick.intent.getParcelableExtra("output"));

        // This content uri holds no real data, so the 100x100 image comes from Robolectric's
        // MediaStore, which always gives a bitmap.
        answer(activity, pick, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertSize(100, 100, activity.imgdata);
        assertEquals(server.linkFor(activity.imgdata), openedLink(activity));
    }

    @Test
    public void croppedImageIsScaledUploadedAndItsLinkOpened() throws Exception {
        MainActivity activity = start(new Intent());
        IntentForResult pick = pick(activity, R.id.cropButton);
        assertEquals("true", pick.intent.getStringExtra("crop"));

        // The picker writes the crop into the temp file: 2000x1500 shrinks by 4/5 down to 816x612.
        writeJpeg(tempFile, 2000, 1500);
        // The result intent carries no data, so the image is read from tempFile, which afterwards
        // must no longer exist.
        answer(activity, pick, new Intent());
        assertSize(816, 612, activity.imgdata);
        assertFalse(tempFile.exists());
        assertEquals(server.linkFor(activity.imgdata), openedLink(activity));
    }

    @Test
    public void sharedImageIsUploadedAndItsLinkOpened() throws Exception {
        // A start with ACTION_SEND and an EXTRA_STREAM uploads during start-up, with no button
        // clicked.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
        MainActivity activity = start(share);
        assertSize(100, 100, activity.imgdata);
        assertEquals(server.linkFor(activity.imgdata), openedLink(activity));
    }

    /** Robolectric's MediaStore always gives a bitmap; this one reads the stream, as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class ReadingMediaStore {
        /**
         * Opening a missing file throws, and that IOException reaches the caller; an empty or
         * non-image stream decodes to null.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = ReadingMediaStore.class)
    public void uploadErrorsAreReported() throws Exception {
        // Aiming uploads at the store page gets a 200 reply with no result link, so an upload that
        // does reach the server still fails.
        System.setProperty("image_search2.uploadUrl", server.storeUrl("no-link"));
        MainActivity activity = start(new Intent());
        IntentForResult pick = pick(activity, R.id.upButton);
        // A null result intent gives "no image" without any upload.
        answer(activity, pick, null);
        assertEquals("no image", ShadowToast.getTextOfLatestToast());

        Uri unreadable = Uri.fromFile(new File(tempFile.getParent(), "missing.jpg"));
        // missing.jpg is never written, so getBitmap throws on open; the toast is again "no
        // image", and no progress dialog was ever shown.
        answer(activity, pick, new Intent().setData(unreadable));
        assertEquals("no image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        File photo = new File(tempFile.getParent(), "photo.jpg");
        writeJpeg(photo, 40, 30);
        // A real 40x30 JPEG decodes and is sent. The dialog shown for the upload is dismissed once
        // the reply lacks a link, and no page is opened.
        answer(activity, pick, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("file upload fail", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A shared uri that can't be read reports "file upload fail", unlike the pick route's "no
        // image".
        activity = start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, unreadable));
        assertEquals("file upload fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With storage removed, the button only toasts and starts no pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.upButton).performClick();
        assertEquals("sdcard is required.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exifOrientationTurnsTheImage() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        writeJpeg(photo, 40, 30);
        // Each row is an EXIF orientation value and the degrees GetExifOrientation must return; a
        // horizontal flip counts as no turn.
        int[][] cases = {
                {ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_NORMAL, 0},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            // Each case rewrites the tag in the same file, replacing the previous case's value.
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals("orientation " + c[0], c[1], MainActivity.GetExifOrientation(photo.getPath()));
        }
        // A path with no file behind it also gives 0.
        assertEquals(0, MainActivity.GetExifOrientation(new File(photo.getParent(), "none.jpg").getPath()));

        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A zero turn returns the very same object, while 90 degrees swaps 40x30 into 30x40.
        assertSame(bitmap, MainActivity.GetRotatedBitmap(bitmap, 0));
        Bitmap turned = MainActivity.GetRotatedBitmap(bitmap, 90);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }
}
