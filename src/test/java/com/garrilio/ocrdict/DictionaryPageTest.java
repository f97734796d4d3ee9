/*
 * Tests the dictionary page. Its WebView starts on the dictionary home page. A Label posted on the
 * EventBus, or a tap on a recognized word in the OCR image, loads a lookup URL and switches the
 * pager to page 1. A dictionary change clears history only after its page finishes. The first
 * finished page posts a single Placeholder event and stops the refresh spinner. Back with WebView
 * history goes back in the WebView instead of leaving. Every test begins with
 * startOnDictionaryHome, which fills both fields.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.copyResource;
import static com.garrilio.ocrdict.AppTestSupport.page;
import static com.garrilio.ocrdict.AppTestSupport.settle;
import static com.garrilio.ocrdict.AppTestSupport.start;
import static com.garrilio.ocrdict.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.garrilio.ocrdict.entity.Label;
import com.garrilio.ocrdict.entity.Placeholder;
import com.garrilio.ocrdict.ui.OCRImageView;
import com.garrilio.ocrdict.util.AppPreferences;
import com.garrilio.ocrdict.viewmodel.DictionaryViewModel;
import com.garrilio.ocrdict.viewmodel.RecognizedElementsViewModel;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryPageTest {
    private MainActivity activity;
    private WebView webView;

    private void startOnDictionaryHome() {
        activity = start().get();
        webView = activity.findViewById(R.id.search_result_web_view);
        // The URL is set asynchronously, so the test waits for it before checking it is the home
        // page.
        waitFor(() -> webView.getUrl() != null);
        assertEquals("https://www.merriam-webster.com/", webView.getUrl());
    }

    /** The host's part: the WebView reports its page finished. */
    private void finishPage() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    private int shownPage() {
        // Page 0 is the OCR page and page 1 the dictionary page, in the tab order that
        // MainActivityTest checks.
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Converts source-image coordinates to view coordinates, then sends a down and an up event 50
     * ms apart at that point. The 500 ms settle lets the resulting Label load and the page switch.
     */
    private void tap(OCRImageView view, float sourceX, float sourceY) {
        // A frame drawn, as the host does, makes the image view ready.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        PointF point = view.sourceToViewCoord(sourceX, sourceY);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        settle(Duration.ofMillis(500));
    }

    @Test
    public void tappingARecognizedWordLooksItUpOnTheDictionaryPage() throws Exception {
        // The selected file is set before start, so the OCR page recognizes words.png.
        AppPreferences.setSelectedFileUri(RuntimeEnvironment.getApplication(), copyResource("words.png"));
        startOnDictionaryHome();
        RecognizedElementsViewModel elements = AppTestSupport.recognized(activity);
        waitFor(() -> elements.getElements() != null);
        OCRImageView photoView = activity.findViewById(R.id.photo_view);

        // A tap at this source point lands on no recognized element: nothing loads and the pager
        // stays on page 0.
        tap(photoView, 600, 230);
        assertEquals(0, shownPage());
        assertEquals("https://www.merriam-webster.com/", webView.getUrl());

        // Tapping the centre of element 1's d() Rect loads that word under /dictionary/ and moves
        // to page 1.
        tap(photoView, elements.getElements().get(1).d().centerX(), elements.getElements().get(1).d().centerY());
        assertEquals("https://www.merriam-webster.com/dictionary/WORLD", webView.getUrl());
        assertEquals(1, shownPage());
    }

    @Test
    public void aBlankWordLoadsNothingButSwitchesAndWhiteSpaceBecomesPlus() {
        startOnDictionaryHome();
        // A label of only whitespace loads nothing, but the pager still switches.
        EventBus.getDefault().post(new Label("  \t "));
        settle(Duration.ofMillis(500));
        assertEquals("https://www.merriam-webster.com/", webView.getUrl());
        assertEquals(1, shownPage());

        EventBus.getDefault().post(new Label(" new  york "));
        // Example: " new  york " is trimmed, and each inner whitespace character becomes +, so the
        // two spaces give "++". The check runs without settling, so the load happens within the
        // post.
        assertEquals("https://www.merriam-webster.com/dictionary/new++york", webView.getUrl());
    }

    @Test
    public void aDictionarySwitchClearsTheHistoryOnceItsPageHasFinished() {
        startOnDictionaryHome();
        // The first finish is consumed here so that it does not count as the end of a dictionary
        // switch. The two pushed entries make canGoBack true.
        finishPage();
        shadowOf(webView).pushEntryToHistory("https://www.merriam-webster.com/");
        shadowOf(webView).pushEntryToHistory("https://www.merriam-webster.com/dictionary/cat");
        DictionaryViewModel model = ViewModelProviders.of(activity).get(DictionaryViewModel.class);

        // Re-setting the same dictionary reaches the observers again. The test expects that to
        // keep the URL and the history.
        model.getSelectedDictionary().setValue(model.getSelectedDictionary().getValue());
        finishPage();
        assertEquals("https://www.merriam-webster.com/dictionary/cat", webView.getUrl());
        assertTrue(webView.canGoBack());

        model.selectDictionary(1);
        // Selecting another dictionary loads its home at once, but history survives until that
        // page reports finished.
        assertEquals("https://dictionary.cambridge.org/", webView.getUrl());
        assertTrue(webView.canGoBack());
        finishPage();
        assertFalse(webView.canGoBack());
    }

    public static class PlaceholderCounter {
        int count;

        @Subscribe
        public void onPlaceholder(Placeholder placeholder) {
            count++;
        }
    }

    @Test
    public void theFirstFinishedPagePostsPlaceholderOnceAndStopsTheSpinner() {
        startOnDictionaryHome();
        PlaceholderCounter counter = new PlaceholderCounter();
        EventBus.getDefault().register(counter);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        page(activity, OnlineDictionaryFragment.class).onRefresh();
        // onRefresh must reload the WebView exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        finishPage();
        // Two finishes but a single Placeholder: only the first finished page posts it. That same
        // finish also marks the application initialized.
        finishPage();
        // The counter is unregistered before the asserts, so later posts cannot change the count.
        EventBus.getDefault().unregister(counter);
        assertEquals(1, counter.count);
        assertFalse(refresh.isRefreshing());
        assertTrue(FlipcardApplication.getInstance().isInitialized());
    }

    @Test
    public void backGoesBackInTheDictionaryHistory() {
        startOnDictionaryHome();
        EventBus.getDefault().post(new Label("cat"));
        settle(Duration.ofMillis(500));
        // The two history entries are pushed by hand so the WebView can go back. Back then calls
        // goBack once and does not finish the activity.
        shadowOf(webView).pushEntryToHistory("https://www.merriam-webster.com/");
        shadowOf(webView).pushEntryToHistory("https://www.merriam-webster.com/dictionary/cat");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
