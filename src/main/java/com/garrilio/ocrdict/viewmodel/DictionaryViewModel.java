package com.garrilio.ocrdict.viewmodel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.garrilio.ocrdict.model.SearchEngine;
import com.garrilio.ocrdict.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the dictionary list from app_config.json and keeps the user's choice in AppPreferences, so
 * it survives restarts. The selected dictionary and the name list are published through the two
 * holders below.
 */
public class DictionaryViewModel extends AndroidViewModel {
    // Holds different kinds of dictionaries.
    // Map dictionary ID to the SearchEngine object.
    private HashMap<String, SearchEngine> dictionaries;

    // dictionary IDs according to the current locale.
    private List<String> dictionaryIds;

    // The user-selected dictionary
    private MutableLiveData<SearchEngine> selectedDictionary;

    // Dictionary names
    private MutableLiveData<List<String>> dictionaryNames;

    public DictionaryViewModel(Application application) {
        super(application);
        loadConfig();
    }

    public MutableLiveData<SearchEngine> getSelectedDictionary() {
        if (selectedDictionary == null) {
            selectedDictionary = new MutableLiveData<>();
        }
        return selectedDictionary;
    }

    public MutableLiveData<List<String>> getDictionaryNames() {
        if (dictionaryNames == null) {
            dictionaryNames = new MutableLiveData<>();
        }
        return dictionaryNames;
    }

    /**
     * The chain's return value is not kept, so lint's unused-result warning is suppressed. The
     * load cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void loadConfig() {
        // Read the config in the background, then publish the results on the main thread
        Single.fromCallable(this::loadDictionaryNames)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConfigLoaded, DictionaryViewModel::logConfigError);
    }

    private static void logConfigError(Throwable throwable) {
        Log.d("DictionaryViewModel", "loadAppConfig fails", throwable);
    }

    /**
     * Runs after loadDictionaryNames. dictionaryIds stays null when the dictionaries could not be
     * parsed, and is empty when the language's list could not be read or none of its IDs has an
     * entry; then only the name list is published.
     */
    private void onConfigLoaded(List<String> dictionaryNames) {
        Log.d("DictionaryViewModel", "handle app config loading completion.");
        String dictId = AppPreferences.getDictionary(getApplication());
        if (dictionaryIds != null && !dictionaryIds.isEmpty()) {
            // A stored ID that is missing, or not offered for the current language, falls back to
            // the first dictionary for that language.
            if (dictId == null || !dictionaryIds.contains(dictId)) {
                dictId = dictionaryIds.get(0);
            }

            // Set the selected dictionary to the dictId
            SearchEngine dic = dictionaries.get(dictId);
            getSelectedDictionary().setValue(dic);
        }

        // Set the list of dictionary names
        getDictionaryNames().setValue(dictionaryNames);
    }

    /**
     * @return dictionary names
     */
    private List<String> loadDictionaryNames() {

        // Load dictionary names

        // regional_data maps a language code to an array of dictionary IDs
        List<String> result = new ArrayList<>();
        try {
            JSONObject config = new JSONObject(readAppConfig());

            // The map is created only after the JSON parses.
            this.dictionaries = new HashMap<>();
            // Create a map of dictionaries
            JSONArray dics = config.getJSONArray("dictionaries");
            for (int i = 0; i < dics.length(); i++) {
                JSONObject obj = dics.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("name");
                String homeUrl = obj.getString("default");
                String query = obj.getString("query");
                // A repeated id replaces the earlier entry.
                dictionaries.put(id, new SearchEngine(name, homeUrl, query));
            }

            dictionaryIds = new ArrayList<>();

            // See which dictionaries apply to the current locale
            JSONObject regionalData = config.getJSONObject("regional_data");
            String language = Locale.getDefault().getLanguage();
            Log.d("DictionaryViewModel", "language: " + language);
            // Locale.getLanguage gives a code such as "en". A language without its own list uses
            // the "default" list.
            String key = regionalData.has(language) ? language : "default";
            JSONArray dicIds = regionalData.getJSONArray(key);
            for (int i = 0; i < dicIds.length(); i++) {
                String dictId = dicIds.getString(i);
                SearchEngine dic = dictionaries.get(dictId);
                // IDs with no matching entry are skipped. This keeps dictionaryIds and the
                // returned names aligned, so position i in the name list is dictionaryIds.get(i).
                if (dic != null) {
                    dictionaryIds.add(dictId);
                    result.add(dic.name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException this returns the names collected before the failure, possibly
        // none.
        return result;
    }

    /**
     * @return text read from app_config.json
     */
    private String readAppConfig()
    {
        try {
            InputStream inputStream = getApplication().getAssets().open("app_config.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * index is a position in the published name list. Out-of-range values are ignored. The
     * preference is written only when the selection actually changes.
     */
    public void selectDictionary(int index) {
        if (index >= 0 && index < dictionaryIds.size()) {
            String dictId = dictionaryIds.get(index);
            SearchEngine sd = dictionaries.get(dictId);
            SearchEngine currentDic = getSelectedDictionary().getValue();
            if (currentDic == null || !currentDic.equals(sd)) {
                getSelectedDictionary().setValue(dictionaries.get(dictId));
                AppPreferences.setDictionary(getApplication(), dictId);
            }
        }
    }

    /**
     * Returns -1 before the config has loaded, or when the stored ID is not offered for the
     * current language.
     */
    public int getSelectedIndex() {
        if (dictionaryIds != null) {
            return dictionaryIds.indexOf(AppPreferences.getDictionary(getApplication()));
        }
        return -1;
    }
}
