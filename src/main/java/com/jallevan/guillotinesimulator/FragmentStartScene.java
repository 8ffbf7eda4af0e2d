/*
 * Builds the first scene's view from layout_start_scene and wires its start button to the
 * activity's showNextScene, which leads on to the photo chooser; the scene keeps no state of its
 * own.
 */
package com.jallevan.guillotinesimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First scene: its start button leads to the photo chooser.
 */
public class FragmentStartScene extends SceneControllerActivity.FragmentScene
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_start_scene, container, false);

        v.findViewById(R.id.but_start).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mActivity.showNextScene();
            }
        });

        return v;
    }
}
