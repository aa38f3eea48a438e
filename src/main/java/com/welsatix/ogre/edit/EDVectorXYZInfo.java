package com.welsatix.ogre.edit;

/** A 3D vector (position or scale) of an edit description, serialized with it. */
public class EDVectorXYZInfo {
    public float x;
    public float y;
    public float z;
}
