/*
 * Shows four grids of frame thumbnails, each bound to an adapter held by the host
 * LauncherActivity, and opens PipFramesActivity for the tapped frame. A tap stores the grid's
 * category number and item position in fields. It then hands PermissionHelper.runWithPermission a
 * callback, which hands InterstitialAdManager.showAd another callback with a slot index from 0 to
 * 3, and that last callback builds the intent. The intent reads the fields rather than the click
 * arguments, so they must be set before the chain starts. onAdDismissed replays the chain from the
 * stored fields through a matching second set of show and open methods.
 */
package com.velradex.all.pip.frames.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.all.pip.frames.AppConstants;
import com.velradex.all.pip.frames.MyGridView;
import com.velradex.all.pip.frames.PipFramesActivity;
import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.interstitial.InterstitialAdManager;
import com.velradex.all.pip.frames.permission.PermissionHelper;

public class FrameCategoriesFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so the adapters read there come from this
     * activity.
     */
    private LauncherActivity activity;
    /**
     * selectedCategory is 1 for flower, 2 for scenery, 3 for creative and 4 for love; it stays 0
     * until the first tap, and then onAdDismissed does nothing.
     */
    int selectedCategory, selectedPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a LauncherActivity.
        activity = (LauncherActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_1, container, false);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // The banner is requested only when the inflated layout contains an adView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("CC210F1481518C648A35086C22B5AFE5").build();
        if (mAdView != null)
            mAdView.loadAd(adRequest);
        MyGridView oneframe = (MyGridView) view.findViewById(R.id.oneframe);
        MyGridView twoframes = (MyGridView) view.findViewById(R.id.twoframes);
        MyGridView threeframe = (MyGridView) view.findViewById(R.id.threeframe);
        MyGridView fourframe = (MyGridView) view.findViewById(R.id.fourframe);
        // The adapters are activity fields, so a recreated view rebinds the same adapter objects
        // instead of building new ones.
        oneframe.setAdapter(activity.flowerAdapter);
        twoframes.setAdapter(activity.sceneryAdapter);
        threeframe.setAdapter(activity.creativeAdapter);
        fourframe.setAdapter(activity.loveAdapter);
        oneframe.setOnItemClickListener(this::onOneFrameClick);
        twoframes.setOnItemClickListener(this::onTwoFramesClick);
        threeframe.setOnItemClickListener(this::onThreeFramesClick);
        fourframe.setOnItemClickListener(this::onFourFramesClick);
        return view;
    }

    private void onOneFrameClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        selectedCategory = 1;
        // The position is kept in a field because the intent is built later, inside the deferred
        // callbacks.
        PermissionHelper.runWithPermission(getActivity(), () -> showFlowerAdFromClick());
    }

    private void showFlowerAdFromClick() {
        // Slot 0 is the flower category; scenery, creative and love use 1, 2 and 3, and the
        // gallery tab uses 4.
        InterstitialAdManager.showAd(getActivity(), () -> openFlowerFramesFromClick(), 0);
    }

    private void openFlowerFramesFromClick() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.FLOWER);
        // Started on the host activity, so the result for request code 4554 goes to the activity's
        // onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 4554);
    }

    private void onTwoFramesClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        selectedCategory = 2;
        PermissionHelper.runWithPermission(getActivity(), () -> showSceneryAdFromClick());

    }

    private void showSceneryAdFromClick() {
        InterstitialAdManager.showAd(getActivity(), () -> openSceneryFramesFromClick(), 1);
    }

    private void openSceneryFramesFromClick() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.SCENERY);
        getActivity().startActivityForResult(intent, 4554);
    }

    private void onThreeFramesClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        selectedCategory = 3;
        PermissionHelper.runWithPermission(getActivity(), () -> showCreativeAdFromClick());
    }

    private void showCreativeAdFromClick() {
        InterstitialAdManager.showAd(getActivity(), () -> openCreativeFramesFromClick(), 2);
    }

    private void openCreativeFramesFromClick() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.CREATIVE);
        getActivity().startActivityForResult(intent, 4554);
    }

    private void onFourFramesClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        selectedCategory = 4;
        PermissionHelper.runWithPermission(getActivity(), () -> showLoveAdFromClick());
    }

    private void showLoveAdFromClick() {
        InterstitialAdManager.showAd(getActivity(), () -> openLoveFramesFromClick(), 3);
    }

    private void openLoveFramesFromClick() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.LOVE);
        getActivity().startActivityForResult(intent, 4554);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; the request and result codes are not examined.
        AppConstants.log("fdghghh ");
    }

    // Repeats the flow for the last selected category
    public void onAdDismissed() {
        // Example: after tapping item 5 of the scenery grid, selectedCategory is 2 and
        // selectedPosition is 5, so this runs showSceneryAd, which opens PipFramesActivity with
        // position 5 and FrameType.SCENERY.
        if (selectedCategory == 1)
            PermissionHelper.runWithPermission(getActivity(), () -> showFlowerAd());
        else if (selectedCategory == 2)
            PermissionHelper.runWithPermission(getActivity(), () -> showSceneryAd());
        else if (selectedCategory == 3)
            PermissionHelper.runWithPermission(getActivity(), () -> showCreativeAd());
        else if (selectedCategory == 4)
            PermissionHelper.runWithPermission(getActivity(), () -> showLoveAd());
    }

    /**
     * Same steps as showFlowerAdFromClick, reached from onAdDismissed instead of from a tap.
     */
    private void showFlowerAd() {
        InterstitialAdManager.showAd(getActivity(), () -> openFlowerFrames(), 0);
    }

    /**
     * Reads selectedPosition at call time, so a newer tap on any grid changes which frame opens.
     */
    private void openFlowerFrames() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.FLOWER);
        getActivity().startActivityForResult(intent, 4554);
    }

    /**
     * Same steps as showSceneryAdFromClick, with slot 1.
     */
    private void showSceneryAd() {
        InterstitialAdManager.showAd(getActivity(), () -> openSceneryFrames(), 1);
    }

    private void openSceneryFrames() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.SCENERY);
        getActivity().startActivityForResult(intent, 4554);
    }

    /**
     * Same steps as showCreativeAdFromClick, with slot 2.
     */
    private void showCreativeAd() {
        InterstitialAdManager.showAd(getActivity(), () -> openCreativeFrames(), 2);
    }

    private void openCreativeFrames() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.CREATIVE);
        getActivity().startActivityForResult(intent, 4554);
    }

    /**
     * Same steps as showLoveAdFromClick, with slot 3.
     */
    private void showLoveAd() {
        InterstitialAdManager.showAd(getActivity(), () -> openLoveFrames(), 3);
    }

    private void openLoveFrames() {
        Intent intent = new Intent(getActivity(), PipFramesActivity.class);
        intent.putExtra(AppConstants.KEY_POSITION, selectedPosition);
        intent.putExtra("frame_type", AppConstants.FrameType.LOVE);
        getActivity().startActivityForResult(intent, 4554);
    }
}
