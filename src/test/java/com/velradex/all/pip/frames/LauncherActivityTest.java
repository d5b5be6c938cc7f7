/*
 * Robolectric tests of how LauncherActivity fills its four frame grids with built-in frames plus
 * PNGs found under AllPipFrames/<category>/.frame. They also check how the background loaders hand
 * their results to the grids. Loading runs in the background, so tests poll counts or drain
 * background tasks with TestSupport. A storage grant through onRequestPermissionsResult triggers a
 * rescan that picks up files written since.
 */
package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.launch;
import static com.velradex.all.pip.frames.TestSupport.png;
import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.GridView;

import com.velradex.all.pip.frames.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startsWithFourGridsOfBuiltInsPlusDownloadedFramesAndRescansOnGrant() throws Exception {
        File downloaded = png("AllPipFrames/Flower/.frame/rose.png", 20, 20, Color.RED);
        LauncherActivity activity = launch();
        // The flower grid has eight built-ins, and rose.png makes nine; loading is asynchronous,
        // hence the polling.
        waitUntil(() -> activity.flowerAdapter.getCount() == 9);

        // Launching without storage granted makes the launcher request a permission.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        int[] grids = {R.id.oneframe, R.id.twoframes, R.id.threeframe, R.id.fourframe};
        int[] counts = {9, 8, 8, 8};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(counts[i], ((GridView) activity.findViewById(grids[i])).getAdapter().getCount());
        }
        // The downloaded frame follows the built-ins, at index 8.
        assertEquals(downloaded.getAbsolutePath(), ((FrameItem) activity.flowerAdapter.getItem(8)).getFramePath());

        // Written after the first scan, so only the rescan the grant triggers can find it; flower
        // staying at nine shows the rescan adds no duplicates.
        File later = png("AllPipFrames/Love/.frame/heart.png", 20, 20, Color.RED);
        TestSupport.grantStorage();
        activity.onRequestPermissionsResult(101, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> activity.loveAdapter.getCount() == 9);
        assertEquals(later.getAbsolutePath(), ((FrameItem) activity.loveAdapter.getItem(8)).getFramePath());
        assertEquals(9, activity.flowerAdapter.getCount());
    }

    @Test
    public void theLoadersChangeTheGridsOnlyAlongWithTheirNotification() throws Exception {
        png("AllPipFrames/Flower/.frame/rose.png", 20, 20, Color.RED);
        CountDownLatch started = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor until the latch opens, so the activity's loaders
        // queue behind it and cannot finish during setup.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                started.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        started.countDown();
        TestSupport.waitForBackgroundTasks();

        int[] grids = {R.id.oneframe, R.id.twoframes, R.id.threeframe, R.id.fourframe};
        for (int id : grids) {
            GridView grid = (GridView) activity.findViewById(id);
            // GridView.getCount returns the count the view recorded when last notified, so a
            // loader that changed the adapter's data without notifying would make the two differ.
            assertEquals(grid.getCount(), grid.getAdapter().getCount());
        }
        waitUntil(() -> ((GridView) activity.findViewById(R.id.oneframe)).getCount() == 9);

        png("AllPipFrames/Love/.frame/heart.png", 20, 20, Color.RED);
        TestSupport.grantStorage();
        activity.onRequestPermissionsResult(101, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant's rescan drains, the love grid's recorded count must again match its
        // adapter.
        TestSupport.waitForBackgroundTasks();
        GridView love = (GridView) activity.findViewById(R.id.fourframe);
        assertEquals(love.getCount(), love.getAdapter().getCount());
    }
}
