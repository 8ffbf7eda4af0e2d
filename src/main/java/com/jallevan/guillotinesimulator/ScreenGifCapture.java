/*
 * Grabs a view as an animated GIF. start() creates the frame list and posts a runnable on the
 * view, which draws the view scaled down into a new bitmap on each run and reposts itself until it
 * has enough frames. save() then encodes the frames in order, with a fixed delay, into a
 * timestamped file in the app's external pictures folder, recycles them and clears the list, which
 * lets start() run again.
 */
package com.jallevan.guillotinesimulator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Records a view as an animated GIF: FRAME_COUNT frames, FRAME_INTERVAL_MS apart, drawn
 * FRAME_WIDTH px wide, then written into the app's pictures folder.
 */
public class ScreenGifCapture
{
    public ScreenGifCapture(View view)
    {
        mView = view;
    }

    /**
     * A call while a capture runs is ignored.
     */
    public void start()
    {
        // The list doubles as the busy flag: it is non-null from start() until save() ends.
        if (mFrames == null)
        {
            mFrames = new ArrayList<Bitmap>();
            mView.post(mCaptureFrame);
        }
    }

    private Runnable mCaptureFrame = new Runnable()
    {
        public void run()
        {
            // The view must already be laid out with a non-zero width; for example, a 1080×1920
            // view gives a scale of 320/1080 ≈ 0.296 and a 320×569 frame.
            float scale = (float) FRAME_WIDTH / mView.getWidth();
            Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, Math.round(mView.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.scale(scale, scale);
            mView.draw(canvas);
            mFrames.add(frame);

            if (mFrames.size() < FRAME_COUNT)
            {
                // 15 frames 100 ms apart put about 1.4 s between the first frame and the last.
                mView.postDelayed(this, FRAME_INTERVAL_MS);
            } else
            {
                save();
            }
        }
    };

    private void save()
    {
        File dir = mView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "guillotine_" + System.currentTimeMillis() + ".gif");
        // Every frame is read at the first frame's height, so the view's size must stay the same
        // during a capture; the one pixel array is reused for each frame.
        int h = mFrames.get(0).getHeight();
        int[] pixels = new int[FRAME_WIDTH * h];
        ImageOptions options = new ImageOptions().setDelay(FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);

        try (OutputStream out = new FileOutputStream(file))
        {
            GifEncoder encoder = new GifEncoder(out, FRAME_WIDTH, h, 0);
            for (Bitmap frame : mFrames)
            {
                frame.getPixels(pixels, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, h);
                encoder.addImage(pixels, FRAME_WIDTH, options);
                frame.recycle();
            }
            encoder.finishEncoding();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        mFrames = null;
    }

    private static final int FRAME_COUNT = 15;
    private static final int FRAME_INTERVAL_MS = 100;
    private static final int FRAME_WIDTH = 320;

    private View mView;
    private ArrayList<Bitmap> mFrames;
}
