package com.dtf.face.network;

import android.content.Context;

import java.util.Map;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public interface IDTNetWokProxy {
    default void init(Context context, Map<String, Object> map) {}
    default boolean uploadLog(Map<String, Object> map, APICallback<Map<String, Object>> apiCallback) { return false; }
    default boolean uploadFile(Map<String, Object> param, APICallback<Map<String, Object>> callback) { return false; }
    default boolean zimInit(Map<String, Object> param, APICallback<Map<String, Object>> callback) { return false; }
    default boolean zimValidate(Map<String, Object> param, APICallback<Map<String, Object>> callback) { return false; }
}
