package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;

/**
 * The chairman's invite list of the party room's link page: the lives he may invite, paged like
 * the request list, with a hint when none is there.
 */
public class PRoomManagerZXYRListView extends PRoomManagerLXSQListView {

    private boolean standardMode;

    public PRoomManagerZXYRListView(Context context) {
        super(context);
    }

    public PRoomManagerZXYRListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text shown while the list is empty. */
    public void setEmptyText(String text) {
        setHintText(text);
    }

    /** Whether the room runs in standard mode, as the page loaded it. */
    public void setStandardMode(boolean standardMode) {
        this.standardMode = standardMode;
    }

    public boolean isStandardMode() {
        return standardMode;
    }

    /** The first page under its header; rows go to [listener]. */
    public void setAdapterData(String header, LinkUserListData.LinkUserListBean data, PRoomManagerLXSQListView.OnItemClickListener listener) {
        setData(header, data, listener);
    }
}
