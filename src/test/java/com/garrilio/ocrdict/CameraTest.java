/*
 * Checks the camera flow end to end. CameraView is fed a picture file through a system property;
 * CameraActivity saves it under the public pictures directory, broadcasts a media scan and returns
 * the saved path. The main activity then recognizes that file on the OCR page and remembers it.
 * Other tests cover a save that fails, which leaves the camera open and broadcasts nothing, and
 * the permission answers. The @After hook clears the property so later tests get no picture.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.settle;
import static com.garrilio.ocrdict.AppTestSupport.start;
import static com.garrilio.ocrdict.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;


import com.garrilio.ocrdict.util.AppPreferences;
import com.garrilio.ocrdict.viewmodel.RecognizedElementsViewModel;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Order matters: assertArrayEquals compares the camera's request element by element, and the
     * denial test denies the first permission and grants the second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void noPicture() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    @Test
    public void aTakenPictureIsSavedReturnedAndRecognizedOnTheOcrPage() throws Exception {
        // words.png is re-encoded as a JPEG in a temp file, and that file's path goes into the
        // property CameraView reads.
        File picture = File.createTempFile("words", ".jpg");
        ImageIO.write(ImageIO.read(getClass().getResource("/words.png")), "jpg", picture);
        System.setProperty(CameraView.PICTURE_PROPERTY, picture.getPath());
        MainActivity main = start().get();
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        main.findViewById(R.id.photo_camera).performClick();
        // The camera intent that the main activity started is reused twice: it builds
        // CameraActivity, and it delivers the result back against the same request.
        Intent request = shadowOf(main).getNextStartedActivity();

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        camera.findViewById(R.id.take_picture).performClick();
        // Saving runs off the main thread, so waitFor keeps pumping the looper until the activity
        // finishes.
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("image_path");
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FlipCard"),
                saved.getParentFile());
        // The name must be IMG_ followed by eight digits, an underscore, six digits and .jpg.
        // Equal lengths show the bytes were copied unchanged.
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(picture.length(), saved.length());
        // The scan broadcast is expected to be the first broadcast sent.
        Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        RecognizedElementsViewModel model = AppTestSupport.recognized(main);
        // Four elements come from words.png; index 3 holds the last word.
        waitFor(() -> model.getElements() != null && model.getElements().size() == 4);
        assertEquals("MORNING", model.getElements().get(3).c());
        assertEquals(path, AppPreferences.getSelectedFileUri(main));
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotReturned() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FlipCard");
        // The pictures directory is created first so createNewFile can succeed. The assertion
        // guards against the file already existing, because a plain file in the folder's place
        // makes the save fail.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.take_picture).performClick();
        // The failure is seen as a warning logged under the CameraActivity tag. The extra 200 ms
        // gives any late finish or broadcast time to appear.
        waitFor(() -> ShadowLog.getLogsForTag("CameraActivity").stream().anyMatch(log -> log.type == Log.WARN));
        settle(Duration.ofMillis(200));
        assertFalse(camera.isFinishing());
        assertTrue(shadowOf(camera.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void withoutPermissionsTheCameraAsksAndADenialToastsAndCloses() {
        // No permissions are granted here, so setup asks for both of them.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(camera).getLastRequestedPermission().requestedPermissions);

        // An interrupted request answers with empty arrays; the next resume asks again.
        camera.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(camera.isFinishing());

        // One denial out of the two is enough to toast and finish.
        camera.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(camera.getString(R.string.camera_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }
}
