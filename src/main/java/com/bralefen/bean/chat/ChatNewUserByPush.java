/*
 * A ChatMsg filled in code instead of from JSON: setUser stores the user and, when it is non-null,
 * creates a message span wrapper once and applies the user's spans. buttonText and state, which
 * starts at STATE_UN_LIAO, are plain fields for callers.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

public class ChatNewUserByPush   extends ChatMsg
{
    public String buttonText;
    public static final int STATE_UN_LIAO = 0;
    public static final int STATE_LIAOED = 1;
    public int state = STATE_UN_LIAO;

    public void setUser(AuchorBean user){
        this.mAuthorBean = user;
        if (null != this.mAuthorBean) {
            if (mBaseSpannableImp == null) {
                mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();
            }
            SpanBean name = new SpanBean();
            name.setData(66, this.mAuthorBean);
            name.setData(73, this.mAuthorBean);
            name.setData(67, this.mAuthorBean.spanKnight);
            this.mBaseSpannableImp.applySpans(name);
        }
    }

}
