/* Stand-in for the jPCT engine's SimpleVector, which no registry serves: a plain 3D vector. */
package com.threed.jpct;

public class SimpleVector {

    public float x, y, z;

    public SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SimpleVector(SimpleVector v) {
        this(v.x, v.y, v.z);
    }

    public SimpleVector normalize() {
        float length = (float) Math.sqrt(calcDot(this));
        return new SimpleVector(x / length, y / length, z / length);
    }

    public void scalarMul(float f) {
        x *= f;
        y *= f;
        z *= f;
    }

    public SimpleVector calcSub(SimpleVector v) {
        return new SimpleVector(x - v.x, y - v.y, z - v.z);
    }

    public float calcDot(SimpleVector v) {
        return x * v.x + y * v.y + z * v.z;
    }
}
