/*
 * Lists the saved album images in a single-column grid and can show a native banner ad above it. A
 * Remote Config flag decides whether the ad is requested. While a request is pending, only a
 * progress layout is visible, and either outcome of the request switches to the grid and the ad
 * area through showAdState. The static helpers listAlbumImages and getAlbumPath are also used by
 * ImageViewActivity, so both screens index the same file ordering. The banner ad is released in
 * onDestroy.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AlbumAdapter;
import unnamed.CacheFileNames;

public class MyAlbumActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView recyclerView;

    public FirebaseRemoteConfig remoteConfig;
    public FirebaseAnalytics analytics;

    /**
     * Holds SaveActivity's simple class name, and the ad listener's log lines are tagged with it.
     */
    public final String tag = SaveActivity.class.getSimpleName();
    /**
     * Collects every entry in the album directory, files and subfolders alike, as absolute paths.
     * It returns an empty list when the path is not a directory or when listFiles returns null,
     * for example when storage cannot be read.
     */
    public static ArrayList<String> listAlbumImages() {

        ArrayList<String> listAlbumFiles = new ArrayList<>();

        File f = new File(getAlbumPath());

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    listAlbumFiles.add(files[i].getAbsolutePath());
                }
            }
            // Reverse natural String order compares whole paths, and since all of them share the
            // folder prefix, the file names decide the order: a.jpg, c.jpg, b.jpg become c.jpg,
            // b.jpg, a.jpg.
            Collections.sort(listAlbumFiles, Collections.reverseOrder());
        }

        return listAlbumFiles;
    }

    public ImageView backButton;

    // def ad on error skip ad & load creations images
    public boolean adSkipped = false;

    // facebook ad
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdContainer;
    public LinearLayout adUnitView;

    public RelativeLayout adLayout, progressLayout;

    /**
     * Places the album in the Pictures folder under the external storage root; if building that
     * path throws, the fallback leaves out the Pictures segment.
     */
    public static String getAlbumPath() {
        try {
            return Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + CacheFileNames.albumFolderName;
        } catch (Exception e) {
            return Environment.getExternalStorageDirectory() + File.separator + CacheFileNames.albumFolderName;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is wired to this listener; the event is logged before finish so it
        // is sent while the activity is still alive.
        if (view.getId() == R.id.ivBack) {
            // analytics
            Bundle bundle = new Bundle();
            bundle.putString("creation_back_btn", "creation_back_click");
            analytics.logEvent("creation_back_bpe", bundle);

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);

        analytics = FirebaseAnalytics.getInstance(this);

        // --------------- Remote Config ---------------
        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Create a Remote Config Setting
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // One hour between server fetches; earlier calls reuse the cached values.
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        remoteConfig.setConfigSettings(configSettings);

        // set in-app defaults
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch the prepared values from the server
        fetchRemoteConfig();

        // Facebook Ad
        // check the remote is enabled or not
        if (remoteConfig.getBoolean("album_nat_bnr")) {
            // load facebook ad
            loadNativeBannerAd();
        }
        else
            adSkipped = true;

        // These layouts must be bound before onStart runs, since showAdState and showLoadingState
        // set their visibility.
        adLayout = findViewById(R.id.rlAd);
        progressLayout = findViewById(R.id.rlPrc);
        // --------------- Remote Config ---------------

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        // A GridLayoutManager with a span count of 1 lays items out in a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // The album is read from disk once, at creation. Images saved while this activity stays
        // alive appear only after it is recreated.
        recyclerView.setAdapter(new AlbumAdapter(this, listAlbumImages()));

        // Reads the directory a second time, only to log the paths.
        Log.d("TAG", "PATH ::" + listAlbumImages());
    }

    /**
     * When the ad is skipped, the grid shows at once. Otherwise the loading layout stays up until
     * the ad listener calls showAdState on load or on error; from then on every start (such as the
     * return from the pager) shows the grid too.
     */
    @Override
    public void onStart() {
        if (adSkipped)
            showAdState();
        else
            showLoadingState();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Null when the flag skipped the request, so there is nothing to release.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    // fetch remote config
    public final void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                }
            }
        });
    }

    /**
     * Creates the ad with the placement id from the string resources and requests it. onAdLoaded
     * and onError both end in showAdState, so the loading layout is left in either case; the
     * download, click and impression callbacks only log.
     */
    public final void loadNativeBannerAd() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(tag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(tag, "Native ad failed to load: " + adError.getErrorMessage());

                // A failed load still reveals the grid; the ad area is shown but holds no unit.
                showAdState();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Drops callbacks for any ad other than the one currently held, so a stale
                    // load never inflates a unit.
                    return;
                }

                // Inflate Native Banner Ad into Container
                inflateNativeAd(nativeBannerAd);

                // The unit is inflated before the switch, so the ad area appears already filled.
                showAdState();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(tag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(tag, "Native ad impression logged!");
            }
        };

        // Request an ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    public final void inflateNativeAd(NativeBannerAd nativeBannerAd) {

        // Clears any earlier view registration before the ad is bound to a newly inflated unit.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adUnitView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdContainer, false);
        // Inflating with attachToRoot false and then adding the unit explicitly gives it the
        // container's layout params; each call appends another unit to the container.
        nativeAdContainer.addView(adUnitView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adUnitView.findViewById(R.id.ad_choices_container);
        // The AdOptionsView supplies the AdChoices icon for this ad inside the unit's own
        // container.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdContainer);
        adOptionsView.setIconColor(Color.DKGRAY);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adUnitView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adUnitView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adUnitView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adUnitView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adUnitView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the row when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the call-to-action button is clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Binds the ad to the unit so the icon view renders the ad icon, and only the views in the
        // list respond to taps.
        nativeBannerAd.registerViewForInteraction(
                adUnitView, nativeAdIconView, clickableViews);
    }


    public final void showAdState() {
        // Setting the flag here makes every later onStart, such as after returning from the pager,
        // skip the loading layout.
        adSkipped = true;
        progressLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    // show progress state
    public final void showLoadingState() {
        // Hides both the ad area and the grid, so nothing can be tapped until the ad request
        // resolves.
        progressLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
}
