package com.bralefen.noble;

import com.bralefen.push.bean.PushNobleBean;

/** Keeps the noble upgrade the user last got (set by NobleUpActivity when it opens). */
public class NobleManager {
    private static final NobleManager INSTANCE = new NobleManager();
    private volatile PushNobleBean nobleInfo;

    public static NobleManager getInstance() {
        return INSTANCE;
    }

    public void setNobleInfo(PushNobleBean nobleInfo) {
        this.nobleInfo = nobleInfo;
    }

    public PushNobleBean getNobleInfo() {
        return nobleInfo;
    }
}
