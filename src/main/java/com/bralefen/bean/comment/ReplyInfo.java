/*
 * Holds a list of comment replies with a more flag and a total count, and carries them across a
 * Parcel. addAll takes a loaded page and masks replies whose author BlackManager reports as
 * blacklisted. It then either replaces the current list (refresh) or appends to it, and copies
 * total and more. add puts a single reply at the front. add, addAll and the masking step are
 * synchronized on this instance, while clear and remove are not.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfo extends BaseBean {

    /**
     * Null until add, addAll or the Parcel constructor creates it.
     */
    public List<ReplyBean> replies;
    public boolean more;
    public int total;

    public ReplyInfo() {

    }

    // Replies from blacklisted users are masked instead of removed
    private synchronized List<ReplyBean> processBlock(ReplyInfo replyInfo) {
        // Walks the incoming list from last to first and edits matching beans in place: it sets
        // blocked, swaps content for the string R.string.T0 and drops quote. It returns that same
        // list object, or a new empty list when replyInfo or its list is null. For example, with
        // three replies where only the second author is blacklisted, all three come back and only
        // the second is masked.
        if (replyInfo != null && replyInfo.replies != null) {
            for (int i = replyInfo.replies.size() - 1; i >= 0; i--) {
                ReplyBean replyBean = replyInfo.replies.get(i);
                if (replyBean.user != null && BlackManager.getInstance().isBlacked(replyBean.user.uid)) {
                    replyBean.blocked = true;
                    replyBean.content = StringUtils.getString(R.string.T0);
                    replyBean.quote = null;
                }
            }
            return replyInfo.replies;
        }
        return new ArrayList<ReplyBean>();
    }

    public synchronized void add(ReplyBean replyBean) {
        if (replies == null) {
            replies = new ArrayList<ReplyBean>();
        }
        // Index 0 puts a newly added reply ahead of every loaded one.
        replies.add(0, replyBean);
    }

    /**
     * Both branches append processBlock's result; refresh only empties the list and zeroes total
     * first. total and more are copied only when replyInfo isn't null, so a null page on refresh
     * leaves total at 0 and more unchanged.
     */
    public synchronized void addAll(boolean refresh, ReplyInfo replyInfo) {
        if (refresh) {
            clear();
            if (replies == null) {
                replies = new ArrayList<ReplyBean>();
            }
            replies.addAll(processBlock(replyInfo));
        } else {
            if (replies == null) {
                replies = new ArrayList<ReplyBean>();
            }
            replies.addAll(processBlock(replyInfo));
        }
        if (replyInfo != null) {
            total = replyInfo.total;
            more = replyInfo.more;
        }
    }

    /**
     * Resets total but leaves more as it was.
     */
    public void clear() {
        if (replies != null) {
            replies.clear();
        }
        total = 0;
    }

    /**
     * Ignores null beans and beans with an empty rid; otherwise List.remove drops the first
     * element that ReplyBean's equals matches.
     */
    public void remove(ReplyBean replyBean) {
        if (replyBean == null || TextUtils.isEmpty(replyBean.rid)) {
            return;
        }
        if(Utils.isEmpty(replies)) {
            return;
        }
        replies.remove(replyBean);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the BaseBean part, the order must match the Parcel constructor: list, then more as
        // a byte, then total.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.replies);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
    }

    protected ReplyInfo(Parcel in) {
        super(in);
        this.replies = in.createTypedArrayList(ReplyBean.CREATOR);
        this.more = in.readByte() != 0;
        this.total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReplyInfo> CREATOR = new Parcelable.Creator<ReplyInfo>() {
        @Override
        public ReplyInfo createFromParcel(Parcel source) {
            return new ReplyInfo(source);
        }

        @Override
        public ReplyInfo[] newArray(int size) {
            return new ReplyInfo[size];
        }
    };
}
