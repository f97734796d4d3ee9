/*
 * Installs MultiDex before anything else runs, stores itself in a static field for getInstance,
 * and turns on AppCompat vector drawables from resources. It also holds process-wide state: an
 * ExitDialogFragment built on first request and then reused, and an initialized flag that onCreate
 * resets to false and only markInitialized sets.
 */
package com.garrilio.ocrdict;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.garrilio.ocrdict.dialog.ExitDialogFragment;

public class FlipcardApplication extends MultiDexApplication {

    private ExitDialogFragment exitDialog;
    private static FlipcardApplication instance;
    private boolean initialized;
    private static final String TAG = FlipcardApplication.class.getCanonicalName();

    /**
     * Returns null if called before onCreate has assigned the instance.
     */
    public static FlipcardApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public ExitDialogFragment getExitDialog() {
        if (exitDialog == null) {
            exitDialog = ExitDialogFragment.newInstance(getApplicationContext());
        }
        return exitDialog;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.initialized = false;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
