package com.welsatix.fu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one face of the FaceU face-effects SDK's tracker result (native, served by no
 * registry): its expression weights and left eye's rotation quaternion. Nothing fills it.
 */
public class FUFaceData {
    public List<Float> express = new ArrayList<>();
    public List<Float> eyeL_rotation = new ArrayList<>();

    public List<Float> getExpress() {
        return express;
    }

    public List<Float> getEyeL_rotation() {
        return eyeL_rotation;
    }
}
