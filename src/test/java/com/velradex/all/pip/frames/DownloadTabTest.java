/*
 * Robolectric tests of the launcher's download tab against a frames server started before each
 * test and stopped after it. They cover the list filling the per-category grids, a tapped frame
 * downloading into its home grid, frames already on storage being left out, unknown list keys,
 * answers arriving after the tab was left, and the offline view. openDownloadTab grants storage,
 * launches the activity and opens the tab; listServer swaps in a one-off list server through the
 * http.proxyPort property, and each test that does so restores the previous port in finally.
 */
package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.fragments.FrameCategoriesFragment;

import framesserver.FramesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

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
        // Clicking button3 opens the download tab; waiting for downloadfourframe to exist covers
        // the tab's views being attached later.
        launcher.findViewById(R.id.button3).performClick();
        waitUntil(() -> launcher.findViewById(R.id.downloadfourframe) != null);
        return launcher;
    }

    /**
     * In place of the stand-in: a server that answers this frame list once let go. It is reached
     * through the same proxy setting, which the caller sets back afterwards.
     */
    private static HttpServer listServer(String json, CountDownLatch answer) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drains the request, then holds the response until the latch reaches zero, so a test
            // decides exactly when the list arrives.
            exchange.getRequestBody().readAllBytes();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Points the proxy port property at this server, so the app's requests now reach it; the
        // caller keeps the old value to restore.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** What a tap on the frames tab does, at once. */
    private static void leaveTab(LauncherActivity launcher) {
        // commitNow swaps the fragment synchronously, so the download tab is gone before the test
        // releases any pending answer.
        launcher.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, new FrameCategoriesFragment()).commitNow();
    }

    private static GridView grid(LauncherActivity launcher, int id) {
        return (GridView) launcher.findViewById(id);
    }

    @Test
    public void listLoadsAndATapDownloadsTheFrameIntoItsHomeGrid() {
        LauncherActivity launcher = openDownloadTab();
        GridView love = grid(launcher, R.id.downloadfourframe);
        // Once the love grid shows its entry the list has been applied, so the flower grid's count
        // can be checked directly.
        waitUntil(() -> love.getAdapter().getCount() == 1);
        assertEquals(2, grid(launcher, R.id.downloadoneframe).getAdapter().getCount());

        love.performItemClick(null, 0, 0);
        // The download starts from videoButton in the dialog the tap opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.videoButton).performClick();
        // The love home adapter grows to 9, the eight built-in frames plus the new download.
        waitUntil(() -> launcher.loveAdapter.getCount() == 9);

        // Frame, mask and thumb must each be stored under the frame's id as file name, since the
        // editor and the home grid look the mask and thumb up by the frame file's name.
        for (String folder : new String[]{".frame", ".mask", ".thumb"}) {
            assertTrue(folder, TestSupport.storage("AllPipFrames/Love/" + folder + "/heart_1.png").length() > 0);
        }
        // A downloaded frame no longer appears in the download grid.
        assertEquals(0, love.getAdapter().getCount());
        // The toast names the category the frame moved into.
        assertEquals("Downloaded and moved to LOVE PIP FRAMES", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameAlreadyOnStorageIsLeftOutOfTheList() throws Exception {
        // A 10x10 red PNG under the same name as a served frame makes that frame count as already
        // downloaded.
        TestSupport.png("AllPipFrames/Flower/.frame/rose_1.png", 10, 10, Color.RED);
        LauncherActivity launcher = openDownloadTab();
        waitUntil(() -> grid(launcher, R.id.downloadfourframe).getAdapter().getCount() == 1);
        // Only the flower grid loses an entry, going from two to one; the love grid keeps its one.
        assertEquals(1, grid(launcher, R.id.downloadoneframe).getAdapter().getCount());
    }

    @Test
    public void aListWithOtherKeysThanTheFourCategoriesStillFillsTheOnesItNames() throws Exception {
        String frame = "http://www.photoframes.example/love/frame/heart_1.png";
        // A list with only a love entry and an extra featured key: the love grid fills and the
        // flower grid stays empty instead of the whole load failing.
        String json = "{\"love\":[{\"id\":\"heart_1\",\"url\":\"" + frame + "\",\"maskurl\":\"" + frame
                + "\",\"thumburl\":\"" + frame + "\"}],\"featured\":[]}";
        String framesPort = System.getProperty("http.proxyPort");
        CountDownLatch answer = new CountDownLatch(1);
        // Released before the server starts, so this list is answered at once.
        answer.countDown();
        HttpServer list = listServer(json, answer);
        try {
            LauncherActivity launcher = openDownloadTab();
            waitUntil(() -> grid(launcher, R.id.downloadfourframe).getAdapter().getCount() == 1);
            assertEquals(0, grid(launcher, R.id.downloadoneframe).getAdapter().getCount());
        } finally {
            list.stop(0);
            System.setProperty("http.proxyPort", framesPort);
        }
    }

    @Test
    public void theListAndADownloadThatFinishAfterTheTabIsLeftCrashNothing() throws Exception {
        String framesPort = System.getProperty("http.proxyPort");
        CountDownLatch answer = new CountDownLatch(1);
        // Answers an empty JSON object, held back until the latch is released.
        HttpServer list = listServer("{}", answer);
        LauncherActivity launcher;
        try {
            launcher = openDownloadTab();
            // The tab is left while the list request is still waiting, then the answer is released
            // to arrive with no tab to fill.
            leaveTab(launcher);
            answer.countDown();
            waitUntil(() -> launcher.getSupportFragmentManager().findFragmentByTag("") == null);
        } finally {
            // Released again in finally so the server thread is not left waiting if something
            // above threw; a second countDown at zero has no effect.
            answer.countDown();
            list.stop(0);
            System.setProperty("http.proxyPort", framesPort);
        }

        // Back on the tab with the usual server, the love frame is listed again and its download
        // is started.
        launcher.findViewById(R.id.button3).performClick();
        waitUntil(() -> launcher.findViewById(R.id.downloadfourframe) != null
                && grid(launcher, R.id.downloadfourframe).getAdapter().getCount() == 1);
        grid(launcher, R.id.downloadfourframe).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.videoButton).performClick();
        // Lets the download finish in the background, then leaves the tab before the main-thread
        // work it posted has run.
        TestSupport.waitForBackgroundTasks();
        leaveTab(launcher);
        // Runs that posted work with the tab gone; the test passes if nothing throws and the frame
        // file was still written.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.storage("AllPipFrames/Love/.frame/heart_1.png").length() > 0);
    }

    @Test
    public void offlineShowsTheLoadingViewInsteadOfTheGrids() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network before the tab opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        LauncherActivity launcher = openDownloadTab();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.loading).getVisibility());
        // INVISIBLE rather than GONE, so the grids' container keeps its layout space.
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.allpipframes).getVisibility());
    }
}
