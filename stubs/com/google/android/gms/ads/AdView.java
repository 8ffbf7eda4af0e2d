package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad network's banner: an empty view that loads and shows no ads.
 */
public class AdView extends View
{
    public AdView(Context context)
    {
        super(context);
        // It never has an ad, so it takes no room.
        setVisibility(GONE);
    }

    public void loadAd()
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
    }
}
