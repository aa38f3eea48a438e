/*
 * Shows a dialog that lists task rewards. The init block inflates the layout once and wires the
 * buttons. One of the three show methods then clears the row container and fills it with
 * GetRewardMultiView rows. showRewards chooses between the default confirm layout and a use-award
 * layout, depending on whether the payload carries a use-award URI, and can schedule an automatic
 * dismiss through a main-looper WeakHandler. It also stores the title and URI, which onUseClick
 * later reads to open the link, log an event and finish the host Activity.
 */
package com.bralefen.mytask.view

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog
import com.bralefen.base.WeakHandler
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import java.util.HashMap

open class TaskRewardsDialog constructor(context: Context) : CustomBaseDialog(context),
	WeakHandler.IHandler {
	private var rootView: View? = null
	private var rewardContainer: LinearLayout? = null
	private var closeView: TextView? = null
	private var titleView: TextView? = null
	private var confirmButton: TextView? = null
	private var cancelButton: TextView? = null
	private var useButton: TextView? = null
	private var defaultButtonLayout: LinearLayout? = null
	private var useAwardLayout: LinearLayout? = null
	private var dialogTitle: String? = null
	private var useAwardUri: String? = null
	private var hostContext: Context? = null
	/**
	 * Latches after the first use tap and is never reset, so repeated taps cannot reopen the link,
	 * re-log the event or finish the Activity twice.
	 */
	private var useClicked = false
	/**
	 * Delayed messages come back through handleMessage via WeakHandler.IHandler; the only message
	 * sent is MSG_DISMISS.
	 */
	private var handler = WeakHandler(this, Looper.getMainLooper())

	init {
		// Assigned before initViews runs because initViews passes hostContext on.
		hostContext = context
		initViews()
	}


	/**
	 * The row container is cleared before the null-checked item list is read, so a payload without
	 * dialog, content or item_list leaves the dialog empty with its buttons unchanged.
	 */
	fun showRewards(rewardBean: TaskRewardBean, title: String, terminalTask: Boolean) {
		dialogTitle = title
		titleView?.text = Html.fromHtml(StringUtils.getString(R.string.cjf, titleView?.text))
		rewardContainer?.removeAllViews()

		val rewardList = rewardBean.dialog?.content?.item_list ?: return
		// toast_duration is in seconds: a value of 3 schedules the dismiss after 3000 ms, and zero
		// or a negative value never auto-dismisses.
		if (rewardBean.dialog.toast_duration > 0) {
			handler.sendEmptyMessageDelayed(MSG_DISMISS, (rewardBean.dialog.toast_duration * 1000).toLong())
		}
		titleView?.text = Html.fromHtml(StringUtils.getString(R.string.task_bold_text, rewardBean.dialog.title))
		// With no URI, confirm is shown only when cancel_txt is non-empty, and it then carries
		// that text.
		if (TextUtils.isEmpty(rewardBean.dialog.use_award_uri)) {
			defaultButtonLayout?.visibility = View.VISIBLE
			useAwardLayout?.visibility = View.GONE
			if (TextUtils.isEmpty(rewardBean.dialog.cancel_txt)) {
				confirmButton?.visibility = View.GONE
			} else {
				confirmButton?.visibility = View.VISIBLE
				confirmButton?.text = rewardBean.dialog.cancel_txt
			}

		} else {
			// Stored for onUseClick; it is only set on this branch, so a later payload without a
			// URI keeps the earlier value.
			useAwardUri = rewardBean.dialog.use_award_uri
			defaultButtonLayout?.visibility = View.GONE
			useAwardLayout?.visibility = View.VISIBLE
			cancelButton?.text = rewardBean.dialog.cancel_txt
			useButton?.text = rewardBean.dialog.use_award_text
		}
		if (rewardList.size > 0) {
			for (data in rewardList) {
				val view = GetRewardMultiView(context)
				view.bindRewardItem(data)
				rewardContainer?.addView(view)
			}
		}
	}

	/**
	 * 查看礼物
	 */
	fun showSubAwards(subAwardList: List<NewMissionBean.SubStageItem.SubAwardItem>) {
		// The title is replaced by the fixed text two lines below, and the confirm button is
		// hidden, so only the close view or the cancel/use buttons remain to leave.
		titleView?.text = Html.fromHtml(StringUtils.getString(R.string.cjf, titleView?.text))
		rewardContainer?.removeAllViews()
		titleView?.text = "奖励预览"
		confirmButton?.visibility = View.GONE
		for (award in subAwardList) {
			val view = GetRewardMultiView(context)
			view.bindSubAwardItem(award)
			rewardContainer?.addView(view)
		}
	}

	fun showAwards(awardItemlist: List<NewMissionBean.AwardItem>){
		// Works like showSubAwards, but binds each row with bindAwardItem.
		titleView?.text = Html.fromHtml(StringUtils.getString(R.string.cjf, titleView?.text))
		rewardContainer?.removeAllViews()
		titleView?.text = "奖励预览"
		confirmButton?.visibility = View.GONE
		if (awardItemlist.isNotEmpty()) {
			for (data in awardItemlist) {
				val view = GetRewardMultiView(context)
				view.bindAwardItem(data)
				rewardContainer?.addView(view)
			}
		}
	}
	/**
	 * Only the text and click handling change here: confirm runs the listener, then dismisses, and
	 * the close view is hidden.
	 */
	fun setConfirmButton(dismissDialogWhenConfirmed: Boolean, listener: View.OnClickListener?) {
		confirmButton?.text = "完成"
		// Replaces the onDoneClick listener set in initViews. The caller's listener runs first; a
		// null listener just dismisses.
		confirmButton?.setOnClickListener { v ->
			listener?.onClick(v)
			onConfirmDismiss()
		}
		closeView?.visibility = View.GONE
	}

	private fun onConfirmDismiss() {
		this@TaskRewardsDialog.dismiss()
	}

	private fun onCloseClick() {
		this@TaskRewardsDialog.dismiss()
	}

	private fun onDoneClick() {
		this@TaskRewardsDialog.dismiss()
	}

	private fun onCancelClick() {
		this@TaskRewardsDialog.dismiss()
	}

	private fun onUseClick() {
		if(useClicked){
			return
		}
		useClicked = true
		// The event is logged and the host is finished even when no URI is stored.
		if(!TextUtils.isEmpty(useAwardUri)){
			JumpUtils.H5Inner.url(useAwardUri).start(context)
		}
		val data = HashMap<String, String>()
		data["UID"] = UserUtilsLite.getUserId()
		data["type"] = this@TaskRewardsDialog.dialogTitle?:""
		EventAgentWrapper.onEvent(context, "task_center_to_use_click", data)
		// The dialog itself is not dismissed here; only an Activity host is finished.
		if (hostContext is Activity) {
			(hostContext as Activity).finish()
		}
	}
	override fun handleMessage(msg: Message?) {
		// Null messages and any other what value are ignored.
		if (null != msg) {
			if (msg.what == MSG_DISMISS) {
				dismiss()
			}
		}
	}
	/**
	 * Sets the default state: confirm is visible with the done text and dismisses on tap, the
	 * close view is hidden, and cancel and use are wired for the use-award layout.
	 */
	fun initViews() {
		val inflater: LayoutInflater = LayoutInflater.from(context)
		rootView = inflater.inflate(R.layout.q2, null)
		GetRewardSingleView(hostContext)
		setContentView(rootView!!)
		rewardContainer = rootView?.findViewById(R.id.bpc)
		closeView = rootView?.findViewById(R.id.bh2)
		titleView = rootView?.findViewById(R.id.ein)
		closeView?.setOnClickListener { onCloseClick() }
		confirmButton = rootView?.findViewById(R.id.bhp)
		defaultButtonLayout = rootView?.findViewById(R.id.c4k)
		useAwardLayout = rootView?.findViewById(R.id.c4m)
		cancelButton = rootView?.findViewById(R.id.bll)
		useButton = rootView?.findViewById(R.id.blm)
		confirmButton?.visibility = View.VISIBLE
		closeView?.visibility = View.GONE
		confirmButton?.text = "完成"
		confirmButton?.setOnClickListener { onDoneClick() }
		cancelButton?.setOnClickListener { onCancelClick() }
		useButton?.setOnClickListener { onUseClick() }
	}

	companion object {
		/**
		 * Used only to tell this dialog's dismiss message apart in handleMessage.
		 */
		private val MSG_DISMISS = 1
	}
}
