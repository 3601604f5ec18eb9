/*
 * Holds the app's advertising state in static fields and drives Google Mobile Ads banners and
 * interstitials from them. changeSpecifiqueProperties overwrites the flags and timings from a
 * Properties set and a user name, so it has to run before loadBanner or loadInterstitial read
 * those flags. Both load paths build their request through the same consent check on
 * SplashBaseActivity.pref. The single adView and mInterstitialAd are shared by all callers, so the
 * pause, resume, destroy and show methods act on whichever instance was created last.
 */
package radio.fm.web.ads;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.business.web.SplashScreen;

/**
 * Fichier contenant toutes les informations volatiles.
 */

public class AdsSpecificData {
    //CONSTANTES LIEUES A LA SPECIFICITE DE L'APPLICATION


    public static String DEVICE_ID = "3E828DD77EB8AB4174A35607DC0FA930";

    //UTILS
    public static AdView adView;
    /**
     * Shared interstitial; requestNewInterstitial and showIntertitial dereference it without a
     * null check, so loadInterstitial must have run first.
     */
    public static InterstitialAd mInterstitialAd;


    /**
     * These ad switches are overwritten by changeSpecifiqueProperties and forced to false for an
     * authorized user.
     */
    public static Boolean IS_BANNER_ENABLED = true;
    public static Boolean IS_INTERTITIAL_ENABLED = true;
    public static Boolean IS_PUB_ENABLED = true;
    public static Boolean IS_DEBUG = false;
    /**
     * Milliseconds, compared in isPubAllowed with a difference of Date.getTime values; 60000 means
     * one minute after dateDemarrage.
     */
    public static Long SHOW_INTERTITIAL_AFTER = 60000l;
    public static String AUTHORIZED_USER = "";
    public static Boolean IS_USER_AUTHORIZED = false;
    public static Date dateDemarrage = new Date();
    public static Date dateDernierImpression = new Date();
    public static String AUTHORIZED_DEBUG = "";
    public static Boolean IS_AUTHORIZED_DEBUG = false;

    /**
     * The splash and timeout settings are only read from properties here; no method in this class
     * consumes them.
     */
    public static Boolean SHOW_SPLASH_AD = true;
    public static int AD_TIMEOUT = 10000;
    public static int MSG_AD_TIMEOUT = 1001;
    public static int MAX_TIMEOUT = 20;
    /**
     * Set true by showIntertitial and back to false in onAdClosed, so it reports whether an
     * interstitial is currently on screen.
     */
    public static Boolean INTERTITIEL_SHOWN = false;


    public static void loadSplashAd(View container, final String splashId,
                                    final SplashScreen activity, int timeout, final Handler delayHandler) {
    }

