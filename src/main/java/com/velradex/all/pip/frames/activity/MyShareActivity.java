/*
 * Shows a saved image whose path arrives in the launching intent, and lets the user share it
 * through ACTION_SEND, delete it, or hand its path to a live wallpaper, while filling an ad slot
 * with a native ad. Every button click only stores an action code in pendingAction and starts an
 * animation. The animation's end listener then reads that code and does the work. Codes 1 to 5 run
 * through bounceAnimation's listener and codes 7 to 9 through the shared button-click animation's
 * listener. Deletion runs from the confirm dialog through deleteSharedFile and
 * deleteMediaStoreEntry, and then reports the removed path back to the caller as the activity
 * result.
 */
package com.velradex.all.pip.frames.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.SunsetClock;
import com.velradex.all.pip.frames.util.NetworkUtil;
import com.velradex.all.pip.frames.nativeads.NativeAdHolder;
import com.velradex.all.pip.frames.nativeloader.NativeAdLoader;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class MyShareActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{

    ImageView facebookView, whatsappView, instagramView, bluetoothView, moreView;
    /**
     * Overwritten by each share case just before it is read, so it only holds the result of the
     * latest package check.
     */
    private boolean appInstalled;
    private Animation bounceAnimation;
    /**
     * Taken from the "share_path" extra in onCreate and read everywhere else: image preview, share
     * URI, delete, media scan and the saved wallpaper preference.
     */
    private String sharePath;
    /**
     * Derived once in onCreate from the file extension of sharePath and sent as the type of most
     * share intents.
     */
    private String mimeType;
    /**
     * Action code read by both animation end listeners: 1 to 5 pick a share target, 7 is home, 8
     * is delete and 9 is set wallpaper. The initial 0 matches no branch in either listener, so an
     * animation ending before any click does nothing.
     */
    private int pendingAction = 0;
    private Dialog confirmDialog;
    private ProgressDialog loadingDialog;
    /**
     * Static, so it outlives this instance and is readable by other classes. It is reset to false
     * in every onCreate and set to true only after a delete succeeds.
     */
    public static boolean fileDeleted;
    SharedPreferences preferences;

    private FrameLayout adContainer;
    /**
     * Holds only an ad loaded by this activity through loadNativeAd, so that it can be destroyed
     * when replaced or in onDestroy. The preloaded ad from the holder is never stored here.
     */
    private UnifiedNativeAd unifiedAd;
    private NativeAdHolder nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call and
        // the fullscreen flags must stay ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        // Uses the three ad sources in order: reuse a preloaded ad if the loader has one,
        // otherwise request a new one when the network is up, and with neither option hide the
        // whole ad parent.
        nativeAd = NativeAdLoader.getInstance().getAdHolder();
        adContainer = findViewById(R.id.popup_adplaceholder);
        RelativeLayout adParent = findViewById(R.id.nativeParent);
        if (nativeAd != null) {
            View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            UnifiedNativeAdView nativeAdView = adView.findViewById(R.id.ad);
            populateAdView(nativeAd.getAd(), nativeAdView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.invalidate();
        } else if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            loadNativeAd(adContainer, getString(R.string.share_native));
        }else{
            adParent.setVisibility(View.GONE);
        }
        fileDeleted = false;

        // getExtras() is dereferenced directly, so the caller must always supply extras with
        // "share_path". Without "isFrom", the flag defaults to false.
        sharePath = getIntent().getExtras().getString("share_path");
        boolean isFrom = getIntent().getExtras().getBoolean("isFrom", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        ImageView view = (ImageView) findViewById(R.id.imageView);
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
        // preview empty rather than failing.
        Bitmap bMap = BitmapFactory.decodeFile(sharePath);
        view.setImageBitmap(bMap);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading Wallpaper ....");

        // The check is case-sensitive and anything else counts as a GIF. For example, "a.png"
        // gives image/png, while "a.PNG" and "a.jpg" both give image/gif.
        if(sharePath.endsWith(".png"))
        {
            mimeType = "image/png";
        }else {
            mimeType = "image/gif";
        }
        facebookView = (ImageView) findViewById(R.id.facebook_m1);
        whatsappView = (ImageView) findViewById(R.id.whatsup_m1);
        bluetoothView = (ImageView) findViewById(R.id.bluetooth_m1);
        instagramView = (ImageView) findViewById(R.id.instagram_m1);
        moreView = (ImageView) findViewById(R.id.more_m1);

        // Built once and reused: action 8 shows it, the No button dismisses it and the Yes button
        // runs the delete.
        confirmDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflate.inflate(R.layout.alert_dialog, null);
        confirmDialog.setContentView(dialogView);
        confirmDialog.setCancelable(true);

        if(confirmDialog.getWindow()!=null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.getWindow().setGravity(Gravity.CENTER);
        }

        Button cancel = (Button) dialogView.findViewById(R.id.no);
        Button delete = (Button) dialogView.findViewById(R.id.yes);

        cancel.setOnClickListener(this::onCancelClicked);
        delete.setOnClickListener(this::onConfirmDeleteClicked);

        final AppCompatImageView deleteBtn = (AppCompatImageView) findViewById(R.id.delete);
        final LinearLayout setWallpaperBtn = (LinearLayout) findViewById(R.id.setWall);

        // The isFrom flag switches the screen between two modes. When true, the delete button is
        // shown and set wallpaper is hidden. When false, delete is hidden and set wallpaper keeps
        // its layout visibility.
        if (isFrom) {
            deleteBtn.setVisibility(View.VISIBLE);
            setWallpaperBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }

        AppCompatImageView homeBtn = findViewById(R.id.home);
        // One animation instance is shared by the home, delete and set wallpaper buttons. Its
        // single listener acts on whatever pendingAction holds when the animation ends, so the
        // last click before that moment decides the action.
        final Animation animationButtonClick = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

        homeBtn.setOnClickListener(v -> onHomeClicked(homeBtn, animationButtonClick, v));

        deleteBtn.setOnClickListener(v -> onDeleteClicked(deleteBtn, animationButtonClick, v));

        setWallpaperBtn.setOnClickListener(v -> onSetWallpaperClicked(setWallpaperBtn, animationButtonClick, v));

        animationButtonClick.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                //nothing to need be done
            }
            public void onAnimationEnd(Animation animation) {

                if (pendingAction == 7) {

                    Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing LauncherActivity and drops
                    // the activities above it instead of stacking a new copy. finish() then closes
                    // this screen as well.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }

                else if (pendingAction == 8) {
                    confirmDialog.show();
                }
                else if(pendingAction==9)
                {
                    // onPreExecute runs on the UI thread and shows the non-cancelable loading
                    // dialog. doInBackground runs off the UI thread. onPostExecute returns to the
                    // UI thread, where setWallpaper dismisses the dialog and launches the
                    // wallpaper screen.
                    AsyncTask<String,String,Bitmap> task = new AsyncTask<String, String, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }

                        @Override
                        protected Bitmap doInBackground(String... strings) {

                            return loadBitmap(strings);
                        }

                        @Override
                        protected void onPostExecute(Bitmap loadedBitmap) {
                            setWallpaper(loadedBitmap);
                        }

                        protected void setWallpaper(Bitmap wallpaper) {
                            try {

                                loadingDialog.dismiss();
                                // The path is saved under "imagePath" in the default shared
                                // preferences with apply(), which writes in the background. The
                                // save happens before the wallpaper screen is launched.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("imagePath", sharePath);
                                editor.apply();

                                Intent intent = new Intent();
                                // On API 16 and above, the live wallpaper preview opens directly
                                // on the SunsetClock service, whose component is built from that
                                // class's package and canonical name. Older versions get the
                                // generic live wallpaper chooser plus a custom toast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                {
                                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                    String pkg = SunsetClock.class.getPackage().getName();
                                    String cls = SunsetClock.class.getCanonicalName();
                                    ComponentName componentName = new ComponentName(pkg, cls);
                                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                                }
                                else
                                {
                                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.my_toast, findViewById(R.id.custom_toast_layout));

                                    Toast mytoast = new Toast(getApplicationContext());
                                    mytoast.setDuration(Toast.LENGTH_SHORT);
                                    mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    mytoast.setView(layout);
                                    mytoast.show();
                                }

                                // The intent is launched with request code 0. Any exception from
                                // building or launching it is only printed, and the loading dialog
                                // is already dismissed by then.
                                startActivityForResult(intent, 0);
                            }
                            catch(Exception e) {
                                e.printStackTrace();

                            }

                        }

                        protected Bitmap loadBitmap(String... strings) {

                            return null;
                        }
                    };

                    // Executed with no arguments, so doInBackground receives an empty strings
                    // array.
                    task.execute();
                }
            }
            public void onAnimationRepeat(Animation animation) {
                //nothing to need be done
            }
        });
        // Asks the media scanner to index the file so media apps can see it. The completion
        // callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{ new File(sharePath).getAbsolutePath()}, null, MyShareActivity::onScanCompleted);

        // One bounce animation is shared by all five share icons, and its listener dispatches on
        // pendingAction codes 1 to 5.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

        facebookView.setOnClickListener(this::onFacebookClicked);
        whatsappView.setOnClickListener(this::onWhatsappClicked);
        bluetoothView.setOnClickListener(this::onBluetoothClicked);
        instagramView.setOnClickListener(this::onInstagramClicked);
        moreView.setOnClickListener(this::onMoreClicked);


            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {

                    switch (pendingAction) {

                        case 1://Facebook
                            try {

                                // Each targeted share first checks that the target package is
                                // installed. If it is not, a long toast is shown instead of
                                // starting an activity that has no handler.
                                appInstalled = isPackageInstalled("com.facebook.katana");
                                if (appInstalled) {

                                    try{
                                        Intent share = new Intent(Intent.ACTION_SEND);

                                        // getShareUri returns null when the file no longer exists,
                                        // so the stream extra can be null here.
                                        share.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                        share.setType(mimeType);
                                        share.setPackage("com.facebook.katana");
                                        startActivity(share);

                                    }catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }


                                } else {
                                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 2://Whatsapp
                            appInstalled = isPackageInstalled("com.whatsapp");
                            if (appInstalled) {

                                try {
                                    Uri imageUri = getShareUri();
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.whatsapp");
                                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    share.setType(mimeType);
                                    // The read grant lets the receiving app open the content URI
                                    // that FileProvider issues on API 23 and above. Without it,
                                    // that app cannot read the file.
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(share);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                            {
                                Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }

                            break;


                        case 3://InstaGram

                            appInstalled = isPackageInstalled("com.instagram.android");
                            if (appInstalled) {
                                try {
                                    Uri imageUri = getShareUri();

                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.instagram.android");
                                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    share.setType(mimeType);
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(share);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                            {
                                Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 4://Bluetooth
                            appInstalled = isPackageInstalled("com.android.bluetooth");
                            if (appInstalled) {
                                try {
                                    Uri imageUri = getShareUri();

                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.android.bluetooth");
                                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    share.setType("image/*");

                                    startActivity(share);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                Toast.makeText(getApplicationContext(), "Bluetooth is not currently not available on your phone", Toast.LENGTH_LONG).show();

                            }
                            break;

                        case 5: //More

                            try {

                                Uri imageUri = getShareUri();

                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                                share.setType(mimeType);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Nothing restricts the package here, so a system chooser lists
                                // every app that accepts ACTION_SEND for this type.
                                startActivity(Intent.createChooser(share, "Share using..."));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }

                public void onAnimationRepeat(Animation animation) {

                }

            });
        }

    private void onCancelClicked(View view) {
        confirmDialog.dismiss();
    }

    /**
     * If the file is already gone, or can't be deleted, the dialog closes and the activity stays
     * open without a result. Otherwise the result is set before finish() so the caller receives
     * "deleted_path". The returned intent is this activity's own intent with that extra added.
     */
    private void onConfirmDeleteClicked(View view) {
        confirmDialog.dismiss();

        // The existence checks before and after the delete are what make this method a no-op on a
        // missing or undeletable file. The result is only set when the file was present before the
        // delete and gone after it.
        File file = new File(sharePath);
        if (!file.exists()) {
            return;
        }
        deleteSharedFile(sharePath);
        if (file.exists()) {
            return;
        }

        Intent intent = MyShareActivity.this.getIntent();
        intent.putExtra("deleted_path", sharePath);
        MyShareActivity.this.setResult(RESULT_OK, intent);
        // Removes the media index row as well, so media apps stop listing the deleted image. It
        // runs after setResult and before finish().
        deleteMediaStoreEntry(getContentResolver(), file);
        fileDeleted = true;
        finish();
    }

    private void onHomeClicked(AppCompatImageView homeBtn, Animation animationButtonClick, View view) {
        // The code must be stored before the animation starts, because the listener reads it only
        // when the animation ends.
        pendingAction = 7;
        homeBtn.startAnimation(animationButtonClick);
    }

    private void onDeleteClicked(AppCompatImageView deleteBtn, Animation animationButtonClick, View view) {
        pendingAction = 8;
        deleteBtn.startAnimation(animationButtonClick);

    }

    private void onSetWallpaperClicked(LinearLayout setWallpaperBtn, Animation animationButtonClick, View view) {
        pendingAction = 9;
        setWallpaperBtn.startAnimation(animationButtonClick);
    }

    private void onFacebookClicked(View view) {
        // Each share click follows the same pattern: store its code, then start the shared bounce
        // animation, whose end listener performs the share.
        pendingAction = 1;
        facebookView.startAnimation(bounceAnimation);
    }

    private void onWhatsappClicked(View view) {
        pendingAction = 2;
        whatsappView.startAnimation(bounceAnimation);
    }

    private void onBluetoothClicked(View view) {
        pendingAction = 4;
        bluetoothView.startAnimation(bounceAnimation);
    }

    private void onInstagramClicked(View view) {
        pendingAction = 3;
        instagramView.startAnimation(bounceAnimation);
    }

    private void onMoreClicked(View view) {
        pendingAction = 5;
        moreView.startAnimation(bounceAnimation);
    }

    private static void onScanCompleted(final String path, Uri uri) {
    }

    /**
     * Deletes rows in the external Files table whose DATA column equals the file's path. It tries
     * the canonical path first and, if that removes nothing, the absolute path. For example, new
     * File("d/../a.png") has the absolute path "<cwd>/d/../a.png" but the canonical path
     * "<cwd>/a.png", so either stored form gets matched.
     */
    public static void deleteMediaStoreEntry(ContentResolver resolver, File file) {
         String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If canonical resolution fails, the absolute path is used, and the second attempt
            // below is then skipped because the two paths are equal.
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        int count = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{ canonicalPath});
        // The fallback runs only when nothing matched and the two forms differ, so at most two
        // deletes are issued.
        if (count == 0)
        {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath))
            {
                resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{ absolutePath});
            }
        }
    }

    /**
     * The result of delete() is not checked here; the caller checks that the file is gone.
     */
    private void deleteSharedFile(String fileName) {


        File file = new File(fileName);

        if (file.exists())
        {
            try {
                // delete the file
                file.delete();

            } catch (Exception e)
            {
                e.printStackTrace();

            }
        }

    }

    /**
     * Builds the URI handed to share targets. On API 23 and above it is a FileProvider content URI
     * whose authority comes from R.string.provider. Below that it is a plain file URI. It is null
     * when the file is missing.
     */
    private Uri getShareUri()
    {
        File image = new File(sharePath);
        if (image.exists())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                return  FileProvider.getUriForFile(MyShareActivity.this, getString(R.string.provider), image);
            }
            else
            {
                return Uri.fromFile(image);
            }
        }
        return null;
    }

    /**
     * Any successful package lookup counts as installed. Only NameNotFoundException turns the
     * result false, and other exceptions reach the caller.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

    }

    /**
     * Binds each asset view to the ad view before filling it, and calls setNativeAd last, once
     * every view is set. Body, call to action, icon and star rating are hidden when the ad lacks
     * them. A cast or lookup failure from a mismatched layout is caught and only printed.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);

            adView.setMediaView(mediaView);
            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }


            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // When the ads SDK adds an image into the media view, adjustViewBounds is turned on so
            // the image scales while keeping its aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });

            // Hands the populated view to the ads SDK together with this native ad.
            adView.setNativeAd(nativeAd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNativeAd(FrameLayout container, String adUnitId) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
            // When an ad arrives, showNativeAd puts it into the given container and takes
            // ownership of it for later destruction.
            builder.forUnifiedNativeAd(ad -> showNativeAd(container, ad));

            // Set ad load options.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            // Video ads start muted.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load immediately requests again with the same unit id into the
                    // adContainer field, without any delay or attempt limit.
                    loadNativeAd(adContainer, adUnitId);

                }
            }).build();

            // The request registers the device id from resources as a test device.
            AdRequest request = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();

            // Load the native ad.
            adLoader.loadAd(request);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void showNativeAd(FrameLayout container, UnifiedNativeAd nativeAd) {
        // Before replacing it, the previously shown ad from this activity is destroyed so that
        // only one loaded ad is held at a time.
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
        unifiedAd = nativeAd;
        View adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
        UnifiedNativeAdView nativeAdView = adLayout.findViewById(R.id.ad);
        populateAdView(nativeAd, nativeAdView);
        // The container's old content is cleared before adding the new layout, so the slot never
        // shows two ads.
        container.removeAllViews();
        container.addView(adLayout);
        container.invalidate();

    }

    @Override
    protected void onDestroy() {
        // Releases only the ad this activity loaded itself. The preloaded ad from the holder is
        // left to its owner.
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
        super.onDestroy();
    }

}
