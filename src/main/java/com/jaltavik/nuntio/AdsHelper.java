/*
 * Loads a banner into a given AdView and, on some calls, a full-screen interstitial that shows
 * itself as soon as it has loaded. InterStitialAds stores the screen count it is given in the
 * "Ads" preferences, where GetAdsValue reads it back. It loads the interstitial only when that
 * count is a multiple of INTERSTITIAL_EVERY. The pause, resume and destroy methods act on the
 * banner kept by LoadADS and do nothing before LoadADS has run.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner and interstitial ads of a screen. The number of screens opened is kept in the "Ads"
 * preferences; every INTERSTITIAL_EVERY screens an interstitial is shown.
 */
public class AdsHelper {

    static final String PREFS = "Ads";
    static final String KEYADSVALUE = "AdsValue";
    static final int INTERSTITIAL_EVERY = 5;

    AdView adView;
    InterstitialAd interstitialAd;

    public AdsHelper(Context context) {
    }

    public void LoadADS(Context context, AdView adView) {
        this.adView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static int GetAdsValue(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEYADSVALUE, 0);
    }

    public void InterStitialAds(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEYADSVALUE, value);
        // commit blocks until the preferences are written, unlike apply.
        editor.commit();
        // With INTERSTITIAL_EVERY at 5, counts 5, 10 and 15 load an interstitial, and so does 0;
        // counts 1 to 4 are only stored.
        if (value % INTERSTITIAL_EVERY == 0) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_INTERSTITIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void AdsPause() {
        if (adView != null) adView.pause();
    }

    public void AdsResume() {
        if (adView != null) adView.resume();
    }

    public void AdsDestory() {
        if (adView != null) adView.destroy();
    }
}
