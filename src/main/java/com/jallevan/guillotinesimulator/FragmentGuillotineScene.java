/*
 * Runs the final scene. A finger pull on the rope container drops the blade, plays a random sample
 * from the activity's sound manager, starts the head-cut animation, hides the pull prompt and
 * starts a ScreenGifCapture over the capture root. The controller activity drives the rest:
 * onSceneShow(false) resets the prompt and head, then onSceneAppear lifts the blade unless that
 * show was a resume. onLayoutInflated sizes the head once the base image has a width.
 */
package com.jallevan.guillotinesimulator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentGuillotineScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener
{

    /**
     * Inflates the scene, wires the back button and the rope listener, and loads the three
     * animations once so that cutHead and onSceneAppear reuse the same Animation objects.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_guillotine_scene, container, false);

        mScreenCapture = new ScreenGifCapture(v.findViewById(R.id.capture_root));
        v.findViewById(R.id.but_back).setOnClickListener(this);

        mCutHead = (ImageView) v.findViewById(R.id.cut_head);
        mGuillotineBase = (ImageView) v.findViewById(R.id.guillotine_base);
        mGuillotine = (ImageView) v.findViewById(R.id.guillotine);
        mPullText = (TextView) v.findViewById(R.id.pull_text_view);
        mRopeContainer = (DraggableRelativeLayout) v.findViewById(R.id.rope_container);

        mRopeContainer.setOnFingerPullListener(new DraggableRelativeLayout.OnFingerPullListener()
        {
            public void onFingerStartPull()
            {

            }

            // A completed pull starts the cut first and then starts recording the capture root.
            public void onFingerPull()
            {
                cutHead();
                mScreenCapture.start();
            }

            public void onFingerBack()
            {

            }
        });

        mAnimGuillotineUp = AnimationUtils.loadAnimation(mActivity, R.anim.guillotine_up);
        mAnimGuillotineDown = AnimationUtils.loadAnimation(mActivity, R.anim.guillotine_down);
        mAnimHeadCut = AnimationUtils.loadAnimation(mActivity, R.anim.head_cut);


        return v;
    }

    /**
     * Starts the blade animation, the sound and the head animation together. The prompt stays
     * hidden until onSceneShow(false) makes it visible again.
     */
    public void cutHead()
    {
        mGuillotine.startAnimation(mAnimGuillotineDown);
        mActivity.mSoundManager.playRandom();
        mCutHead.startAnimation(mAnimHeadCut);
        mPullText.setVisibility(View.GONE);
    }


    public void onLayoutInflated() // масштабируем отрубленную голову пропорционально фактической ширине гильотины
    {
        // scale is the real width over the designed width. With guillotine_w 300 and a 600 px base
        // it is 2, so cut_head_w 100 becomes 100 * 2 * 0.85 = 170 px.
        float guillotineSourceW = getDimen(R.dimen.guillotine_w); // исходные размеры берутся из ресурсов dimens
        float guillotineW = mGuillotineBase.getWidth();
        float scale = guillotineW / guillotineSourceW;

        // The top offset is only scaled; width and height are also multiplied by 0.85.
        float cutHeadTop = getDimen(R.dimen.cut_head_top) * scale;
        float cutHeadW = getDimen(R.dimen.cut_head_w) * scale * 0.85f;
        float cutHeadH = getDimen(R.dimen.cut_head_h ) * scale * 0.85f;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCutHead.getLayoutParams();

        lp.width = Math.round(cutHeadW);
        lp.height = Math.round(cutHeadH);
        // Centers the head horizontally on the base: with the 600 px base and 170 px head above,
        // 300 - 85 = 215 px.
        lp.leftMargin = Math.round(guillotineW / 2 - cutHeadW / 2);
        lp.topMargin = Math.round(cutHeadTop);

        mCutHead.requestLayout();
    }

    public void setCutHeadBitmap(Bitmap head)
    {
        mCutHead.setImageBitmap(head);
    }

    /**
     * The activity calls this after onResume and at the end of the scene's in-animation. The lift
     * is skipped when the last show was a resume, so returning to the app does not replay it.
     */
    public void onSceneAppear() // запуск анимации подъёма гильотины
    {
        if (!mIsResuming)
        {
            mGuillotine.startAnimation(mAnimGuillotineUp);
        }
    }

    /**
     * Records whether this show is a resume, for onSceneAppear, which runs after it. A fresh show
     * clears the head's animation and shows the prompt again so the scene can be played again.
     */
    public void onSceneShow(boolean isResuming)
    {
        mIsResuming = isResuming;
        if (!isResuming)
        {
            ropePulled = false;
            mCutHead.clearAnimation();
            mPullText.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v)
    {
        int viewId = v.getId();
        switch (viewId)
        {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;
        }
    }

    public ScreenGifCapture mScreenCapture;

    public Animation mAnimHeadCut;
    public Animation mAnimGuillotineUp;
    public Animation mAnimGuillotineDown;


    public ImageView mCutHead;
    public ImageView mGuillotineBase;
    public ImageView mGuillotine;

    public TextView mPullText;
    public DraggableRelativeLayout mRopeContainer;

    boolean mIsResuming;

    public boolean ropePulled;
}
