/*
 * Opens a swipeable full-screen viewer over the album images, starting at the index passed in the
 * "pos" extra. The paths come from MyAlbumActivity.listAlbumImages, which sorts them in reverse
 * path order, so the launching screen must take its index from a list built the same way for the
 * right image to open. Remote Config gets a one-hour minimum fetch interval and in-app defaults,
 * then is fetched and activated in the background. Back, whether from the on-screen arrow or the
 * system key, logs an analytics event and finishes.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.util.ArrayList;


public class ImageViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by a fresh listing; the adapter then holds this same list object, not a
     * copy.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();

    public ViewPager pager;
    public ImagePagerAdapter adapter;
    /**
     * Defaults to 0, the newest image, when the launching intent carries no "pos" extra.
     */
    public int position;

    public ImageView backButton;

    public FirebaseRemoteConfig remoteConfig;
    public FirebaseAnalytics analytics;

    /**
     * Both the system back key and the on-screen arrow (through onClick) end here, so each path
     * logs the same event before finishing.
     */
    @Override
    public void onBackPressed() {
        // analytics
        Bundle bundle = new Bundle();
        bundle.putString("img_view_back_btn", "img_view_back_click");
        analytics.logEvent("img_view_back", bundle);

        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, but the id check keeps other views
        // from closing the screen if they are added later.
        if (view.getId() == R.id.ivBack)
            onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        analytics = FirebaseAnalytics.getInstance(this);

        // --------------- Remote Config ---------------
        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Set the minimum fetch interval to one hour.
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds is one hour; fetches within that window are served from cached values
        // instead of the server.
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        remoteConfig.setConfigSettings(configSettings);

        // set in-app defaults
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch the prepared values from the server
        fetchRemoteConfig();
        // --------------- Remote Config ---------------

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        Intent intent = getIntent();
        position = intent.getIntExtra("pos", 0);

        imagePaths = MyAlbumActivity.listAlbumImages();

        // Set up the ViewPager
        pager = findViewById(R.id.pagerView);
        adapter = new ImagePagerAdapter(this, imagePaths);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    public final void fetchRemoteConfig() {
        // Registering with the activity ties the listener to its lifecycle, so it is removed if
        // the activity stops before the task completes. The result is true when newly fetched
        // values were activated.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                }
            }
        });
    }

    // Adapter for ImagesPager
    public class ImagePagerAdapter extends PagerAdapter {

        public Context context;
        public ArrayList<String> paths;

        public ImagePagerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            // One page per path; an empty album gives a pager with no pages.
            return paths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, layout params from the XML root are not applied; the view gets
            // default params when ViewPager.addView adds it.
            View view = inflater.inflate(R.layout.custom_layout, null);

            ImageView imageView = view.findViewById(R.id.imageView);
            // A plain absolute path has no URI scheme, and ImageView then loads it directly as a
            // file path.
            imageView.setImageURI(Uri.parse(paths.get(position)));

            ViewPager vp = (ViewPager) container;
            vp.addView(view, 0);

            // The page view itself serves as the key object, which is why isViewFromObject
            // compares by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            // Removing the view on destroy means the pager only ever holds its current window of
            // pages, not one view per image.
            vp.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
