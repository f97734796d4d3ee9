package com.garrilio.ocrdict;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory;
import androidx.lifecycle.ViewModelProviders;

import com.garrilio.ocrdict.viewmodel.RecognizedElementsViewModel;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the host does and waits for its background work. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static ActivityController<MainActivity> start() {
        // One process holds one application: the view-model factory and the event bus that an
        // earlier test's application left in static fields go, as a new process would have them.
        try {
            for (Field field : new Field[]{AndroidViewModelFactory.class.getDeclaredField("sInstance"),
                    EventBus.class.getDeclaredField("defaultInstance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(Duration.ofMillis(600));
        return controller;
    }

    /** Runs the main looper, letting background threads post to it, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(Duration.ofMillis(50));
        }
    }

    static void settle(Duration duration) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The elements that the OCR page recognized, as its view model keeps them. */
    static RecognizedElementsViewModel recognized(MainActivity activity) {
        return ViewModelProviders.of(page(activity, OcrFragment.class)).get(RecognizedElementsViewModel.class);
    }

    /** Copies a test resource into the app's files dir and returns its path. */
    static String copyResource(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = AppTestSupport.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }
}
