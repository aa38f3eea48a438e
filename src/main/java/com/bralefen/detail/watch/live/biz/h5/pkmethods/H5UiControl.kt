package com.bralefen.detail.watch.live.biz.h5.pkmethods

/**
 * H5 下发的 UI 元素显隐控制
 */
data class H5UiControl(
    val anchor: Boolean? = null,
    val taskBoard: Boolean? = null,
    val userList: Boolean? = null,
    val userCount: Boolean? = null,
    val coin: Boolean? = null,
    val activity: Boolean? = null,
    val msgs: Boolean? = null,
    val msgBtn: Boolean? = null,
    val fastGiftBtn: Boolean? = null,
    val playingAIBtn: Boolean? = null,
    val giftBtn: Boolean? = null,
    val moreBtn: Boolean? = null,
    val shareBtn: Boolean? = null,
    val closeBtn: Boolean? = null,
    val recordBtn: Boolean? = null,
    val externalGiftSequence: Boolean? = null,
    val outlayActivityBtn: Boolean? = null,
    val giftEffect: Boolean? = null,
    val roomNotice: Boolean? = null,
    val heartEmitter: Boolean? = null,
    val pricebuff: Boolean? = null,
    val guardPendant: Boolean? = null,
    val moreLiveBtn: Boolean? = null,
    val pRoomStationView: Boolean? = null,
    val sticker: Boolean? = null,
    val bottomButtons: Boolean? = null,
) {
    /**
     * 返回合并了前一个控制项 moreLiveBtn 的实例。
     *
     * 当前项的 moreLiveBtn 为 null 时，使用前一个控制项中的值；
     * 若前一个控制项不存在，则仍为 null。
     *
     * @param previous 前一个控制项，可为 null
     * @return 合并后的 [H5UiControl] 实例
     */
    fun withPreviousMoreLiveBtn(previous: H5UiControl?) = copy(
        moreLiveBtn = this.moreLiveBtn ?: previous?.moreLiveBtn,
    )

    /** The page runs its own gift sequence over the room (a composite PK page). */
    fun isCompositePk(): Boolean = externalGiftSequence == true

    /** The more-live entry is hidden unless the page shows it. */
    fun isHideBuyRideButton(): Boolean = moreLiveBtn != true

    /** The page hides the record (short video) button. */
    fun isHideShortVideoButton(): Boolean = recordBtn == false

    /** The public-room station view flag; null when the page does not say. */
    fun isShowDivider(): Boolean? = pRoomStationView

    /** The activity flag; null when the page does not say. */
    fun disableCloudEchoDownGift(): Boolean? = activity

    /** The page turns the fast (free) gift button off; null when it does not say. */
    fun disableFreeGiftButton(): Boolean? = fastGiftBtn?.not()

    /** The page hides the guard pendant. */
    fun isActive(): Boolean = guardPendant == false
}
