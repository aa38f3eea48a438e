/*
 * Parses a room notice chat message into its jump target, font colour, gift icon span, optional
 * pag and room effect. Only a fixed set of type codes is accepted, and parse returns false for the
 * rest.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.comment.Pag;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONObject;

public class ChatActiveNotice extends BaseChatText {
    /**
     * 跳转模块唯一标识
     */
    public String unique;
    public String name;
    /**
     * This field hides BaseChat.text. parse never sets it, so only the String constructor fills
     * it.
     */
    public String text;
    /**
     * 显示位置，见 POS
     */
    public int pos;
    /**
     * 剩余显示时间
     */
    public long show_length;
    /**
     * 跳转URL
     */
    public String jump_url;
    /**
     * font_color
     */
    public String font_color;
    /**
     * gift_icon
     */
    public String gift_icon;
    /**
     * 连击状态
     */
    public int is_repeat_gift;
    public Pag pag;
    public GiftEffectModel funny_repeat_room_effect;

    public ChatActiveNotice() {

    }

    public ChatActiveNotice(final String text) {
        this.text = text;
    }

    @Override
    protected boolean parse(JSONObject json) {
        // Accepts 123, 131 and 399, plus 256 and 257, the directed codes that
        // replaceDirectedMessageType maps to 123 and 131.
        if (type != 123
                && type != 131
                && type != 399
                && type != 256
                && type != 257) {
            return false;
        }
        unique = json.optString("unique");
        name = json.optString("name");
        show_length = json.optLong("show_length");
        jump_url = json.optString("jump_url");
        font_color = json.optString("font_color");
        gift_icon = json.optString("gift_icon");
        is_repeat_gift = json.optInt("is_repeat_gift");
        // The gift wrapper is created on first use and then reused by later parses of this object.
        if (!TextUtils.isEmpty(gift_icon)) {
            if (mBaseSpannableImpGift == null) {
                mBaseSpannableImpGift = SpanArrayWrapperBuilder.buildGiftWrapper();
            }
            SpanBean spanBean = new SpanBean();
            spanBean.setData(69, gift_icon);
            mBaseSpannableImpGift.applySpans(spanBean);
        }

        // A directed 256 message that was not remapped to 123 first skips pag parsing.
        if (type == 123) {//类型为123时解析pag
            JSONObject pagJson = json.optJSONObject("pag");
            if (pagJson != null) {
                pag = JSONUtils.fromJson(Pag.class, pagJson.toString());
            }
        }
        // pos is expected to be a POS value; a missing key gives 0.
        pos=json.optInt("pos");
        final String funnyRoomEffectstr = json.optString("funny_repeat_room_effect");
        if(!TextUtils.isEmpty(funnyRoomEffectstr)){
            funny_repeat_room_effect=JSONUtils.fromJson(GiftEffectModel.class, funnyRoomEffectstr);
        }
        // The result depends only on this class's text field, not on any key parsed above.
        if(!TextUtils.isEmpty(text)){
            return true;
        }
        return false;
    }

    public static interface POS{
        int TOP=1;
        int BOTTOM=2;
    }
}
