/*
 * Base for chat messages shown as styled text: it adds spannable fields for display, a relate id
 * and an author, and fixes the parse flow. parseExtends fills the fields common to all text
 * messages and then hands the JSON to the subclass's parse.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.wrapper.BaseSpannableImp;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseChatText extends BaseChat {
    private static final String TAG = "BaseChatText";
    /**
     * 满足类型条件的显示样式
     * 1.姓名样式
     * 2.内容样式
     * 3.纯文本样式
     */
    public SpannableStringBuilder mChatName;
    public SpannableStringBuilder mChatText;
    /**
     * 用以显示大号表情
     */
    public SpannableStringBuilder mLargeChatText;
    public SpannableStringBuilder mChatNomalText;
    public AuchorBean mAuthorBean;
    public BaseSpannableImp mBaseSpannableImp;
    public BaseSpannableImp mBaseSpannableImpGift;
    public BaseSpannableImp mBaseSpannableImpTail;
    public List<ChatAtPeople> specifyColour;
    public String mRelateId;
    public int clickPosition=0;
    public boolean isBossClub =false;

    public BaseChatText() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After the base fields, writes mRelateId and then mAuthorBean, and the Parcel constructor
     * reads them in that order. Exceptions are caught and ignored, so a failing write just stops
     * there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            dest.writeString(this.mRelateId);
            dest.writeParcelable(this.mAuthorBean, flags);
        } catch (Exception e) {
        }
    }

    protected BaseChatText(Parcel in) {
        super(in);
        try {
            this.mRelateId = in.readString();
            this.mAuthorBean = in.readParcelable(AuchorBean.class.getClassLoader());
        } catch (Exception e) {
        }
    }

    /**
     * The type argument is not passed on, so parse implementations check the type field instead.
     * mRelateId falls back to roomId when "liveid" is missing or empty, and isBossClub changes
     * only when "ext" is an object.
     */
    @Override
    public final boolean parseExtends(final int type, final JSONObject json) {
        mRelateId = json.optString("liveid");
        if (TextUtils.isEmpty(mRelateId)) {
            mRelateId = roomId;
        }
        if (json.has("specifyColour")) {
            specifyColour = JSONUtils.fromJsonArray(ChatAtPeople[].class, json.optString("specifyColour"));
        }
        if (json.has("ext")) {
            JSONObject jsonObject = json.optJSONObject("ext");
            if (jsonObject != null) {
                isBossClub = jsonObject.optBoolean("is_boss_club");
            }
        }
        return parse(json);
    }

    /**
     * Subclass hook that reads message-specific keys; its result becomes the result of
     * parseExtends.
     */
    protected abstract boolean parse(JSONObject json);
}
