/*
 * Builds a receiver AuchorBean from an optional source bean and a select-all flag, then answers
 * yes-or-no questions about a selected bean by combining its quanmaiType, receverUids and fake uid
 * fields with room and view flags. Throughout, quanmaiType marks the select-all case, and an empty
 * receverUids means no single receiver is named. Every function is a stateless check that depends
 * only on its arguments, and @JvmStatic lets Java call them as static methods.
 */
package com.bralefen.giftnew

import com.bralefen.bean.AuchorBean

import kotlin.jvm.JvmStatic

object GiftReceiverLegacyMapper {
    @JvmStatic
    fun toReceiverBean(source: AuchorBean?, isSelectAll: Boolean): AuchorBean? {
        // A null source gives null only when select-all is off; with select-all on, a bean is
        // still built with a null uid.
        if (source == null && !isSelectAll) {
            return null
        }
        return AuchorBean().apply {
            this.uid = source?.uid
            this.quanmaiType = isSelectAll
            // Select-all stores an empty receverUids, so the empty checks below treat it like
            // having no single receiver.
            this.receverUids = if (isSelectAll) "" else source?.uid
            // fakeUid takes precedence, and fake_uid is used only when fakeUid is null.
            this.fake_uid = source?.fakeUid ?: source?.fake_uid
        }
    }

    @JvmStatic
    fun getReceiverUid(receiver: AuchorBean?): String? {
        // A select-all bean has no single receiver, so null comes back even when uid is set.
        if (receiver == null || receiver.quanmaiType) {
            return null
        }
        return receiver.uid
    }

    @JvmStatic
    fun isSelectAll(receiver: AuchorBean?): Boolean = receiver?.quanmaiType == true

    @JvmStatic
    fun isFakeUidOther(
        auchorBean: AuchorBean?,
        currentUserId: String
    ): Boolean {
        if (auchorBean == null) {
            return false
        }
        val fakeUid = auchorBean.fakeUid ?: auchorBean.fake_uid
        // True only for a non-empty fake uid that differs from the current user, e.g. fake uid "a"
        // with current user "b".
        return !fakeUid.isNullOrEmpty() && fakeUid != currentUserId
    }

    @JvmStatic
    fun isReceiversEmpty(
        selectedAuchorBean: AuchorBean?,
        currentUserId: String
    ): Boolean {
        if (selectedAuchorBean == null) {
            return true
        }
        // Any one of select-all, another user's fake uid, or missing receverUids makes this true.
        return selectedAuchorBean.quanmaiType ||
            isFakeUidOther(selectedAuchorBean, currentUserId) ||
            selectedAuchorBean.receverUids.isNullOrEmpty()
    }

    @JvmStatic
    fun shouldShowReceiverTip(
        selectedAuchorBean: AuchorBean?,
        isPersonalRoom: Boolean,
        isProom: Boolean,
        isGiftAuthorViewVisible: Boolean
    ): Boolean {
        val isShowingProomSubscribers = !isPersonalRoom && isProom
        if (isShowingProomSubscribers) {
            // With proom outside a personal room, this is true whenever no specific receiver is
            // named; otherwise a hidden author view alone makes it true.
            return selectedAuchorBean == null ||
                selectedAuchorBean.quanmaiType ||
                selectedAuchorBean.receverUids.isNullOrEmpty()
        }
        if (!isGiftAuthorViewVisible) {
            return true
        }
        return selectedAuchorBean == null || selectedAuchorBean.quanmaiType
    }

    @JvmStatic
    fun isReceiverMissing(
        auchorBean: AuchorBean?,
        isProom: Boolean,
        currentUserId: String
    ): Boolean {
        if (auchorBean == null) {
            return false
        }
        return if (auchorBean.quanmaiType || isFakeUidOther(auchorBean, currentUserId)) {
            true
        } else {
            // Here the bean is not select-all and has no other user's fake uid, so the result is
            // false only when receverUids is empty and isProom is false; receverUids "x" gives
            // true.
            !(auchorBean.receverUids.isNullOrEmpty() && !isProom)
        }
    }

    @JvmStatic
    fun isSubmitEnabled(
        selectedAuchorBean: AuchorBean?,
        isProom: Boolean,
        isSelectedGift: Boolean,
        isMultipkData: Boolean
    ): Boolean {
        // isProom is checked before isMultipkData, and the proom branch ignores isSelectedGift.
        return if (isProom) {
            selectedAuchorBean == null ||
                selectedAuchorBean.quanmaiType ||
                selectedAuchorBean.receverUids.isNullOrEmpty()
        } else if (isMultipkData) {
            isSelectedGift || selectedAuchorBean == null ||
                selectedAuchorBean.quanmaiType ||
                selectedAuchorBean.receverUids.isNullOrEmpty()
        } else {
            // Unlike the multipk branch, this one tests for a non-empty receverUids, so naming a
            // receiver makes it true.
            isSelectedGift || selectedAuchorBean == null ||
                selectedAuchorBean.quanmaiType ||
                !selectedAuchorBean.receverUids.isNullOrEmpty()
        }
    }

    @JvmStatic
    fun isGiftAuthorEnabled(
        selectedAuchorBean: AuchorBean?,
        isPersonalRoom: Boolean,
        isProom: Boolean,
        isGiftAuthorViewVisible: Boolean
    ): Boolean {
        // In this branch a hidden author view outside a personal room always gives true; otherwise
        // the bean must exist and not be select-all. The proom branch below also needs a visible
        // view and a non-empty receverUids.
        return if (isPersonalRoom || !isProom) {
            if (!isGiftAuthorViewVisible) {
                !isPersonalRoom ||
                    selectedAuchorBean != null && !selectedAuchorBean.quanmaiType
            } else {
                selectedAuchorBean != null && !selectedAuchorBean.quanmaiType
            }
        } else {
            isGiftAuthorViewVisible &&
                selectedAuchorBean != null &&
                !selectedAuchorBean.quanmaiType &&
                !selectedAuchorBean.receverUids.isNullOrEmpty()
        }
    }
}
