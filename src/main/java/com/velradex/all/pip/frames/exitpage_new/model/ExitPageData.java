/*
 * Holds the title, message, image URL, count and button label for an exit page as a Serializable
 * value, filled through setters and read through getters, while copy builds a separate instance
 * carrying the same field values.
 */
package com.velradex.all.pip.frames.exitpage_new.model;

import java.io.Serializable;

public class ExitPageData implements Serializable {
    String title;
    String message;
    String imageUrl;
    int count;
    String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }


    /**
     * Builds the new instance from the argument's fields, not from this object, so a.copy(b)
     * duplicates b; a null argument throws NullPointerException at the first field read.
     */
    public ExitPageData copy(ExitPageData data) {
        ExitPageData newPageData = new ExitPageData();

        newPageData.setTitle(data.title);
        newPageData.setMessage(data.message);
        newPageData.setImageUrl(data.imageUrl);
        newPageData.setButtonText(data.buttonText);
        newPageData.setCount(data.count);

        return newPageData;
    }
}
