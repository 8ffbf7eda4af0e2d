/*
 * Loads each given raw resource into one SoundPool, which allows as many streams at once as there
 * are sounds, then plays one sound picked at random on each call until release() frees the pool.
 */
package com.jallevan.guillotinesimulator;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Random;

/**
 * Loads a set of raw sounds into one SoundPool and plays one of them at random.
 */
public class SoundPoolManager
{
    public SoundPoolManager(Context context, int... rawIds)
    {
        mSoundPool = new SoundPool(rawIds.length, AudioManager.STREAM_MUSIC, 0);
        mSoundIds = new int[rawIds.length];
        for (int i = 0; i < rawIds.length; i++)
        {
            mSoundIds[i] = mSoundPool.load(context, rawIds[i], 1);
        }
    }

    public void playRandom()
    {
        // Full volume on both sides, priority 1, no loop and normal rate; with no sounds,
        // nextInt(0) throws.
        mSoundPool.play(mSoundIds[mRandom.nextInt(mSoundIds.length)], 1, 1, 1, 0, 1);
    }

    public void release()
    {
        mSoundPool.release();
    }

    /**
     * The tests read this pool through Robolectric's shadow to see which resources were played.
     */
    public SoundPool mSoundPool;
    private int[] mSoundIds;
    private Random mRandom = new Random();
}
