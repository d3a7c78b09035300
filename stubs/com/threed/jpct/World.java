/*
 * Stand-in for the jPCT engine's World, which no registry serves: the objects in the scene and
 * the camera. Rendering draws nothing; picking tests each object's bounding sphere.
 */
package com.threed.jpct;

import java.util.LinkedHashMap;
import java.util.Map;

public class World {

    private final Map<Integer, Object3D> objects = new LinkedHashMap<Integer, Object3D>();
    private final Camera camera = new Camera();

    public Camera getCamera() {
        return camera;
    }

    /**
     * Ignored here, unlike jPCT.
     */
    public void setAmbientLight(int r, int g, int b) {
    }

    public void addObject(Object3D obj) {
        objects.put(obj.getID(), obj);
        obj.world = this;
    }

    public void removeObject(int id) {
        objects.remove(id);
    }

    public void removeObject(Object3D obj) {
        removeObject(obj.getID());
    }

    /** Null when no object of that id is in the world. */
    public Object3D getObject(int id) {
        return objects.get(id);
    }

    public void renderScene(FrameBuffer fb) {
    }

    public void draw(FrameBuffer fb) {
    }

    /**
     * The nearest object that checks collisions along the ray from org in the unit direction dir,
     * as { distance, object }, or { COLLISION_NONE, null } when none lies within ignoreIfLarger.
     */
    public Object[] calcMinDistanceAndObject3D(SimpleVector org, SimpleVector dir, float ignoreIfLarger) {
        float min = Object3D.COLLISION_NONE;
        Object3D nearest = null;
        for (Object3D obj : objects.values()) {
            if (obj.collisionMode == Object3D.COLLISION_CHECK_NONE)
                continue;
            SimpleVector toCenter = obj.getTransformedCenter().calcSub(org);
            float along = toCenter.calcDot(dir);
            float r = obj.getTransformedRadius();
            float off = toCenter.calcDot(toCenter) - along * along;
            if (along <= 0 || off > r * r)
                continue;
            // Distance to the sphere's front, not the mesh; jPCT measures to the nearest polygon
            // hit.
            float distance = along - (float) Math.sqrt(r * r - off);
            if (distance < min && distance <= ignoreIfLarger) {
                min = distance;
                nearest = obj;
            }
        }
        return new Object[] { min, nearest };
    }
}
