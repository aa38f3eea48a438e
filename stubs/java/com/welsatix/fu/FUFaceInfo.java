package com.welsatix.fu;

/**
 * Stand-in for the face tracker's result of the FaceU face-effects SDK (native, served by no
 * registry): the faces found in one frame. Nothing fills it.
 */
public class FUFaceInfo {
}
