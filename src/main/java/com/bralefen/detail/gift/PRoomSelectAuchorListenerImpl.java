/*
 * Updates the gift view when the anchor list reports a change of anchor selection or of the
 * quanmai state. It stores the selected anchor on the view, forwards each event to
 * auchorSelectCallback, and then either enables the prop use button or rebuilds the selected
 * gift's send bar. With quanmai, the use button depends on need_anchor_uid, which is 0 for a prop
 * that works only on the user. Without quanmai, the selected gift is selected again so that its
 * model and send bar match the new receiver.
 */
package com.bralefen.detail.gift;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.views.GiftProomAuchorListView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;

class PRoomSelectAuchorListenerImpl implements GiftProomAuchorListView.OnPRoomSelectAuchorListener {
    GiftView giftView;

    PRoomSelectAuchorListenerImpl(GiftView giftView) {
        this.giftView = giftView;
    }

    @Override
    public void onAuthorChanged(AuchorBean bean, boolean hasQuanmai) {
        // Stored before the callback, so the callback sees the new anchor on the view.
        giftView.selectedAuchor = bean;
        if (giftView.auchorSelectCallback != null) {
            giftView.auchorSelectCallback.onAuchorSelected(bean);
        }
        //判断道具是否可以单独使用。need_anchor_uid为0的时候才可以单独使用
        if (hasQuanmai) {
            if (giftView.selectedProp != null) {
                // A prop with need_anchor_uid 0 cannot be used while an anchor is selected, so the
                // button stays off and a toast asks the user to deselect.
                if (giftView.selectedProp.need_anchor_uid == 0) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                    giftView.useButton.setEnabled(false);
                } else {
                    giftView.useButton.setEnabled(true);
                }
            } else {
                giftView.useButton.setEnabled(false);
            }
        } else {
            if (giftView.selectedGift != null) {
                // Selecting again rebuilds selection.giftModel, and quanmaiSize is set to one
                // receiver after that.
                giftView.onGiftSelected(giftView.selectedGift);
                if (giftView.selection.giftModel != null) {
                    giftView.selection.giftModel.quanmaiSize = 1;
                }

                // When repeat sending is off, the repeat control is hidden. Otherwise it is shown
                // only for gifts that support repeat sending, and the model is bound to the send
                // bar.
                if (!giftView.canRepeatSend) {
                    giftView.sendBar.setRepeatVisible(false);
                    giftView.sendBar.setSendEnabled(true);
                } else {
                    giftView.sendBar.setRepeatVisible(giftView.selectedGift.isSupportRepeatSendGift());
                    giftView.sendBar.bindGift(giftView.selection.giftModel);
                    giftView.sendBar.setSendEnabled(true);
                }
            }
        }
    }

    @Override
    public void onSelectionReset(boolean hasQuanmai, AuchorBean oldAuthor) {
        giftView.selectedAuchor = null;
        if (giftView.auchorSelectCallback != null) {
            giftView.auchorSelectCallback.onAuchorUnselected(oldAuthor);
        }
        if (hasQuanmai) {
            //判断道具是否可以单独使用。need_anchor_uid为0的时候才可以单独使用
            if (giftView.selectedProp != null) {
                // With no anchor selected, the rule is reversed: only a prop with need_anchor_uid
                // 0 can be used.
                if (giftView.selectedProp.need_anchor_uid == 0) {
                    giftView.useButton.setEnabled(true);
                } else {
                    giftView.useButton.setEnabled(false);
                }
            } else {
                giftView.useButton.setEnabled(false);
            }
        } else {
            // Without quanmai, deselecting the anchor also drops the gift selection.
            giftView.resetGiftSelection();
        }
        giftView.refreshSendState();
    }

    @Override
    public void onQuanmaiChanged(AuchorBean mCurrentAuchor, boolean hasQuanmai) {
        if (hasQuanmai) {
            giftView.selectedAuchor = mCurrentAuchor;
            if (giftView.auchorSelectCallback != null) {
                giftView.auchorSelectCallback.onAuchorQuanmaiChanged(mCurrentAuchor, hasQuanmai);
            }
            if (giftView.selectedGift != null) {
                giftView.onGiftSelected(giftView.selectedGift);
                if (giftView.selection.giftModel != null) {
                    // The receiver count comes from the anchor's receverUids and sets how many
                    // people the gift model targets.
                    giftView.selection.giftModel.quanmaiSize = GiftSendManager.countReceivers(mCurrentAuchor.receverUids);
                }

                if (!giftView.canRepeatSend) {
                    giftView.sendBar.setRepeatVisible(false);
                    giftView.sendBar.setSendEnabled(true);
                } else {
                    giftView.sendBar.setRepeatVisible(giftView.selectedGift.isSupportRepeatSendGift());
                    giftView.sendBar.bindGift(giftView.selection.giftModel);
                    giftView.sendBar.setSendEnabled(true);
                }
                giftView.refreshSendState();
            }
        } else {
            giftView.selectedAuchor = null;
            if (giftView.auchorSelectCallback != null) {
                giftView.auchorSelectCallback.onAuchorQuanmaiChanged(mCurrentAuchor, hasQuanmai);
            }
            if (giftView.selectedGift != null) {
                if (giftView.selection.giftModel != null) {
                    // Goes back to a single receiver before the selection is reset.
                    giftView.selection.giftModel.quanmaiSize = 1;
                }
            }
            giftView.resetGiftSelection();
            giftView.refreshSendState();
        }
    }
    @Override
    public void onFollowClick(AuchorBean bean) {
        if (giftView.auchorSelectCallback != null) {
            giftView.auchorSelectCallback.onAuchorFollowClick(bean);
        }
    }
    @Override
    public void onInfoClick(AuchorBean bean) {
        if (giftView.auchorSelectCallback != null) {
            giftView.auchorSelectCallback.onAuchorInfoClick(bean);
        }
    }
}
