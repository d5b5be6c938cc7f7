/*
 * Shows an exit screen with six app-promotion slots, a rate button that opens the app's own link,
 * and an exit button that finishes the activity. onCreate fills the slots at once from a JSON file
 * on external storage. When that file reads as empty, it uses the built-in defaults instead. It
 * then starts a handler loop that waits for the launcher's ad to be dismissed and re-reads the
 * file to refresh the slots. readAdsFile supplies the text, parseAds turns it into ExitPageData
 * entries, and showAds binds them to the holders built in onCreate.
 */
package com.velradex.all.pip.frames.exitpage_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.activity.LauncherActivity;
import com.velradex.all.pip.frames.exitpage_new.model.ExitPageData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity
{
    String appNameKey = "app_name";
    String playStoreLinkKey = "app_play_store_link";
    String appIconLinkKey = "app_icon_link";
    String versionNumberKey = "version_number";
    String localIconPathKey = "local_path_for_app_icon";
    String adsJson, exitAdsFilePath = Environment.getExternalStorageDirectory() + "/.Visu/scripts/vs_exitAds.txt";
    Handler handler = new Handler();
    /**
     * Parallel arrays: index i pairs an image view with its title view. onCreate walks them by the
     * length of imageIds, so titleIds must be at least as long.
     */
    int imageIds[] = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    int titleIds[] = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

    class AdViewHolder
    {
        ImageView image;
        TextView title;
    }

    /**
     * One holder per slot, in layout order. showAds writes into these by index, so their count
     * caps how many ads appear.
     */
    ArrayList<AdViewHolder> adViews = new ArrayList<>();
    private ArrayList<ExitPageData> ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        // One animation instance is started on all six images, so they run in step.
        anim.setDuration(1700);
        Button rateusButton = (Button) findViewById(R.id.rateus);
        Button exitButton = (Button) findViewById(R.id.exit);
        rateusButton.setOnClickListener(this::openStoreLink);
        exitButton.setOnClickListener(this::onExitClick);

        for (int i = 0; i < imageIds.length; i++)
        {
            AdViewHolder holder = new AdViewHolder();
            holder.image = (ImageView) findViewById(imageIds[i]);
            holder.title = (TextView) findViewById(titleIds[i]);
            holder.image.startAnimation(anim);
            adViews.add(holder);
        }
        ads = new ArrayList<>();
        try
        {
            adsJson = readAdsFile();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A missing or unreadable file gives an empty string, which selects the defaults. The
        // defaults must supply at least six titles and links, and each link goes into the image
        // URL field, which is what a click opens.
        if (adsJson == null || adsJson.length() <= 0)
            for (int i = 0; i < 6; i++)
            {
                ExitPageData data = new ExitPageData();
                data.setImageUrl(DefaultAds.storeLinks[i]);
                data.setTitle(DefaultAds.titles[i]);
                ads.add(data);
            }
        else
            ads = parseAds(adsJson);

        showAds(ads);

        // Posted with no delay, this runnable re-posts itself every 2000 ms until the launcher
        // reports its ad dismissed. It then hands off to scheduleLoad once and stops re-posting.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (LauncherActivity.isAdDismissed())
                    {
                        runOnUiThread(()->scheduleLoad());
                    }
                    else
                        handler.postDelayed(this, 2000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            private void scheduleLoad()
            {
                // A fresh Handler waits 500 ms before the file is read again.
                new Handler().postDelayed(()->loadAds(), 500);
            }

            private void loadAds()
            {
                String jsonString = null;
                try
                {
                    jsonString = readAdsFile();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                if (jsonString != null && jsonString.length() > 0)
                {
                    ArrayList<ExitPageData> dataList = parseAds(jsonString);
                    // An empty parse result leaves the current ads in place and shows them again.
                    // A new list takes the place of the old one, which the slots past its end
                    // still open.
                    if(dataList.size()>0)
                    ads = dataList;
                    showAds(ads);
                }
            }
        }, 0);
    }

    private void openStoreLink(View v)
    {
        // Opens the app_url string resource as a view intent.
        Uri webaddress = Uri.parse(this.getString(R.string.app_url));
        Intent gotoAppLink = new Intent(Intent.ACTION_VIEW);
        gotoAppLink.setData(webaddress);
        startActivity(gotoAppLink);
    }

    private void onExitClick(View v)
    {
        finish();
    }

    private void showAds(ArrayList<ExitPageData> dataList)
    {
        for (int i = 0; i < adViews.size(); i++)
        {
            AdViewHolder holder = adViews.get(i);
            if (i < dataList.size())
            {
                holder.title.setText(dataList.get(i).getTitle());
                try
                {
                    // The local icon path is kept in the button-text field. Any exception here, or
                    // a file that does not exist, leaves the slot's current image in place.
                    File imageFile = new File(dataList.get(i).getButtonText());
                    if (imageFile.exists())
                    {
                        Uri imageUri;
                        // From Android M on, the image loads through a content URI from the
                        // FileProvider whose authority is the provider string resource; earlier
                        // versions use a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            imageUri = FileProvider.getUriForFile(this, this.getString(R.string.provider), imageFile);
                        }
                        else
                        {
                            imageUri = Uri.fromFile(imageFile);
                        }
                        holder.image.setImageURI(imageUri);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                final int position = i;
                // The listener holds the list that the slot shows, so a click on it opens the ad it
                // shows.
                holder.image.setOnClickListener((View v) -> openAdLink(dataList, position, v));
            }
        }
    }

    private void openAdLink(ArrayList<ExitPageData> dataList, int position, View v)
    {
        try
        {
            // Opens the entry's store link, held in the image URL field. A bad entry or no app to
            // handle the view intent is caught and only logged.
            Uri webaddress = Uri.parse(dataList.get(position).getImageUrl());
            Intent gotoAppLink = new Intent(Intent.ACTION_VIEW);
            gotoAppLink.setData(webaddress);
            startActivity(gotoAppLink);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //reads the exit ads JSON from the file
    public String readAdsFile()
    {
        StringBuilder data = new StringBuilder();

        File sourceLocation = new File(exitAdsFilePath);
        BufferedReader reader = null;
        // check that it exists
        if (sourceLocation.exists())
        {

            try
            {
                reader = new BufferedReader(new FileReader(sourceLocation));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined with no separator, which JSON parsing tolerates because
                    // line breaks are only whitespace between tokens.
                    data.append(line);
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                //drops the data read so far
                if (data.length() > 0)
                    data.delete(0,data.length());
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        // Returns an empty string when the file is missing or a read fails, which callers treat as
        // no data.
        return data.toString();
    }

    private ArrayList<ExitPageData> parseAds(String jsonString)
    {
        ArrayList<ExitPageData> dataList = new ArrayList<>();
        try
        {
            // The root must be an object holding an exit_ads array; anything else throws and
            // yields an empty list.
            JSONObject rootObject = new JSONObject(jsonString);
            if (rootObject != JSONObject.NULL)
            {
                JSONArray adsArray = rootObject.getJSONArray("exit_ads");
                if (adsArray != null && adsArray.length() > 0)
                {
                    for (int i = 0; i < adsArray.length(); i++)
                    {
                        JSONObject adObject = adsArray.getJSONObject(i);
                        if (adObject != JSONObject.NULL)
                        {
                            ExitPageData data = new ExitPageData();
                            // app_name, app_icon_link, app_play_store_link and version_number are
                            // required. A missing one throws to the outer catch, which ends the
                            // loop and returns the entries built so far. For example, with three
                            // entries where the second lacks version_number, one entry comes back.
                            data.setTitle(adObject.getString(appNameKey));
                            data.setMessage(adObject.getString(appIconLinkKey));
                            try{
                                // The local icon path is optional: its absence is caught here and
                                // the entry is still added.
                                String iconText = adObject.getString(localIconPathKey);
                                if(iconText != null)
                                    data.setButtonText(iconText);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            data.setImageUrl(adObject.getString(playStoreLinkKey));
                            data.setCount(adObject.getInt(versionNumberKey));
                            dataList.add(data);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Clearing the handler stops the polling runnable if the activity is destroyed before
            // the launcher's ad is dismissed.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
