/*
 * Stand-in for the jPCT engine's Object3D, which no registry serves. It keeps the mesh's vertices
 * and its transformation: rotation about the pivot, scale, translation. It draws nothing.
 */
package com.threed.jpct;

import java.util.List;

public class Object3D {

    public static final int COLLISION_CHECK_NONE = 0;
    public static final int COLLISION_CHECK_OTHERS = 1;
    public static final float COLLISION_NONE = 1e12f;

    private static int nextID = 1;

    private final int id = nextID++;
    private final SimpleVector center;
    private final float radius;
    private SimpleVector pivot;
    // Row-major 3x3 matrix; each rotation is applied after the ones before, about the world's axes.
    private float[] rotation;
    private SimpleVector translation = new SimpleVector(0, 0, 0);
    private float scale;
    private String texture;
    int collisionMode = COLLISION_CHECK_NONE;
    World world;

    /** The centre is the middle of the vertices' bounding box; it is the pivot until one is set. */
    Object3D(List<float[]> vertices) {
        float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
        float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (float[] v : vertices)
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], v[i]);
                max[i] = Math.max(max[i], v[i]);
            }
        center = new SimpleVector((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2);
        float r = 0;
        for (float[] v : vertices) {
            SimpleVector d = new SimpleVector(v[0], v[1], v[2]).calcSub(center);
            r = Math.max(r, d.calcDot(d));
        }
        radius = (float) Math.sqrt(r);
        pivot = center;
        clearRotation();
    }

    public int getID() {
        return id;
    }

    /**
     * Does nothing here, unlike jPCT, where build prepares the object for rendering.
     */
    public void build() {
    }

    /**
     * Ignored here, unlike jPCT, where it switches backface culling.
     */
    public void setCulling(boolean culling) {
    }

    public void setVirtualizer(Virtualizer virtualizer) {
    }

    public void setCollisionMode(int mode) {
        collisionMode = mode;
    }

    public void setTexture(String name) {
        if (!TextureManager.getInstance().containsTexture(name))
            throw new IllegalArgumentException("No texture named " + name);
        texture = name;
    }

    public String getTexture() {
        return texture;
    }

    public void setRotationPivot(SimpleVector pivot) {
        this.pivot = new SimpleVector(pivot);
    }

    public void rotateX(float a) {
        rotate(new float[] { 1, 0, 0, 0, cos(a), -sin(a), 0, sin(a), cos(a) });
    }

    public void rotateY(float a) {
        rotate(new float[] { cos(a), 0, sin(a), 0, 1, 0, -sin(a), 0, cos(a) });
    }

    public void rotateZ(float a) {
        rotate(new float[] { cos(a), -sin(a), 0, sin(a), cos(a), 0, 0, 0, 1 });
    }

    /** Resets the rotation and the scale. */
    public void clearRotation() {
        rotation = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
        scale = 1;
    }

    public void clearTranslation() {
        translation = new SimpleVector(0, 0, 0);
    }

    public void translate(SimpleVector v) {
        translation = new SimpleVector(translation.x + v.x, translation.y + v.y, translation.z + v.z);
    }

    public void scale(float factor) {
        scale *= factor;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public SimpleVector getTransformedCenter() {
        SimpleVector d = center.calcSub(pivot);
        d.scalarMul(scale);
        float[] m = rotation;
        return new SimpleVector(m[0] * d.x + m[1] * d.y + m[2] * d.z + pivot.x + translation.x,
                m[3] * d.x + m[4] * d.y + m[5] * d.z + pivot.y + translation.y,
                m[6] * d.x + m[7] * d.y + m[8] * d.z + pivot.z + translation.z);
    }

    /** The rotation matrix, row-major. */
    public float[] getRotationMatrix() {
        return rotation.clone();
    }

    float getTransformedRadius() {
        return radius * scale;
    }

    private void rotate(float[] r) {
        float[] m = new float[9];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                m[i * 3 + j] = r[i * 3] * rotation[j] + r[i * 3 + 1] * rotation[3 + j] + r[i * 3 + 2] * rotation[6 + j];
        rotation = m;
    }

    private static float cos(float a) {
        return (float) Math.cos(a);
    }

    private static float sin(float a) {
        return (float) Math.sin(a);
    }
}
