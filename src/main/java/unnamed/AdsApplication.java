/*
 * Manages Google Mobile Ads interstitial, banner and native ads for the app's screens, taking ad
 * unit ids from Firebase Remote Config through loadAdIds. Each ad type keeps its own tier counter
 * and, when a load fails, retries with the next of three ids: high, medium, then default.
 * Interstitials move through interstitialState and a shared AdTimer that spaces shows apart.
 * Native ads are rate-limited per screen through the static lastShownTimes map, which each
 * impression updates. showInterstitialThen ties showing an interstitial to closing and later
 * resuming an editor feature screen through closeFeature and resumeFeature.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class AdsApplication extends Application {

    /**
     * Maps a screen name to the epoch-millisecond time after which loadNativeIfDue may load that
     * screen's next native ad; being static, it is shared by every instance.
     */
    public static HashMap<String,Long> lastShownTimes=new HashMap<>();

    /**
     * Assigned only by getInstance; the constructor does not set it.
     */
    public static AdsApplication instance;
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Static, so it outlives any single instance; showing also requires interstitialState 1 on the
     * instance doing the show.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Set true in the shown callback and false again on dismissal.
     */
    public static boolean adShowing;

    public String interstitialHighId;
    public String interstitialMedId;
    public String interstitialId;
    public String bannerHighId;
    public String bannerMedId;
    public String bannerId;
    public String nativeHighId;
    public String nativeMedId;
    public String nativeId;
    /**
     * Milliseconds read from adm_int_delay, added to the dismissal time to get the next allowed
     * interstitial show.
     */
    public Long interstitialDelay;

    /**
     * Unit id that loadInterstitial picks from interstitialTier.
     */
    public String interstitialUnitId;
    // 0 idle, 1 loaded, 2 load failed, 3 loading
    public int interstitialState = 0;
    // fallback tier: 0 high, 1 medium, 2 default ad unit
    public int interstitialTier=0;
    public String nativeUnitId;
    public String bannerUnitId;
    /**
     * A next show time of 0 means no interstitial has been dismissed yet, which lets the first
     * show through at once.
     */
    public static AdTimer interstitialTimer;

    /**
     * Found in the activity by setupBanner; loadBannerAd adds bannerView to it.
     */
    public FrameLayout adContainer;
    public AdView bannerView;
    /**
     * Same tier scheme as interstitialTier; a value above 2 ends the fallback chain.
     */
    public int bannerTier = 0;

    /**
     * Scratch copy of the screen's entry in lastShownTimes, read by loadNativeIfDue.
     */
    public long lastShownTime;
    /**
     * With 60000 ms, a screen whose native ad made an impression at time t loads no new one until
     * after t + 60000.
     */
    public long adIntervalMillis = 60000;
    public int nativeTier = 0;
    /**
     * Only the latest native ad is kept; a newly loaded one destroys this one first.
     */
    public NativeAd nativeAd;
    /**
     * The activity's fl_adplaceholder view, looked up again for each loaded ad.
     */
    public FrameLayout nativeAdContainer;

    /**
     * Reads ad ids at construction, so FirebaseRemoteConfig.getInstance() must already be usable when the
     * first instance is made.
     */
    public AdsApplication() {
        loadAdIds();
        adShowing = false;
        interstitialTimer = AdTimer.getInstance();
    }

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls still
     * build only one.
     */
    public static synchronized AdsApplication getInstance() {
        if (instance == null) {
            instance = new AdsApplication();
        }
        return instance;
    }
    /**
     * Restarts loading from the high tier unless an interstitial is already loaded (state 1) or
     * still loading (state 3). A loaded ad is kept.
     */
    public void onResume(Activity mActivity){
        loadAdIds();
        // Idle (0) and failed (2) both restart at the high tier; a loaded ad stays available for
        // showing, and a load already in flight is not doubled.
        if (interstitialState!=1 && interstitialState!=3){
            interstitialTier=0;
            interstitialState=0;

            loadInterstitial(mActivity);
        }
    }
    /**
     * Restarts the banner chain at the high tier; setupBanner discards any banner view already in
     * the container.
     */
    public void onBannerResume(Activity mActivity){
        loadAdIds();
        bannerTier=0;
        setupBanner(mActivity);
    }
    public void loadNativeIfDue(Activity mActivity,String screenName){
        loadAdIds();
        // Resetting the tier makes every due load start again from the high-tier id.
        nativeTier=0;
        // A screen with no entry loads at once; otherwise the current time must be past the stored
        // one. Example: an impression at 1000000 ms stores 1060000, so a call at 1030000 skips the
        // load and one at 1060001 performs it.
        if (lastShownTimes.containsKey(screenName)) {
            lastShownTime=lastShownTimes.get(screenName);
            if (new Date().getTime() > lastShownTime) {
                loadNativeAd(mActivity,screenName);
            }
        } else {
            loadNativeAd(mActivity,screenName);
        }
    }
    /**
     * Runs the exit action of the named editor screen through that screen's getInstance(); an
     * unknown name does nothing. The names must match those resumeFeature accepts and those
     * callers pass to showInterstitialThen.
     */
    public void closeFeature(String name) {
        switch (name) {
            case "Sticker":
                StickerFragment.getInstance().dismissSticker();
                break;
            case "Adjust":
                AdjustFragment.getInstance().goBack();
                break;
            case "Text":
                TextEditFragment.getInstance().popBackStack();
                break;
            case "Flip":
                FlipFragment.getInstance().closeFragment();
                break;
            case "Eraser":
                EraseFragment.getInstance().goBack();
                break;
            case "Background":
                BackgroundFragment.getInstance().closeScreen();
                break;
            case "Effect":
                EffectFragment.getInstance().navigateBack();
                break;
            case "Crop":
                CropFragment.getInstance().close();
                break;
        }
    }
    /**
     * Calls onResume on the feature's static instance. Unknown names do nothing.
     */
    public void resumeFeature(String name) {
        switch (name) {
            case "Sticker":
               StickerFragment.instance.onResume();
                break;
            case "Adjust":
                AdjustFragment.instance.onResume();
                break;
            case "Text":
                TextEditFragment.instance.onResume();
                break;
            case "Flip":
                FlipFragment.instance.onResume();
                break;
            case "Eraser":
                EraseFragment.instance.onResume();
                break;
            case "Background":
                BackgroundFragment.instance.onResume();
                break;
            case "Effect":
               EffectFragment.instance.onResume();
                break;
            case "Crop":
                CropFragment.instance.onResume();
                break;
        }
    }
    /**
     * Needs remoteConfig to be set, which initRemoteConfig does first. Only a successful
     * fetch-and-activate tells ConsentManager the config was fetched; a failed fetch leaves that
     * flag as it was.
     */
    public void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    ConsentManager.getInstance().setRemoteConfigFetched(true);
                }
            }
        });
    }

    /**
     * Settings use the builder defaults, in-app defaults come from remote_config_defaults, and the
     * fetch is started last.
     */
    public void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchRemoteConfig();
    }

    /**
     * Called by the resume, interstitial, banner and show methods so that newly activated values
     * take effect on their next use; each ad type has three ids, used as the high, medium and
     * default tiers.
     */
    public void loadAdIds() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        interstitialHighId = remoteConfig.getString("adm_inter_high");
        interstitialMedId = remoteConfig.getString("adm_inter_med");
        interstitialId = remoteConfig.getString("adm_inter");
        bannerHighId = remoteConfig.getString("adm_banner_high");
        bannerMedId = remoteConfig.getString("adm_banner_med");
        bannerId = remoteConfig.getString("adm_banner");
        nativeHighId = remoteConfig.getString("adm_native_high");
        nativeMedId = remoteConfig.getString("adm_native_med");
        nativeId = remoteConfig.getString("adm_native");
        interstitialDelay = remoteConfig.getLong("adm_int_delay");

    }


    public void loadInterstitial(Context context) {
        loadAdIds();

        // Tiers 0, 1 and 2 map to the high, medium and default ids; any other tier leaves
        // interstitialUnitId as it was.
        switch (interstitialTier) {
            case 0:
                interstitialUnitId = interstitialHighId;
                break;
            case 1:
                interstitialUnitId = interstitialMedId;
                break;
            case 2:
                interstitialUnitId = interstitialId;
                break;
        }

        // Only the idle state starts a request. State 3 is set before the asynchronous load so
        // that onResume and repeated calls do not start a second one while it runs.
        if (interstitialState == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialState = 3;
            MobileAds.initialize(context);
            InterstitialAd.load(context, interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError ignored) {
                    Log.e("AdsInter", "adLoadFailed");
                    interstitialState = 2;
                    switch (interstitialTier) {
                        case 0:
                            interstitialState = 0;
                            interstitialTier++;
                            loadInterstitial(context);
                            break;
                        case 1:
                            interstitialState = 0;
                            interstitialTier++;
                            loadInterstitial(context);
                            break;
                        case 2:
                            interstitialState = 0;
                            interstitialTier++;
                            loadInterstitial(context);
                            break;
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Log.e("AdsInter", "adLoaded");
                    mInterstitialAd = interstitialAd;
                    interstitialState = 1;
                }
            });
        }
    }

    public final AdSize getAdSize(Activity mActivity) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in density-independent units, as the anchored adaptive size expects. Example: 1080
        // px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    /**
     * Requires adContainer and a fresh bannerView, which setupBanner provides before calling it.
     */
    public final void loadBannerAd(final Activity mActivity) {
        loadAdIds();
        // Tiers 0, 1 and 2 select the high, medium and default ids; a higher tier keeps the
        // previous id.
        switch (bannerTier) {
            case 0:
                bannerUnitId = bannerHighId;
                break;
            case 1:
                bannerUnitId = bannerMedId;
                break;
            case 2:
                bannerUnitId = bannerId;
                break;
        }
        bannerView.setAdUnitId(bannerUnitId);
        adContainer.addView(bannerView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize(mActivity);
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);

        // Each failure at tiers 0 to 2 advances the tier and rebuilds the banner through
        // setupBanner with the next id; once a failure arrives with the tier above 2 no case
        // matches and the chain stops.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError ignored) {
                switch (bannerTier) {
                    case 0:
                        bannerTier++;
                        setupBanner(mActivity);
                        break;
                    case 1:
                        bannerTier++;
                        setupBanner(mActivity);
                        break;
                    case 2:
                        bannerTier++;
                        setupBanner(mActivity);
                        break;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * A new banner view is made on every call and replaces the container's earlier one. The
     * activity layout must contain R.id.ad_view_container.
     */
    public void setupBanner(Activity mActivity) {
        loadAdIds();
        adContainer = mActivity.findViewById(R.id.ad_view_container);
        // Clearing first leaves only the banner view that loadBannerAd adds.
        adContainer.removeAllViews();
        bannerView = new AdView(mActivity);
        loadBannerAd(mActivity);
    }

    /**
     * Does not call loadAdIds itself; it uses the ids from the latest call, which loadNativeIfDue
     * makes just before.
     */
    public void loadNativeAd(final Activity mActivity,String screenName) {
        switch (nativeTier) {
            case 0:
                nativeUnitId = nativeHighId;
                break;
            case 1:
                nativeUnitId = nativeMedId;
                break;
            case 2:
                nativeUnitId = nativeId;
                break;
        }

        AdLoader.Builder builder = new AdLoader.Builder(mActivity, nativeUnitId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                Log.e("AdsUtility", "onNativeAdLoaded loaded");

                // Destroys the previous ad before dropping the reference, so only the newest one
                // stays alive.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;

                // MainActivity gets the layout with a media view and other screens get the
                // banner-style layout. Both replace whatever fl_adplaceholder held, so the
                // activity must contain that view.
                if (Objects.equals(screenName, "MainActivity")) {
                    nativeAdContainer = mActivity.findViewById(R.id.fl_adplaceholder);
                    NativeAdView adView = (NativeAdView) mActivity.getLayoutInflater()
                            .inflate(R.layout.ad_unified_new, null);
                    populateNativeAdView(nativeAd, adView, screenName);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                } else {
                    nativeAdContainer = mActivity.findViewById(R.id.fl_adplaceholder);
                    NativeAdView adView = (NativeAdView) mActivity.getLayoutInflater()
                            .inflate(R.layout.ad_unified_banner, null);
                    populateNativeAdView(nativeAd, adView, screenName);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                }
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.e("AdsUtility", "Native Ads clicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("AdsUtility", "Native Ads close");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError ignored) {
                super.onAdFailedToLoad(ignored);
                // Tiers 0 to 2 advance and retry with the next id; a failure at a higher tier
                // resets the tier to 0 without retrying, so the next loadNativeIfDue starts fresh.
                switch (nativeTier) {
                    case 0:
                        nativeTier++;
                        loadNativeAd(mActivity,screenName);
                        break;
                    case 1:
                        nativeTier++;
                        loadNativeAd(mActivity,screenName);
                        break;
                    case 2:
                        nativeTier++;
                        loadNativeAd(mActivity,screenName);
                        break;
                    default:
                        nativeTier = 0;
                        break;
                }

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.e("AdsUtility", "Native Ads OnAdImpression");
                // An impression, not a load, starts the per-screen waiting period.
                recordImpression(screenName);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("AdsUtility", "Native onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e("AdsUtility", "Native ads opened");
            }
        });
        NativeAdOptions.Builder nativeOptions = new NativeAdOptions.Builder();
        nativeOptions.setAdChoicesPlacement(2);
        builder.withNativeAdOptions(nativeOptions.build());
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view is registered with the NativeAdView before it is filled, and setNativeAd
     * runs last, once all assets are bound. The media view is bound only for MainActivity, whose
     * layout path holds R.id.ad_media.
     */
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, String screenName) {
        if (Objects.equals(screenName, "MainActivity")) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (Objects.equals(screenName, "MainActivity")) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        // A missing call-to-action, rating or advertiser is made INVISIBLE so the layout keeps its
        // space; a missing icon uses GONE and frees its space.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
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
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

    }
    /**
     * Stores the current time plus adIntervalMillis, replacing any earlier entry. Example: an
     * impression at 1000000 ms stores 1060000.
     */
    public void recordImpression(String screenName) {
        Long newTimeStamp=new Date().getTime() + adIntervalMillis;
        if (lastShownTimes.containsKey(screenName)){
            lastShownTimes.remove(screenName);
            lastShownTimes.put(screenName,newTimeStamp);

        }else {
            lastShownTimes.put(screenName,newTimeStamp);
        }
    }
    public void showInterstitial(final Activity mActivity) {
        loadAdIds();
        // A next show time of 0 lets the first show through without delay; otherwise the current
        // time must be past the stored time.
        if (interstitialTimer.getNextShowTime() == 0L || new Date().getTime() > interstitialTimer.getNextShowTime()) {
            // With no loaded ad nothing happens, and this method starts no load.
            if (mInterstitialAd != null && interstitialState == 1) {

                mInterstitialAd.show(mActivity);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        // Back to idle so the next onResume or loadInterstitial requests a new ad;
                        // the delay counts from dismissal, not from showing.
                        interstitialState = 0;
                        adShowing = false;
                        interstitialTimer.setNextShowTime(new Date().getTime() + interstitialDelay);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }


                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        adShowing = true;
                    }
                });
            }
        }
    }

    /**
     * Like showInterstitial, but the feature's exit action always runs: when the ad shows, when it
     * fails to show, or when no ad is shown. resumeFeature runs after dismissal.
     */
    public void showInterstitialThen(final Activity mActivity, final String featureName) {
        loadAdIds();
        if (interstitialTimer.getNextShowTime() == 0L || new Date().getTime() > interstitialTimer.getNextShowTime()) {
            if (mInterstitialAd != null && interstitialState == 1) {

                mInterstitialAd.show(mActivity);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        interstitialState = 0;
                        // The feature's exit action already ran when the ad showed; dismissal then
                        // resumes it.
                        resumeFeature(featureName);
                        adShowing = false;
                        interstitialTimer.setNextShowTime(new Date().getTime() + interstitialDelay);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show still closes the feature, but the state stays 1 and the
                        // timer is not set.
                        closeFeature(featureName);
                    }


                    @Override
                    public void onAdShowedFullScreenContent() {
                        closeFeature(featureName);
                        super.onAdShowedFullScreenContent();
                        adShowing = true;
                    }
                });
            } else {
                // No loaded ad, so the feature closes at once.
                closeFeature(featureName);
            }
        } else {
            // Still inside the delay, so the feature closes without an ad.
            closeFeature(featureName);
        }

    }
}
