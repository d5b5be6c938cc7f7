/*
 * Lists downloadable picture-in-picture frames in four category grids (flower, scenery, creative,
 * love) and downloads one after the user watches a rewarded video. A POST request fetches a JSON
 * catalogue, and parseFrames fills the four lists, skipping frames already stored on external
 * storage. A tap records the position and category code, runs the permission helper, sets
 * folderPath and category, and opens the reward dialog for that frame. When the ad closes with a
 * reward, DownloadTask saves the frame, mask and thumbnail, reports the file to LauncherActivity
 * and removes the tapped entry from its grid. The tap must set folderPath, category and
 * selectedIndex before the download reads them, because all of these are shared fields.
 */
package com.velradex.all.pip.frames.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;
import com.velradex.all.pip.frames.AllPipFramesApplication;
import com.velradex.all.pip.frames.AppConstants;
import com.velradex.all.pip.frames.DashSpinner;
import com.velradex.all.pip.frames.LoadingDialog;
import com.velradex.all.pip.frames.MyGridView;
import com.velradex.all.pip.frames.PipFrame;
import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.permission.PermissionHelper;
import com.velradex.all.pip.frames.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFrameFragment extends Fragment implements DashSpinner.OnDownloadIntimationListener {

    /**
     * Set in onAttach by casting the host context, so this fragment only works inside a
     * LauncherActivity; updateCollection uses it to hand over each downloaded file.
     */
    private LauncherActivity launcherActivity;

    /**
     * Each adapter wraps the matching list below by reference, so a grid changes only after its
     * list is changed and its adapter is notified.
     */
    private FrameAdapter flowerAdapter, sceneryAdapter, creativeAdapter, loveAdapter;

    private ArrayList<PipFrame> flowerFrames = new ArrayList<>(),
            sceneryFrames = new ArrayList<>(),
            creativeFrames = new ArrayList<>(),
            loveFrames = new ArrayList<>();
    /**
     * The array order fixes the index i used in parseFrames: 0 flower, 1 scenery, 2 creative, 3
     * love.
     */
    private String categoryKeys[] = new String[]{"flower", "scenery", "creative", "love"};
    /**
     * Path relative to the external storage root, in the form "/ROOT/CATEGORY". Tap handlers and
     * startPendingDownload set it, parseFrames overwrites it while scanning, and DownloadTask
     * reads it on its background thread.
     */
    private String folderPath = null;
    /**
     * Position of the last tapped item within its category list; after a download,
     * updateCollection removes the entry at this index.
     */
    private int selectedIndex;
    private AppConstants.CategoryType category;
    LoadingDialog loadingDialog;
    TextView flowerText;
    private DashSpinner progressSpinner;
    private RewardedVideoAd rewardedVideoAd;
    private Dialog videoDialog;
    /**
     * Frame chosen by the last call to showRewardDialog; it is downloaded when a rewarded ad later
     * closes with the reward granted.
     */
    private PipFrame pendingFrame;
    /**
     * Download fraction, computed as bytes read divided by content length. It is written on the
     * background thread and pushed to the spinner on the UI thread through updateProgress.
     */
    private float progress;
    /**
     * Set by onRewarded and consumed in onRewardedVideoAdClosed, which resets it whether or not a
     * download started.
     */
    private boolean rewardEarned;
    /**
     * startPendingDownload reads this together with selectedIndex to replay the last tap; for
     * example, 3 re-requests creativeFrames.get(selectedIndex).
     */
    private int pendingCategory = 0; // 0-none, 1-flower, 2-scenery, 3-creative, 4-love

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a LauncherActivity.
        launcherActivity = (LauncherActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_3, container, false);

        // The SDK is initialised and the listener attached before the first loadAd call, so that
        // load callbacks reach this listener.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.APP_ID));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                // Closes the prompt as soon as the video plays; videoDialog exists at this point
                // because showRewardDialog creates it before the ad can be shown.
                videoDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Starts loading the next ad right away, so the next tap can find isLoaded() true.
                rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit),
                        new AdRequest.Builder().build());
                // A download starts only when the reward was granted. It uses pendingFrame plus
                // the folderPath and category set at tap time, with the spinner reset to 0.
                if (rewardEarned) {
                    progress = 0;
                    progressSpinner.setProgress(progress);
                    progressSpinner.setVisibility(View.VISIBLE);
                    DownloadTask task = new DownloadTask(pendingFrame);
                    task.execute();
                }
                // Cleared after every close, so closing a later ad without a reward cannot reuse
                // an old grant.
                rewardEarned = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Retries only while the fragment is attached, because getString on a detached
                // fragment throws IllegalStateException.
                if (null != getActivity() && isAdded())
                    rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit),
                            new AdRequest.Builder().build());
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit),
                new AdRequest.Builder().build());


        // Banner ad for this tab; the null check lets a layout without an adView still load.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

        AdRequest adrequest = new AdRequest.Builder()
                .addTestDevice("CC210F1481518C648A35086C22B5AFE5")
                .build();

        if (mAdView != null) {
            mAdView.loadAd(adrequest);
        }

        // Shown by showLoading while the catalogue request is in flight; the user can cancel it.
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(true);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.allpipframes);

        MyGridView sceneryFramesGrid = (MyGridView) rootView.findViewById(R.id.downloadtwoframes);
        MyGridView creativeFramesGrid = (MyGridView) rootView.findViewById(R.id.downloadthreeframe);
        MyGridView flowerFramesGrid = (MyGridView) rootView.findViewById(R.id.downloadoneframe);
        MyGridView loveFramesGrid = (MyGridView) rootView.findViewById(R.id.downloadfourframe);
        progressSpinner = (DashSpinner) rootView.findViewById(R.id.progress_spinner);
        // Registers this fragment as the spinner's listener.
        progressSpinner.setOnDownloadIntimationListener(this);
        flowerText = (TextView) rootView.findViewById(R.id.flowetext);

        // Adapters are built over the lists that are still empty; parseFrames later refills the
        // same list objects, so the adapters need no rebinding.
        flowerAdapter = new FrameAdapter(flowerFrames);
        sceneryAdapter = new FrameAdapter(sceneryFrames);
        creativeAdapter = new FrameAdapter(creativeFrames);
        loveAdapter = new FrameAdapter(loveFrames);


        //set adapter for all the grid view
        flowerFramesGrid.setAdapter(flowerAdapter);
        sceneryFramesGrid.setAdapter(sceneryAdapter);
        creativeFramesGrid.setAdapter(creativeAdapter);
        loveFramesGrid.setAdapter(loveAdapter);
        RelativeLayout rlLoading = (RelativeLayout) rootView.findViewById(R.id.loading);
        notifyAdapters();
        // When online, shows the grids and requests the catalogue. When offline, shows the loading
        // layout, hides the grids and sends no request.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            layout.setVisibility(View.VISIBLE);
            loadFrames("http://www.photoframes.example/pipframes/allpipframes/allpipphotoframes.json");

        } else {
            rlLoading.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }

        //set on click listener for the items in flower category
        flowerFramesGrid
                .setOnItemClickListener((parent, view, position, id) -> {
                    // The position and category code are stored before the permission request, so
                    // startPendingDownload can replay this tap later.
                    selectedIndex = position;
                    pendingCategory = 1;
                    // The callback sets the flower target folder and category, then posts the
                    // request to the UI thread, where the reward dialog is built.
                    PermissionHelper.runWithPermission(getActivity(), () -> {
                        folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.FLOWER_FOLDER;
                        category = AppConstants.CategoryType.FLOWER;
                        getActivity().runOnUiThread(() -> requestFlowerFrame(position));
                    });
                });
        //set on click listener for the items in scenery category
        sceneryFramesGrid
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // Same flow as the flower grid, with category code 2 and the scenery
                        // folder.
                        selectedIndex = position;
                        pendingCategory = 2;
                        PermissionHelper.runWithPermission(getActivity(), () -> {
                            folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.SCENERY_FOLDER;
                            category = AppConstants.CategoryType.SCENERY;
                            getActivity().runOnUiThread(() -> requestSceneryFrame(position));
                        });
                    }

                    // Only the scenery lookup lives inside its listener; the other three
                    // categories use private methods of the fragment.
                    private void requestSceneryFrame(int position) {
                        showRewardDialog(sceneryFrames.get(position));
                    }
                });

        //set on click listener for the items in creative category
        creativeFramesGrid
                .setOnItemClickListener((parent, view, position, id) -> {
                    // Same flow as the flower grid, with category code 3 and the creative folder.
                    selectedIndex = position;
                    pendingCategory = 3;
                    PermissionHelper.runWithPermission(getActivity(), () -> {
                        folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.CREATIVE_FOLDER;
                        category = AppConstants.CategoryType.CREATIVE;
                        getActivity().runOnUiThread(() -> requestCreativeFrame(position));
                    });
                });

        //set on click listener for the items in love category
        loveFramesGrid
                .setOnItemClickListener((parent, view, position, id) -> {
                    // Same flow as the flower grid, with category code 4 and the love folder.
                    selectedIndex = position;
                    pendingCategory = 4;
                    PermissionHelper.runWithPermission(getActivity(), () -> {
                        folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.LOVE_FOLDER;
                        category = AppConstants.CategoryType.LOVE;
                        getActivity().runOnUiThread(() -> requestLoveFrame(position));
                    });

                });
        return rootView;
    }

    private void requestFlowerFrame(int position) {
        showRewardDialog(flowerFrames.get(position));
    }

    private void requestCreativeFrame(int position) {
        showRewardDialog(creativeFrames.get(position));
    }

    private void requestLoveFrame(int position) {
        showRewardDialog(loveFrames.get(position));
    }

    /**
     * Stores the frame before checking the ad, so pendingFrame changes even when only the "try
     * after few seconds" toast is shown. The Video button starts the ad and Cancel just dismisses
     * the dialog.
     */
    private void showRewardDialog(PipFrame p) {
        pendingFrame = p;
        if (rewardedVideoAd.isLoaded()) {
            videoDialog = new Dialog(getActivity());
            videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            videoDialog.setContentView(R.layout.video_alert);
            videoDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button video = (Button) videoDialog.findViewById(R.id.videoButton);
            Button cancel = (Button) videoDialog.findViewById(R.id.cancelButton);
            video.setOnClickListener(view -> {
                showRewardedAd();
                videoDialog.dismiss();
            });
            cancel.setOnClickListener(view -> videoDialog.dismiss());
            videoDialog.show();
        } else {
            Toast.makeText(getActivity(), "Please try after few seconds", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoading() {
        // Shows the dialog through the activity's fragment manager with an empty tag; it needs an
        // attached activity.
        loadingDialog.show(getActivity().getSupportFragmentManager(), "");

    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }


    /**
     * Sends a POST with an empty JSON body. parseFrames handles success and onLoadError handles
     * failure, and both dismiss the loading dialog.
     */
    private void loadFrames(String url) {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            showLoading();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    url,
                    new JSONObject(),
                    response -> parseFrames(response),
                    error -> onLoadError(error));
            AllPipFramesApplication.getInstance().addToRequestQueue(request);
        } else
            Toast.makeText(getActivity(), "NetWork not avaliable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds all four lists from the response. A missing category key throws JSONException,
     * which is caught, so that category stays empty and the others still load.
     */
    private void parseFrames(JSONObject response) {
        {
            flowerFrames.clear();
            sceneryFrames.clear();
            creativeFrames.clear();
            loveFrames.clear();
            if (response != null) {
                int count = response.length();
                // An empty object skips the loop, but onFramesLoaded still runs and shows the "All
                // Images are Downloaded" toast, because every list is empty.
                if (count > 0) {
                    for (int i = 0; i < categoryKeys.length; i++) {
                        try {
                            JSONArray jArray = response.getJSONArray(categoryKeys[i]);
                            String folder = "";
                            switch (i) {
                                case 0:
                                    folder = AppConstants.FLOWER_FOLDER;
                                    break;
                                case 1:
                                    folder = AppConstants.SCENERY_FOLDER;
                                    break;
                                case 2:
                                    folder = AppConstants.CREATIVE_FOLDER;
                                    break;
                                case 3:
                                    folder = AppConstants.LOVE_FOLDER;
                                    break;
                            }
                            // After the loop, folderPath holds the love path; each tap handler
                            // sets it again before any download.
                            folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + folder;
                            try {
                                int frameCount = jArray.length();
                                for (int j = 0; j < frameCount; j++) {
                                    JSONObject jobj = jArray.getJSONObject(j);
                                    // Skips frames already on disk. For example, flower id "12" is
                                    // skipped when <storage>/ROOT/FLOWER/.frame/12.png exists,
                                    // which keeps downloaded frames out of the grid.
                                    if (frameExists(jobj.getString("id"), folderPath + "/.frame"))
                                        continue;
                                    PipFrame p = new PipFrame();
                                    // A missing id, url, maskurl or thumburl field throws into the
                                    // inner catch, which drops that frame and every later frame in
                                    // the same category array.
                                    p.setId(jobj.getString("id"));
                                    p.setUrl(jobj.getString("url"));
                                    p.setMaskUrl(jobj.getString("maskurl"));
                                    p.setThumbUrl(jobj.getString("thumburl"));
                                    if (i == 0) {
                                        flowerFrames.add(p);
                                    } else if (i == 1) {
                                        sceneryFrames.add(p);
                                    } else if (i == 2) {
                                        creativeFrames.add(p);
                                    } else if (i == 3) {
                                        loveFrames.add(p);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The adapters are refreshed only while attached and only for a non-null response.
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> onFramesLoaded());
            }
            // Runs on every path through parseFrames, including a null response.
            hideLoading();
        }
    }

    /**
     * Refreshes all four grids, then reports when no new frames are left in any category.
     */
    private void onFramesLoaded() {
        flowerAdapter.notifyDataSetChanged();
        sceneryAdapter.notifyDataSetChanged();
        creativeAdapter.notifyDataSetChanged();
        loveAdapter.notifyDataSetChanged();
        if (flowerFrames.size() == 0 && sceneryFrames.size() == 0 && creativeFrames.size() == 0 && loveFrames.size() == 0)
            Toast.makeText(getActivity(), "All Images are Downloaded", Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the failure and closes the dialog; the lists keep whatever they held before.
     */
    private void onLoadError(VolleyError error) {
        VolleyLog.d("log", "Error: " + error.getMessage());
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards lifecycle changes to the rewarded ad, as the ads SDK requires.
        rewardedVideoAd.pause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        rewardedVideoAd.resume(getActivity());
    }

    /**
     * Downloads one frame's three images in the background. The frame comes through the
     * constructor, so execute() is called without arguments and the varargs are ignored.
     * downloadedFiles counts the images completed so far.
     */
    class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        PipFrame frame;
        int downloadedFiles;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner at zero before any bytes arrive.
            getActivity().runOnUiThread(() -> showSpinner());

        }

        private void showSpinner() {
            progressSpinner.setVisibility(View.VISIBLE);
            progress = 0;
            updateProgress();
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            try {
                String folder = "";
                URL url = null;
                // Three passes save the frame, mask and thumbnail into the hidden subfolders
                // .frame, .mask and .thumb under folderPath. For flower id "7", they produce
                // <storage>/ROOT/FLOWER/.frame/7.png, .mask/7.png and .thumb/7.png.
                for (int i = 0; i < 3; i++) {
                    switch (i) {
                        case 0:
                            folder = "/.frame";
                            url = new URL(frame.getUrl());
                            break;
                        case 1:
                            folder = "/.mask";
                            url = new URL(frame.getMaskUrl());
                            break;
                        case 2:
                            folder = "/.thumb";
                            url = new URL(frame.getThumbUrl());
                            break;
                    }
                    File sdcard = Environment.getExternalStorageDirectory();
                    File targetFolder = new File(sdcard.getAbsolutePath()
                            + folderPath + folder);
                    targetFolder.mkdirs();
                    String file = frame.getId() + ".png";
                    File f = new File(targetFolder, file);
                    // Rejects an id whose canonical path leaves the target folder, such as one
                    // containing "../", before anything is deleted or fetched.
                    if (!isInsideFolder(targetFolder, f)) {
                        throw new IOException("Invalid frame id: " + frame.getId());
                    }
                    // Any earlier copy is removed before it is written again.
                    if (f.exists()) {
                        f.delete();
                    }
                    // The first connection supplies only the content length; url.openStream()
                    // opens a second connection that supplies the bytes.
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    int total = connection.getContentLength();

                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream output = new FileOutputStream(f);

                    byte data[] = new byte[1024];
                    float downloaded = 0;
                    int count;
                    // Reads up to 1024 bytes at a time. Progress is cumulative over the current
                    // file only; for example, with total 200000 the first full read gives
                    // 1024/200000 = 0.00512.
                    while ((count = input.read(data)) != -1) {
                        downloaded += count;
                        progress = downloaded / (float) total;
                        final FragmentActivity activity = getActivity();
                        // If the fragment has detached, the task is cancelled, the partial files
                        // are deleted and this file's read loop stops.
                        if (activity == null) {
                            cancel(true);
                            removeCachedFiles();
                            break;
                        }
                        activity.runOnUiThread(() -> updateProgress());
                        output.write(data, 0, count);
                    }
                    output.flush();
                    downloadedFiles++;
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                removeCachedFiles();
                return false;
            }
            return true;
        }

        /**
         * Compares canonical paths and adds a trailing separator, so a sibling such as ".frameX"
         * or the folder itself does not count as inside; a path that cannot be resolved counts as
         * outside.
         */
        private boolean isInsideFolder(File dir, File f) {
            try {
                return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Deletes this frame's png from each of the FRAME, MASK and THUMB subfolders named by
         * AppConstants. The folders are created if needed, and a file is deleted only when it lies
         * inside its folder and exists.
         */
        private void removeCachedFiles() {
            File sdcard = Environment.getExternalStorageDirectory();
            for (int i = 0; i < 3; i++) {
                String subFolder = null;
                switch (i) {
                    case 0:
                        subFolder = AppConstants.FRAME_FOLDER;
                        break;
                    case 1:
                        subFolder = AppConstants.MASK_FOLDER;
                        break;
                    case 2:
                        subFolder = AppConstants.THUMB_FOLDER;
                        break;
                }
                File folder = new File(sdcard.getAbsolutePath()
                        + folderPath + "/" + subFolder);
                folder.mkdirs();
                String fileName = frame.getId() + ".png";
                File file = new File(folder, fileName);
                // If file already exists then delete it
                if (isInsideFolder(folder, file) && file.exists()) {
                    file.delete();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment has detached, the toast and the list update are skipped.
            if (getActivity() == null)
                return;
            // updateCollection runs after either toast, so the launcher notification and the list
            // removal follow both results.
            if (result)
                getActivity().runOnUiThread(() -> showSuccessToast());
            else
                getActivity().runOnUiThread(() -> showFailureToast());
            getActivity().runOnUiThread(() -> updateCollection());
        }

        private void showSuccessToast() {
            Toast toast = null;
            // The message names the category set at tap time.
            switch (category) {
                case FLOWER:
                    toast = Toast.makeText(getActivity(),
                            Html.fromHtml("<font color='#e3f2fd' ><b>Downloaded and moved to FLOWER PIP FRAMES</b></font>"),
                            Toast.LENGTH_LONG);

                    break;
                case SCENERY:
                    toast = Toast.makeText(getActivity(),
                            Html.fromHtml("<font color='#e3f2fd' ><b>Downloaded and moved to SCENERY PIP FRAMES</b></font>"),
                            Toast.LENGTH_LONG);
                    break;
                case CREATIVE:
                    toast = Toast.makeText(getActivity(),
                            Html.fromHtml("<font color='#e3f2fd' ><b>Downloaded and moved to CREATIVE PIP FRAMES</b></font>"),
                            Toast.LENGTH_LONG);
                    break;
                case LOVE:
                    toast = Toast.makeText(getActivity(),
                            Html.fromHtml("<font color='#e3f2fd' ><b>Downloaded and moved to LOVE PIP FRAMES</b></font>"),
                            Toast.LENGTH_LONG);
                    break;

            }
            // The toast is centred on screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        private void showFailureToast() {
            Toast.makeText(getActivity(), "Downloaded Failed", Toast.LENGTH_SHORT).show();
        }

        /**
         * Passes the category, the absolute folder path and "<id>.png" to the launcher activity,
         * then removes the selectedIndex entry from that category's list. Any exception, such as
         * an index out of range, is printed, and the finally block always hides the spinner.
         */
        private void updateCollection() {
            try {
                launcherActivity.onImageDownloaded(category,
                        Environment.getExternalStorageDirectory().toString() + folderPath,
                        frame.getId() + ".png");
                switch (category) {
                    case FLOWER:
                        flowerFrames.remove(selectedIndex);
                        flowerAdapter.notifyDataSetChanged();
                        break;
                    case SCENERY:
                        sceneryFrames.remove(selectedIndex);
                        sceneryAdapter.notifyDataSetChanged();
                        break;
                    case CREATIVE:
                        creativeFrames.remove(selectedIndex);
                        creativeAdapter.notifyDataSetChanged();
                        break;
                    case LOVE:
                        loveFrames.remove(selectedIndex);
                        loveAdapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressSpinner.setVisibility(View.INVISIBLE);

            }
        }

        /**
         * Keeps the frame whose three URLs and id drive doInBackground and the cleanup.
         */
        DownloadTask(PipFrame frame) {
            this.frame = frame;
        }
    }

    /**
     * Reads the shared progress field, so it must run on the UI thread after the background loop
     * has updated the field.
     */
    private void updateProgress() {
        progressSpinner.setProgress(progress);
    }

    /**
     * Called on the still-empty lists during view creation.
     */
    private void notifyAdapters() {

        flowerAdapter.notifyDataSetChanged();
        sceneryAdapter.notifyDataSetChanged();
        creativeAdapter.notifyDataSetChanged();
        loveAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter over a caller-owned list of frames. Cells are recycled through a ViewHolder
     * stored in the view tag, and each cell shows the frame's thumbnail URL, loaded by Picasso.
     */
    public class FrameAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getFrame(i);
        }

        private ArrayList<PipFrame> frames;

        public FrameAdapter(ArrayList<PipFrame> pips) {
            this.frames = pips;
        }

        class ViewHolder {
            ImageView image;
        }

        @Override
        public int getCount() {
            return frames.size();
        }

        public PipFrame getFrame(int i) {
            return frames.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The item id equals the list position, so ids shift after updateCollection removes an
            // entry.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater;
            // Inflates a new cell only when there is no recycled view; otherwise the holder saved
            // in the tag is reused.
            if (convertView == null) {
                inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.grid_single, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            PipFrame item = getFrame(position);

            // A placeholder drawable shows while the thumbnail loads.
            Picasso.with(getActivity())
                    .load(item.getThumbUrl())
                    .placeholder(R.drawable.exit_progress)
                    .into(holder.image);
            // The image view's id is set to its list position.
            holder.image.setId(position);


            return convertView;
        }
    }

    /**
     * Builds <storage>/<folder>/<name>.png. For example, folder "/ROOT/LOVE/.frame" and name "3"
     * check .../ROOT/LOVE/.frame/3.png.
     */
    public boolean frameExists(String frameName, String folder) {
        File thumb = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + folder + "/" + frameName + ".png");
        return thumb.exists();
    }

    /**
     * Replays the last tap from pendingCategory and selectedIndex: it restores folderPath and
     * category, then reopens the reward dialog on the UI thread. A pendingCategory of 0 does
     * nothing.
     */
    public void startPendingDownload() {
        if (pendingCategory == 1) {
            folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.FLOWER_FOLDER;
            category = AppConstants.CategoryType.FLOWER;
            getActivity().runOnUiThread(() -> requestSelectedFlower());
        } else if (pendingCategory == 2) {
            folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.SCENERY_FOLDER;
            category = AppConstants.CategoryType.SCENERY;
            getActivity().runOnUiThread(() -> requestSelectedScenery());
        } else if (pendingCategory == 3) {
            folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.CREATIVE_FOLDER;
            category = AppConstants.CategoryType.CREATIVE;
            getActivity().runOnUiThread(() -> requestSelectedCreative());
        } else if (pendingCategory == 4) {
            folderPath = "/" + AppConstants.ROOT_FOLDER + "/" + AppConstants.LOVE_FOLDER;
            category = AppConstants.CategoryType.LOVE;
            getActivity().runOnUiThread(() -> requestSelectedLove());
        }
    }

    /**
     * Looks up the frame at the stored selectedIndex, not at a fresh click position.
     */
    private void requestSelectedFlower() {
        showRewardDialog(flowerFrames.get(selectedIndex));
    }

    private void requestSelectedScenery() {
        showRewardDialog(sceneryFrames.get(selectedIndex));
    }

    private void requestSelectedCreative() {
        showRewardDialog(creativeFrames.get(selectedIndex));
    }

    private void requestSelectedLove() {
        showRewardDialog(loveFrames.get(selectedIndex));
    }

    /**
     * Does nothing unless an ad has finished loading.
     */
    public void showRewardedAd() {
        if (rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
    }
}
