package com.jallevan.guillotinesimulator;

import android.graphics.Bitmap;

/**
 * Small helpers, grouped by what they work on.
 */
public class U
{
    public static class bitmap
    {
        /**
         * Null and already recycled bitmaps are let through.
         */
        public static void recycleBitmap(Bitmap b)
        {
            if (b != null && !b.isRecycled())
            {
                b.recycle();
            }
        }
    }
}
