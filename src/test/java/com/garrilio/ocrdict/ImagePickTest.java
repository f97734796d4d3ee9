/*
 * Covers picking an image from storage on the main activity. With read permission, the photo image
 * button starts a chooser that wraps a GET_CONTENT request for images. The returned file URI is
 * recognized on the OCR page and remembered as the selected file. Without permission, a rationale
 * dialog either asks again or finishes. A denied request shows an error dialog whose OK finishes.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.copyResource;
import static com.garrilio.ocrdict.AppTestSupport.start;
import static com.garrilio.ocrdict.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;


import com.garrilio.ocrdict.util.AppPreferences;
import com.garrilio.ocrdict.viewmodel.RecognizedElementsViewModel;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void aPickedImageIsLoadedRecognizedAndRemembered() throws Exception {
        MainActivity activity = start().get();
        shadowOf(activity.getApplication()).grantPermissions(READ);
        activity.findViewById(R.id.photo_image).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual pick request in its EXTRA_INTENT extra.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        String path = copyResource("words.png");
        // The result is delivered against the chooser, because that is the intent the activity
        // started. The data is a file URI, yet the remembered value is checked against the plain
        // path.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        RecognizedElementsViewModel model = AppTestSupport.recognized(activity);
        waitFor(() -> model.getElements() != null && model.getElements().size() == 4);
        assertEquals("HELLO", model.getElements().get(0).c());
        assertEquals(path, AppPreferences.getSelectedFileUri(activity));
    }

    @Test
    public void theRationaleDialogAsksAgainOrFinishes() {
        MainActivity activity = start().get();
        // With the rationale flag on, the click shows the rationale dialog before making any
        // request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        activity.findViewById(R.id.photo_image).performClick();
        AppTestSupport.settle(Duration.ofMillis(100));

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(Duration.ofMillis(100));
        // The positive button requests only the read permission and leaves the activity open.
        assertArrayEquals(new String[]{READ}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());

        // The negative button of that same dialog finishes the activity.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDenialShowsTheErrorDialogWhoseOkFinishes() {
        MainActivity activity = start().get();
        // With no grant and no rationale, the click requests the permission at once.
        activity.findViewById(R.id.photo_image).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ}, request.requestedPermissions);

        // The answer reuses the request's own code, so the activity treats it as the reply to its
        // request.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{READ},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.settle(Duration.ofMillis(100));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.request_external_storage_read_permission),
                shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
