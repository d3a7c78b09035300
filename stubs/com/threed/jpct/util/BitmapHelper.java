/* Stand-in for the jPCT engine's BitmapHelper, which no registry serves. */
package com.threed.jpct.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapHelper {

    public static Bitmap convert(Drawable drawable) {
        // Casts; jPCT draws any Drawable into a bitmap.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static Bitmap rescale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
