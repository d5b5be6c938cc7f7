package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.launch;
import static com.velradex.all.pip.frames.TestSupport.png;
import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.GridView;

import com.velradex.all.pip.frames.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startsWithFourGridsOfBuiltInsPlusDownloadedFramesAndRescansOnGrant() throws Exception {
        File downloaded = png("AllPipFrames/Flower/.frame/rose.png", 20, 20, Color.RED);
        LauncherActivity activity = launch();
        waitUntil(() -> activity.flowerAdapter.getCount() == 9);

        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        int[] grids = {R.id.oneframe, R.id.twoframes, R.id.threeframe, R.id.fourframe};
        int[] counts = {9, 8, 8, 8};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(counts[i], ((GridView) activity.findViewById(grids[i])).getAdapter().getCount());
        }
        assertEquals(downloaded.getAbsolutePath(), ((FrameItem) activity.flowerAdapter.getItem(8)).getFramePath());

        File later = png("AllPipFrames/Love/.frame/heart.png", 20, 20, Color.RED);
        TestSupport.grantStorage();
        activity.onRequestPermissionsResult(101, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> activity.loveAdapter.getCount() == 9);
        assertEquals(later.getAbsolutePath(), ((FrameItem) activity.loveAdapter.getItem(8)).getFramePath());
        assertEquals(9, activity.flowerAdapter.getCount());
    }
}
