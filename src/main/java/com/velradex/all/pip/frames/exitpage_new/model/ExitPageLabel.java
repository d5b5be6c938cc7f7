/*
 * Serializable holder for a single text value, set and read through its accessors.
 */
package com.velradex.all.pip.frames.exitpage_new.model;

import java.io.Serializable;

public class ExitPageLabel implements Serializable {
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
