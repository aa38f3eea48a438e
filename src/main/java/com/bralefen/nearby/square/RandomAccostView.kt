/*
 * RandomAccostView is a fixed-height card that shows one accost message, a count of sends left and
 * a spinner for how many users to push to, and it sends or replaces that message over the network.
 * bindAccostInfo stores the entity, and updateViews copies its message id, push number and system
 * message list into fields and widgets. The shuffle, edit, spinner and send actions then change
 * msgId, pushNum and the shown text, and some of them change accostInfo in place. A send reads
 * msgId and pushNum. The requesting flag blocks a second send until the first one's callback runs.
 */
package com.bralefen.nearby.square

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.bean.PreMesData
import com.bralefen.bean.PreMesListData
import com.bralefen.dialog.CustomDialogConfirmV2
import com.bralefen.env.AppEnvLite
import com.bralefen.nearby.live.R
import com.bralefen.nearby.live.views.BottomInputDialogBuilder
import com.bralefen.nearby.live.views.SimpleBottomInputListener
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.qihoo.qchat.utils.AppEnv
import java.util.Random
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.network.R as NetworkR

class RandomAccostView(context: Context) : ConstraintLayout(context) {

	val logTag = "RandomAccostView"
	var contentView: TextView? = null
		private set
	private var preMesList: List<PreMesData>? = null
	private var surplusNumView: TextView? = null
	/**
	 * This stays "0" until updateViews or a later pick replaces it, so a send made before binding
	 * passes "0" as msg_id.
	 */
	private var msgId: String = "0"
	private var pushNum: Int = 0
	private var tipsIcon: ImageView? = null
	/**
	 * It is set just before a send request and cleared only in that request's onFailure or
	 * onResponse.
	 */
	private var requesting = false

	var accostInfo: NearbySquareEntity.AccostInfo? = null
		private set

	init {
		LayoutInflater.from(context).inflate(R.layout.view_random_accost, this, true)
		setBackgroundResource(R.drawable.bg_random_accost)
		// Only the height is fixed, at 156dp converted to pixels; the width matches the parent.
		layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Resource.dp2px(156))
		setPadding(Resource.dp2px(15), Resource.dp2px(13), Resource.dp2px(15), Resource.dp2px(13))

		val shuffleView = findViewById<ImageView>(R.id.iv_shuffle)
		val inputView = findViewById<ImageView>(R.id.iv_edit)
		val sendView = findViewById<ImageView>(R.id.iv_send)

