package com.bralefen.push;

import com.bralefen.push.bean.BasePushMessage;

/** A wake-up push (types 83 and 85): the page its tap opens, its logo and its headline. */
public class PushWeakUpBean extends BasePushMessage {
    public String scheme;
    public String logo;
    public String headline;
}
