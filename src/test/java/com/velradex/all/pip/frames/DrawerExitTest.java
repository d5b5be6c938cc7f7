/*
 * Robolectric tests of the launcher's navigation drawer and options menu, and of the exit page
 * that back opens. Each test either launches a LauncherActivity through TestSupport or builds an
 * ExitActivity directly. It then checks which link or screen opened by reading the intents
 * Robolectric records as started. Exit-page ads come from the JSON file at
 * ".Visu/scripts/vs_exitAds.txt" in test storage when it exists, otherwise from DefaultAds'
 * built-in title and link arrays. A test either writes that file by hand or has DefaultAds fetch
 * it from a FramesServer that TestSupport starts and stops.
 */
package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.exitpage_new.DefaultAds;
import com.velradex.all.pip.frames.exitpage_new.ExitActivity;
import com.velradex.all.pip.frames.fragments.FrameCategoriesFragment;

import framesserver.FramesServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerExitTest {
    /**
     * Maps ad slot index 0 to 5 onto the title view ids, so title() accepts only slots 0 to 5 and
     * throws ArrayIndexOutOfBoundsException for anything else.
     */
    private static final int[] TITLE_IDS = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3,
            R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

    private static String title(Activity exit, int slot) {
        return ((TextView) exit.findViewById(TITLE_IDS[slot])).getText().toString();
    }

    private static String viewedLink(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // read successive starts in order; with nothing started it returns null and the next line
        // throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void drawerRowsOpenTheirLinksAndTheFirstReplacesTheBody() {
        LauncherActivity launcher = TestSupport.launch();
        ListView drawer = (ListView) launcher.findViewById(R.id.left_drawer);
        // Builds the row for position 1 straight from the adapter, without laying out the list,
        // just to read its title text.
        View row = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("Rate Us", ((TextView) row.findViewById(R.id.drawer_title)).getText().toString());

        // The positions are checked one by one: 1 opens the app link, and 4 and 9 open the first
        // and sixth promo links; position 0 is the one that swaps the body fragment instead.
        drawer.performItemClick(null, 1, 1);
        assertEquals(launcher.getString(R.string.app_url), viewedLink(launcher));
        drawer.performItemClick(null, 4, 4);
        assertEquals(launcher.getString(R.string.home_promo_1), viewedLink(launcher));
        drawer.performItemClick(null, 9, 9);
        assertEquals(launcher.getString(R.string.home_promo_6), viewedLink(launcher));

        // Keeping the old fragment lets assertNotSame prove a new instance took the container, not
        // merely one of the right type.
        Fragment home = launcher.getSupportFragmentManager().findFragmentById(R.id.container_body);
        drawer.performItemClick(null, 0, 0);
        // The fragment swap is committed asynchronously and put on the back stack, so the test
        // polls until exactly one back-stack entry exists.
        waitUntil(() -> launcher.getSupportFragmentManager().getBackStackEntryCount() == 1);
        Fragment body = launcher.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(body instanceof FrameCategoriesFragment);
        assertNotSame(home, body);
    }

    @Test
    public void optionsMenuRateItemOpensTheAppLink() {
        LauncherActivity launcher = TestSupport.launch();
        // RoboMenu is Robolectric's in-memory Menu; inflating into it lets items be looked up by
        // id without any action bar.
        RoboMenu menu = new RoboMenu(launcher);
        assertTrue(launcher.onCreateOptionsMenu(menu));
        assertEquals("More Apps", menu.findItem(R.id.more).getTitle().toString());
        assertTrue(launcher.onOptionsItemSelected(menu.findItem(R.id.rate)));
        assertEquals(launcher.getString(R.string.app_url), viewedLink(launcher));
    }

    @Test
    public void backOpensTheExitPageWithTheBuiltInAdsAndExitClosesBoth() {
        LauncherActivity launcher = TestSupport.launch();
        // Back starts the exit page for a result instead of finishing, and the request code is
        // pinned so the result delivered below is routed to the same handler.
        launcher.onBackPressed();
        IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(40, opened.requestCode);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, opened.intent).setup().get();
        // No ads file exists in this test, so all six slots must show DefaultAds.titles in order.
        for (int i = 0; i < 6; i++) {
            assertEquals(DefaultAds.titles[i], title(exit, i));
        }
        // View ids are numbered from 1 and the arrays from 0, so image 5 is slot 4 and must open
        // storeLinks[4].
        exit.findViewById(R.id.app_image_5).performClick();
        assertEquals(DefaultAds.storeLinks[4], viewedLink(exit));

        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // The result is handed back by hand; the launcher must finish on a RESULT_CANCELED result
        // for this request.
        shadowOf(launcher).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void adsFromTheFileReplaceTheBuiltInOnes() throws Exception {
        // An 8x8 icon on local storage lets the intrinsic-width check below prove the image came
        // from local_path_for_app_icon rather than from the network link.
        File icon = TestSupport.png(".Visu/icons/exit_ad_0.png", 8, 8, Color.GREEN);
        JSONObject ad = new JSONObject().put("app_name", "Sample Blender")
                .put("app_play_store_link", "http://www.photoframes.example/apps/sample-blender")
                .put("app_icon_link", "http://www.photoframes.example/exitads/icons/app1.png")
                .put("version_number", 3).put("local_path_for_app_icon", icon.getAbsolutePath());
        // The file holds one object with an exit_ads array of a single ad, so slot 0 gets it and
        // slot 1 stays empty, which shows the file replaces the built-in list instead of being
        // mixed with it.
        try (FileWriter out = new FileWriter(TestSupport.storage(".Visu/scripts/vs_exitAds.txt"))) {
            out.write(new JSONObject().put("exit_ads", new JSONArray().put(ad)).toString());
        }
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();

        assertEquals("Sample Blender", title(exit, 0));
        assertEquals("", title(exit, 1));
        assertEquals(8, ((ImageView) exit.findViewById(R.id.app_image_1)).getDrawable().getIntrinsicWidth());
        exit.findViewById(R.id.app_image_1).performClick();
        assertEquals("http://www.photoframes.example/apps/sample-blender", viewedLink(exit));
    }

    @Test
    public void defaultAdsRefreshWritesTheAdsFileWithLocalIconsThenFinishes() throws Exception {
        FramesServer server = TestSupport.startFramesServer();
        try {
            // A one-element array gives the lambda something mutable to set, since lambdas may
            // capture only effectively final locals.
            boolean[] finished = new boolean[1];
            // start() runs the refresh away from the test thread and calls the callback when done,
            // so waitUntil polls the flag.
            new DefaultAds(RuntimeEnvironment.getApplication(), () -> finished[0] = true).start();
            waitUntil(() -> finished[0]);
        } finally {
            TestSupport.stopFramesServer(server);
        }
        JSONArray ads = new JSONObject(new String(Files.readAllBytes(
                TestSupport.storage(".Visu/scripts/vs_exitAds.txt").toPath()), "UTF-8")).getJSONArray("exit_ads");
        // The server's feed yields three ads, and each needs a non-empty icon file already
        // downloaded.
        assertEquals(3, ads.length());
        for (int i = 0; i < ads.length(); i++) {
            File icon = new File(ads.getJSONObject(i).getString("local_path_for_app_icon"));
            assertTrue(icon.length() > 0);
        }
        // A fresh exit page reads the rewritten file, so slot 2 shows the third ad's name.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(ads.getJSONObject(2).getString("app_name"), title(exit, 2));
    }

    @Test
    public void afterARefreshWithFewerAdsEachSlotStillOpensTheAdItShows() throws Exception {
        // adDismissed is static, so set(null, false) resets it for this test; setAccessible lets
        // reflection write it whatever its access level.
        Field dismissed = LauncherActivity.class.getDeclaredField("adDismissed");
        dismissed.setAccessible(true);
        dismissed.set(null, false);
        // The exit page is built before the refresh, so it first shows the built-ins and must
        // update while it is open.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        FramesServer server = TestSupport.startFramesServer();
        try {
            TestSupport.grantStorage();
            // Launching with storage granted triggers the ads refresh, and the test polls until
            // the launcher reports the ad dismissed.
            TestSupport.launch();
            waitUntil(LauncherActivity::isAdDismissed);
        } finally {
            TestSupport.stopFramesServer(server);
        }
        // Advancing the main looper three seconds runs the UI updates the refresh posted to the
        // already open exit page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Slot 0 now shows the fetched ad while slot 4 keeps its built-in title, so each slot's
        // click must open the link of the ad it shows, not an index-shifted one.
        assertEquals("Sample Photo Blender", title(exit, 0));
        assertEquals(DefaultAds.titles[4], title(exit, 4));
        exit.findViewById(R.id.app_image_5).performClick();
        assertEquals(DefaultAds.storeLinks[4], viewedLink(exit));
    }
}
