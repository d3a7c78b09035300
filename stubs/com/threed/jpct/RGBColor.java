/* Stand-in for the jPCT engine's RGBColor, which no registry serves. */
package com.threed.jpct;

public class RGBColor {

    /**
     * Drops its components, unlike jPCT.
     */
    public RGBColor(int r, int g, int b) {
    }
}
