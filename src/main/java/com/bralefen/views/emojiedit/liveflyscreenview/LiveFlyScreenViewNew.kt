/*
 * Shows a horizontal list of fly screens fetched from the server, with a loading animation while
 * the request runs. requestFlyList posts the request, filters the result when in a Proom, and
 * hands it to dispatchFlyList. dispatchFlyList restores or picks the selection in the shared
 * FlyCommentManager, stores the free count, and fills the adapter. The loading flag keeps requests
 * from overlapping, and selectFly either selects locally or reloads and then selects.
 */
package com.bralefen.views.emojiedit.liveflyscreenview

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.baseui.R as BaseuiR
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.proom.ProomStateGetter
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import java.util.HashMap

class LiveFlyScreenViewNew : RelativeLayout {
    var titleView: TextView? = null
        private set
    private var loadingView: ImageView? = null
    var iconView: ImageView? = null
        private set
    var listView: RecyclerView? = null
        private set
    private var adapter: LiveFlyScreenAdapter? = null
    private var loading = false
    private var flyScreenList: ArrayList<FlyBean>? = null
    private var listener: LiveFlyScreenAdapter.Listener? = null
    /**
     * The first access loads the drawable and attaches it to loadingView, so it must come after
     * the constructor has found loadingView; hideLoading can also trigger this first load. It is
     * null when the resource is not an AnimationDrawable.
     */
    private val loadingDrawable: AnimationDrawable? by lazy {
        loadLoadingDrawable()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_fly_screen_new, this)
        titleView = view.findViewById(R.id.fly_screen_title)
        iconView = view.findViewById(R.id.fly_screen_icon)
        listView = view.findViewById(R.id.fly_screen_list)
        listView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        adapter = LiveFlyScreenAdapter()
        listView?.adapter = adapter
        loadingView = findViewById(R.id.fly_screen_loading)
    }

    private fun loadLoadingDrawable(): AnimationDrawable? {
        val drawable =
            ResourcesCompat.getDrawable(context.resources, BaseuiR.drawable.loading_anim, null) as? AnimationDrawable

        drawable?.apply {
            loadingView?.setImageDrawable(drawable)
        }

        return drawable
    }

    fun refreshFlyScreens(proomId: String?, anchorUid: String?) {
        // An empty callback is passed because a plain refresh has nothing extra to select.
        requestFlyList(proomId, anchorUid) {}
    }

    private fun dispatchFlyList(flyListBean: ArrayList<FlyBean>) {
        if (flyListBean.isEmpty()) {
            // An empty list clears the selection; the shown list is cleared below.
            FlyCommentManager.getInstance().setFlyScreenCheckBean(null)
        } else {
            //判断是否有默认选中设置
            var isDefChange = false
            //设置免费飞屏数目
            var totalFreeNum = 0
            // The loop visits every item to sum free_num (for example 1, 0 and 2 give 3), even
            // after a selection has already been handled.
            for (item in flyListBean.withIndex()) {
                totalFreeNum += item.value.free_num
                if (!isDefChange) {
                    isDefChange = trySelectFly(item.value, item.index, flyListBean[0])
                }
            }
            //默认选中第一个飞屏
            if (!isDefChange) {
                // This is reached only when trySelectFly returned false for every item, meaning
                // the earlier selection is not in the new list.
                setDefaultFly(flyListBean[0])
            }

            UserUtils.setFlyFreeNum(totalFreeNum)
        }
        setFlyScreenList(flyListBean)
        listener?.onDataLoaded()
    }

    /**
     * 设置默认选中飞屏
     */
    private fun setDefaultFly(defFly: FlyBean) {
        // The position is fixed at 0 because callers always pass the list's first item; page is
        // left as the new bean's default.
        defFly.isCheck = true
        val danmuCheck = FlyScreenCheckBean()
        danmuCheck.mFlyBean = defFly
        danmuCheck.position = 0
        FlyCommentManager.getInstance().setFlyScreenCheckBean(danmuCheck)
        FlyCommentManager.getInstance().notifyFlyScreenCheckChanged(FlyCommentManager.getInstance().getFlyScreenCheckBean())
    }

    private fun selectFlyById(id: Int) {
        // Each item whose flyid matches gets checked and every other item is unchecked. If several
        // items match, the last one becomes the stored selection.
        flyScreenList?.forEachIndexed { index, item ->
            item.isCheck = item.flyid == id
            if (item.isCheck) {
                //设置选中的飞屏
                FlyCommentManager.getInstance().setFlyScreenCheckBean(FlyScreenCheckBean().apply {
                    mFlyBean = item
                    page = 0
                    position = index
                })
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun selectFlyAfterLoad(target: FlyBean, flyId: Int) {
        // This relies on FlyBean's equals, because target is a probe that only has flyid set.
        if (flyScreenList?.contains(target) == true) {
            selectFlyById(flyId)
        }
    }

    private fun requestFlyList(proomId: String?, anchorUid: String?, onDone: (() -> Unit)?) {
        // A call made while a request is in flight returns at once, so its onDone never runs.
        if (loading) return
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            loading = false
            ToastUtils.showToast(context, StringUtils.getString(BaseuiR.string.network_unavailable))
            return
        }

        val request =
            object : ModelRequestListener<FlyBeanListBean> {
                override fun onAsyncResponse(response: FlyBeanListBean?) {

                }

                override fun onFailure(
                    httpError: HttpError?,
                    errno: Int,
                    error: String?,
                    rsp: FlyBeanListBean?
                ) {
                    loading = false
                    hideLoading()
                    // A null error message shows no toast, which is the case when onResponse finds
                    // no list.
                    error?.let {
                        ToastUtils.showToast(context, error)
                    }
                }

                override fun onResponse(response: FlyBeanListBean?) {
                    loading = false
                    hideLoading()
                    var list = response?.flyscreen_list
                    if (list == null) {
                        onFailure(null, 0, null, null)
                        return
                    } else {
                        //在 Proom 中过滤部分飞屏类型
                        if (ProomStateGetter.getInstance().isInProom()) {
                            val tmp = arrayListOf<FlyBean>()
                            list.forEach {
                                // Inside a Proom, items of type club, vip_club and noble are
                                // removed before dispatch.
                                if (!TextUtils.equals(it.type, "club")
                                    && !TextUtils.equals(it.type, "vip_club")
                                    && !TextUtils.equals(it.type, "noble")
                                ) {
                                    tmp.add(it)
                                }
                            }
                            list = tmp
                        }
                        dispatchFlyList(list)
                        // onDone runs only after a successful dispatch, so any selection it makes
                        // sees the new flyScreenList.
                        onDone?.invoke()
                    }
                }
            }

        // The flag is set before the async call starts; every callback path clears it again.
        loading = true
        startLoadingAnimation()
        val params = HashMap<String, String>()
        params["f"] = XpackConfig.getPackageFlag()
        val url = HttpUtils.buildUrl(HttpConstant.WALLET.FLY_SCREEN_LIST, params)

        HttpClient.executeAsync(
            SecurityPostModelRequest(url, request).apply {
                addSecurityPostParameter("platform", "3")
                addSecurityPostParameter("start", "0")
                addSecurityPostParameter("length", "100")
                addSecurityPostParameter("token", UserUtilsLite.getToken())
                addSecurityPostParameter("public_room_id", proomId)
                addSecurityPostParameter("anchor_uid", anchorUid)
            }
        )
    }

    // UI 操作
    private fun startLoadingAnimation() {
        val drawable = loadingDrawable
        drawable?.start()
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * 根据已选飞屏的状态，选中默认飞屏或恢复之前选中的飞屏
     * @return true 已处理选中 false 未处理
     */
    private fun trySelectFly(
        flyScreen: FlyBean,
        flyScreenIndex: Int,
        defaultFlyScreen: FlyBean
    ): Boolean {
        var flag = false
        val danmuCheckBean = FlyCommentManager.getInstance().getFlyScreenCheckBean()

        // The reset flag is one-shot: it is cleared here, so only the first item of one dispatch
        // sees it.
        if (FlyCommentManager.isResetToDefault()) {
            flag = true
            FlyCommentManager.setResetToDefault(false)
        } else if (danmuCheckBean?.mFlyBean == null) {
            flag = true
        } else {
            // The earlier selection is dropped to the default when it is this item and its level
            // limit is above the user's level or the item is locked.
            if (danmuCheckBean.mFlyBean.flyid == flyScreen.flyid && ((danmuCheckBean.mFlyBean.limituserlevel) > UserUtilsLite.getUserLevel() || flyScreen.isLockState)) {
                flag = true
            }
        }

        // When flag is true, the default is applied and true is returned, which stops
        // dispatchFlyList from trying later items.
        if (flag) {
            setDefaultFly(defaultFlyScreen)
        } else {
            //之前选中过该飞屏，保持原有选中
            if (danmuCheckBean?.mFlyBean != null && danmuCheckBean.mFlyBean.flyid == flyScreen.flyid) {
                flyScreen.isCheck = true
                // The existing check bean is updated in place with the new list's instance and
                // index; page is not changed.
                val danmuCheck = FlyCommentManager.getInstance().getFlyScreenCheckBean()
                danmuCheck.mFlyBean = flyScreen
                danmuCheck.position = flyScreenIndex
                FlyCommentManager.getInstance().notifyFlyScreenCheckChanged(danmuCheck)
                return true
            }
        }
        return flag
    }

    fun setFlyScreenList(list: ArrayList<FlyBean>) {
        // The previous list object is emptied before the reference is replaced.
        flyScreenList?.clear()
        this.flyScreenList = list
        adapter?.setData(list)
    }

    fun setListener(listener: LiveFlyScreenAdapter.Listener?) {
        // The listener is kept for onDataLoaded and also forwarded to the adapter.
        this.listener = listener
        adapter?.setListener(listener)
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
        loadingDrawable?.stop()
    }

    companion object

    fun selectFly(proomId: String?, anchorUid: String?, flyId: Int) {
        // This probe FlyBean carries only the id and is used for the contains checks here and
        // after the reload.
        val fly = FlyBean()
        fly.flyid = flyId
        if (flyScreenList?.contains(fly) == true) {
            //如果当前飞屏列表已经有了这个id的飞屏，就直接设置选中
            selectFlyById(flyId)
        } else {
            // When the id is not in the current list, the list is reloaded and the id is selected
            // only if the new list contains it.
            requestFlyList(proomId, anchorUid) { selectFlyAfterLoad(fly, flyId) }
        }
    }
}
