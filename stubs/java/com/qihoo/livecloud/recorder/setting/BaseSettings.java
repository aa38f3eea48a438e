package com.qihoo.livecloud.recorder.setting;

/**
 * Stand-in for the live-cloud recorder SDK's settings type (the SDK is not served by any registry):
 * the common type of the recorder's settings objects (media, publish). The callers use it only as
 * a type, so it declares no members.
 */
public interface BaseSettings {
}
