/*
 * Chat text bean for an operator acting on an author. parse reads the author from the top-level
 * object, the text from "text" and the operator from "operator". It then applies spans built from
 * the author to the message wrapper.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSilence extends BaseChatText {

    public AuchorBean mOperator;

    @Override
    protected boolean parse(JSONObject json) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
            JSONObject ope = json.optJSONObject("operator");
            text = json.optString("text");
            if (ope != null) {
                mOperator = ChatJsonUtils.parseAuchorBean(ope);
            }
            if (mAuthorBean != null) {
                // The wrapper is created once and reused if parse runs again.
                if (mBaseSpannableImp == null) {
                    mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();
                }
                SpanBean spanBean = new SpanBean();
                // Spans are applied whenever the author parses, even when a missing operator then
                // makes parse return false.
                spanBean.setData(66, mAuthorBean);
                spanBean.setData(73, mAuthorBean);
                spanBean.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.applySpans(spanBean);
            }
            if (mAuthorBean != null && mOperator != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
