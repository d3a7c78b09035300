/*
 * Stand-in for the jPCT engine's Camera, which no registry serves. It is never turned: it looks
 * along +z, with x to the right and y down.
 */
package com.threed.jpct;

public class Camera {

    /** Half the view's width over the distance, the same for the height in pixels. */
    static final float FOV = 1.25f;

    private SimpleVector position = new SimpleVector(0, 0, 0);

    public void setPosition(SimpleVector position) {
        this.position = new SimpleVector(position);
    }

    public SimpleVector getPosition() {
        return new SimpleVector(position);
    }

    public static final int CAMERA_MOVEIN = 1;
    public static final int CAMERA_MOVEOUT = 2;
    public static final int CAMERA_MOVEUP = 4;
    public static final int CAMERA_MOVERIGHT = 5;
    public static final int CAMERA_MOVELEFT = 6;

    /** Moves along the camera's axes. */
    public void moveCamera(int mode, float speed) {
        switch (mode) {
        case CAMERA_MOVEIN: position.z += speed; break;
        case CAMERA_MOVEOUT: position.z -= speed; break;
        case CAMERA_MOVEUP: position.y -= speed; break;
        case CAMERA_MOVERIGHT: position.x += speed; break;
        case CAMERA_MOVELEFT: position.x -= speed; break;
        }
    }
}
