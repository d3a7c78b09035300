/* Stand-in for the jPCT engine's Texture, which no registry serves; nothing is uploaded. */
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {

    /**
     * Bitmap ignored, unlike jPCT.
     */
    public Texture(Bitmap bitmap) {
    }
}
