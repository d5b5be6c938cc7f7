package com.velradex.all.pip.frames;

import java.io.File;

/**
 * One frame of a home grid: a built-in one (drawable resources) or a downloaded one (a file in a
 * category's frames folder, with its thumb and mask under the same name in thumbFolder and
 * maskFolder).
 */
public class FrameItem {
    private boolean thumbIsResource;
    private int thumbResource;
    private boolean frameIsResource;
    private int frameResource;
    private String thumbFolder;
    private String maskFolder;
    private String framePath = "";

    public void setThumbResource(boolean isResource, int resourceId) {
        thumbIsResource = isResource;
        thumbResource = resourceId;
    }

    public void setFrameResource(boolean isResource, int resourceId) {
        frameIsResource = isResource;
        frameResource = resourceId;
    }

    public void setThumbFolder(String thumbFolder) {
        this.thumbFolder = thumbFolder;
    }

    public void setMaskFolder(String maskFolder) {
        this.maskFolder = maskFolder;
    }

    public void setFramePath(boolean isResource, String framePath) {
        frameIsResource = isResource;
        this.framePath = framePath;
    }

    /** The frame file's path; empty for a built-in frame. */
    public String getFramePath() {
        return framePath;
    }

    public boolean isThumbResource() {
        return thumbIsResource;
    }

    public int getThumbResource() {
        return thumbResource;
    }

    /** The thumb file of a downloaded frame: thumbFolder/name of the frame file. */
    public File getThumbFile() {
        return new File(thumbFolder, new File(framePath).getName());
    }
}
