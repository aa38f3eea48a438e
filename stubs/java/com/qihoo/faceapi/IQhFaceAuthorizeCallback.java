package com.qihoo.faceapi;

/** Stand-in for the face SDK's authorization callback: the result code (0 authorized). */
public interface IQhFaceAuthorizeCallback {
    void onFaceAuthorizeCallback(int result);
}
