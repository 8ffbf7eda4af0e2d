package com.jallevan.guillotinesimulator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Follows a finger that drags it down, never above its place, and goes back when the finger lets
 * go. A drag longer than a third of its height counts as a pull.
 */
public class DraggableRelativeLayout extends RelativeLayout
{
    public interface OnFingerPullListener
    {
        void onFingerStartPull();

        void onFingerPull();

        void onFingerBack();
    }

    public DraggableRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnFingerPullListener(OnFingerPullListener listener)
    {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, since the view itself moves under the finger.
                mStartY = event.getRawY();
                mPulled = false;
                mListener.onFingerStartPull();
                return true;

            case MotionEvent.ACTION_MOVE:
                float dy = Math.max(0, event.getRawY() - mStartY);
                setTranslationY(dy);
                // Called once a drag.
                if (!mPulled && dy > getHeight() / 3f)
                {
                    mPulled = true;
                    mListener.onFingerPull();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                mListener.onFingerBack();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private OnFingerPullListener mListener;
    private float mStartY;
    private boolean mPulled;
}
