/*
 * Runs a live wallpaper whose engine paints one saved picture, stretched to fill the surface over
 * a black background. The engine redraws when the surface changes, when it becomes visible, and
 * when the imagePath preference changes. It listens to the default shared preferences from
 * construction until onDestroy.
 */
package com.velradex.all.pip.frames;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: draws the picture whose path the share screen saved under "imagePath",
 * scaled to the surface.
 */
public class SunsetClock extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PictureEngine();
    }

    class PictureEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this);
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * Null until the first onSurfaceChanged; draw does nothing before that.
         */
        private SurfaceHolder surfaceHolder;

        PictureEngine() {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceHolder = holder;
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored, so unrelated preference changes cause no redraw.
            if ("imagePath".equals(key)) {
                draw();
            }
        }

        @Override
        public void onDestroy() {
            // Balances the registration made in the constructor.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        private void draw() {
            if (surfaceHolder == null) {
                return;
            }
            Canvas canvas = surfaceHolder.lockCanvas();
            // lockCanvas can return null, for example while the surface is not ready, and then
            // nothing is drawn.
            if (canvas == null) {
                return;
            }
            try {
                // Cleared to black first, so a missing or undecodable picture leaves a black
                // screen.
                canvas.drawColor(Color.BLACK);
                // Decoded again on every draw, so a new file at the saved path shows on the next
                // redraw; an empty path yields null.
                Bitmap picture = BitmapFactory.decodeFile(preferences.getString("imagePath", ""));
                if (picture != null) {
                    // Stretched to the whole canvas without keeping the picture's aspect ratio.
                    canvas.drawBitmap(picture, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
                }
            } finally {
                // In finally so the locked canvas is always posted back, even if drawing throws.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
