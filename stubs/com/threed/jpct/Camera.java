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

    /** Modes: 1 in, 2 out, 3 down, 4 up, 5 left, 6 right, along the camera's axes. */
    public void moveCamera(int mode, float speed) {
        switch (mode) {
        case 1: position.z += speed; break;
        case 2: position.z -= speed; break;
        case 3: position.y += speed; break;
        case 4: position.y -= speed; break;
        case 5: position.x -= speed; break;
        case 6: position.x += speed; break;
        }
    }
}
