/*
 * Shows a camera preview, takes a picture when the button is tapped, and returns the saved file's
 * absolute path to the caller under "image_path" with RESULT_OK. The JPEG bytes are written on a
 * lazily started background thread to a timestamped file in Pictures/FlipCard, and the media
 * scanner is then asked to index that file. onResume starts the camera only when both the camera
 * and the external-storage-write permissions are held. Otherwise it shows a rationale dialog or
 * asks for them directly with request code 1, and a denial closes the activity. onPause stops the
 * camera, and onDestroy quits the background looper.
 */
package com.garrilio.ocrdict;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.cameraview.CameraView;
import com.garrilio.ocrdict.util.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class CameraActivity extends AppCompatActivity {
    /**
     * Taken from the layout in onCreate, started in onResume and stopped in onPause.
     */
    private CameraView cameraView;
    /**
     * Null until the first picture is saved, and set back to null in onDestroy after its looper
     * quits.
     */
    private Handler backgroundHandler;
    private View.OnClickListener takePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the take_picture view starts a capture; the image arrives later,
            // asynchronously, in cameraCallback.onPictureTaken.
            if (view.getId() == R.id.take_picture) {
                if (cameraView != null) {
                    cameraView.takePicture();
                }
            }
        }
    };
    /**
     * External public Pictures/FlipCard folder, set up in onCreate; every saved picture is written
     * here.
     */
    private File photoDirectory;
    /**
     * Registered in onCreate and removed once a picture has been saved, so a later capture cannot
     * run the save-and-finish path a second time.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] bytes) {
            Log.d("CameraActivity", "onPictureTaken " + bytes.length);

            Toast.makeText(cameraView.getContext(), "Picture taken", Toast.LENGTH_SHORT).show();
            // The file write runs on the background handler's thread, not on the thread that
            // delivered onPictureTaken.
            getBackgroundHandler().post(new Runnable() {
                @Override
                @SneakyThrows
                public void run() {
                    // @SneakyThrows lets a checked exception from createTimestampedFile leave run()
                    // undeclared; it is not caught here, so nothing after this line runs then.
                    File file = UriPathResolver.createTimestampedFile(photoDirectory, "IMG", ".jpg");
                    // Starts as null so the finally block can tell whether the stream was ever
                    // opened.
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        os.write(bytes);
                        // Closing here lets a close error reach the catch; the close in finally
                        // covers the case where write throws before this line.
                        os.close();
                    } catch (IOException e) {
                        // After a write error nothing is scanned or returned; the camera stays
                        // open for another picture.
                        Log.w("CameraActivity", "Cannot write to " + file, e);
                        return;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }

                    // scan for media
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // Uri.fromFile gives a file URI, which ACTION_MEDIA_SCANNER_SCAN_FILE accepts
                    // so the new image shows up in the media store.
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                    cameraView.removeCallback(cameraCallback);

                    // The caller reads the path from the "image_path" extra; finish() then brings
                    // onPause, which stops the camera, and onDestroy, which quits this handler's
                    // thread.
                    Intent result = new Intent();
                    result.putExtra("image_path", file.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d("CameraActivity", "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d("CameraActivity", "onCameraClosed");
        }
    };

    /**
     * Starts a single HandlerThread named "background" on first use and reuses it after that; only
     * once onDestroy clears the field would a later call start a new one.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
        return backgroundHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from turning off while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera2);
        cameraView = findViewById(R.id.camera);
        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }
        findViewById(R.id.take_picture).setOnClickListener(takePictureListener);

        // Creates Pictures/FlipCard, with any missing parent folders, when it is not already a
        // directory.
        photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FlipCard");
        if (!(photoDirectory.exists() && photoDirectory.isDirectory())) {
            photoDirectory.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundHandler != null) {
            // quitSafely is only available from API 18; it lets messages that are already due,
            // such as a pending save, run before the looper stops, whereas quit drops them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            backgroundHandler = null;
        }
    }

    @Override
    protected void onPause() {
        // The camera is stopped before super.onPause, so the device is released whenever the
        // activity leaves the foreground; onResume starts it again.
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is what onResume requests with; both arrays must hold exactly the two permissions
        // asked for, otherwise this throws. Empty arrays mean the request was interrupted, and the
        // next onResume asks again.
        if (requestCode == 1) {
            if (grantResults.length == 0) {
                return;
            }
            if (permissions.length != 2 || grantResults.length != 2) {
                throw new RuntimeException("Error on requesting camera permission.");
            }
            // A denial shows a toast and closes the camera, so that onResume does not ask again
            // at once.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_permission_not_granted,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both permissions are needed because the picture goes to public external storage and the
        // camera must be open.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            cameraView.start();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The rationale case: the dialog's OK button repeats the same two-permission request
            // with code 1, so its result also reaches onRequestPermissionsResult.
            PermissionDialogFragment.newInstance(
                    R.string.request_camera_permission,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1,
                    R.string.camera_permission_not_granted)
                    .show(getSupportFragmentManager(), "dialog");
        } else {
            // Without a rationale, the request goes out directly, and its result comes back with
            // code 1.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Every setting is stored in the argument Bundle under fixed keys and read back in onCreateDialog().
     */
    public static class PermissionDialogFragment extends DialogFragment {
        public static PermissionDialogFragment newInstance(
                int messageId, String[] permissions, int requestCode, int notGrantedMessageId) {
            PermissionDialogFragment permissionDialog = new PermissionDialogFragment();

            // Keeping the settings in the arguments Bundle, rather than in fields, lets them
            // survive when the framework recreates the fragment.
            Bundle args = new Bundle();
            args.putInt("message", messageId);
            args.putStringArray("permissions", permissions);
            args.putInt("request_code", requestCode);
            args.putInt("not_granted_message", notGrantedMessageId);
            permissionDialog.setArguments(args);

            return permissionDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both button listeners close over this one Bundle, which newInstance filled.
            final Bundle arguments = getArguments();

            return new AlertDialog.Builder(getActivity())
                    .setMessage(arguments.getInt("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String[] permissions = arguments.getStringArray("permissions");
                            // A missing "permissions" entry throws instead of sending an empty
                            // request.
                            if (permissions == null) {
                                throw new IllegalArgumentException();
                            }
                            ActivityCompat.requestPermissions(getActivity(), permissions,
                                    arguments.getInt("request_code"));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only shows the not-granted message; it neither requests the
                            // permissions nor finishes the activity, so the camera stays
                            // unstarted.
                            Toast.makeText(getActivity(),
                                    arguments.getInt("not_granted_message"),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    })
                    .create();
        }
    }
}
