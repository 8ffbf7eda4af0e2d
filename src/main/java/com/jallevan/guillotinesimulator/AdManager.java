package com.jallevan.guillotinesimulator;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Puts a banner into a container and keeps an interstitial loaded. While disabled it shows no
 * ads.
 */
public class AdManager
{
    public AdManager(boolean enabled)
    {
        mEnabled = enabled;
    }

    public AdManager loadAd(Activity activity, int containerId)
    {
        if (mEnabled)
        {
            mBanner = new AdView(activity);
            ((ViewGroup) activity.findViewById(containerId)).addView(mBanner);
            mBanner.loadAd();

            mInterstitial = new InterstitialAd(activity);
            mInterstitial.loadAd();
        }
        return this;
    }

    public void showInterstitial()
    {
        if (mInterstitial != null && mInterstitial.isLoaded())
        {
            mInterstitial.show();
            // The next one is loaded at once, so it is ready when asked.
            mInterstitial.loadAd();
        }
    }

    public void onPause()
    {
        if (mBanner != null)
        {
            mBanner.pause();
        }
    }

    public void onResume()
    {
        if (mBanner != null)
        {
            mBanner.resume();
        }
    }

    public void onDestroy()
    {
        if (mBanner != null)
        {
            mBanner.destroy();
        }
    }

    private boolean mEnabled;
    private AdView mBanner;
    private InterstitialAd mInterstitial;
}
