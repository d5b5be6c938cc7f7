/*
 * Checks and requests the two storage permissions and reports the user's answer through callbacks.
 * runWithPermission runs the work at once when both are granted; otherwise it falls to
 * requestIfNeeded, which asks only for the missing ones and sets a static pending flag.
 * onRequestPermissionsResult clears that flag, reports each granted permission by type, and calls
 * onAllPermissionsGranted when none was denied.
 */
package com.velradex.all.pip.frames.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.velradex.all.pip.frames.R;

import java.util.ArrayList;

/**
 * The storage permissions (write and read external storage) that saving and loading frames needs.
 * A request's answer arrives through the activity's onRequestPermissionsResult, which hands it to
 * {@link #onRequestPermissionsResult}.
 */
public class PermissionHelper {
    /**
     * Identifies this helper's request in onRequestPermissionsResult; results with any other code
     * are ignored.
     */
    public static final int REQUEST_CODE = 101;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Static, so one flag is shared by every caller: true from a request until its result arrives.
     */
    private static boolean requestPending;

    public enum PermissionType {READ, WRITE}

    public interface PermissionGrantedCallback {
        void onPermissionAvailable();
    }

    public interface PermissionResultCallback {
        void onPermissionGranted(PermissionType permissionType);

        void onAllPermissionsGranted();
    }

    /** Asks for the storage permissions that are not granted yet. */
    public static void requestIfNeeded(Activity activity, String appName) {
        // Cleared first so the flag stays false when nothing is missing and no request is made.
        requestPending = false;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // Only the first missing permission decides whether the explanation toast appears; it
        // shows when the user declined before without choosing not to be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, missing.get(0))) {
            Toast.makeText(activity, appName + " needs storage access to load and save frames", Toast.LENGTH_LONG).show();
        }
        requestPending = true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Whether a request was made whose answer has not arrived yet. */
    public static boolean isRequestPending(Activity activity) {
        return requestPending;
    }

    /** Runs the callback when the permissions are granted; otherwise asks for them. */
    public static void runWithPermission(Activity activity, PermissionGrantedCallback callback) {
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            // &= keeps granted false once any permission is missing.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionAvailable();
        } else {
            // The callback is neither run nor kept here; after a request, callers learn the
            // outcome only through onRequestPermissionsResult.
            requestIfNeeded(activity, activity.getString(R.string.app_name));
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionResultCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        requestPending = false;
        // An empty result, which the system delivers for a cancelled request, counts as not
        // granted.
        boolean allGranted = grantResults.length > 0;
        // Both array bounds are checked so mismatched lengths cannot index out of range; WRITE
        // granted with READ denied calls onPermissionGranted(WRITE) but not
        // onAllPermissionsGranted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                callback.onPermissionGranted(PermissionType.WRITE);
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                callback.onPermissionGranted(PermissionType.READ);
            }
        }
        if (allGranted) {
            callback.onAllPermissionsGranted();
        }
    }
}
