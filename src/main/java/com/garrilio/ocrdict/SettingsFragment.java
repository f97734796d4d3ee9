/*
 * Settings page that fills a spinner with dictionary names from the activity-scoped
 * DictionaryViewModel and passes the chosen position back to it. The model observer and the locale
 * receiver are set up in onActivityCreated, which runs after onViewCreated has found the spinner,
 * so populateSpinner has a view to fill. A locale change reloads the model's config. Two buttons
 * open the app's store listing, and another shows licenses.
 */
package com.garrilio.ocrdict;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garrilio.ocrdict.util.LicenseUtils;
import com.garrilio.ocrdict.viewmodel.DictionaryViewModel;

import java.util.List;

public class SettingsFragment extends Fragment implements PageFragment {

    private DictionaryViewModel viewModel;
    private Spinner dictionarySpinner;

    private final Handler handler = new Handler();
    /**
     * Reloads the config when the system locale changes. The receiver is registered in
     * onActivityCreated and unregistered in onDestroy().
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        private void reloadConfig() {
            viewModel.loadConfig();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                // The reload is posted to the handler, so it runs after onReceive returns.
                handler.post(() -> reloadConfig());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped once the fragment has no activity, since the receiver was registered on the
        // activity.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(this.localeReceiver);
        }
    }

    @Override
    public boolean handleBackPress() {
        // This page never consumes back presses, so MainActivity handles them every time.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dictionarySpinner = view.findViewById(R.id.dictionary_spinner);
        // The spinner position is passed on unchanged, so it must index the same list that
        // getDictionaryNames delivered.
        dictionarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "onItemSelected " + position);
                // A spinner also reports a selection after an adapter is set, so each
                // populateSpinner leads to a call here with the restored index.
                viewModel.selectDictionary(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });

        view.findViewById(R.id.btn_rate_and_review).setOnClickListener(v -> this.onRateClicked(v));
        ((TextView) view.findViewById(R.id.pref_summary_version)).setText("1.0.1");
        // The version and rate buttons both open the store listing.
        view.findViewById(R.id.btn_version).setOnClickListener(v -> this.onVersionClicked(v));
        view.findViewById(R.id.btn_license).setOnClickListener(v -> this.onLicenseClicked(v));
    }

    @Override
    public String getTabTag() {
        return SettingsFragment.class.getName();
    }

    @Override
    public void onPageSelected() {
        //nothing
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same activity-scoped instance the dictionary page uses, so a selection made here reaches
        // that page's observer.
        viewModel = ViewModelProviders.of(getActivity()).get(DictionaryViewModel.class);
        this.observeDictionaries();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getActivity().registerReceiver(this.localeReceiver, filter);
    }

    private void observeDictionaries() {
        Observer<List> dictionariesObserver = list -> {
            populateSpinner(list);
        };
        // With the fragment as owner, delivery follows the fragment lifecycle, and updates stop
        // once the fragment is destroyed.
        viewModel.getDictionaryNames().observe(this, dictionariesObserver);
    }

    private void populateSpinner(List list) {
        // Each delivered list builds a new adapter rather than updating the old one; the selection
        // is then restored from the view model's index, which must lie within the new list.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dictionarySpinner.setAdapter(spinnerArrayAdapter);
        dictionarySpinner.setSelection(viewModel.getSelectedIndex());
    }

    private void openPlayStore() {
        final String packageName = getActivity().getPackageName();
        try {
            // The market scheme opens a store app; if no app handles it, the
            // ActivityNotFoundException leads to the store's web page instead, and that second
            // launch is not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch ( ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Called when the license button is clicked.
     */
    private void onLicenseClicked(View view) {
        LicenseUtils.showLicenses(getActivity());
    }
    private void onVersionClicked(View view) {
        openPlayStore();
    }
    private void onRateClicked(View view) {
        openPlayStore();
    }

}
