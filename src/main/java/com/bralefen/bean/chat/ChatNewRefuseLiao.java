/*
 * A chat message parsed from "content", "ticket" and a "sender" object, which can show an action
 * span in its tail. setButton builds both wrappers lazily, adds a NewUserHuiliaoNowSetting span
 * and applies the ticket under key 71. Once removeButton has run, setButton does nothing, so the
 * order of these two calls decides whether the span is added.
 */
package com.bralefen.bean.chat;

import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.wrapper.BaseSpannableImp;
import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.livespan.spankind.kinds.NewUserHuiliaoNowSetting;

import org.json.JSONObject;

public class ChatNewRefuseLiao extends ChatMsg
{
    public boolean isClick = false;  //是否点击过
    public String ticket;

    @Override
    protected boolean parse(JSONObject json) {
        try {
            this.text = json.optString("content");
            this.ticket = json.optString("ticket");
            // parse returns true whether or not an author results, unless an exception is thrown.
            this.mAuthorBean = ChatJsonUtils.parseAuchorBean(json.optJSONObject("sender"));
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public void removeButton(){
        this.isClick = true;
    }

    public void setButton(){
        if (this.isClick) return;

        if (mBaseSpannableImp == null){
            mBaseSpannableImp = new SpanArrayWrapper("danmudebug");
        }
        if (mBaseSpannableImpTail == null) {
            mBaseSpannableImpTail = SpanArrayWrapperBuilder.buildTailWrapper(true);
        }

        BaseSpannableImp tail = mBaseSpannableImpTail;
        // The setting span is added only when the tail is a SpanArrayWrapper, and each call adds
        // one more; the ticket is applied either way.
        if(tail instanceof SpanArrayWrapper){
            ((SpanArrayWrapper)tail).addSpan(new NewUserHuiliaoNowSetting());
        }
        SpanBean stringNow = new SpanBean();
        stringNow.setData(71,this.ticket);
        mBaseSpannableImpTail.applySpans(stringNow);
    }
}
