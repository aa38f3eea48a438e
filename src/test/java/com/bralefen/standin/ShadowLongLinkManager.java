package com.bralefen.standin;

import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.net.longlink.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the chat long link's native core, whose entry points the first commit's
 * {@link LongLinkManager} declares (its library is not in the build). Registered for every run in
 * robolectric.properties: starting, configuring and logging in to the link are accepted and do
 * nothing else, so the chat SDK's init completes and the signed-in user logs in; no push arrives.
 */
@Implements(LongLinkManager.class)
public class ShadowLongLinkManager {

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void login(UserInfo userInfo) {
    }
}
