package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the VK SDK, a sign-in service: it takes the activity's lifecycle and results and
 * does nothing with them; nobody is ever signed in.
 */
public class VKSdk
{
    public static void initialize(Context context, String appId)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }
}
