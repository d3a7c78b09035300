/*
 * Stand-in for the jPCT engine's Interact2D, which no registry serves: the camera's perspective
 * projection between the screen and the world, one and the same both ways.
 */
package com.threed.jpct;

public class Interact2D {

    /** The screen position of the object's centre, or null when it lies behind the camera. */
    public static SimpleVector projectCenter3D2D(FrameBuffer fb, Object3D obj) {
        SimpleVector d = obj.getTransformedCenter().calcSub(obj.world.getCamera().getPosition());
        if (d.z <= 0)
            return null;
        float f = focalLength(fb);
        return new SimpleVector(fb.getWidth() / 2f + f * d.x / d.z, fb.getHeight() / 2f + f * d.y / d.z, d.z);
    }

    /** The direction in world space from the camera through the screen position. */
    public static SimpleVector reproject2D3DWS(Camera camera, FrameBuffer fb, int x, int y) {
        // Ignores camera here, unlike jPCT, which turns the ray by the camera's orientation.
        float f = focalLength(fb);
        return new SimpleVector((x - fb.getWidth() / 2f) / f, (y - fb.getHeight() / 2f) / f, 1);
    }

    private static float focalLength(FrameBuffer fb) {
        return fb.getWidth() / 2f / Camera.FOV;
    }
}
