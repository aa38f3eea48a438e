/*
 * Builds a slim author header on top of LinearHeaderView. initViews hides the follow, share,
 * comment and more controls and shows the description line. bind fills the avatar, level, name,
 * gender and description from an AuchorBean. Clicks on three specific child ids are passed to a
 * Listener together with the bound bean.
 */
package com.bralefen.feeds.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.feeds.R;

public class LinearAuchorView extends LinearHeaderView {
    private AuchorBean bean;

    private Listener listener;

    public LinearAuchorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(AuchorBean bean, String linesDesc, String publishTime) {
        // A null bean leaves the previous binding and the views unchanged.
        if (bean == null) {
            return;
        }
        this.bean = bean;

        //头像挂件
        avatarView.setAuchor(bean, false, false);
        //等级、身份
        levelView.setData(bean, null);
        //昵称
        nameView.setText(bean.getVerifiedName(AuchorBean.TYPE_NAME_PRIORITY_POLICY_DEFAULT));
        //性别
        genderView.setSize(9);
        genderView.setGender(bean.gender, 0);

        tagView.setVisibility(GONE);
        moreView.setVisibility(GONE);

        //行数描述
        descView.setText(linesDesc);

    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        moreView.setVisibility(GONE);
        followView.setVisibility(GONE);
        shareView.setVisibility(GONE);
        commentView.setVisibility(GONE);
        descView.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on any other view are ignored. The bean passed is null if a click arrives before
        // any non-null bind.
        if (id == R.id.a || id == R.id.b || id == R.id.t0) {
            if (listener != null) {
                listener.onAuchorClick(bean, view);
            }
        }
    }

    public LinearAuchorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the bean from the latest non-null bind, together with the view that was clicked.
     */
    public interface Listener {
        void onAuchorClick(AuchorBean bean, View view);
    }
}
