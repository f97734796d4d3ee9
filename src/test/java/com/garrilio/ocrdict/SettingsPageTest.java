/*
 * Checks MainActivity's settings under Robolectric. The dictionary spinner's entries follow the
 * JVM default locale and are rebuilt when a locale-change broadcast arrives. A chosen dictionary
 * is stored through AppPreferences and decides the URL of the search web view. The version, rate
 * and license buttons start store intents or open a dialog. Each test sets its own default locale,
 * and the helpers read the shared activity field, so dictionaryUrl needs a prior start.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.start;
import static com.garrilio.ocrdict.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrilio.ocrdict.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    /**
     * Captured when the class loads, before any test changes it, so restoreLocale can put it back
     * after each test; without it one test's locale would leak into the next.
     */
    private static final Locale LOCALE = Locale.getDefault();
    private MainActivity activity;

    @After
    public void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    /**
     * Starts a fresh activity, replacing the stored field, and returns its spinner only once an
     * adapter is attached, because the list arrives after the view exists; a second call acts as a
     * relaunch.
     */
    private Spinner startWithDictionaries() {
        activity = start().get();
        Spinner spinner = activity.findViewById(R.id.dictionary_spinner);
        waitFor(() -> spinner.getAdapter() != null);
        return spinner;
    }

    /**
     * Copies the adapter's items into a list so that whole lists compare with equals; it reads the
     * current adapter each time, so a reloaded list is seen.
     */
    private static List<Object> names(Spinner spinner) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(spinner.getAdapter().getItem(i));
        }
        return names;
    }

    private String dictionaryUrl() {
        return ((WebView) activity.findViewById(R.id.search_result_web_view)).getUrl();
    }

    @Test
    public void listsTheDefaultDictionariesAndReloadsThemForANewLocale() {
        // Set before start so that the first list is built for Japanese.
        Locale.setDefault(Locale.JAPANESE);
        Spinner spinner = startWithDictionaries();
        assertEquals(List.of("Merriam-Webster", "Cambridge Dictionary", "Wiktionary"), names(spinner));

        Locale.setDefault(Locale.GERMAN);
        // Sent through the running activity; the reload can land later, so the two-entry list is
        // awaited rather than asserted at once.
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        waitFor(() -> names(spinner).equals(List.of("Duden", "Wiktionary")));
    }

    @Test
    public void aChoiceIsRememberedAndSwitchesTheDictionaryPage() {
        Locale.setDefault(Locale.ENGLISH);
        Spinner spinner = startWithDictionaries();
        assertEquals("https://www.merriam-webster.com/", dictionaryUrl());
        // Position 2 is expected to map to the stored key "wiktionary"; the preference is written
        // only after the selection is handled, hence the wait.
        spinner.setSelection(2);
        waitFor(() -> "wiktionary".equals(AppPreferences.getDictionary(activity)));
        assertEquals("https://en.wiktionary.org/", dictionaryUrl());

        // The relaunch must read the stored choice back and select position 2, while the page load
        // may come later and is polled.
        assertEquals(2, startWithDictionaries().getSelectedItemPosition());
        waitFor(() -> "https://en.wiktionary.org/".equals(dictionaryUrl()));
    }

    @Test
    public void aRememberedDictionaryThatIsNotOfferedFallsBackToTheFirst() {
        Locale.setDefault(Locale.ENGLISH);
        // Stored before start, and absent from the English list, so the first entry's page is
        // expected.
        AppPreferences.setDictionary(RuntimeEnvironment.getApplication(), "duden");
        startWithDictionaries();
        // Waits for a load so the assertion never compares against a null URL.
        waitFor(() -> dictionaryUrl() != null);
        assertEquals("https://www.merriam-webster.com/", dictionaryUrl());
    }

    @Test
    public void versionAndRateOpenTheStorePageOrItsWebPage() {
        activity = start().get();
        assertEquals("1.0.1", ((TextView) activity.findViewById(R.id.pref_summary_version)).getText().toString());
        // Robolectric records this started intent without checking that any activity handles it.
        activity.findViewById(R.id.btn_version).performClick();
        assertEquals(Uri.parse("market://details?id=com.garrilio.ocrdict"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Only this web URL gets a resolving browser; with checkActivities on, the market intent
        // no longer resolves, so the rate button is expected to fall back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garrilio.ocrdict"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_rate_and_review).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void licensesShowTheShippedLibraries() {
        activity = start().get();
        activity.findViewById(R.id.btn_license).performClick();
        String licences = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(licences.contains("RxJava") && licences.contains("jsoup: MIT License"));
    }
}
