/*
 * Drives the main screen's camera button into CameraPreview. It checks that the preview starts on
 * the surface the activity created, then stops with the camera released once the activity pauses.
 */
package kr.alvitra.image_search2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

public class CameraPreviewTest extends AppTestBase {

    @Test
    public void cameraButtonShowsTheLivePreviewUntilTheScreenLeaves() {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.cameraButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraPreview.class.getName(), next.getComponent().getClassName());

        ActivityController<CameraPreview> controller = Robolectric.buildActivity(CameraPreview.class, next).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Robolectric never creates the surface on its own, so the test takes the fake holder from
        // the content view's only child and calls each registered surfaceCreated, which is where
        // CameraPreview opens the camera.
        FakeSurfaceHolder holder = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = controller.get().camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        // Pausing nulls the activity's camera field, so the camera was read into a local
        // beforehand to keep its shadow checkable.
        controller.pause();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }
}
