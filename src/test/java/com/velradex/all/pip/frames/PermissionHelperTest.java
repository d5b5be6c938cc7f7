/*
 * Checks PermissionHelper's storage permission flow under Robolectric. One test feeds request
 * results straight into onRequestPermissionsResult and watches the callbacks through Recorder. The
 * other calls runWithPermission before and after the application is granted STORAGE, then checks
 * whether the action ran and what was requested.
 */
package com.velradex.all.pip.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.velradex.all.pip.frames.permission.PermissionHelper;
import com.velradex.all.pip.frames.permission.PermissionHelper.PermissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Keeps each per-permission callback in the order it arrives, and flips all once the
     * all-granted callback fires.
     */
    static class Recorder implements PermissionHelper.PermissionResultCallback {
        final List<PermissionType> granted = new ArrayList<>();
        boolean all;

        @Override
        public void onPermissionGranted(PermissionType permissionType) {
            granted.add(permissionType);
        }

        @Override
        public void onAllPermissionsGranted() {
            all = true;
        }
    }

    @Test
    public void allGrantedCallsBothCallbacksButOneDeniedWithholdsAllGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Recorder granted = new Recorder();
        PermissionHelper.onRequestPermissionsResult(activity, PermissionHelper.REQUEST_CODE, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, granted);
        // The expected order follows STORAGE, which lists WRITE_EXTERNAL_STORAGE before
        // READ_EXTERNAL_STORAGE, so each granted entry is reported as its matching PermissionType.
        assertEquals(Arrays.asList(PermissionType.WRITE, PermissionType.READ), granted.granted);
        assertTrue(granted.all);

        // A fresh Recorder keeps the first call's recorded state out of this check.
        Recorder denied = new Recorder();
        PermissionHelper.onRequestPermissionsResult(activity, PermissionHelper.REQUEST_CODE, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, denied);
        // With results {GRANTED, DENIED}, only WRITE is reported and the all-granted callback
        // never fires.
        assertEquals(Arrays.asList(PermissionType.WRITE), denied.granted);
        assertFalse(denied.all);
    }

    @Test
    public void runWithPermissionAsksInsteadOfRunningUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag, since it can only capture effectively
        // final locals.
        boolean[] ran = new boolean[1];
        PermissionHelper.runWithPermission(activity, () -> ran[0] = true);
        assertFalse(ran[0]);
        assertTrue(PermissionHelper.isRequestPending(activity));
        assertEquals(Arrays.asList(TestSupport.STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        TestSupport.grantStorage();
        // A new activity is used so that its last-requested record starts empty, and the null
        // check below proves no request was made.
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.runWithPermission(granted, () -> ran[0] = true);
        assertTrue(ran[0]);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
