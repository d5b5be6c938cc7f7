/*
 * Lists the host LauncherActivity's saved images in a grid, shows a placeholder when there are
 * none, and opens MyShareActivity for a tapped image once an interstitial ad callback fires. The
 * share screen can report a deleted path; that file is removed from the activity's savedFiles and
 * the shared adapter is redrawn. The screen's pixel size is written to static fields each time the
 * view is created.
 */
package com.velradex.all.pip.frames.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.all.pip.frames.AppConstants;
import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.activity.MyShareActivity;
import com.velradex.all.pip.frames.interstitial.InterstitialAdManager;

import java.io.File;

public class GalleryFragment extends Fragment {
    private LauncherActivity activity;
    private AdView adView;
    /**
     * Static, so the values outlive this fragment and read as 0 until onCreateView first runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    DisplayMetrics displayMetrics;
    View noImagesView;
    /**
     * Built once when the fragment is constructed: the external storage root, then FOLDER_NAME,
     * with a trailing slash.
     */
    File file = new File(Environment.getExternalStorageDirectory().toString()
            + "/" + AppConstants.FOLDER_NAME + "/");
    private int selectedPosition;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LauncherActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_2, container, false);
        adView = (AdView) view.findViewById(R.id.adView);
        noImagesView = view.findViewById(R.id.no_images);

        // The banner is requested only when there is at least one saved image; with none, the
        // placeholder shows and no ad is loaded.
        if (activity.savedAdapter.getCount() > 0) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("CC210F1481518C648A35086C22B5AFE5").build();
            if (adView != null)
                adView.loadAd(adRequest);
            noImagesView.setVisibility(View.GONE);
        } else {
            noImagesView.setVisibility(View.VISIBLE);
        }

        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        gridview.setAdapter(activity.savedAdapter);
        gridview.setOnItemClickListener(this::onImageItemClick);
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        return view;
    }

    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept so the share intent, built once the interstitial closes, uses the tapped index.
        selectedPosition = position;
        // Slot 4 is the gallery's ad slot; the category tab uses 0 to 3.
        InterstitialAdManager.showAd(getActivity(), () -> shareSelectedImage(), 4);
    }

    private void shareSelectedImage() {
        Intent in = new Intent(getActivity(), MyShareActivity.class);
        in.putExtra("isFrom", true);
        // The stored index must still be in range in savedAdapter when the callback runs.
        in.putExtra("share_path", activity.savedAdapter.getImageAt(selectedPosition).toString());
        // Started on this fragment, so request code 12345 returns to the onActivityResult below.
        startActivityForResult(in, 12345);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The entry is removed only when the share screen returns OK with extras.
        if (resultCode == Activity.RESULT_OK && requestCode == 12345 && data.getExtras() != null) {
            try {
                // Removal is by the path that the share screen deleted, which holds even when this
                // fragment was recreated meanwhile. Any exception is printed and swallowed, and the
                // grid is not refreshed.
                activity.savedFiles.remove(new File(data.getStringExtra("deleted_path")));
                // The placeholder is shown once the list empties; nothing in this method hides it
                // again.
                if (activity.savedFiles.size() == 0) {
                    noImagesView.setVisibility(View.VISIBLE);
                }
                activity.savedAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
