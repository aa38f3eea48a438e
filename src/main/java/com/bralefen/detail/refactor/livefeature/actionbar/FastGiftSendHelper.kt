/*
 * Sends a one-tap gift through a GiftSendManager that is built in init, paying with vouchers or
 * the regular balance and asking for confirmation when needed. sendFastGift picks the payment
 * source from cached wallet balances and the user's noble status. sendOrConfirm then either sends
 * right away or shows a confirmation dialog first. dispatchGift adds repeat-send extras and hands
 * the gift to the manager, whose results come back through sendListener. The external listener
 * supplies the context, author, live id and extra data, and nothing is sent while it is null;
 * release() releases the manager.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.text.TextUtils
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.AuchorMeBean
import com.bralefen.bean.AuthorBeanHelper
import com.bralefen.bean.NobleBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.dialog.CustomDialogWithNotShowAgain
import com.bralefen.manager.PreferenceManager
import com.bralefen.user.UserUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.MyWalletCache
import org.json.JSONException
import org.json.JSONObject

class FastGiftSendHelper {

	private var giftSendManager: GiftSendManager? = null
	/**
	 * Pixel size that is passed with the gift icon to the listener on every successful send.
	 */
	val fastGiftSize = BaseApplication.getContext().resources.getDimensionPixelSize(R.dimen.play_bottom_fastgift_size)

	var listener: IFastSendListener? = null

	private val sendListener = object : GiftSendManager.OnSendListener {
		override fun onSendSuccess(platform: Int, chatGift: ChatGift?, gift: GiftModel?, balance: Long, result: JSONObject?,
								   payType: Int, params: JSONObject?) {
			// A null gift still notifies the listener, but with a null icon.
			listener?.onGiftSent(gift?.icon, fastGiftSize)
		}

		override fun onSendFailure(platform: Int, gift: GiftModel?, errorCode: Int, errorMsg: String?,
								   results: JSONObject?, subErrno: Int) {
			// A failure with a null message gives no feedback at all.
			if (errorMsg != null) {
				ToastUtils.show(BaseApplication.getContext(), errorMsg)
			}
		}
	}

	init {
		giftSendManager = GiftSendManager()
		giftSendManager?.setOnSendListener(sendListener)
		giftSendManager?.updateAccount()
	}

	fun release() {
		giftSendManager?.release()
	}

	/**
	 * Vouchers are used only when the user is noble and the price fits the voucher balance. Price
	 * 100 with voucher 150 and noble pays by voucher; voucher 50 falls back to the balance, and a
	 * balance of 80 then shows the no-balance dialog and stops.
	 */
	fun sendFastGift(fastGift: FastGift, price: Long) {
		var balance = MyWalletCache.getBalance()
		val voucher = MyWalletCache.getVoucherBalance()
		val isNoble = isNobleAuthor()
		if (price > voucher || !isNoble) {
			if (price > balance) {
				listener?.let {
					// The dialog needs the listener's context, so with no listener the call just
					// returns silently.
					giftSendManager?.showNoBalanceDialog(it.getContext(), R.string.huajiaodou_not_enough)
				}
				return
			}

			sendOrConfirm(fastGift, price, false)
		} else {
			sendOrConfirm(fastGift, price, true)
		}
	}

	/**
	 * Builds an AuchorMeBean for the current user, filling in noble data only when a noble id
	 * exists, and lets AuthorBeanHelper decide; a user who is not noble passes null.
	 */
	private fun isNobleAuthor(): Boolean {
		var author: AuchorBean? = null
		if (UserUtils.isNoble()) {
			val be = AuchorMeBean()
			if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
				val nobleBean = NobleBean()
				nobleBean.id = UserUtils.getNobleId()
				nobleBean.mystery_online = UserUtils.getMysteryOnline()
				nobleBean.mystery_id = UserUtils.getMysteryId()
				be.noble = nobleBean
			}
			author = be
		}
		return AuthorBeanHelper.isNoble(author)
	}

	private fun sendOrConfirm(fastGift: FastGift, price: Long, isVoucher: Boolean) {
		// A gift is confirmed per gift id and amount, so the same gift at another amount asks
		// again.
		if (PreferenceManager.isGiftConfirmed(fastGift.getGiftid(), fastGift.getAmount())) {
			val temp = listener ?: return
			// Platform falls back to 1 when the gift's platform string can't be parsed.
			val platform = NumberUtils.parseIntOr(fastGift.getPlatform(), 1)
			dispatchGift(fastGift.toGiftModel(price), temp.getAuthor(), temp.getFromId(), platform,
					isVoucher, false, temp.extra)
		} else {
			// The title shows the gift name and the price, followed by the voucher or regular
			// currency unit that matches isVoucher.
			CustomDialogWithNotShowAgain(listener?.getContext()).run {
				setTitle(StringUtils.getString(R.string.fast_gift_confirm_title, fastGift.getGiftname(),
						price.toString() +
								StringUtils.getString(if (isVoucher) R.string.voucher_dou else R.string.bralefen_dou)))
				setConfirmText(StringUtils.getString(R.string.fast_gift_confirm_again))
				setChecked(PreferenceManager.isNotShowAgainChecked())
				setDismissListener(object : CustomDialogWithNotShowAgain.DismissListener {
					override fun onDismiss(arg: Any?) {}

					// Ticking the box stores the confirmation so later taps of this gift and
					// amount skip the dialog; the not-show-again flag is saved either way.
					override fun onConfirm(checked: Boolean) {
						if (checked) {
							PreferenceManager.saveGiftConfirm(fastGift.getGiftid(), fastGift.getAmount())
						}
						PreferenceManager.setNotShowAgain(checked)

						// The listener is read again here because it may have changed or been
						// cleared while the dialog was open.
						listener ?: return
						dispatchGift(fastGift.toGiftModel(price), listener!!.getAuthor(),
								listener!!.getFromId(), NumberUtils.parseIntOr(fastGift.getPlatform(), 1), isVoucher, false,
								listener!!.extra)
					}

					// Cancelling with the box ticked still records the confirmation, so the next
					// tap sends without asking.
					override fun onCancel(checked: Boolean) {
						if (checked) {
							PreferenceManager.saveGiftConfirm(fastGift.getGiftid(), fastGift.getAmount())
						}
						PreferenceManager.setNotShowAgain(checked)
					}
				})
				show()
			}
		}
	}

	private fun dispatchGift(giftModel: GiftModel, author: AuchorBean?, liveId: String?, platform: Int,
							 isVoucher: Boolean, forceImmediately: Boolean, giftExt: String? = null) {
		// A missing author or live id drops the send without notice.
		if (author == null || liveId == null) {
			return
		}

		val giftEx = JSONObject()
		// Only gifts that support repeat sending get a fresh repeat id, with a count of 1 per
		// call.
		if (giftModel.isSupportRepeatSendGift()) {
			try {
				giftEx.put("repeatId", buildRepeatId(author.uid, liveId))
				giftEx.put("repeatNum", 1)
			} catch (e: JSONException) {
				e.printStackTrace()
			}

		}
		giftModel.platform = "" + platform
		giftSendManager?.sendGift(giftModel, platform, author, liveId, giftEx,
				if (isVoucher) GiftSendManager.PAY_VOUCHER else 0, null, false, giftExt)
	}

	private fun buildRepeatId(uid: String, liveId: String): String {
		val sb = StringBuilder()
		for (i in 0..3) {
			sb.append((Math.random() * 10).toInt())
		}
		return "@" + UserUtils.getUserId() + uid + liveId + System.currentTimeMillis() + sb.toString()
	}
}
