package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;

/**
 * The party room's mic order ("麦序") in the manager's dialog: the users linked now, in the link
 * request list's rows. While the mic is off for the room, the rows can't be accepted.
 */
public class PRoomManagerMXListView extends PRoomManagerLXSQListView {

    private boolean loading;
    private boolean micDisabled;
    private boolean allowLinkmic = true;

    public PRoomManagerMXListView(Context context) {
        super(context);
    }

    public PRoomManagerMXListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LinkUserListData.LinkUserListBean data, OnItemClickListener listener) {
        loading = false;
        setData(getTitle(), data, listener);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setMicDisabled(boolean micDisabled) {
        this.micDisabled = micDisabled;
        setEditable(micDisabled || !allowLinkmic);
    }

    public void setAllowLinkmic(boolean allowLinkmic) {
        this.allowLinkmic = allowLinkmic;
        setEditable(micDisabled || !allowLinkmic);
    }
}
