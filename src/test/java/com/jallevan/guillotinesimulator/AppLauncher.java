/*
 * Boots the app the way a launcher would: it asks the package manager for the package's launch
 * intent, loads that activity class, drives it through create, start and resume with Robolectric,
 * then prints its title and the scene it displays.
 */
package com.jallevan.guillotinesimulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric: the manifest's launcher activity, created, started and resumed.
 * Not a test; run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle up to resume; the cast assumes that the launcher activity is
        // a SceneControllerActivity.
        SceneControllerActivity activity = (SceneControllerActivity) Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("Started " + activity.getTitle() + ": " + activityClass.getSimpleName() + " shows scene "
                + activity.mCurrentSceneIndex + ", " + activity.mSceneList[activity.mCurrentSceneIndex].getClass().getSimpleName());
    }
}
