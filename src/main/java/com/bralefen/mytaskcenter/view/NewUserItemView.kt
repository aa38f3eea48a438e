/*
 * Displays a newbie task card and claims its stage rewards. bindMission stores the mission, starts
 * a wallet request, fills the stage progress bar and applies the top-corner link texts from the
 * mission settings. When a stage is tapped, a claimable stage goes through an app-list permission
 * check and then a reward request; any other stage just shows its award list. A successful claim
 * shows a rewards dialog whose dismissal calls the callback passed to bindMission. Call setPage
 * before a claim can happen so that the page value goes out with the reward request.
 */
package com.bralefen.mytaskcenter.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.dialog.AppListPermissionMgr
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.mytask.view.TaskLevelContentView
import com.bralefen.mytask.view.TaskRewardsDialog
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.NetworkStateManager
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.bean.WalletBean
import org.json.JSONObject

/**
 * The view is its own click listener; each constructor registers it on both corner texts, and
 * onClick tells them apart by view id.
 */
class NewUserItemView : RelativeLayout, View.OnClickListener {

 private   var progressView: NewUserProgressView? = null
  private  var progressContainer: RelativeLayout? = null
    private  var leftTopText: TextView? = null
   private var rightTopText: TextView? = null
   /**
    * Set only by applySettings and never cleared; until it is set, taps on the corner texts do
    * nothing.
    */
   private var newbieData: NewMissionBean.NewBieData? = null
   private var tipText: TextView? = null
    private var mission:NewMissionBean? = null
    /**
     * Holds the view's own context, assigned in every constructor; toasts, dialogs and the
     * permission check all use it.
     */
    private lateinit var context: Context
    /**
     * Called only when the dialog shown after a successful claim is dismissed, not for the plain
     * award-list dialog.
     */
    private var dismissCallback: TaskLevelContentView.OnResultDialogDismiss? = null
    /**
     * Sent as the "page" query parameter of the reward request; it stays an empty string unless
     * setPage is called.
     */
    private var page:String = ""

