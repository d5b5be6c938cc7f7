package com.velradex.all.pip.frames;

/**
 * One row of the navigation drawer: a title and its icon.
 */
public class DrawerItem {
    private final String title;
    private final int iconId;

    public DrawerItem(String title, int iconId) {
        this.title = title;
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }
}
