/*
 * Loads a frame bitmap for the category and grid position passed in the launching intent, lets the
 * user pick a gallery photo, composites the photo under the frame and saves the result as a PNG.
 * onCreate decodes the frame and, for downloaded frames, its mask; onActivityResult builds the
 * composed picture through compose; savePicture writes it only once that picture exists, then
 * returns the saved files as the result and opens the share screen. The frame, mask and picture
 * bitmaps are fields carried between these steps.
 */
package com.velradex.all.pip.frames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.activity.MyShareActivity;
import com.velradex.all.pip.frames.files.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The frame editor: puts a photo from the gallery into the frame tapped on the home tab and saves
 * the picture into the app folder.
 */
public class PipFramesActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult tell the chooser started in pickPhoto apart from
     * other results.
     */
    static final int PICK_PHOTO = 1;
    private Bitmap frame, mask, picture;
    private ImageView frameView;
    /**
     * Each saved file is added to it, and the whole object is put into the activity result after
     * every save.
     */
    private final FileList savedFiles = new FileList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_frames);
        frameView = (ImageView) findViewById(R.id.frame_view);
        // Position 0 is used when the caller passes no position.
        loadFrame((AppConstants.FrameType) getIntent().getSerializableExtra("frame_type"),
                getIntent().getIntExtra(AppConstants.KEY_POSITION, 0));
        frameView.setImageBitmap(frame);
        findViewById(R.id.gallery_button).setOnClickListener(v -> pickPhoto());
        findViewById(R.id.save_button).setOnClickListener(v -> savePicture());
    }

    /**
     * The frame at this position of the category's home grid: the eight built-in icons first, then
     * the files of its frames folder; a downloaded frame's mask has the same name in the mask
     * folder.
     */
    private void loadFrame(AppConstants.FrameType type, int position) {
        int[] icons;
        String category;
        switch (type) {
            case FLOWER:
                icons = LauncherActivity.flowerIconIds;
                category = AppConstants.flowerFolder;
                break;
            case SCENERY:
                icons = LauncherActivity.sceneryIconIds;
                category = AppConstants.sceneryFolder;
                break;
            case CREATIVE:
                icons = LauncherActivity.pipIconIds;
                category = AppConstants.creativeFolder;
                break;
            default:
                icons = LauncherActivity.loveIconIds;
                category = AppConstants.loveFolder;
                break;
        }
        // Positions below the icon count pick a built-in drawable and leave mask null, so compose
        // keeps the whole photo; with eight icons, position 3 decodes icons[3].
        if (position < icons.length) {
            frame = BitmapFactory.decodeResource(getResources(), icons[position]);
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder + "/" + category);
        // Only names ending in .jpg, .jpeg or .png count, and the match is case-sensitive, so a
        // file ending in .PNG is not listed.
        File[] frames = new File(folder, AppConstants.framesFolder).listFiles(
                (dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
        // Downloaded frames follow the built-ins: with eight icons, position 10 takes frames[2],
        // so the home grid must list the folder in the same order for the tapped frame to be the
        // one loaded.
        File frameFile = frames[position - icons.length];
        frame = BitmapFactory.decodeFile(frameFile.getAbsolutePath());
        // The mask is looked up by the frame's file name in the mask folder; if no such file
        // exists decodeFile returns null and compose keeps the whole photo.
        mask = BitmapFactory.decodeFile(new File(new File(folder, AppConstants.maskFolder), frameFile.getName()).getAbsolutePath());
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wrapped in a chooser so the user picks which app supplies the image.
        startActivityForResult(Intent.createChooser(intent, "Pick a photo"), PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results of other requests, a cancelled pick, and a result that carries no
        // content URI.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data that is not a decodable image; the earlier
            // picture, if any, is then kept.
            if (photo != null) {
                picture = compose(frame, mask, photo);
                frameView.setImageBitmap(picture);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Could not read the photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A picture of the frame's size: the photo scaled to cover it, kept where the mask is opaque
     * (everywhere without a mask), and the frame drawn over it.
     */
    static Bitmap compose(Bitmap frame, Bitmap mask, Bitmap photo) {
        // The result always has the frame's size, whatever the photo's size.
        int width = frame.getWidth(), height = frame.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Cover scaling: the larger ratio makes the photo fill both dimensions and crops the
        // excess; for a 1000x800 frame and a 500x500 photo, scale is max(2, 1.6) = 2, giving
        // 1000x1000 placed at top -100, so 100 pixels are cut off above and below.
        float scale = Math.max((float) width / photo.getWidth(), (float) height / photo.getHeight());
        float photoWidth = photo.getWidth() * scale, photoHeight = photo.getHeight() * scale;
        canvas.drawBitmap(photo, null, new RectF((width - photoWidth) / 2, (height - photoHeight) / 2,
                (width + photoWidth) / 2, (height + photoHeight) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (mask != null) {
            Paint maskPaint = new Paint();
            // DST_IN keeps the already drawn photo pixels only where the mask is opaque, scaling
            // their alpha by the mask's alpha; the mask is stretched to the frame size first.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), maskPaint);
        }
        // Drawn last so the frame covers the photo; the frame's transparent parts let the photo
        // show through.
        canvas.drawBitmap(frame, 0, 0, null);
        return result;
    }

    /**
     * Writes the picture as PNG into the app folder under a new name, hands the saved files back
     * as the result at once, and opens the share screen on it.
     */
    private void savePicture() {
        // picture is set only after a photo has been composed, so saving needs a pick first.
        if (picture == null) {
            Toast.makeText(this, "Pick a photo from the gallery first", Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder);
        // Creates the app folder if needed; if it cannot exist, opening the stream below throws
        // and the error toast is shown.
        folder.mkdirs();
        File file = new File(folder, "PipFrame_" + System.currentTimeMillis() + ".png");
        // If the timestamped name is taken, a counter suffix with a fresh timestamp is tried until
        // the name is free, as in PipFrame_<time>_1.png.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, "PipFrame_" + System.currentTimeMillis() + "_" + i + ".png");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument of 100 is ignored for this format.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        savedFiles.addFile(file);
        // Set before the share screen starts, so the calling screen receives the saved files
        // whenever this activity finishes.
        setResult(RESULT_OK, new Intent().putExtra("save_path", savedFiles));
        Intent share = new Intent(this, MyShareActivity.class);
        share.putExtra("share_path", file.getAbsolutePath());
        share.putExtra("isFrom", false);
        startActivity(share);
    }
}
