/* Stand-in for the jPCT engine's Virtualizer, which no registry serves; it swaps nothing out. */
package com.threed.jpct;

import android.content.Context;

public class Virtualizer {

    /**
     * Ignored, unlike jPCT.
     */
    public void setContext(Context context) {
    }
}
