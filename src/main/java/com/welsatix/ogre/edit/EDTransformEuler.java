package com.welsatix.ogre.edit;

/** A role's rotation as Euler angles (degrees about x, y and z), as a role transform command carries it. */
public class EDTransformEuler {
    public float rx;
    public float ry;
    public float rz;

    public void setRotation(float x, float y, float z) {
        rx = x;
        ry = y;
        rz = z;
    }
}