    /**
     * All three constructors repeat the same inflation, view lookup and listener setup, so a
     * change to one must be copied to the others.
     */
    constructor(context: Context):super(context){
        this.context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.ajx, this)
        progressView = findViewById(R.id.evu)
        progressContainer = findViewById(R.id.db7)
        leftTopText = findViewById(R.id.e2w)
        rightTopText = findViewById(R.id.e32)
        tipText = findViewById(R.id.eko)
        leftTopText?.setOnClickListener(this)
        rightTopText?.setOnClickListener(this)

    }

    constructor(context: Context,attrs: AttributeSet):super(context,attrs){
        this.context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.ajx, this)
        progressView = findViewById(R.id.evu)
        progressContainer = findViewById(R.id.db7)
        leftTopText = findViewById(R.id.e2w)
        rightTopText = findViewById(R.id.e32)
        tipText = findViewById(R.id.eko)
        leftTopText?.setOnClickListener(this)
        rightTopText?.setOnClickListener(this)
    }

    constructor(context: Context,attrs: AttributeSet,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        this.context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.ajx, this)
        progressView = findViewById(R.id.evu)
        progressContainer = findViewById(R.id.db7)
        leftTopText = findViewById(R.id.e2w)
        rightTopText = findViewById(R.id.e32)
        tipText = findViewById(R.id.eko)
        leftTopText?.setOnClickListener(this)
        rightTopText?.setOnClickListener(this)
    }

    fun getAppContext():Context{
        return context
    }

    fun bindMission(missonBean: NewMissionBean,dismissCallback: TaskLevelContentView.OnResultDialogDismiss){
        mission = missonBean
        this.dismissCallback = dismissCallback
        tipText?.setText("做完任务，领撩一撩，去撩主播")
        // The wallet request is sent on every bind, before any mission data is checked.
        requestWalletInfo()
        // A mission with no sub_stage hides the whole progress area, so no stage can be tapped and
        // no claim can start.
        if(mission?.sub_stage == null){
            progressContainer?.setVisibility(View.GONE)
        }else{
            progressContainer?.setVisibility(View.VISIBLE)
            progressView?.setData(mission,object :NewUserLivenessProgressView.LivenessGetRewardListener{
                override fun onGetReward(item: NewMissionBean.SubStageItem?) {
                    // Only a finished mission (mission_status 1) with an unclaimed reward
                    // (reward_status 0) starts a claim. For example, mission_status 1 with
                    // reward_status 1 opens the award-list dialog instead. A null item also takes
                    // the else branch.
                    if(item?.reward_status == 0 && item?.mission_status == 1) {
                        requestPermissionThenClaim(item?.id)
                    }else{
                        var dialog = TaskRewardsDialog(getAppContext())
                        // A null or empty award list still opens the dialog, just without sub
                        // awards filled in.
                        if(item?.award != null && item.award.size > 0) {
                            dialog?.showSubAwards(item.award)
                        }
                        dialog?.show()
                    }
                }

                override fun onStageLayout(
                    item: NewMissionBean.SubStageItem?,
                    x: Float,
                    y: Float,
                    width: Int,
                    height: Int
                ) {

                }

            })
        }
        // When settings is null, applySettings is skipped, so the corner texts keep whatever
        // visibility they had from the layout or an earlier bind.
        if(mission != null){
            mission?.settings?.let { applySettings(it) }
        }
    }

    fun setPage(page:String){
        this.page = page
    }

    /**
     * The claim runs only from the listener's onFinish. If the permission manager never calls it,
     * no reward request is sent.
     */
    private fun requestPermissionThenClaim(missionId: Int?) {
        AppListPermissionMgr.checkPermission(AppListPermissionMgr.CALL_TYPE.CALL_TYPE_TASK_CENTER,context, object :
            AppListPermissionMgr.Listener {
            override fun onFinish() {
                claimReward(missionId)
            }

        })
    }

    private fun showRewardDialog(bean:TaskRewardBean?){
        if(bean == null){
            return
        }
        // Showing a dialog on a finished activity fails, so the method returns quietly in that
        // case.
        if(context is BaseFragmentActivity) {
            if ((context as BaseFragmentActivity).isActivityFinished()) {
                return
            }
        }
            var dialog = TaskRewardsDialog(context)
            if(mission != null) {
                // A null mission title skips showRewards, but the dialog is still shown.
                if(mission?.title != null) {
                    dialog.showRewards(
                       bean,mission?.title!!,false
                    )
                }
            }
            dialog.show()
            // The dismiss listener turns closing the dialog into the dismiss callback.
            dialog.setOnDismissListener {
                dismissCallback?.onDismiss()
            }
    }

    private fun claimReward(missionId: Int?){

        // A network state of 0 is treated as offline: the user gets a toast and no request is
        // made.
        if(NetworkStateManager.getInstance().getNetworkState(context)!!.state == 0) {
            ToastUtils.showToast(context, "领取奖励失败，请检查网络设置后重试")
            return
        }
        var listener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                LivingLog.log("TaskLevelContentView","get reward error,msg:" + msg)
                // Error numbers 3000 to 3011 inclusive show the server's message. Anything else,
                // for example 500, shows the generic retry text.
                if(errno in 3000..3011){
                    ToastUtils.showToast(getAppContext(),msg)
                }else{
                    ToastUtils.showToast(getAppContext(),"领取奖励失败，请检查网络设置后重试")
                }
            }

            override fun onResponse(response: JSONObject?) {
                LivingLog.log("TaskLevelContentView","get reward respond data:" + response)
                var taskRewardBean: TaskRewardBean? = null
                if(response != null){
                    val dataObject  = response.optJSONObject("data")
                    // Parse failures are caught and leave the bean null, so showRewardDialog
                    // returns without showing anything.
                    try {
                        taskRewardBean = JSONUtils.fromJson(TaskRewardBean::class.java,"$dataObject")
                    }  catch (e:Exception ){
                        e.printStackTrace()
                    }
                }
                showRewardDialog(taskRewardBean)
            }

        }
        var request = JsonRequest(0,HttpConstant.Mission.GET_REWARD,listener).apply {
            // String templating sends a null mission id as the literal text "null".
            addGetParameter("mission_id", "$missionId")
            addGetParameter("page", page)
        }
        HttpClient.executeAsync(request)
    }

    /**
     * Each corner text is shown only when its title is non-empty, and hidden otherwise.
     */
    @SuppressLint("SetTextI18n")
    private fun applySettings(settings: NewMissionBean.Settings) {
        if(settings?.newbie_data != null){
            newbieData = settings?.newbie_data
           if(!TextUtils.isEmpty(newbieData?.left_top_title)){
                leftTopText?.setVisibility(View.VISIBLE)
                leftTopText?.setText(newbieData?.left_top_title)
            }else{
                leftTopText?.setVisibility(View.GONE)
            }
            if(!TextUtils.isEmpty(newbieData?.right_top_title)){
                rightTopText?.setVisibility(View.VISIBLE)
                rightTopText?.setText(newbieData?.right_top_title)
            }else{
                rightTopText?.setVisibility(View.GONE)
            }
        }else{
            // With no newbie_data, both corner texts are hidden, so neither can be tapped.
            leftTopText?.setVisibility(View.GONE)
            rightTopText?.setVisibility(View.GONE)
        }
    }

    private fun requestWalletInfo() {
        var listener = object: ModelRequestListener<WalletBean>{
            override fun onFailure(
                e: HttpError?,
                i: Int,
                s: String?,
                walletBean: WalletBean?
            ) {
                //失败
                ToastUtils.showToast(getAppContext(), s)
            }

            override fun onResponse(walletBean: WalletBean?) {
                walletBean?.account
            }

            override fun onAsyncResponse(walletBean: WalletBean?) {

            }

        }
        val request = ModelRequest(
            1,
            HttpConstant.WALLET.GET_WALLET, listener
        ).apply {
            // The request is a POST carrying use_gold_coin set to "1".
            addPostParameter("use_gold_coin","1")
        }
        HttpClient.executeAsync(request)
    }

    /**
     * Each corner text opens its matching schema from newbieData as an inner H5 page, using the
     * tapped view's context.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.e2w->{
                newbieData?.run {
                    JumpUtils.H5Inner.create(newbieData?.left_top_schema).open(v?.context)

                }
            }
            R.id.e32->{
                newbieData?.run {
                    JumpUtils.H5Inner.create(newbieData?.right_top_schema).open(v?.context)
                }
            }
        }
    }

}
