/*
 * Refreshes the exit page's ad list from a remote JSON feed on a background thread, and also
 * offers a fixed set of six titles with store links as defaults. start reads the feed address from
 * resources; refreshAdsFile then downloads the list, stores each ad's icon as a numbered PNG under
 * .Visu/icons, adds that icon's local path into the ad's JSON object, and writes the updated JSON
 * to the scripts folder. fetch and write are the byte helpers for the network and disk steps.
 */
package com.velradex.all.pip.frames.exitpage_new;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.velradex.all.pip.frames.AppConstants;
import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.exitpage_new.listener.ExitPageCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exit page's ads: the six built-in ones, and the refresh of the ads file that ExitActivity
 * reads from the exit-ads list of the ads server.
 */
public class DefaultAds {
    /**
     * Indexes line up with storeLinks: titles[i] names the app that storeLinks[i] opens.
     */
    public static final String[] titles = {"Rose Photo Frames HD", "The Photo Collage", "Mirror PIP Photo Editor",
            "Funny Photo Editor", "Aquarium Live Wallpaper Free", "Love Photo Frames HD"};
    public static final String[] storeLinks = {
            "http://www.photoframes.example/apps/rose-photo-frames-hd",
            "http://www.photoframes.example/apps/the-photo-collage",
            "http://www.photoframes.example/apps/mirror-pip-photo-editor",
            "http://www.photoframes.example/apps/funny-photo-editor",
            "http://www.photoframes.example/apps/aquarium-live-wallpaper-free",
            "http://www.photoframes.example/apps/love-photo-frames-hd"};

    private final Context context;
    private final ExitPageCallback callback;

    public DefaultAds(Context context, ExitPageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * In the background: fetches the exit-ads list, saves each app's icon under .Visu, writes
     * .Visu/scripts/vs_exitAds.txt with the icons' local paths, then calls onFinished on the main
     * thread. A failure leaves the file as it was and calls nothing.
     */
    public void start() {
        // Read on the calling thread before the worker starts, so the thread only needs the
        // string.
        String listUrl = context.getString(R.string.exit_ads_url);
        new Thread(() -> {
            try {
                refreshAdsFile(listUrl);
                // Posted to the main looper so the callback can touch views, and only after the
                // file has been fully written.
                new Handler(Looper.getMainLooper()).post(callback::onFinished);
            } catch (IOException | JSONException e) {
                AppConstants.log("exit ads not refreshed: " + e);
            }
        }).start();
    }

    private void refreshAdsFile(String listUrl) throws IOException, JSONException {
        File visu = new File(Environment.getExternalStorageDirectory(), ".Visu");
        File icons = new File(visu, "icons");
        File scripts = new File(visu, "scripts");
        icons.mkdirs();
        scripts.mkdirs();
        // The whole response is buffered and decoded as UTF-8 before parsing; a missing exit_ads
        // array throws JSONException and ends the refresh.
        JSONObject root = new JSONObject(new String(fetch(listUrl), "UTF-8"));
        JSONArray ads = root.getJSONArray("exit_ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            // Icons are named by list position, so the ad at index 2 gets exit_ad_2.png.
            File icon = new File(icons, "exit_ad_" + i + ".png");
            write(icon, fetch(ad.getString("app_icon_link")));
            // Added to the ad's own object, so the JSON written below carries the local path next
            // to app_icon_link.
            ad.put("local_path_for_app_icon", icon.getAbsolutePath());
        }
        // Reached only after every icon has been downloaded and written, since each fetch or write
        // throws on failure.
        write(new File(scripts, "vs_exitAds.txt"), root.toString().getBytes("UTF-8"));
    }

    private static byte[] fetch(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        // Ten-second limits on connecting and on each read keep a stalled server from blocking the
        // thread indefinitely.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream; the whole body is held
            // in memory.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        // Replaces any existing file and closes the stream even when the write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
