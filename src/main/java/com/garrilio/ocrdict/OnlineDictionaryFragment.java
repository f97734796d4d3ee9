/*
 * Shows the selected online dictionary in a WebView and runs word lookups in it. The dictionary
 * choice comes from the activity-scoped DictionaryViewModel shared with the settings page. A
 * change loads the new dictionary's home page and clears the web history once that page finishes.
 * Label events from the event bus trigger a search and bring this page to the front, and back
 * presses walk the web history first. A floating button is moved below the bottom edge after the
 * first layout, and a spring listener can slide it back.
 */
package com.garrilio.ocrdict;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrilio.ocrdict.entity.Label;
import com.garrilio.ocrdict.entity.Placeholder;
import com.garrilio.ocrdict.model.SearchEngine;
import com.garrilio.ocrdict.model.StringPair;
import com.garrilio.ocrdict.util.DisplayUtils;
import com.garrilio.ocrdict.viewmodel.DictionaryViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnlineDictionaryFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, PageFragment {

    /**
     * Runs after each finished page load. It stops the pull-to-refresh spinner, drops history left
     * over from a previous dictionary and records the URL; the first time in the app, it also
     * posts the Placeholder event.
     */
    private class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(logTag, "onPageFinished()");
            if ( swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (clearHistoryOnLoad) {
                clearHistoryOnLoad = false;
                view.clearHistory();
            }
            OnlineDictionaryFragment.this.currentUrl = url;
            // Marking before posting means the event goes out at most once while the flag stays
            // set.
            if (!FlipcardApplication.getInstance().isInitialized()) {
                FlipcardApplication.getInstance().markInitialized();
                EventBus.getDefault().post(new Placeholder());
            }
        }
    }

    private class FabSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // A spring value of 0 maps to fabTranslationY, the hidden offset, and 1 maps to 0, the
            // resting place; with an offset of 200, a value of 0.5 gives 100.
            float translationY = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, fabTranslationY, 0);
            addButton.setTranslationY(translationY);
        }
    }

    private static final String logTag = OnlineDictionaryFragment.class.getCanonicalName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private View rootView;
    private FloatingActionButton addButton;
    private String currentUrl;
    private boolean clearHistoryOnLoad = false;
    private DictionaryViewModel viewModel;

    private SearchEngine selectedDictionary;
    StringPair pendingDictionary = null;

    private final BaseSpringSystem springSystem = SpringSystem.create();
    private final FabSpringListener fabSpringListener = new FabSpringListener();
    private Spring fabSpring;
    private float fabTranslationY = 0;

    private void loadDictionary(SearchEngine model) {
        // Dictionaries are compared by name, so a model with the same name is not reloaded even if
        // its home URL differs.
        if ( model != null && (selectedDictionary == null || !selectedDictionary.name.equals(model.name))) {
            selectedDictionary = model;
            clearHistoryOnLoad = true;
            webView.loadUrl(model.homeUrl);
        }
    }
    private void observeDictionaries() {
        Observer<SearchEngine> selectedDictionaryObserver = model -> {
            loadDictionary(model);
        };
        viewModel.getSelectedDictionary().observe(this, selectedDictionaryObserver);
    }

    private Handler handler = new Handler();
    /**
     * One-shot: the listener removes itself on the first layout, when sizes are known, and pushes
     * the button just below the root's bottom edge; with a root height of 1000 and a button top at
     * 850, the offset is 150.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            fabTranslationY = (rootView.getHeight() - addButton.getY());
            addButton.setTranslationY(fabTranslationY);
        }
    };

    /**
     * word must not be null; blank input, or a call made before the WebView and a dictionary
     * exist, returns false without loading anything.
     */
    private boolean searchWord(String word) {
        String query = word.trim();
        if ( !TextUtils.isEmpty(query) && webView != null && selectedDictionary != null ) {
            // Every whitespace character becomes a plus, so "ice  cream" with two spaces becomes
            // "ice++cream".
            query = query.replaceAll("\\s", "+");
            String url = selectedDictionary.buildUrl(query);
            webView.loadUrl(url);
            DisplayUtils.hideKeyboard(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_online_dictionary, container, false/* attach to parent*/);

        webView = view.findViewById(R.id.search_result_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true) ;
        settings.setDatabaseEnabled(true);
        webView.setWebViewClient(new PageLoadClient());

        addButton = view.findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringPair pending = pendingDictionary;
            }

        });

        rootView = view;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner shown by the pull gesture is stopped in onPageFinished once the reload ends.
        if ( this.webView != null) this.webView.reload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spring is made once per fragment instance, before any view exists.
        fabSpring = this.springSystem.createSpring();
    }

    @Override
    public boolean handleBackPress() {
        // Returning false lets MainActivity fall back to its exit dialog or its default handling.
        if ( webView.canGoBack() ) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getTabTag() {
        return OnlineDictionaryFragment.class.getName();
    }

    @Override
    public void onPageSelected() {
        //nothing
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to the activity, so this page and the settings page share one
        // instance.
        viewModel = ViewModelProviders.of(getActivity()).get(DictionaryViewModel.class);
        this.observeDictionaries();

        // The observer only gets values once the fragment is started. Setting selectedDictionary
        // first makes loadDictionary see the same name and skip the home URL, which keeps the page
        // that restoreState brings back.
        if ( savedInstanceState != null ) {
            selectedDictionary = viewModel.getSelectedDictionary().getValue();
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored from the same bundle in onActivityCreated.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * No thread mode is given, so this runs on whichever thread posted the event.
     */
    @Subscribe
    public void onMessageEvent(Label event) {
        // The page is brought forward even when searchWord returns false; the cast requires
        // MainActivity as the host.
        this.searchWord(event.text);
        ((MainActivity) getActivity()).selectPage(OnlineDictionaryFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause(), keeping the two calls paired.
        fabSpring.addListener(fabSpringListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        fabSpring.removeListener(fabSpringListener);
    }
}
