package com.welsatix.ogre.edit;

/**
 * A bone transform of an edit description: position (px, py, pz), rotation quaternion
 * (rx, ry, rz, rw) and scale (sx, sy, sz); the identity transform by default.
 */
public class EDTransformInfo {
    public float px;
    public float py;
    public float pz;
    public float rx;
    public float ry;
    public float rz;
    public float rw = 1f;
    public float sx = 1f;
    public float sy = 1f;
    public float sz = 1f;

    public float getPx() {
        return px;
    }

    public float getPy() {
        return py;
    }

    public float getPz() {
        return pz;
    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    public float getRz() {
        return rz;
    }

    public float getRw() {
        return rw;
    }

    public float getSx() {
        return sx;
    }

    public float getSy() {
        return sy;
    }

    public float getSz() {
        return sz;
    }

    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
    }

    /** The rotation quaternion, w first. */
    public void setRotation(float w, float x, float y, float z) {
        rw = w;
        rx = x;
        ry = y;
        rz = z;
    }

    public void setPosition(float x, float y, float z) {
        px = x;
        py = y;
        pz = z;
    }
}
