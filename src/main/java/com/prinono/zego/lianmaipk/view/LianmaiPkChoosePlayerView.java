/*
 * Controller for the two-player picker. bindPkInfo stores the PK info, sets which side is
 * highlighted and fills the left and right avatar and name from entries 0 and 1 of its player
 * list. A tap on the left or right button hands the matching entry back through the callback.
 * Clicks read the stored info, so bindPkInfo must run after initView and before the first click,
 * with a list of at least two entries.
 */
package com.prinono.zego.lianmaipk.view;

import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

import java.util.List;

/**
 * PK选择发起PK玩家时的dialog的view
 */
public class LianmaiPkChoosePlayerView extends BaseViewController implements View.OnClickListener {

    private SimpleDraweeView avatarLeft;
    private TextView nameLeft;
    private SimpleDraweeView avatarRight;
    private TextView nameRight;

    private LianmaiPkChoosePlayerView$ChoosePlayerCallback callback;

    private LinkPkGetPkInfoBean pkInfo;

    /**
     * Fixed layout id; LianmaiPkChoosePlayerDialogManager also passes a layout id to
     * setContentView, a different one in landscape.
     */
    @Override
    public int getLayoutId() {
        return 2131427990;
    }

    @Override
    public void initView() {
        super.initView();

        View btn1 = findViewById(2131233674);
        btn1.setOnClickListener(this);
        avatarLeft = (SimpleDraweeView) findViewById(2131232548);
        nameLeft = (TextView) findViewById(2131234983);
        View btn2 = findViewById(2131233675);
        btn2.setOnClickListener(this);
        avatarRight = (SimpleDraweeView) findViewById(2131232549);
        nameRight = (TextView) findViewById(2131234984);
    }

    public void setCallback(LianmaiPkChoosePlayerView$ChoosePlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button reports entry 0 and the right button entry 1, the same entries
            // bindPkInfo shows on those sides.
            case 2131233674:
                if (callback != null) {
                    callback.onPlayerChosen(pkInfo.getContext().getPkinfo().get(0));
                }
                break;
            case 2131233675:
                if (callback != null) {
                    callback.onPlayerChosen(pkInfo.getContext().getPkinfo().get(1));
                }
                break;
        }
    }

    public void bindPkInfo(LinkPkGetPkInfoBean infoBean) {
        this.pkInfo = infoBean;

        // The highlight is set before the entries are bound and applies even when a player entry
        // is then skipped as invalid.
        setSelectedSide(LianmaiPkUtil.isFirstPlayerHighlighted(infoBean));

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoBeans = infoBean.getContext().getPkinfo();

        bindPlayer(pkinfoBeans.get(0), avatarLeft, nameLeft);
        bindPlayer(pkinfoBeans.get(1), avatarRight, nameRight);
    }

    private void bindPlayer(final LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean, SimpleDraweeView avatar, TextView name) {
        // An invalid entry leaves that side's avatar and name as they were after any earlier bind.
        if (!LianmaiPkUtil.isPlayerValid(pkinfoBean)){
            return;
        }
        FrescoImageLoader.getInstance().loadImage(avatar, pkinfoBean.getAuchorBean().getAvatarM());
        // The entry's selected flag drives the avatar's selected state, separately from the side
        // background set in setSelectedSide.
        avatar.setSelected(pkinfoBean.selected);
        name.setText(pkinfoBean.getAuchorBean().getVerifiedName());
    }

    /**
     * When p1 is true the left avatar gets the first background and the right avatar the second;
     * false swaps them, so the two sides always differ.
     */
    private void setSelectedSide(boolean p1) {
        avatarLeft.setBackgroundResource(p1 ? 2131167490 : 2131167489);
        avatarRight.setBackgroundResource(!p1 ? 2131167490 : 2131167489);
    }

    /**
     * Fills both sides with the current user's own avatar and name, without touching pkInfo or the
     * highlight.
     */
    public void showUserInfo() {
        FrescoImageLoader.getInstance().loadImage(avatarLeft, UserUtils.getUserAvatar());
        nameLeft.setText(UserUtils.getUserName());
        FrescoImageLoader.getInstance().loadImage(avatarRight, UserUtils.getUserAvatar());
        nameRight.setText(UserUtils.getUserName());
    }

}
