package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.velradex.all.pip.frames.activity.LauncherActivity;

import framesserver.FramesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The download tab against the frames server stand-in, which serves two flower frames and one love frame. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {
    private FramesServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startFramesServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopFramesServer(server);
    }

    private static LauncherActivity openDownloadTab() {
        TestSupport.grantStorage();
        LauncherActivity launcher = TestSupport.launch();
        launcher.findViewById(R.id.button3).performClick();
        waitUntil(() -> launcher.findViewById(R.id.downloadfourframe) != null);
        return launcher;
    }

    private static GridView grid(LauncherActivity launcher, int id) {
        return (GridView) launcher.findViewById(id);
    }

    @Test
    public void listLoadsAndATapDownloadsTheFrameIntoItsHomeGrid() {
        LauncherActivity launcher = openDownloadTab();
        GridView love = grid(launcher, R.id.downloadfourframe);
        waitUntil(() -> love.getAdapter().getCount() == 1);
        assertEquals(2, grid(launcher, R.id.downloadoneframe).getAdapter().getCount());

        love.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.videoButton).performClick();
        waitUntil(() -> launcher.loveAdapter.getCount() == 9);

        for (String folder : new String[]{".frame", ".mask", ".thumb"}) {
            assertTrue(folder, TestSupport.storage("AllPipFrames/Love/" + folder + "/heart_1.png").length() > 0);
        }
        assertEquals(0, love.getAdapter().getCount());
        assertEquals("Downloaded and moved to LOVE PIP FRAMES", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameAlreadyOnStorageIsLeftOutOfTheList() throws Exception {
        TestSupport.png("AllPipFrames/Flower/.frame/rose_1.png", 10, 10, Color.RED);
        LauncherActivity launcher = openDownloadTab();
        waitUntil(() -> grid(launcher, R.id.downloadfourframe).getAdapter().getCount() == 1);
        assertEquals(1, grid(launcher, R.id.downloadoneframe).getAdapter().getCount());
    }

    @Test
    public void offlineShowsTheLoadingViewInsteadOfTheGrids() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        LauncherActivity launcher = openDownloadTab();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.allpipframes).getVisibility());
    }
}
