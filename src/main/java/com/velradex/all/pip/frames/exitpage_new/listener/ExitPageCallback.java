/*
 * Declares a single no-argument notification, onFinished, for implementers to receive.
 */
package com.velradex.all.pip.frames.exitpage_new.listener;

public interface ExitPageCallback {
    public void onFinished();
}
