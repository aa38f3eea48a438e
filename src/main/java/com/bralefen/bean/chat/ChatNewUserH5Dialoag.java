/*
 * A ChatMsg that keeps the whole JSON text in extendsData and a target scheme, taken from "url"
 * when that is non-empty and otherwise from "scheme". The user does not come from the JSON;
 * setUser attaches it afterwards and applies the same name spans that ChatMsg builds.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONObject;

public class ChatNewUserH5Dialoag  extends ChatMsg
{
    public String scheme;
    public String extendsData;

    @Override
    protected boolean parse(JSONObject json) {
        try {
            this.extendsData = json.toString();
            // "url" wins over "scheme" when present
            String checkUrl = json.optString("url");
            // An empty "url" counts as absent, so {"url":"","scheme":"x"} gives scheme "x".
            if (TextUtils.isEmpty(checkUrl)) {
                this.scheme = json.optString("scheme");
            }else {
                this.scheme = checkUrl;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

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