    /**
     * Nothing happens when interstitials are disabled, which leaves mInterstitialAd as it was,
     * possibly null.
     */
    public static void loadInterstitial(final AppCompatActivity activity, String pubid) {
        if (IS_INTERTITIAL_ENABLED) {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(IS_DEBUG ? "ca-app-pub-3940256099942544/1033173712" : pubid);
            // The first load request is sent before the listener is attached, since setting the ad
            // unit id is all the request needs.
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                                              @Override
                                              public void onAdClosed() {
                                                  super.onAdClosed();
                                                  // Reloads right after closing so the next
                                                  // isIntertitialLoaded check can succeed without
                                                  // another loadInterstitial call.
                                                  INTERTITIEL_SHOWN = false;
                                                  requestNewInterstitial();
                                                  if (activity instanceof MainActivity) {
                                                      // clickedItem records which screen the user asked
                                                      // for before the ad. Values 1 to 4 open that screen
                                                      // once the ad closes and reset it to -1, and any
                                                      // other value opens nothing.
                                                      switch (((MainActivity) activity).clickedItem) {
                                                          case 1:
                                                              ((MainActivity) activity).startEnregistrementActivity();
                                                              ((MainActivity) activity).clickedItem = -1;
                                                              break;
                                                          case 2:
                                                              ((MainActivity) activity).launchActivity();
                                                              ((MainActivity) activity).clickedItem = -1;
                                                              break;
                                                          case 3:
                                                              ((MainActivity) activity).startAlarmActivity();
                                                              ((MainActivity) activity).clickedItem = -1;
                                                              break;
                                                          case 4:
                                                              ((MainActivity) activity).startSettingActivity();
                                                              ((MainActivity) activity).clickedItem = -1;
                                                              break;

                                                      }

                                                  }
                                              }
                                          }

            );

        }
    }

    /**
     * Any previous banner is destroyed before a new AdView replaces it, so only one banner holds
     * resources.
     */
    public static void loadBanner(final AppCompatActivity activity, LinearLayout mContainer, String id) {
        if (adView != null)
            adView.destroy();
        adView = new AdView(activity);
        if (IS_BANNER_ENABLED) {
            adView.setAdUnitId(IS_DEBUG ? "ca-app-pub-3940256099942544/6300978111" : id);
            mContainer.removeAllViews();
            if (mContainer != null) {
                mContainer.addView(adView);
            }
        } else {
            // When banners are disabled the container is hidden, but the request below is still
            // issued on the detached AdView.
            mContainer.setVisibility(View.GONE);
        }

        loadBanner(activity);
    }

    /**
     * Combines the consent-aware request with a width-based adaptive size. The size must be set
     * before loadAd.
     */
    private static void loadBanner(AppCompatActivity activity) {
        AdRequest adRequest = requestNewBanner();
        AdSize adSize = getAdSize(activity);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units. For example, 1080 px at
     * density 2.625 gives 411, which is the width the anchored adaptive size is computed for.
     */
    private static AdSize getAdSize(AppCompatActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // The well-known AdMob extra "npa" set to "1" asks for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }


    public static void requestNewInterstitial() {
        AdRequest adRequest;
        SplashBaseActivity.initSharedPreference();

        // Consent defaults to true both when the preference is missing and when the key is absent,
        // so only an explicit false produces the non-personalized request.
        Boolean consentAvailable = SplashBaseActivity.pref != null ? SplashBaseActivity.pref.getBoolean("consentInformationPersonalized", true) : true;
        if (consentAvailable) {
            adRequest = new AdRequest.Builder().build();
        } else {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle());
            adRequest = adBuilder.build();
        }
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Builds the same request as requestNewInterstitial but returns it instead of loading, since
     * the banner also needs its size set before loading.
     */
    public static AdRequest requestNewBanner() {
        AdRequest adRequest;
        SplashBaseActivity.initSharedPreference();

        Boolean consentAvailable = SplashBaseActivity.pref != null ? SplashBaseActivity.pref.getBoolean("consentInformationPersonalized", true) : true;
        if (consentAvailable) {
            adRequest = new AdRequest.Builder().build();
        } else {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle());
            adRequest = adBuilder.build();
        }
        return adRequest;
    }

    /**
     * In debug mode DEVICE_ID is registered as the only test device for every following request.
     */
    public static void addTestDevice() {
        if (IS_DEBUG) {
            List<String> testDeviceIds = Arrays.asList(DEVICE_ID);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    /**
     * The first call after dateDemarrage is nulled only resets both dates and refuses. Otherwise
     * ads are allowed once more than SHOW_INTERTITIAL_AFTER ms have passed since dateDemarrage.
     * With 60000, a call 61000 ms after start returns true. dateDernierImpression is updated but
     * not used in the comparison.
     */
    public static Boolean isPubAllowed() {
        Boolean allowed = false;
        if (dateDemarrage == null) {
            dateDemarrage = new Date();
            dateDernierImpression = new Date();
            return false;
        }
        Date dateComparaison = new Date();
        dateDernierImpression = dateComparaison;

        long temps = dateComparaison.getTime() - dateDemarrage.getTime();
        //si le temps entre la date demarrage et le dernier impression > au intervalle alors action
        if (temps > SHOW_INTERTITIAL_AFTER) {
            allowed = true;
        }

        return allowed;
    }

    public static void destroyBanner() {
        if (adView != null)
            adView.destroy();
    }

    public static void resumeBanner() {
        if (adView != null)
            adView.resume();
    }

    public static void pauseBanner() {
        if (adView != null)
            adView.pause();
    }

    public static Boolean isIntertitialLoaded() {
        return (mInterstitialAd != null && mInterstitialAd.isLoaded());
    }

    public static void showIntertitial() {
        mInterstitialAd.show();
        INTERTITIEL_SHOWN = true;
    }

    /**
     * String and numeric keys keep their current value when absent. IS_PUB_ENABLED,
     * IS_BANNER_ENABLED and IS_INTERTITIAL_ENABLED reset to true when absent, while IS_DEBUG and
     * SHOW_SPLASH_AD keep theirs. A non-numeric timing value throws NumberFormatException.
     */
    public static void changeSpecifiqueProperties(Properties properties, String userName, Boolean isConsentPersonalized, Boolean mConsentInfoAvailable) {
        DEVICE_ID = getNewValue("DEVICE_ID", DEVICE_ID, properties).trim();
        SHOW_INTERTITIAL_AFTER = properties.getProperty("SHOW_INTERTITIAL_AFTER") != null ? Long.valueOf(properties.getProperty("SHOW_INTERTITIAL_AFTER").trim()) : SHOW_INTERTITIAL_AFTER;
        IS_PUB_ENABLED = properties.getProperty("IS_PUB_ENABLED") != null ? "true".equals(properties.getProperty("IS_PUB_ENABLED").trim()) : true;
        IS_DEBUG = properties.getProperty("IS_DEBUG") != null ? "true".equals(properties.getProperty("IS_DEBUG").trim()) : IS_DEBUG;
        IS_BANNER_ENABLED = properties.getProperty("IS_BANNER_ENABLED") != null ? "true".equals(properties.getProperty("IS_BANNER_ENABLED").trim()) : true;
        IS_INTERTITIAL_ENABLED = properties.getProperty("IS_INTERTITIAL_ENABLED") != null ? "true".equals(properties.getProperty("IS_INTERTITIAL_ENABLED").trim()) : true;
        AUTHORIZED_USER = getNewValue("AUTHORIZED_USER", AUTHORIZED_USER, properties).trim();
        AUTHORIZED_DEBUG = getNewValue("AUTHORIZED_DEBUG", AUTHORIZED_DEBUG, properties).trim();
        SHOW_SPLASH_AD = properties.getProperty("SHOW_SPLASH_AD") != null ? "true".equals(properties.getProperty("SHOW_SPLASH_AD").trim()) : SHOW_SPLASH_AD;
        AD_TIMEOUT = properties.getProperty("AD_TIMEOUT") != null ? Integer.valueOf(properties.getProperty("AD_TIMEOUT").trim()) : AD_TIMEOUT;
        MSG_AD_TIMEOUT = properties.getProperty("MSG_AD_TIMEOUT") != null ? Integer.valueOf(properties.getProperty("MSG_AD_TIMEOUT").trim()) : MSG_AD_TIMEOUT;
        MAX_TIMEOUT = properties.getProperty("MAX_TIMEOUT") != null ? Integer.valueOf(properties.getProperty("MAX_TIMEOUT").trim()) : MAX_TIMEOUT;

        // Only a list containing ";" is scanned, and only the part of the user name before "@" is
        // compared. For example, "u1;u2" with the user name "u2@mail" sets the flag. The flag is
        // never set back to false here.
        if (AUTHORIZED_USER != null && !AUTHORIZED_USER.equals("") && userName != null && !userName.equals("")) {
            if (AUTHORIZED_USER.contains(";")) {
                String shortName = usernameFromEmail(userName);
                for (String user : AUTHORIZED_USER.split(";")) {
                    if (user != null && user.equals(shortName)) {
                        IS_USER_AUTHORIZED = true;
                        break;
                    }
                }
            }
        }
        // Same matching rule as above, applied to the debug list.
        if (AUTHORIZED_DEBUG != null && !AUTHORIZED_DEBUG.equals("") && userName != null && !userName.equals("")) {
            if (AUTHORIZED_DEBUG.contains(";")) {
                String shortName = usernameFromEmail(userName);
                for (String user : AUTHORIZED_DEBUG.split(";")) {
                    if (user != null && user.equals(shortName)) {
                        IS_AUTHORIZED_DEBUG = true;
                        break;
                    }
                }
            }
        }
        //les utilisateurs autorisés en debug passent toujours en mode debug
        if (IS_AUTHORIZED_DEBUG)
            IS_DEBUG = true;
        //les utilisateurs autorisés n'ont pas de publicités
        if (IS_USER_AUTHORIZED) {
            // An authorized user gets no ads at all, and this overrides whatever the properties
            // said.
            IS_PUB_ENABLED = false;
            IS_BANNER_ENABLED = false;
            IS_INTERTITIAL_ENABLED = false;
            SHOW_SPLASH_AD = false;
        }
    }

    /**
     * Returns the raw property value without trimming, so callers trim it themselves.
     */
    public static String getNewValue(String key, String currentValue, Properties properties) {
        return properties.getProperty(key) != null ? properties.getProperty(key) : currentValue;
    }

    /**
     * Keeps the text before the first "@". A name without "@" is returned unchanged.
     */
    private static String usernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        } else {
            return email;
        }
    }

    /**
     * Always true; there is no other ad network choice in this class.
     */
    public static Boolean isAdmob() {
        return true;
    }
}
