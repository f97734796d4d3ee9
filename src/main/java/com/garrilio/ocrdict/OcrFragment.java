/*
 * Shows an image in photoView, finds text elements in it, and lets a tap on an element post that
 * element's text as a Label on the default EventBus. The image is the stored path from
 * AppPreferences, a gallery pick, a camera capture, or a bundled asset when no path is stored.
 * loadImage decodes and rotates the bitmap and then calls recognizeBitmap. recognizeBitmap either
 * reads a per-path JSON cache file on an io thread or runs the recognition task and writes that
 * cache afterwards. The element list is kept both in photoView and in the fragment's
 * RecognizedElementsViewModel, which loadOcrContent hands back to loadImage so that a re-created
 * view can be redrawn without recognizing the image again.
 */
package com.garrilio.ocrdict;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.garrilio.ocrdict.databinding.PhotoBinding;
import com.garrilio.ocrdict.entity.Label;
import com.garrilio.ocrdict.util.AppPreferences;
import com.garrilio.ocrdict.util.CacheFiles;
import com.garrilio.ocrdict.util.ImageUtils;
import com.garrilio.ocrdict.util.UriPathResolver;
import com.garrilio.ocrdict.viewmodel.RecognizedElementsViewModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrFragment extends Fragment implements PageFragment {
    private static final String TAG = "OcrFragment";
    /**
     * Set in onCreateView; every display path draws through binding.photoView.
     */
    private PhotoBinding binding;
    /**
     * Assigned only in loadOcrContent. It holds the last element list, or null after a failed
     * recognition, so the next loadOcrContent can pass it to loadImage and skip recognition.
     */
    private RecognizedElementsViewModel viewModel;

    /**
     * Used only for the delayed loadOcrContent posted in onActivityCreated; onDestroyView clears
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Flattens the result in two levels: for each item of results.a() it takes that item's e()
     * list and appends each entry's e() list in order. Example: two items holding 3 and 1 entries
     * give the elements of those 4 entries concatenated. An empty top-level list returns null
     * without touching photoView or viewModel.
     */
    private List<com.google.firebase.d.b.h.b.a_2> extractElements(com.google.firebase.d.b.h.b results) {
        List<com.google.firebase.d.b.h.b.d> blocks = results.a();
        if (blocks.size() == 0) {
            showToast("No text found");
            return null;
        }

        List<com.google.firebase.d.b.h.b.a_2> elements = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            List<com.google.firebase.d.b.h.b.b_2> lines = blocks.get(i).e();
            for (int j = 0; j < lines.size(); j++) {
                elements.addAll(lines.get(j).e());
            }
        }

        // The view draws the overlay and the view model keeps the list, so the same list reaches
        // both places.
        binding.photoView.setRecognizedElements(elements);
        viewModel.setElements(elements);

        return elements;
    }

    /**
     * Reads the JSON array written by saveToCache: objects with text, left, top, right and bottom.
     * An IOException, or a JSONException such as a missing key, goes to the caller's failure path.
     */
    private static List loadCachedElements(File cachedFile) throws JSONException, IOException {
        Log.d(TAG, "Cache hit. load cached vision text");
        List elements = new ArrayList<>();
        try (InputStream is = new FileInputStream(cachedFile)) {
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);

            for (int j = 0; j < jsonArray.length(); ++j) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                String text = jsonObject.getString("text");
                int left = jsonObject.getInt("left");
                int top = jsonObject.getInt("top");
                int right = jsonObject.getInt("right");
                int bottom = jsonObject.getInt("bottom");

                // Rebuilds each element from the stored text and box. The other two constructor
                // arguments are a fresh list and null, so only text and box survive a round trip
                // through the cache.
                com.google.firebase.d.b.h.b.a_2 elem = new com.google.firebase.d.b.h.b.a_2(text,
                        new Rect(left, top, right, bottom), new ArrayList<>(1), null);
                elements.add(elem);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return elements;
    }

    /**
     * Chooses between the cache and live recognition for one image. The cache branch reads on an
     * io thread and delivers to the main thread, either to showCachedElements or to
     * onCacheLoadFailed. The recognition branch extracts the elements and then writes the cache
     * off the main thread.
     */
    @SuppressLint("CheckResult")
    private void recognizeBitmap(final Bitmap bitmap, final String path) {
        // A null cache file falls through to recognition, and saveToCache then skips writing, so
        // such an image is recognized on every load.
        File cachedFile = CacheFiles.getCacheFile(getActivity(), path);
        if (cachedFile != null && cachedFile.exists()) {
            Single.fromCallable(() -> loadCachedElements(cachedFile))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showCachedElements, (e) -> onCacheLoadFailed(cachedFile, path, e));
        } else {
            // The bitmap here is the one loadImage already rotated, so the cached boxes are in
            // rotated-bitmap coordinates and match what photoView displays.
            com.google.firebase.d.b.c.a_2 image = com.google.firebase.d.b.c.a_2.a(bitmap);
            com.google.firebase.d.b.a_2.a().b().a(image)
                    .addOnSuccessListener(new OnSuccessListener<com.google.firebase.d.b.h.b>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onSuccess(com.google.firebase.d.b.h.b result) {
                            // Task listeners added without an executor run on the main thread, so
                            // extractElements can update the view directly here.
                            List elements = extractElements(result);
                            // When extractElements returned null (no text), saveToCache writes
                            // nothing, so the same image is recognized again next time.
                            Completable.fromAction(() -> saveToCache(path, elements))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::logCachingComplete, this::logCacheFailure);
                        }

                        // Writes the recognized elements as a JSON array of text and bounding box
                        private void saveToCache(String path, List elements)
                                throws IOException, JSONException {
                            Log.d(TAG, "Caching start.");
                            File cachedFile = CacheFiles.getCacheFile(OcrFragment.this.getActivity(), path);
                            // Elements whose box is null are left out of the JSON, so a later
                            // cached load can show fewer elements than this first run did.
                            if (cachedFile != null && elements != null) {
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < elements.size(); ++i) {
                                    com.google.firebase.d.b.h.b.a_2 elem =
                                            (com.google.firebase.d.b.h.b.a_2) elements.get(i);
                                    Rect bb = elem.d();
                                    if (bb != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("text", elem.c());
                                        jsonObject.put("left", bb.left);
                                        jsonObject.put("top", bb.top);
                                        jsonObject.put("right", bb.right);
                                        jsonObject.put("bottom", bb.bottom);
                                        jsonArray.put(jsonObject);
                                    }
                                }

                                // FileWriter replaces any existing file, and the whole array is
                                // written as one string.
                                try (BufferedWriter bw = new BufferedWriter(new FileWriter(cachedFile))) {
                                    bw.write(jsonArray.toString());
                                }
                            }
                        }

                        private void logCachingComplete() {
                            Log.d(TAG, "Caching complete.");
                        }

                        private void logCacheFailure(Throwable e) {
                            Log.d(TAG, "Caching detected text fails");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Clears the held list, so a later loadOcrContent passes null and
                            // recognition runs again. photoView already got null from loadImage.
                            e.printStackTrace();
                            viewModel.setElements(null);
                        }
                    });
        }
    }

    /**
     * Deleting the unreadable file before reloading makes the next recognizeBitmap miss the cache
     * and recognize the image anew. If the delete fails, nothing is reloaded, which keeps the same
     * broken file from being read in a loop.
     */
    private void onCacheLoadFailed(File cachedFile, final String path, Throwable e) {
        Log.d(TAG, "Cache load fails");
        boolean deleted = cachedFile.delete();
        if (deleted) {
            loadImage(path, null);
        }
    }

    // If the path is null, then load a default image.
    private void loadImage(final String path, List<com.google.firebase.d.b.h.b.a_2> recognizedElements) {
        // Every call, including the reload after a cache failure, asks the activity to show an
        // interstitial ad first.
        Log.d(TAG, "loadNewOcrImage uri: " + path);

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showInterstitialAd();
        }

        Bitmap bitmap = null;
        try {
            InputStream inputStream;
            // A null path selects the bundled asset image, and that null path is also what
            // recognizeBitmap receives.
            if (path == null) {
                AssetManager assetManager = getActivity().getAssets();
                inputStream = assetManager.open("pic_2019_p33.jpg");
                bitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                inputStream = new FileInputStream(path);

                // The degree is read from the file before decoding and applied afterwards with
                // rotateBitmap, because BitmapFactory does not apply JPEG orientation itself.
                int jpegDegree = ImageUtils.getJpegDegree(path);
                Log.d(TAG, "Jpeg degree: " + jpegDegree);

                long startTime = System.currentTimeMillis();
                bitmap = BitmapFactory.decodeStream(inputStream);
                long endTime = System.currentTimeMillis();
                long bitmapTime = endTime - startTime;
                Log.d(TAG, "Bitmap decoding time = " + bitmapTime);

                startTime = System.currentTimeMillis();
                bitmap = ImageUtils.rotateBitmap(bitmap, jpegDegree);
                endTime = System.currentTimeMillis();
                bitmapTime = endTime - startTime;
                Log.d(TAG, "Bitmap getRotatedBitmap time = " + bitmapTime);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null bitmap, photoView keeps its previous image and overlay and recognition is
        // not started.
        if (bitmap != null) {
            binding.photoView.setImage(ImageSource.bitmap(bitmap));
            // Passing the given list, which can be null, replaces any overlay left from a previous
            // image before recognition fills it in.
            binding.photoView.setRecognizedElements(recognizedElements);

            // Run recognition only when no elements were passed in
            if (recognizedElements == null) {
                recognizeBitmap(bitmap, path);
            }
        }
    }

    /**
     * Makes the same two updates as extractElements but has no empty check, so an empty cached
     * array gives an empty overlay and no toast.
     */
    private void showCachedElements(List elements) {
        Log.d(TAG, "Cache loaded");
        binding.photoView.setRecognizedElements(elements);
        viewModel.setElements(elements);
    }

    // Recognition may answer after the fragment left its activity, as on a rotation; then no toast.
    private void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding kept here is what every later method uses to reach photoView and the
        // buttons.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ocr, container, false);

        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult()");

        // Code 1 is the gallery chooser started from photoImage, and code 2 is CameraActivity
        // started from photoCamera.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            Uri uri = intent.getData();

            Log.d(TAG, "selected image uri: " + uri);

            // The uri is turned into a file path because loadImage opens it with FileInputStream
            // and the cache file is looked up by that path; an unresolvable uri is ignored.
            String path = UriPathResolver.getPath(getActivity(), uri);

            if (path == null) {
                return;
            }

            loadImage(path, null);
            // Storing the path makes loadOcrContent reopen this image the next time the fragment
            // is created.
            AppPreferences.setSelectedFileUri(getActivity(), path);
        } else if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The camera result carries a plain file path in the image_path extra, so no uri
            // resolution is needed here.
            String imagePath = intent.getStringExtra("image_path");

            Log.d(TAG, "Camera image path:" + imagePath);

            if (imagePath == null) {
                return;
            }

            loadImage(imagePath, null);
            AppPreferences.setSelectedFileUri(getActivity(), imagePath);
        }
    }

    /**
     * Both branches end in a permission request with code 12: either directly, or through the
     * rationale dialog's OK button. onRequestPermissionsResult handles that code.
     */
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionDialogFragment dialog = new PermissionDialogFragment();
            // The target fragment lets the dialog call requestPermissions on this fragment, so the
            // result comes back to this fragment's onRequestPermissionsResult.
            dialog.setTargetFragment(this, 12);
            dialog.show(getFragmentManager(), "dialog");
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            // Anything but exactly one granted result counts as a denial, including an empty
            // array. A grant does not open the picker; the user taps the button again.
            boolean success = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!success) {
                // The error dialog's OK button finishes the whole activity.
                ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(getString(R.string.request_external_storage_read_permission));
                fragment.show(getFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a message and finishes the host activity when OK is pressed. The message travels in
     * the arguments Bundle, which the framework restores when it re-creates the dialog fragment.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        public static ErrorDialogFragment newInstance(String message) {
            ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("message", message);
            dialogFragment.setArguments(arguments);

            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Needs a target fragment set by the caller. OK re-requests the storage permission with code
     * 12 through that fragment, and Cancel finishes the target's activity when one is attached.
     */
    public static class PermissionDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment targetFragment = getTargetFragment();

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.request_external_storage_read_permission)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            targetFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Activity activity = targetFragment.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    })
                    .create();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One stored preference drives both the checkbox through the binding and photoView's
        // overlay, so the two start out in agreement.
        boolean isBoundingBoxOn = AppPreferences.isBoundingBoxEnabled(getActivity());
        binding.setChecked(isBoundingBoxOn);
        binding.photoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle is stored first and then applied to the view, so the choice outlasts
                // this view.
                AppPreferences.setBoundingBoxEnabled(getActivity(), isChecked);
                binding.photoView.setBoundingBoxOn(isChecked);
            }
        });

        GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (binding.photoView.isReady()) {
                    float x = event.getX();
                    float y = event.getY();
                    com.google.firebase.d.b.h.b.a_2 element = binding.photoView.findElementAt(x, y);
                    if (element != null) {
                        Log.d(TAG, "selected element: " + element.c());
                        binding.photoView.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        // The posted Label carries c(), the same value the cache stores as "text".
                        EventBus.getDefault().post(new Label(element.c()));
                    }
                }
                return true;
            }
        });
        binding.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result means any event it does not consume still
                // reaches photoView's own touch handling.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Applies the stored toggle to the view, matching the checkbox state set earlier.
        binding.photoView.setBoundingBoxOn(isBoundingBoxOn);

        binding.photoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // Request code 2 routes the captured image path to the second branch of
                // onActivityResult.
                OcrFragment.this.startActivityForResult(intent, 2);
            }
        });

        binding.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permission = ContextCompat.checkSelfPermission(OcrFragment.this.getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                // Without the read permission this tap only starts the permission flow, and the
                // picker is not opened.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 1 routes the picked uri to the first branch of
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                }
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public String getTabTag() {
        // The class name is the tag isPageActive uses to ask the activity whether this page is
        // shown.
        return getClass().getName();
    }

    @Override
    public void onPageSelected() {
        Log.d(TAG, "onPageSelected");
    }

    /**
     * Returns false when the fragment has no activity.
     */
    private boolean isPageActive() {
        boolean isActive = false;

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            isActive = activity.isPageShown(getTabTag());
        }

        return isActive;
    }

    /**
     * Loads the stored path, or the asset image when it is null, together with the view model's
     * held list. A non-null list, as after a rotation, makes loadImage skip recognition.
     */
    private void loadOcrContent() {
        viewModel = ViewModelProviders.of(this).get(RecognizedElementsViewModel.class);
        loadImage(AppPreferences.getSelectedFileUri(getActivity()),
                viewModel.getElements());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the page is already shown, the content loads at once.
        if (isPageActive()) {
            loadOcrContent();
        } else {
            // The page is not shown yet; load the contents after 500 ms.
            Log.d(TAG, "delayed contents loading");
            // The runnable loads the content after the delay whether or not the page is shown by
            // then, unless the view is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOcrContent();
                }
            }, 500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A delayed load that has not run yet would run on a detached fragment.
        handler.removeCallbacksAndMessages(null);
    }
}
