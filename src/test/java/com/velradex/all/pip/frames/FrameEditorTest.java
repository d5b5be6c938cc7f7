/*
 * Robolectric tests of PipFramesActivity, the frame editor, and of InterstitialAdManager's timing.
 * Editor tests open the editor with a frame intent and feed it a photo through the gallery-pick
 * result. They then press save and decode the file named in the share_path extra of the
 * MyShareActivity intent it starts, comparing size and pixels against the frame and its mask. One
 * test follows the whole route from a launcher grid tap to the editor's result adding the saved
 * file to the launcher's savedAdapter.
 */
package com.velradex.all.pip.frames;

import static com.velradex.all.pip.frames.TestSupport.png;
import static com.velradex.all.pip.frames.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.activity.MyShareActivity;
import com.velradex.all.pip.frames.interstitial.InterstitialAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {

    private static PipFramesActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(PipFramesActivity.class, intent).setup().get();
    }

    /**
     * These are the two extras the launcher is shown sending to the editor, so tests can open a
     * chosen frame without going through the launcher.
     */
    private static Intent editorIntent(AppConstants.FrameType type, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), PipFramesActivity.class)
                .putExtra(AppConstants.KEY_POSITION, position).putExtra("frame_type", type);
    }

    private static void pickPhoto(PipFramesActivity editor, int color) throws Exception {
        // A 30x10 single-colour photo: its shape differs from the frame's, and its colour can be
        // matched at the saved picture's centre.
        File photo = png("photo.png", 30, 10, color);
        editor.findViewById(R.id.gallery_button).performClick();
        // The gallery button starts a pick for a result; answering RESULT_OK with a file Uri plays
        // the part of the picker app.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static Bitmap savedPicture(Intent share) {
        return BitmapFactory.decodeFile(share.getStringExtra("share_path"));
    }

    @Test
    public void tapOnHomeFrameOpensEditorWhoseSavedPictureReachesShareScreenAndGallery() throws Exception {
        TestSupport.grantStorage();
        LauncherActivity launcher = TestSupport.launch();
        GridView scenery = (GridView) launcher.findViewById(R.id.twoframes);
        // Taps position 1 of the scenery grid; the start is not immediate, so the next line polls
        // for it.
        scenery.performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        // The request code is pinned so that handing the editor's result back below reaches the
        // launcher's matching handler.
        assertEquals(4554, started.requestCode);
        assertEquals(1, started.intent.getIntExtra(AppConstants.KEY_POSITION, -1));
        assertEquals(AppConstants.FrameType.SCENERY, started.intent.getSerializableExtra("frame_type"));

        PipFramesActivity editor = openEditor(started.intent);
        pickPhoto(editor, Color.BLUE);
        editor.findViewById(R.id.save_button).performClick();

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        // isFrom is false when the share screen comes from the editor and true when it comes from
        // the gallery.
        assertFalse(share.getBooleanExtra("isFrom", true));
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder), saved.getParentFile());
        Bitmap picture = savedPicture(share);
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sceneryicon2);
        // The saved picture takes the frame's size, not the photo's; the blue centre shows the
        // photo fills the frame's opening, and the corner keeps the frame's own pixel.
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
        assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(frame.getPixel(0, 0), picture.getPixel(0, 0));

        // On save the editor sets RESULT_OK, and passing its result intent to the launcher adds
        // the saved file as the gallery's only entry.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(1, launcher.savedAdapter.getCount());
        assertEquals(saved, launcher.savedAdapter.getImageAt(0));
    }

    @Test
    public void downloadedFrameFollowsTheBuiltInsAndItsMaskLimitsThePhoto() throws Exception {
        // A fully transparent downloaded frame with a mask of the same name in the sibling .mask
        // folder; a new ARGB_8888 bitmap starts all zero, so only the left 20 columns of the mask
        // are opaque white.
        png("AllPipFrames/Love/.frame/heart.png", 40, 20, Color.TRANSPARENT);
        Bitmap mask = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(TestSupport.storage("AllPipFrames/Love/.mask/heart.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Position 8 follows the eight built-in love frames, so it selects the downloaded heart
        // frame.
        PipFramesActivity editor = openEditor(editorIntent(AppConstants.FrameType.LOVE, 8));
        pickPhoto(editor, Color.RED);
        editor.findViewById(R.id.save_button).performClick();

        Bitmap picture = savedPicture(shadowOf(editor).getNextStartedActivity());
        assertEquals(40, picture.getWidth());
        assertEquals(20, picture.getHeight());
        // (5, 10) lies in the mask's white half and shows the red photo, while (35, 10) lies
        // outside it and stays fully transparent.
        assertEquals(Color.RED, picture.getPixel(5, 10));
        assertEquals(0, Color.alpha(picture.getPixel(35, 10)));
    }

    @Test
    public void saveWithoutPhotoSavesNothingAndSaysSo() {
        PipFramesActivity editor = openEditor(editorIntent(AppConstants.FrameType.FLOWER, 0));
        editor.findViewById(R.id.save_button).performClick();

        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("Pick a photo from the gallery first", ShadowToast.getTextOfLatestToast());
        // listFiles returns null when the folder does not exist, so both null and an empty listing
        // count as nothing saved.
        File[] files = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder).listFiles();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void interstitialPlaysFirstThenGoesStraightToListenerUntilCooldownEnds() {
        // The manager keeps static state, so it is reset before init to stop earlier tests
        // affecting this one.
        InterstitialAdManager.reset();
        InterstitialAdManager.init(RuntimeEnvironment.getApplication());
        Thread main = Thread.currentThread();
        Thread[] heardOn = new Thread[1];
        // The first call runs the listener before showAd returns, on the calling thread.
        InterstitialAdManager.showAd(RuntimeEnvironment.getApplication(), () -> heardOn[0] = Thread.currentThread(), 1);
        assertEquals(main, heardOn[0]);

        heardOn[0] = null;
        // A second call inside the cooldown only posts the listener: nothing runs until the main
        // looper is idled.
        InterstitialAdManager.showAd(RuntimeEnvironment.getApplication(), () -> heardOn[0] = Thread.currentThread(), 2);
        assertNull(heardOn[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, heardOn[0]);

        // Moving the looper clock 61 seconds ends the cooldown, so the third call again runs the
        // listener at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        heardOn[0] = null;
        InterstitialAdManager.showAd(RuntimeEnvironment.getApplication(), () -> heardOn[0] = Thread.currentThread(), 3);
        assertEquals(main, heardOn[0]);
    }
}
