package com.bralefen.standin;

import com.qihoo.livecloud.recorder.Publish;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the publishing library's native entry points, which the first commit's
 * {@link Publish} declares (the native library is not in the build). Registered for every run in
 * robolectric.properties: the library answers failure (-1) to registering, starting and opening a
 * session, and its other calls do nothing, so no stream is published.
 */
@Implements(Publish.class)
public class ShadowPublish {

    @Implementation
    protected static int setCallBack(RecorderCallBack callback) {
        return -1;
    }

    @Implementation
    protected static int init() {
        return -1;
    }

    @Implementation
    protected static int createNewSession(PublishSettings settings) {
        return -1;
    }
}
