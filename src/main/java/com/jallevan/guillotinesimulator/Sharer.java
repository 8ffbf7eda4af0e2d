/*
 * Forwards the host activity's pause, resume, destroy and activity results to the VK SDK, which is
 * initialized with the given app id on construction; the owner must call each method from the
 * matching activity callback.
 */
package com.jallevan.guillotinesimulator;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKSdk;

/**
 * Joins the activity to the VK SDK: hands it the activity's lifecycle and results.
 */
public class Sharer
{
    public Sharer(Activity activity, String vkAppId, String folder)
    {
        mActivity = activity;
        VKSdk.initialize(activity, vkAppId);
    }

    public void onPause()
    {
        VKSdk.onPause(mActivity);
    }

    public void onResume()
    {
        VKSdk.onResume(mActivity);
    }

    public void onDestroy()
    {
        VKSdk.onDestroy(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        VKSdk.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    private Activity mActivity;
}
