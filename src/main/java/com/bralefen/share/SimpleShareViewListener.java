package com.bralefen.share;

/**
 * A ShareViewListener by target: each share button's type (ShareViewType.type) reaches the target's
 * method; a subclass overrides the targets it offers.
 */
public class SimpleShareViewListener implements ShareViewListener {

    public void onShareToWeixin() {
    }

    public void onShareToWeixinCircle() {
    }

    public void onShareToWeibo() {
    }

    public void onShareToQQ() {
    }

    public void onShareToQzone() {
    }

    public void onShareToFeed() {
    }

    public void onCopyLink() {
    }

    public void onDownloadVideo() {
    }

    public void onShareToFriends() {
    }

    public void onShareBySms() {
    }

    public void onShareByCipher() {
    }

    @Override
    public void onShareType0() {
        onShareToWeixin();
    }

    @Override
    public void onShareType1() {
        onShareToWeixinCircle();
    }

    @Override
    public void onShareType2() {
        onShareToWeibo();
    }

    @Override
    public void onShareType3() {
        onShareToQQ();
    }

    @Override
    public void onShareType4() {
        onShareToQzone();
    }

    @Override
    public void onShareType5() {
        onShareToFeed();
    }

    @Override
    public void onShareType6() {
    }

    @Override
    public void onShareType7() {
        onCopyLink();
    }

    @Override
    public void onShareType9() {
    }

    @Override
    public void onShareType12() {
        onDownloadVideo();
    }

    @Override
    public void onShareType13() {
    }

    @Override
    public void onShareType14() {
        onShareToFriends();
    }

    @Override
    public void onShareType15() {
    }

    @Override
    public void onShareType16() {
    }
}
