/*
 * Hosts the app's scenes as fragments stacked in a ViewFlipper and moves between them with slide
 * animations, in the order start, photo chooser, edit, guillotine. Each switch disables the
 * current scene, calls its onSceneHide, flips the view, then calls onSceneShow on the new scene;
 * when the in-animation ends, its listener enables the new scene and calls its onSceneAppear. The
 * activity also owns a Sharer, an AdManager and a SoundPoolManager, which scenes reach through
 * mActivity, and passes lifecycle calls on to them. Camera and gallery results are decoded here
 * and handed to the chooser scene.
 */
package com.jallevan.guillotinesimulator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SceneControllerActivity extends ActionBarActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);

        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);

        String vkAppId = getString(R.string.vk_app_id);
        String folder = getString(R.string.app_name);
        mSharer = new Sharer(this, vkAppId, folder);
        mAdLoader = new AdManager(true).loadAd(this, R.id.down_ad_banner);

        // The order of the classes here fixes the indices that the casts in initScenes and the
        // mSceneList[1] lookups in onActivityResult depend on.
        initScenes(R.id.scene_flipper, FragmentStartScene.class, FragmentPhotoChooserScene.class, FragmentEditScene.class, FragmentGuillotineScene.class);
        initSceneFlipAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right); // InAnim1 - OutAnim1 InAnim2- OutAnim2

        mSoundManager = new SoundPoolManager(this, R.raw.slice1, R.raw.slice2, R.raw.slice3, R.raw.slice4, R.raw.slice5, R.raw.slice6); // инит. пула семплов
    }

    /**
     * Creates each scene through its public no-argument constructor and adds all of them in one
     * transaction, tagged Scene_0, Scene_1 and so on. If a constructor fails, the stack trace is
     * printed and that slot stays null. The guillotine scene gets no field and is reached only
     * through mSceneList.
     */
    private void initScenes(int container, Class... scenes)
    {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        mSceneList = new FragmentScene[scenes.length];
        for (int i = 0; i < scenes.length; i++)
        {
            try
            {
                Constructor cons = scenes[i].getConstructor();
                FragmentScene scene = (FragmentScene) cons.newInstance();
                mSceneList[i] = scene;
                trans.add(container, scene, "Scene_" + i);
            }
            catch (java.lang.InstantiationException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }

        trans.commit();

        mStartScene = (FragmentStartScene) mSceneList[0];
        mChooserScene = (FragmentPhotoChooserScene) mSceneList[1];
        mEditScene = (FragmentEditScene) mSceneList[2];

    }

    /**
     * Loads each animation once and stores it under its resource id, so the flip methods look
     * animations up by those ids and reuse one Animation object per id. An id not loaded here
     * yields null.
     */
    private void initSceneFlipAnimations(int... animIds)
    {
        mFlipAnims = new SparseArray<Animation>();
        for (int i = 0; i < animIds.length; i++)
        {
            int animId = animIds[i];
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            mFlipAnims.append(animId, anim);
        }
    }

    /**
     * flipDirection is FLIP_DIRECTION_NEXT, FLIP_DIRECTION_PREV or a scene index. The target is
     * worked out from mCurrentSceneIndex, so this must run before the index changes. Linking the
     * animation to the target scene makes its end enable that scene and call onSceneAppear.
     */
    public void setSceneFlipInAnim(int animId, int flipDirection)
    {
        Animation anim = mFlipAnims.get(animId);
        switch (flipDirection)
        {
            case FLIP_DIRECTION_NEXT:
                mSceneList[getNextSceneIndex()].linkSceneAnimation(anim);
                break;
            case FLIP_DIRECTION_PREV:
                mSceneList[getPreviousSceneIndex()].linkSceneAnimation(anim);
                break;
            default:
                mSceneList[flipDirection].linkSceneAnimation(anim);
        }

        mSceneFlipper.setInAnimation(anim);
    }

    public void setSceneFlipOutAnim(int animId)
    {
        mSceneFlipper.setOutAnimation(mFlipAnims.get(animId));
    }

    /**
     * The animations are set before setDisplayedChild so the flip uses them, and the old scene is
     * hidden before the index moves. The index is then read back from the flipper.
     */
    public void showNextScene()
    {
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);

        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        int nextScene = getNextSceneIndex();
        mSceneFlipper.setDisplayedChild(nextScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();

        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    public void showPreviousScene()
    {
        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
        setSceneFlipOutAnim(R.anim.slide_out_right);

        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        int prevScene = getPreviousSceneIndex();
        mSceneFlipper.setDisplayedChild(prevScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();

        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    /**
     * Jumps to any index using the backward slide. The index reaches the default branch of
     * setSceneFlipInAnim, so the target scene gets the animation listener.
     */
    public void showSceneByIndex(int sceneIndex)
    {
        setSceneFlipInAnim(R.anim.slide_in_left, sceneIndex);
        setSceneFlipOutAnim(R.anim.slide_out_right);

        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        mSceneFlipper.setDisplayedChild(sceneIndex);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();

        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    private int getNextSceneIndex()
    {
        // Wraps around: with four scenes, index 3 goes to 0, and getPreviousSceneIndex takes 0 to
        // 3.
        return mCurrentSceneIndex != mSceneList.length - 1 ? mCurrentSceneIndex + 1 : 0;
    }

    private int getPreviousSceneIndex()
    {
        return mCurrentSceneIndex != 0 ? mCurrentSceneIndex - 1 : mSceneList.length - 1;
    }

    public void onPause()
    {
        super.onPause();
        mSceneList[mCurrentSceneIndex].disable();
        // Passing true lets the scene tell a pause apart from a scene switch.
        mSceneList[mCurrentSceneIndex].onSceneHide(true);
        mSharer.onPause();
        mAdLoader.onPause();
    }

    public void onResume()
    {
        super.onResume();
        // No flip animation runs on resume, so the scene is enabled and onSceneAppear is called
        // directly after onSceneShow(true).
        mSceneList[mCurrentSceneIndex].onSceneShow(true);
        mSceneList[mCurrentSceneIndex].enable();
        mSceneList[mCurrentSceneIndex].onSceneAppear();
        mSharer.onResume();
        mAdLoader.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isDestroyed = true;
        mSharer.onDestroy();
        mAdLoader.onDestroy();
        mSoundManager.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Sharer first. Only a successful camera or gallery request is
        // handled further.
        mSharer.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FragmentPhotoChooserScene.CAM_REQUEST && resultCode == Activity.RESULT_OK)
        {
            // The camera returns its photo in the data extra. When that extra is absent, an error
            // toast is shown instead.
            Bitmap photo = data.getParcelableExtra("data");

            if (photo != null)
            {
                FragmentPhotoChooserScene chooserScene = (FragmentPhotoChooserScene) mSceneList[1];
                chooserScene.onGotPhoto(photo);
            } else
            {
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == FragmentPhotoChooserScene.GAL_REQUEST && resultCode == Activity.RESULT_OK)
        {
            // Opens the picked URI through the content resolver and decodes the whole image. A
            // missing file and a stream that cannot be decoded both end in the same error toast.
            Uri selectedImage = data.getData();
            InputStream imageStream;
            try
            {
                imageStream = getContentResolver().openInputStream(selectedImage);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap photo = BitmapFactory.decodeStream(imageStream);
            try
            {
                imageStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (photo != null)
            {
                FragmentPhotoChooserScene chooserScene = (FragmentPhotoChooserScene) mSceneList[1];
                chooserScene.onGotPhoto(photo);
            } else
            {
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onBackPressed()
    {
        // The current scene gets the first chance to consume back. Otherwise index 0 closes the
        // activity, and any other scene slides back one step and then asks the ad manager for an
        // interstitial.
        if (!mSceneList[mCurrentSceneIndex].onBackPressed())
        {
            switch (mCurrentSceneIndex)
            {
                case 0:
                    finish();
                    break;

                default:
                    showPreviousScene();
                    mAdLoader.showInterstitial();
                    break;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the menu key so it does nothing; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Negative, so they cannot clash with a scene index passed to setSceneFlipInAnim.
     */
    private static final int FLIP_DIRECTION_NEXT = -1;
    private static final int FLIP_DIRECTION_PREV = -2;


    /**
     * Base for every scene. It keeps the host activity while attached, reports the first non-zero
     * layout through onLayoutInflated, and offers empty hooks that the activity calls around
     * flips.
     */
    public static class FragmentScene extends Fragment
    {
        /**
         * The root view's touch listener returns this flag, so while it is true, touches reaching
         * the root are consumed there; disable sets it and enable clears it.
         */
        private boolean isEnabled = true;

        public boolean isEnabled()
        {
            return isEnabled;
        }

        public void enable()
        {
            isEnabled = false;
        }

        public void disable()
        {
            isEnabled = true;
        }

        public void onAttach(Activity activity)
        {
            super.onAttach(activity);
            mActivity = (SceneControllerActivity) activity;
        }

        public void onViewCreated(View v, Bundle state)
        {
            // Waits for the first layout pass in which the root has a non-zero size, then removes
            // itself so onLayoutInflated runs once with measured sizes. The two removal calls
            // cover platform versions before and from Jelly Bean.
            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                public void onGlobalLayout()
                {
                    if (v.getWidth() > 0 && v.getHeight() > 0)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else
                        {
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        onLayoutInflated();
                    }
                }
            });

            v.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    return isEnabled;
                }
            });
        }

        public void onDetach()
        {
            super.onDetach();
            // mActivity is null while the scene is detached.
            mActivity = null;
        }

        public void onLayoutInflated()
        {

        }

        public void onSceneShow(boolean isResuming)
        {

        }

        public void onSceneHide(boolean isPausing)
        {

        }

        public void onSceneAppear()
        {

        }


        // по окончании входной анимации сцена включается и вызывается её onSceneAppear
        public void linkSceneAnimation(Animation anim)
        {
            anim.setAnimationListener(mInAnimListener);
        }

        /**
         * Each scene has its own listener, and it unregisters itself on end, so a later reuse of
         * the same Animation for another scene does not call this one.
         */
        private Animation.AnimationListener mInAnimListener = new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                animation.setAnimationListener(null);
                enable();
                onSceneAppear();
            }
        };

        public boolean onBackPressed()
        {
            return false;
        }

        public float getDimen(int dimenId)
        {
            return getResources().getDimension(dimenId);
        }

        public android.view.View findViewById(int viewId)
        {
            // Returns null before the view exists and after it is gone.
            return getView() != null ? getView().findViewById(viewId) : null;
        }

        protected SceneControllerActivity mActivity;
    }

    protected SparseArray<Animation> mFlipAnims;
    public ViewFlipper mSceneFlipper;

    public FragmentScene[] mSceneList;
    public FragmentPhotoChooserScene mChooserScene;
    public FragmentEditScene mEditScene;
    public FragmentStartScene mStartScene;

    public int mCurrentSceneIndex;
    public boolean isDestroyed;

    public Sharer mSharer;
    public AdManager mAdLoader;
    public SoundPoolManager mSoundManager;
}
