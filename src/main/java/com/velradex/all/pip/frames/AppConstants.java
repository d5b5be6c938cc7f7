package com.velradex.all.pip.frames;

import android.util.Log;

/**
 * Folder names and keys shared by the screens. Two spellings name the same folders; each value is
 * defined once and the second spelling points at it.
 */
public class AppConstants {
    /** The app's folder on external storage; saved pictures lie directly in it. */
    public static final String appFolder = "AllPipFrames";
    public static final String ROOT_FOLDER = appFolder;
    public static final String FOLDER_NAME = appFolder;

    public static final String flowerFolder = "Flower";
    public static final String sceneryFolder = "Scenery";
    public static final String creativeFolder = "Creative";
    public static final String loveFolder = "Love";
    public static final String FLOWER_FOLDER = flowerFolder;
    public static final String SCENERY_FOLDER = sceneryFolder;
    public static final String CREATIVE_FOLDER = creativeFolder;
    public static final String LOVE_FOLDER = loveFolder;

    /** Frame, mask and thumb folders inside each category folder. */
    public static final String framesFolder = ".frame";
    public static final String maskFolder = ".mask";
    public static final String thumbFolder = ".thumb";
    public static final String FRAME_FOLDER = framesFolder;
    public static final String MASK_FOLDER = maskFolder;
    public static final String THUMB_FOLDER = thumbFolder;

    public static final String KEY_POSITION = "position";

    public static boolean homeSelected;

    public enum CategoryType {FLOWER, SCENERY, CREATIVE, LOVE}

    public enum FrameType {FLOWER, SCENERY, CREATIVE, LOVE}

    public static void log(String message) {
        Log.d("AllPipFrames", message);
    }
}
