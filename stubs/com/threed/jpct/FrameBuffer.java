/* Stand-in for the jPCT engine's FrameBuffer, which no registry serves: its size only; it draws nothing. */
package com.threed.jpct;

public class FrameBuffer {

    private final int width, height;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Empty here; jPCT fills the buffer with it.
     */
    public void clear(RGBColor color) {
    }

    public void display() {
    }

    public void dispose() {
    }
}
