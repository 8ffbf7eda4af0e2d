package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial: it never gets an ad, so it is never loaded.
 */
public class InterstitialAd
{
    public InterstitialAd(Context context)
    {
    }

    public void loadAd()
    {
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
