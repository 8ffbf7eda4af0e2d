package com.jallevan.guillotinesimulator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Third scene: shows the chosen photo as the chooser left it and makes the guillotine's head from
 * it.
 */
public class FragmentEditScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_edit_scene, container, false);

        mPhoto = (ImageView) v.findViewById(R.id.edit_photo);
        v.findViewById(R.id.but_back).setOnClickListener(this);
        v.findViewById(R.id.but_ok).setOnClickListener(this);

        return v;
    }

    public void onSceneShow(boolean isResuming)
    {
        if (!isResuming)
        {
            FragmentPhotoChooserScene chooser = mActivity.mChooserScene;
            mPhoto.setImageBitmap(chooser.mPhotoBitmap);
            mPhoto.setImageMatrix(chooser.previewMatrix);
        }
    }

    /**
     * The head is the photo as it is shown, rotation and scale included; the matrix's translation
     * is dropped.
     */
    private Bitmap makeHeadBitmap()
    {
        Bitmap photo = mActivity.mChooserScene.mPhotoBitmap;
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mActivity.mChooserScene.previewMatrix, true);
    }

    public void onClick(View v)
    {
        int viewId = v.getId();
        switch (viewId)
        {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;

            case R.id.but_ok:
                // Index 3 is the guillotine scene.
                ((FragmentGuillotineScene) mActivity.mSceneList[3]).setCutHeadBitmap(makeHeadBitmap());
                mActivity.showNextScene();
                break;
        }
    }

    public ImageView mPhoto;
}
