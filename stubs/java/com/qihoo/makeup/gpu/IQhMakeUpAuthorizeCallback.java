package com.qihoo.makeup.gpu;

/** Stand-in for the make-up SDK's authorization callback: the result code (0 authorized). */
public interface IQhMakeUpAuthorizeCallback {
    void onMakeUpAuthorizeCallback(int result);
}
