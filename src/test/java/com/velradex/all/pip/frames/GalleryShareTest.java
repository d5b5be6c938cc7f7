/*
 * Robolectric tests of the saved-pictures gallery in LauncherActivity, the MyShareActivity screen
 * it opens, and the SunsetClock live wallpaper. Pictures are written as PNGs under AllPipFrames.
 * The launcher's gallery button lists them in a GridView, and a tap starts the share screen for a
 * result. The share, delete and set-wallpaper buttons are checked through recorded intents,
 * toasts, dialogs and preferences. A delete result is fed back to the launcher, either the same
 * instance or one recreated in between, and MediaRows is registered under the media store's
 * authority to record what the delete removes.
 */
package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.png;
import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;

import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.activity.MyShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {

    /** The host's media store, as far as the share screen's delete uses it: the rows deleted by path. */
    static class MediaRows extends ContentProvider {
        /**
         * Package-private so tests can read, in call order, the path each delete passed.
         */
        final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The share screen passes the path as the first selection argument; returning 1
            // reports one row removed.
            deleted.add(selectionArgs[0]);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The share screen's delete uses none of the remaining operations, so they return null
            // or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The grid exists only after the gallery is shown, so the helper polls until the view can be
     * found.
     */
    private static GridView openGallery(LauncherActivity launcher) {
        launcher.findViewById(R.id.button2).performClick();
        waitUntil(() -> launcher.findViewById(R.id.gridview) != null);
        return (GridView) launcher.findViewById(R.id.gridview);
    }

    /**
     * fromGallery becomes the isFrom extra, matching what the gallery sends (true) or the editor
     * sends (false).
     */
    private static MyShareActivity openShare(File picture, boolean fromGallery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShareActivity.class)
                .putExtra("share_path", picture.getAbsolutePath()).putExtra("isFrom", fromGallery);
        return Robolectric.buildActivity(MyShareActivity.class, intent).setup().get();
    }

    /** Taps a view of the share screen and lets its button animation end. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void galleryListsSavedPicturesAndOpensTheShareScreenForTheTappedOne() throws Exception {
        png("AllPipFrames/one.png", 10, 10, Color.RED);
        png("AllPipFrames/two.png", 10, 10, Color.BLUE);
        TestSupport.grantStorage();
        LauncherActivity launcher = TestSupport.launch();
        GridView gallery = openGallery(launcher);
        assertEquals(2, gallery.getAdapter().getCount());

        gallery.performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isFrom", false));
        // The tapped position 1 must map to the adapter's file at index 1, so the adapter's order
        // decides which picture is shared.
        assertEquals(launcher.savedAdapter.getImageAt(1).toString(), share.getStringExtra("share_path"));
    }

    @Test
    public void shareSendsTheContentUriToAnInstalledAppAndToastsForAMissingOne() throws Exception {
        // Installing a package with this name in the shadow PackageManager makes that share target
        // look present; the Facebook target is not installed, so it toasts.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        MyShareActivity share = openShare(png("AllPipFrames/one.png", 10, 10, Color.RED), false);

        tap(share, R.id.whatsup_m1);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream extra must be a content Uri under the app's provider authority, not a file
        // Uri.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getString(R.string.provider), uri.getAuthority());

        tap(share, R.id.facebook_m1);
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedDeleteRemovesTheFileAndTheGalleryItem() throws Exception {
        File picture = png("AllPipFrames/one.png", 10, 10, Color.RED);
        TestSupport.grantStorage();
        LauncherActivity launcher = TestSupport.launch();
        GridView gallery = openGallery(launcher);
        gallery.performItemClick(null, 0, 0);
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();

        MediaRows media = new MediaRows();
        // Binding MediaRows to MediaStore.AUTHORITY routes the share screen's media-store delete
        // to it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, opened.intent).setup().get();
        tap(share, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(picture.exists());
        // The media store receives the canonical path while the result extra carries the absolute
        // path; the two differ whenever the storage path contains symbolic links.
        assertEquals(Arrays.asList(picture.getCanonicalPath()), media.deleted);
        assertTrue(share.isFinishing());
        assertEquals(picture.getAbsolutePath(), shadowOf(share).getResultIntent().getStringExtra("deleted_path"));

        // Given the deleted_path result, the launcher drops the item, and an empty gallery shows
        // the no_images view.
        shadowOf(launcher).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(0, gallery.getAdapter().getCount());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void aDeleteReportedToTheRecreatedLauncherRemovesTheSharedPicture() throws Exception {
        png("AllPipFrames/one.png", 10, 10, Color.RED);
        png("AllPipFrames/two.png", 10, 10, Color.BLUE);
        TestSupport.grantStorage();
        // Keeping the controller lets the activity be recreated later, as on a configuration
        // change.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        openGallery(controller.get()).performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        IntentForResult opened = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Taken before recreation, because the new instance rebuilds its own list of files.
        File shared = controller.get().savedAdapter.getImageAt(1);

        // The recreated launcher reloads savedFiles only after the permission callback, so the
        // test calls it and waits for both files.
        LauncherActivity launcher = controller.recreate().get();
        launcher.onRequestPermissionsResult(101, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> launcher.savedFiles.size() == 2);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows());
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, opened.intent).setup().get();
        tap(share, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        // The result goes straight to the new instance with the original request code, which the
        // old instance made; the new instance must still drop the file named in it.
        shadowOf(launcher).callOnActivityResult(opened.requestCode, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(1, launcher.savedFiles.size());
        assertFalse(launcher.savedFiles.contains(shared));
    }

    @Test
    public void setWallpaperSavesThePathAndOpensSunsetClocksPreview() throws Exception {
        File picture = png("AllPipFrames/one.png", 10, 10, Color.RED);
        MyShareActivity share = openShare(picture, false);
        tap(share, R.id.setWall);
        waitUntil(() -> shadowOf(share).peekNextStartedActivityForResult() != null);

        Intent preview = shadowOf(share).getNextStartedActivityForResult().intent;
        // The preview must name SunsetClock as the live wallpaper, and the picture path is stored
        // under imagePath in default preferences, the key SunsetClock reads in the next test.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(share, SunsetClock.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(picture.getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(share).getString("imagePath", null));
    }

    @Test
    public void sunsetClockDrawsThePictureAndRedrawsWhenThePathChanges() throws Exception {
        Bitmap surface = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A dynamic proxy SurfaceHolder whose lockCanvas draws into the surface bitmap; every
        // other method returns null, which would throw on unboxing for any method with a primitive
        // return type.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(surface) : null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("imagePath", png("AllPipFrames/one.png", 10, 10, Color.RED).getAbsolutePath()).commit();
        WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();

        // A 10x10 red picture turning the 40x40 surface's far corner red shows the picture is
        // scaled to fill it.
        engine.onSurfaceChanged(holder, 0, 40, 40);
        assertEquals(Color.RED, surface.getPixel(39, 39));
        // No further surface call follows, so the blue pixel shows the engine redraws when the
        // preference changes; commit() writes synchronously before the assertion.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("imagePath", png("AllPipFrames/two.png", 10, 10, Color.BLUE).getAbsolutePath()).commit();
        assertEquals(Color.BLUE, surface.getPixel(0, 0));
    }
}