		shuffleView.setOnClickListener {
			pickRandomMessage()
		}
		inputView.setOnClickListener {
			showInputDialog()
		}
		sendView.setOnClickListener {
			sendAccostMessage(msgId, pushNum)
		}
		tipsIcon = findViewById(R.id.iv_tips)
		tipsIcon?.setOnClickListener {
			showTipsDialog()
		}
		contentView = findViewById(R.id.tv_content)
		// The movement method lets long text scroll inside the view, which is why each code path
		// that replaces the text first calls scrollTo(0, 0) so new content starts at the top.
		contentView?.movementMethod = ScrollingMovementMethod.getInstance()
		surplusNumView = findViewById(R.id.tv_surplus_num)
	}

	private fun sendAccostMessage(msg_id: String, push_num: Int) {
		// The network check comes before the requesting guard, so an offline tap shows a toast and
		// leaves the flag untouched.
		if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
			ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(NetworkR.string.network_disabled))
			return
		}
		val requestListener = object : ModelRequestListener<NearbySquareEntity.AccostInfo> {
			override fun onAsyncResponse(response: NearbySquareEntity.AccostInfo?) {

			}

			override fun onFailure(
				e: HttpError,
				errno: Int,
				msg: String?,
				response: NearbySquareEntity.AccostInfo?
			) {
				requesting = false
				// A non-empty errmsg in the parsed body takes precedence over the transport
				// message; if both are empty, the default error string is shown.
				val msg = if(response?.errmsg.isNullOrEmpty()){
					msg
				}else {
					response?.errmsg
				}
				if (errno == 2600) {
					// 话术不存在，随机换一条
					pickRandomMessage()
				}
				val errorMsg = if (TextUtils.isEmpty(msg)) {
					StringUtilsLite.getString(BaseUiR.string.default_error_msg)
				} else {
					msg
				}
				ToastUtils.showToast(AppEnv.getContext(), errorMsg)
			}

			override fun onResponse(response: NearbySquareEntity.AccostInfo?) {
				requesting = false
				ToastUtils.showToast(AppEnv.getContext(), StringUtilsLite.getString(R.string.random_accost_send_success))
				// On success the server's AccostInfo goes through updateViews, so the next send
				// uses whatever msg_id, push_num and sys_list the server returned.
				response?.let { accost ->
					updateViews(accost)
				}
			}
		}
		// A tap while a request is in flight returns silently; no toast and no second request.
		if (requesting) return
		requesting = true
		requestSendAccost(msg_id, push_num, requestListener)
	}

	fun requestSendAccost(
		msg_id: String,
		push_num: Int,
		requestListener: ModelRequestListener<NearbySquareEntity.AccostInfo>?
	) {
		val request: HttpRequest<*> = ModelRequest(
			0,
			HttpConstant.Nearby.SEND_RANDOM_ACCOST,
			requestListener
		)
		// msg_id and push_num travel as query parameters; push_num is sent as its decimal text.
		request.addGetParameter("msg_id", msg_id)
		request.addGetParameter("push_num", "$push_num")
		HttpClient.executeAsync(request)
	}

	private fun showTipsDialog() {
		if (context == null) return

		// The dialog opens only when tips is non-null; updateViews hides the icon when tips is
		// null or empty.
		accostInfo?.tips?.let { message ->
			CustomDialogConfirmV2(context).apply {
				setContent(message)
				setShowCancel(false)
				setConfirmText("确定")
				show()
			}
		}

	}

	/**
	 * Until this runs, accostInfo is null, so the in-place updates made by shuffle, spinner and
	 * add-statement callbacks are skipped by the safe calls.
	 */
	fun bindAccostInfo(accostInfo: NearbySquareEntity.AccostInfo) {
		this.accostInfo = accostInfo
		updateViews(accostInfo)
	}

	private fun updateViews(info: NearbySquareEntity.AccostInfo) {
		accostInfo?.copy(info)

		msgId = info.msg_id.toString()
		pushNum = info.push_num
		// pickRandomMessage draws only from this list, so a shuffle uses the system list from the
		// most recent bind or send response.
		preMesList = info.sys_list

		// 话术内容
		contentView?.scrollTo(0, 0)
		contentView?.text = info.msg_content

		// 剩余次数
		surplusNumView?.text = StringUtilsLite.getString(R.string.random_accost_surplus_num, info.surplus_num)

		// 推送人数
		info.push_conf?.let { pushConf ->
			bindPushNumSpinner(pushConf, info.push_num)
		}

		if (TextUtils.isEmpty(info.tips)) {
			tipsIcon?.visibility = View.GONE
		} else {
			tipsIcon?.visibility = View.VISIBLE
		}
	}

	fun setMsgId(msgId: String) {
		this.msgId = msgId
	}

	fun setPushNum(pushNum: Int) {
		this.pushNum = pushNum
	}

	fun showInputDialog() {
		if (context == null) return
		val inputListener = object : SimpleBottomInputListener() {
			override fun onConfirm(text: String?, dialog: Dialog?) {
				// Both checks return before super.onConfirm and submitStatement, so nothing is
				// submitted for empty input or while offline.
				if (TextUtils.isEmpty(text)) {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.random_accost_input_empty))
					return;
				}
				if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(NetworkR.string.network_disabled))
					return
				}
				super.onConfirm(text, dialog)
				submitStatement(text)
			}
		}
		BottomInputDialogBuilder
			.newBuilder(context)
			.setTitle(StringUtilsLite.getString(R.string.random_accost_input_title))
			.setMaxLength(100)
			.setInputListener(inputListener)
			.show();
	}

	/**
	 * There is no requesting guard here, so repeated confirms each send their own add request.
	 */
	fun submitStatement(content: String?) {
		val listener = object : ModelRequestListener<PreMesListData> {
			override fun onAsyncResponse(response: PreMesListData?) {

			}


			override fun onFailure(
				e: HttpError,
				errno: Int,
				msg: String?,
				response: PreMesListData?
			) {
				val msg = if(response?.errmsg.isNullOrEmpty()){
					msg
				}else {
					response?.errmsg
				}
				val errorMsg = if (TextUtils.isEmpty(msg)) {
					StringUtilsLite.getString(BaseUiR.string.default_error_msg)
				} else {
					msg
				}
				ToastUtils.showToast(AppEnv.getContext(), errorMsg)
			}

			override fun onResponse(response: PreMesListData?) {
				// A null response or null list counts as size 0; the text is then left alone, but
				// the success toast below still shows.
				val size = response?.preMes?.size ?: 0
				if (size > 0) {
					contentView?.scrollTo(0, 0)
					accostInfo?.msg_content = response?.preMes?.get(0)?.content
					contentView?.text = accostInfo?.msg_content
					response?.preMes?.get(0)?.mesId?.let {
						setMsgId(it)
						// The field keeps the id as a string, while accostInfo stores it as an
						// Int; a non-numeric id becomes 0 there.
						accostInfo?.msg_id = NumberUtils.parseIntOr(it, 0)
					}
				}
				ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.random_accost_add_success))
			}
		}
		requestAddStatement(content, listener)
	}

	fun requestAddStatement(content: String?, listener: ModelRequestListener<PreMesListData>) {
		val request: HttpRequest<*> = ModelRequest(
			0,
			HttpConstant.ImPresetCopywriter.ADD_PRESET,
			listener
		)
		request.addGetParameter("type", "3")
		request.addGetParameter("stage", "1")
		request.addGetParameter("content", content)
		HttpClient.executeAsync(request)
	}

	// Spinner绑定人数数据
	fun bindPushNumSpinner(numberList: IntArray, selected: Int) {
		if (context == null) return

		// For numberList [10, 20, 50] and selected 20 the index is 1; for selected 30, indexOf
		// gives -1, so the first option (10) is selected.
		val index = numberList.indexOf(selected).takeIf { it != -1 } ?: 0

		// The labels keep the order of numberList, so a spinner position maps straight back to
		// numberList[position].
		val items = numberList.map { StringUtilsLite.getString(R.string.random_accost_push_num, it) }

		// 1. 创建 Adapter
		val adapter = ArrayAdapter(context, R.layout.item_push_num_spinner, items)

		// 设置下拉选项视图
		adapter.setDropDownViewResource(R.layout.item_push_num_spinner_dropdown)

		val spinner = findViewById<Spinner>(R.id.spinner_push_num)
		spinner.adapter = adapter
		// The selection is set before the listener is assigned.
		spinner.setSelection(index)

		// 监听选择变化
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// Both the entity and the pushNum field are updated, so the next send uses the
				// newly chosen count.
				accostInfo?.push_num = numberList[position]
				setPushNum(numberList[position])
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
	}

	fun pickRandomMessage() {
		// This does nothing when the list is null or empty; otherwise Random.nextInt picks an
		// index from 0 to size - 1.
		preMesList?.let { list ->
			if (list.isEmpty()) return
			val index = Random().nextInt(list.size)
			// When the picked item's mesId is null, msgId keeps its old value while the shown text
			// still changes.
			list[index].mesId?.let {
				msgId = it
				accostInfo?.msg_id = NumberUtils.parseIntOr(it, 0)
			}
			contentView?.scrollTo(0, 0)
			accostInfo?.msg_content = list[index].content
			contentView?.text = accostInfo?.msg_content
		}
	}
}
