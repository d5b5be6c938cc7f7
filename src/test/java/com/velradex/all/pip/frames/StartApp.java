package com.velradex.all.pip.frames;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velradex.all.pip.frames.activity.LauncherActivity;

import framesserver.FramesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The README's start: does the host's part under Robolectric. It starts the frames server
 * stand-in over stubs/frames-data, points the app at it through the JVM's proxy setting, launches
 * LauncherActivity from its launcher intent and saves a picture of the screen as
 * target/launcher.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FramesServer server = TestSupport.startFramesServer();
        try {
            LauncherActivity activity = TestSupport.launch();
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/launcher.png");
        } finally {
            TestSupport.stopFramesServer(server);
        }
    }
}
