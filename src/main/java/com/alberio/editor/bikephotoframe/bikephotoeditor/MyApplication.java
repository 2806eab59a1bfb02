/*
 * Initializes both ad SDKs once when the app process starts, before any activity runs, passing
 * AdMob the app id from string resources.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;


public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Facebook Ads SDK initialize
        AudienceNetworkAds.initialize(this);

        // AdMob SDK initialize
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

}
