package com.welsatix.ogre.edit;

/** A rotation quaternion (x, y, z, w) of an edit description, serialized with it. */
public class EDQuaternionInfo {
    public float x;
    public float y;
    public float z;
    public float w = 1f;
}
