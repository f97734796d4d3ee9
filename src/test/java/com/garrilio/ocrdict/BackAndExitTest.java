/*
 * Drives the main activity's back press under Robolectric and checks the exit confirmation. With
 * ads on and no page history, back shows a dialog fragment tagged "dialog": its positive button
 * finishes the activity and its negative button only dismisses it. The dialog is restored after
 * recreation and still exits from the new instance. With ads off, back finishes at once. Every
 * test starts through AppTestSupport.start.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.settle;
import static com.garrilio.ocrdict.AppTestSupport.start;
import static com.garrilio.ocrdict.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest {

    /**
     * AppConfig.adsEnabled is a static field shared by every test in the process. Setting it back
     * to true after each test keeps the ads-off case from making later tests finish on back.
     */
    @After
    public void adsOn() {
        AppConfig.adsEnabled = true;
    }

    /**
     * Presses back, then runs the looper for 100 ms so the dialog fragment commits and shows. It
     * finds the fragment by its "dialog" tag, checks that the positive button carries the exit
     * label, and returns the shown dialog.
     */
    private static AlertDialog backShowsTheExitDialog(MainActivity activity) {
        activity.onBackPressed();
        settle(Duration.ofMillis(100));
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) exit.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_dialog_exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        return dialog;
    }

    @Test
    public void backWithNoPageHistoryShowsTheExitDialogWhoseExitFinishes() {
        MainActivity activity = start().get();
        AlertDialog dialog = backShowsTheExitDialog(activity);
        // Showing the dialog alone must leave the activity running; only the positive click
        // finishes it.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitDialogOutlivesRecreationAndStillExits() {
        ActivityController<MainActivity> controller = start();
        backShowsTheExitDialog(controller.get());
        // Reset first: the recreated page may answer while recreate() runs the main looper.
        ShadowToast.reset();
        // The dialog fragment is looked up again in the recreated activity's fragment manager,
        // because the old dialog belongs to the destroyed instance.
        controller.recreate();
        settle(Duration.ofMillis(100));
        MainActivity recreated = controller.get();
        DialogFragment exit = (DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(Duration.ofMillis(100));
        assertTrue(recreated.isFinishing());
        // The recreated OCR page recognizes again; its answer comes before the test ends.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void cancelDismissesAndTheDialogShowsAgain() {
        MainActivity activity = start().get();
        AlertDialog dialog = backShowsTheExitDialog(activity);
        // After the negative click dismisses the dialog, a second back must show it again and must
        // not finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        backShowsTheExitDialog(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withAdsOffBackFinishesAtOnce() {
        // The flag is turned off before start, so it is already false when the activity is built.
        AppConfig.adsEnabled = false;
        MainActivity activity = start().get();
        // Finishing is checked straight after the call with no looper run, so it has to happen
        // inside onBackPressed itself.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
