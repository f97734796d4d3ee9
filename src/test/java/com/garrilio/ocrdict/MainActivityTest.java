/*
 * Checks the main activity's tabs. There are three custom tab views titled OCR, Dictionary and
 * Settings, and the pager starts on page 0. The current tab's title has the selected colour and
 * the others the normal colour. The selected page and its colour must survive recreation, the
 * recreated activity must hold exactly three fragments, and the OCR page's image must load after a
 * recreation.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garrilio.ocrdict.ui.OCRImageView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the title view inside the tab's custom view. Every tab is expected to have one.
     */
    private static TextView tabTitle(MainActivity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        return tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_title);
    }

    @Test
    public void startShowsThreeTabsWithTheOcrPageFirstAndColoured() {
        MainActivity activity = start().get();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals("OCR", tabTitle(activity, 0).getText().toString());
        assertEquals("Dictionary", tabTitle(activity, 1).getText().toString());
        assertEquals("Settings", tabTitle(activity, 2).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(ContextCompat.getColor(activity, R.color.tabs_icon_selected), tabTitle(activity, 0).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.tabs_icon_normal), tabTitle(activity, 1).getCurrentTextColor());
    }

    @Test
    public void changingPageMovesTheColourAndThePageSurvivesRecreation() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(ContextCompat.getColor(activity, R.color.tabs_icon_selected), tabTitle(activity, 2).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.tabs_icon_normal), tabTitle(activity, 0).getCurrentTextColor());

        // Recognition of the first page may still run; its answer reaches a page that is gone.
        controller.recreate();
        MainActivity recreated = controller.get();
        assertEquals(2, ((ViewPager) recreated.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(ContextCompat.getColor(recreated, R.color.tabs_icon_selected), tabTitle(recreated, 2).getCurrentTextColor());
        // Three fragments means the restored pages take the place of the old ones rather than
        // adding to them.
        assertEquals(3, recreated.getSupportFragmentManager().getFragments().size());

        // The hidden OCR page loads after 500 ms; a page gone before then loads nothing.
        controller.recreate();
        // 600 ms is past the OCR page's 500 ms delay, so its image is loaded by the time of the
        // check.
        AppTestSupport.settle(Duration.ofMillis(600));
        assertTrue(((OCRImageView) controller.get().findViewById(R.id.photo_view)).hasImage());
        // Only the shown page toasts, once its own recognition has answered.
        ShadowToast.reset();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }
}
