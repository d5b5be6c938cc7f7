/*
 * Wraps an indeterminate ProgressDialog with a fixed loading message in a DialogFragment, so the
 * fragment manager shows and dismisses it.
 */
package com.velradex.all.pip.frames;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows progress while the download tab's frame list loads.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading frames...");
        dialog.setIndeterminate(true);
        return dialog;
    }
}
