package com.bralefen.detail.gift;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * A gift picked in the panel: the gift, the panel's platform, the user who picks it (null when
 * nobody is logged in) and the PK author it would go to.
 */
public class GiftSelectRequest {
    public GiftView giftView;
    public GiftModel gift;
    public int platform;
    public String userId;
    public AuchorBean user;
    public GiftCustomRepeatBean customRepeatBean;
    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkAuthor;

    public static class Builder {
        private final GiftSelectRequest request = new GiftSelectRequest();

        public Builder setGiftView(GiftView giftView) {
            request.giftView = giftView;
            return this;
        }

        public Builder setGiftModel(GiftModel gift) {
            request.gift = gift;
            return this;
        }

        public Builder setPlatform(int platform) {
            request.platform = platform;
            return this;
        }

        public Builder setUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder setPkAuthor(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkAuthor) {
            request.pkAuthor = pkAuthor;
            return this;
        }

        public GiftSelectRequest build() {
            request.user = UserUtils.isLogin() ? UserUtils.getMyAuchorBean() : null;
            if (request.giftView != null && request.giftView.sendBar != null) {
                request.customRepeatBean = request.giftView.sendBar.getCustomRepeatBean();
            }
            return request;
        }
    }
}
