/*
 * Hosts three pages (OCR, online dictionary and settings) in a view pager with custom tab views,
 * and routes back presses and page selection to the page fragments through the PageFragment
 * interface. onCreate builds the adapter either from new fragments or, after a restart, from the
 * fragments the fragment manager restored. It then wires the tabs, restores the saved page index
 * and starts loading an interstitial ad. A back press the current page does not consume shows an
 * exit dialog when ads are on. An event bus subscription, live between onStart and onStop,
 * refreshes that dialog.
 */
package com.garrilio.ocrdict;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.garrilio.ocrdict.dialog.ExitDialogFragment;
import com.garrilio.ocrdict.entity.Placeholder;
import com.garrilio.ocrdict.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so index i
     * of one matches index i of the other; pages come back in insertion order.
     */
    static class PageAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Linear search by tab tag, so every stored fragment must be a PageFragment or the cast
         * fails; a null or unknown tag gives -1, which callers treat as no match.
         */
        public int indexOfTag(String tag) {
            if ( tag != null ) {
                for (int i = 0; i < fragments.size(); i++) {
                    PageFragment pf = (PageFragment) fragments.get(i);
                    if (tag.equals(pf.getTabTag())) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object o) {
            super.destroyItem(viewGroup, i, o);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles.get(i);
        }
    }

    private static final String logTag = MainActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainActivity.PageAdapter pagerAdapter;
    private int selectedTabColor;
    private int normalTabColor;

    private InterstitialAd interstitialAd;
    private ExitDialogFragment adDialog;

    /**
     * Inflates the custom tab layout without a parent; only the selected tab gets tinted here, and
     * the others keep the colors from the layout.
     */
    private View createTabView(int title, int iconResId, boolean isSelected) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTitle = tabView.findViewById(R.id.tab_title);
        ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
        tabTitle.setText(getResources().getString(title));
        tabIcon.setImageResource(iconResId);
        if (isSelected) {
            tabTitle.setTextColor(selectedTabColor);
            tabIcon.setColorFilter(selectedTabColor);
        }
        return tabView;
    }
    /**
     * The null checks let a tab view lacking the title or icon be passed; deselecting clears the
     * icon tint rather than applying the normal color to it.
     */
    private void setTabSelected(View tabView, boolean isSelected) {
        TextView title = tabView.findViewById(R.id.tab_title);
        ImageView icon = tabView.findViewById(R.id.tab_icon);
        if (isSelected) {
            if ( title != null ) title.setTextColor(selectedTabColor);
            if ( icon != null ) icon.setColorFilter(selectedTabColor);
        } else {
            if ( title != null ) title.setTextColor(normalTabColor);
            if ( icon != null ) icon.setColorFilter(null);
        }
    }

    private void setupViewPager(ViewPager viewPager, Bundle savedInstanceState) {
        FragmentManager fm = this.getSupportFragmentManager();
        pagerAdapter = new MainActivity.PageAdapter(fm);
        // After a restart the fragment manager already holds the page fragments, and the pager
        // reuses those instead of calling getItem. The adapter must therefore list the same
        // instances, matched here by tab tag and placed in OCR, dictionary, settings order; a page
        // that is not found stays null.
        if ( savedInstanceState != null ) {
            Fragment[] pages = new Fragment[4];
            for ( Fragment fragment : fm.getFragments() ) {
                if ( fragment instanceof PageFragment ) {
                    if ( OcrFragment.class.getName().equals(((PageFragment) fragment).getTabTag()) ) {
                        pages[0] = fragment;
                    } else if ( OnlineDictionaryFragment.class.getName().equals(((PageFragment) fragment).getTabTag()) ) {
                        pages[1] = fragment;
                    } else if ( SettingsFragment.class.getName().equals(((PageFragment) fragment).getTabTag()) ) {
                        pages[2] = fragment;
                    }
                }
            }
            pagerAdapter.addFragment(pages[0], getResources().getString(R.string.tab_ocr));
            pagerAdapter.addFragment(pages[1], getResources().getString(R.string.tab_dictionary));
            pagerAdapter.addFragment(pages[2], getResources().getString(R.string.tab_settings));
        } else {
            // This order fixes the page positions (0 OCR, 1 dictionary, 2 settings) that
            // setupTabIcons and the restore branch above rely on.
            pagerAdapter.addFragment(new OcrFragment(), getResources().getString(R.string.tab_ocr));
            pagerAdapter.addFragment(new OnlineDictionaryFragment(), getResources().getString(R.string.tab_dictionary));
            pagerAdapter.addFragment(new SettingsFragment(), getResources().getString(R.string.tab_settings));
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive: with three pages the limit is 2, so no page is destroyed while
        // another is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
    }
    private void highlightTab(int selectedTab) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Requires setupTabIcons to have run first, since a tab without a custom view returns
            // null here.
            View tabView = tabLayout.getTabAt(i).getCustomView();
            setTabSelected(tabView, (i == selectedTab));
        }
    }
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setCustomView(createTabView(R.string.tab_ocr, R.drawable.ic_ocr_scanner, false));
        // Tab 1 starts highlighted here, but onCreate calls highlightTab right after, which
        // recolors every tab to match the page actually shown.
        tabLayout.getTabAt(1).setCustomView(createTabView(R.string.tab_dictionary, R.drawable.ic_language_24dp, true));
        tabLayout.getTabAt(2).setCustomView(createTabView(R.string.tab_settings, R.drawable.ic_settings_24dp, false));
    }

    public void selectPage(String pageTag) {
        // An unknown tag gives -1 and is ignored, leaving the current page in place.
        int position = pagerAdapter.indexOfTag(pageTag);
        if ( position >= 0 ) {
            viewPager.setCurrentItem(position, true);
        }
    }
    public boolean isPageShown(String pageTag) {
        int position = pagerAdapter.indexOfTag(pageTag);
        // An unknown tag gives -1, which never equals the current item, so the result is false.
        return ( position == viewPager.getCurrentItem() );
    }
    public void callSuperBackPressed() {
        // Reaches the default back handling directly, skipping the page and exit-dialog logic in
        // this class's onBackPressed.
        super.onBackPressed();
    }

    public void showInterstitialAd() {
        // Shows only an ad that has finished loading; the listener set in onCreate starts the next
        // load after each close.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else {
            Log.d(logTag, "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        int selectedTabPosition = viewPager.getCurrentItem();
        Log.d(logTag, "onBackPressed. page position = " + selectedTabPosition);
        PageFragment page = (PageFragment) pagerAdapter.getItem(selectedTabPosition);
        // The current page gets first refusal, e.g. the dictionary page steps back through its web
        // history; only when it returns false does the activity show the exit dialog or close.
        if ( !page.handleBackPress() ) {
            if (AppConfig.showInterstitial && AppConfig.adsEnabled ) {
                // The dialog is fetched lazily here, unless onMessageEvent has already replaced
                // it.
                if (this.adDialog == null) {
                    this.adDialog = FlipcardApplication.getInstance().getExitDialog();
                }
                this.adDialog.show(getSupportFragmentManager(),"dialog");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        normalTabColor = ContextCompat.getColor(this, R.color.tabs_icon_normal);
        selectedTabColor = ContextCompat.getColor(this, R.color.tabs_icon_selected);

        viewPager = findViewById(R.id.viewpager);
        if ( viewPager != null ) {
            setupViewPager(viewPager, savedInstanceState);
        }
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        // Defaults to the first page on a fresh start; after a restart it reads the index saved in
        // onSaveInstanceState.
        int selectedPagePosition = 0;
        if ( savedInstanceState != null ) {
            selectedPagePosition = savedInstanceState.getInt("state_page_index");
        }
        viewPager.setCurrentItem(selectedPagePosition);
        highlightTab(selectedPagePosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing!
            }
            @Override
            public void onPageSelected(int position) {
                // Each page change hides the soft keyboard, recolors the tabs and notifies the
                // newly shown page.
                DisplayUtils.hideKeyboard(MainActivity.this);
                highlightTab(position);
                PageFragment page = (PageFragment) pagerAdapter.getItem(position);
                page.onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Passing 0 for both animations turns off the activity's enter and exit transition.
        overridePendingTransition(0, 0);

        MobileAds.initialize(this, "\n" +
                "ca-app-pub-0000000000000000~0000000000");
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The first ad load starts here so that showInterstitialAd has something to show later.
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(MainActivity.logTag, "onAdClosed. load new AD.");
                MainActivity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Placeholder event)
    {
        // Posted by the dictionary page after its first page load; the exit dialog is fetched
        // again here, so later back presses show the instance obtained at that point.
        if ( AppConfig.showInterstitial && AppConfig.adsEnabled ) {
            this.adDialog = FlipcardApplication.getInstance().getExitDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Read back under the same key in onCreate.
        state.putInt("state_page_index", viewPager.getCurrentItem());
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so Placeholder events posted while the
        // activity is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
