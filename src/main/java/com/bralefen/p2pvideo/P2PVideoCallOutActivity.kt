package com.bralefen.p2pvideo

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.gesturemagic.manager.GestureManager
import com.bralefen.live.commnet.bean.AuthorInfo
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedAckTimeOutBean
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedBean
import com.bralefen.p2pvideo.push.bean.P2PVideoInviteTimeOutBean
import com.bralefen.p2pvideo.push.bean.P2PVideoRefusedBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.IVideoRenderListener
import com.bralefen.video_render.IVideoRenderViewInterface
import com.bralefen.video_render.RenderItemInfo
import com.lidroid.xutils.BaseBean
import com.qihoo.utils.NetworkUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class P2PVideoCallOutActivity : BaseFragmentActivity(), View.OnClickListener {

    private var isLandscape: Boolean = false

    private var renderView: IVideoRenderViewInterface? = null

    private lateinit var dropImage: ImageView

    private lateinit var remoteUserName: TextView
    private lateinit var remoteUserIcon: SimpleDraweeView

    private lateinit var videoView: View

    private var urlImage: String? = null
    private var inviteId: String? = null
    private var authorInfo: AuthorInfo? = null
    private lateinit var bgImage: SimpleDraweeView

    private var acceptedBean: P2PVideoAcceptedBean? = null
    private var cancelling = false
    private var syncPull: P2pVideoSyncPull? = null
    private lateinit var incomingHitText: TextView
    private var version: Int = 0
    private var callEnded = false
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var logTag: String = "p2pvideo"

    private val httpManager = P2PVideoHTTPManager()
    private val handler = Handler(Looper.getMainLooper())

    fun readIntentExtras() {
        try {
            urlImage = intent.getStringExtra("urlImage")
            inviteId = intent.getStringExtra("inviteid")
            if (inviteId == null) {
                finish()
            }
            authorInfo = intent.getParcelableExtra("authorinfo")
            if (authorInfo == null) {
                finish()
            }
        } catch (e: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_video_outgoing)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dropImage = findViewById(R.id.iv_callout_drop)
        remoteUserName = findViewById(R.id.text_host_icon)
        remoteUserIcon = findViewById(R.id.avatar_layout)
        videoView = findViewById(R.id.gl2_video_view)
        incomingHitText = findViewById(R.id.tv_incoming_hit_text)

        dropImage.setOnClickListener(this)

        readIntentExtras()

        setRemoteUser(authorInfo?.nickname, authorInfo?.avatar)

        bgImage = findViewById(R.id.iv_bg_image)
        if (urlImage.isNullOrBlank()) {
            FrescoImageLoader.getInstance().loadImage(bgImage, authorInfo?.avatar)
        } else {
            FrescoImageLoader.getInstance().loadImage(bgImage, urlImage)
        }
        bgImage.setVisibility(View.GONE);

        syncPull = P2pVideoSyncPull.getInstance()
        syncPull?.setSyncListener(object : P2pVideoSyncPull.P2PVideoSyncListener {

            override fun onSync(sign: String?, message: P2PVideoSyncPullBean?) {
                val chatOneToOne = message?.msg?.chat_1v1
                LivingLog.e(logTag, String.format("onSync invitedid:%s,chatOneToOne.status:%d", inviteId, chatOneToOne?.status));

                if (chatOneToOne!!.version!! <= version) {
                    return
                }

                when (chatOneToOne?.status)
                {
                    2 -> {
                        acceptedBean = P2PVideoAcceptedBean(chatOneToOne, inviteId);
                        onCallAccepted();
                    }
                    7 -> {
                        onCallTimeout(true)
                    }
                    3 -> {
                        onCallRefused();
                    }
                }
            }

        })


        initRender()

        watchViewSize(videoView)
    }

    fun initRender() {
        renderView = videoView as IVideoRenderViewInterface
        renderView?.init(this)
        renderView?.setRenderListener(object : IVideoRenderListener {

            override fun onFirstFrameAvailable(playerId: String?, type: Int, url: String?) {
                if (renderView != null) {
                    val mirror = PreferenceManager.getBoolean("live_more_mirror_switch", false)
                    renderView?.setLiveMirror(mirror)
                    // 恢复美颜，之前的设置
                    renderView?.setBeauty(
                            PreferenceManager.getFloat("save_nenfu_key", 0f),
                            PreferenceManager.getFloat("save_beauty_key", 0f),
                            PreferenceManager.getFloat("save_shoulian_key", 0f),
                            PreferenceManager.getFloat("save_dayan_key", 0f)
                    )
                }

            }

            override fun onSizeChanged(width: Int, height: Int) {

            }

            override fun onItemSizeChanged(index: Int, area: Rect?) {

            }

            override fun notifyToast(toast: String?, length: Int) {

            }

            override fun onTargetFrame(datas: ByteArray?, type: Int, u: Int) {

            }

            override fun onCompletion() {

            }

            override fun onBufferingStart() {

            }

            override fun onBufferingStop() {

            }

            override fun onBufferingProgress(percent: Int) {

            }

            override fun onError(what: Int, extra: Long) {

            }

            override fun onInfo(what: Int, extra: Long) {

            }

            override fun onCocosInited(params: String?) {

            }

            override fun onCocosError(error: String?) {

            }

            override fun onCocosStop(param: String?) {

            }

            override fun onCocosCallSecureAPI(apiName: String?, params: JSONObject?): Int {
                TODO("not implemented")
            }

            override fun onCocosCommonNotify(type: String?, arg1: Int) {

            }
        })
    }


    fun startLive(viewWidth: Int, viewHeight: Int) {
        val renderItem = RenderItemInfo()
        renderItem.renderType = RenderItemInfo.RenderType.LiveGL;
        renderItem.channel = channel;
        renderItem.uid = UserUtils.getUserId()
        renderItem.frontCamera = frontCamera
        renderItem.gestureModelPath = GestureManager.getGestureModelPath()
        renderItem.isGestureFind = GestureManager.getInstanse().isGestureFind()
        renderView?.addLive(renderItem, 0, Rect(0, 0, viewWidth, viewHeight), false)
    }

    private fun watchViewSize(view: View?) {
        view?.run {
            this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view?.run {
                        val viewWidth = this.width
                        val viewHeight = this.height


                        if (viewWidth == 0 || viewHeight == 0 || viewWidth == this@P2PVideoCallOutActivity.viewWidth || viewHeight == this@P2PVideoCallOutActivity.viewHeight) {
                            return
                        }

                        if (isLandscape && viewWidth >= viewHeight) {
                            //横屏
                            if (viewWidth == this@P2PVideoCallOutActivity.viewWidth && viewHeight == this@P2PVideoCallOutActivity.viewHeight) {
                                return
                            }

                            this@P2PVideoCallOutActivity.viewWidth = viewWidth
                            this@P2PVideoCallOutActivity.viewHeight = viewHeight
                            startLive(this@P2PVideoCallOutActivity.viewWidth, this@P2PVideoCallOutActivity.viewHeight)
                        } else {
                            //竖屏
                            if (viewWidth > viewHeight) {
                                //异常状态
                                return
                            }
                        }

                        if (viewWidth == this@P2PVideoCallOutActivity.viewWidth && viewHeight == this@P2PVideoCallOutActivity.viewHeight) {
                            return
                        }

                        this@P2PVideoCallOutActivity.viewWidth = viewWidth
                        this@P2PVideoCallOutActivity.viewHeight = viewHeight
                        startLive(this@P2PVideoCallOutActivity.viewWidth, this@P2PVideoCallOutActivity.viewHeight)
                    }
                }
            })
        }
    }

    fun setRemoteUser(name: String?, icon: String?) {
        remoteUserName.text = name

        FrescoImageLoader.getInstance().loadImage(remoteUserIcon, icon)
    }

    override fun onStart() {
        super.onStart();

        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)

        }
        syncPull?.stopSync()

        if (paused.get()) {
            renderView?.onPause();
            renderPaused.set(true);
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_callout_drop -> {
                if (cancelling) {
                    return
                }
                if (NetworkUtils.isNetworkConnected(this)) {
                    cancelCall()
                } else {
                    finish()
                }

                EventAgentWrapper.onEvent(this, "click_hangup_dailpage_1v1")
            }
        }
    }

    fun cancelCall() {

        httpManager.userCancle(inviteId, object : P2PVideoHTTPManager.P2PRequestCallBack<BaseBean>() {
            override fun onSuccess(baseBean: BaseBean) {
                ToastUtils.showToast(this@P2PVideoCallOutActivity, "通话已取消")
                cancelling = false
                LivingLog.e("p2pvideo", "user cancel onSuccess")
                finish()
            }

            override fun onError(s: String?, i: Int) {
                LivingLog.e("p2pvideo", "user cancel onFailure");
                cancelling = false
                ToastUtils.showToast(this@P2PVideoCallOutActivity, s);
                finish()
            }

        })
    }

    fun onCallAccepted() {
        if (callEnded) {
            return;
        }

        LivingLog.e(logTag, "TYPE_P2P_CITY_VIDEO_ACCEPTED 主播确认 author_sn:${acceptedBean?.author_sn}")

        renderView?.removeLiveByPos(0, 0)

        P2PVideoActivity.start(this, false, acceptedBean);

        finish()
    }

    fun onCallRefused() {
        callEnded = true;
        ToastUtils.showToast(this, "对方拒绝了您的1对1邀请~");
        incomingHitText.setText("对方拒绝了您的1对1邀请~");

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(Runnable {
            renderView?.removeLiveByPos(0, 0)
            finish()
        }, TIMEOUT_DELAY);
    }

    fun onCallTimeout(showMsg: Boolean) {

        callEnded = true;

        if (showMsg) {
            ToastUtils.showToast(this, "对方无应答");
        }
        incomingHitText.setText("对方无应答");

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(Runnable {
            renderView?.removeLiveByPos(0, 0)
            finish()
        }, TIMEOUT_DELAY);
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushMessage: BasePushMessage) {
        LivingLog.e("p2pvideo", "recv peer msg type:${pushMessage.mType}")

        when(pushMessage.mType) {
            // accepted
            187 -> {
                acceptedBean = pushMessage as P2PVideoAcceptedBean

                version = acceptedBean?.version!!
                onCallAccepted()
            }
            // refused
            188 -> {
                val bean = pushMessage as P2PVideoRefusedBean
                this@P2PVideoCallOutActivity.version = bean.version
                onCallRefused()
            }
            // invite timed out
            190 -> {
                val bean = pushMessage as P2PVideoInviteTimeOutBean
                this@P2PVideoCallOutActivity.version = bean.version
                onCallTimeout(true)
            }
            // accept acknowledgement timed out
            191 -> {
                val bean = pushMessage as P2PVideoAcceptedAckTimeOutBean
                this@P2PVideoCallOutActivity.version = bean.version
                ToastUtils.showToast(this@P2PVideoCallOutActivity, bean.author_msg);
                onCallTimeout(false)
            }
            else -> {

            }
        }

    }

    private fun releaseRender() {
        if (renderView != null) {
            renderView?.stopCamera()
            renderView?.stopLive(0)

            renderView?.onPause()
        }
    }

    override fun onResume() {
        paused.set(false)

        if (renderPaused.get()) {
            renderView?.onResume()
            renderPaused.set(false)
        }

        syncPull?.startSync(inviteId)

        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        renderView?.removeLiveByPos(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelCall()
    }

    private val TIMEOUT_DELAY: Long = 3000
    private val channel: String = "live_bralefen_v2"

    var frontCamera: Boolean = true
    var paused: AtomicBoolean = AtomicBoolean(false)
    private val renderPaused: AtomicBoolean = AtomicBoolean(false)

    private val closeCameraReceiver = CloseCameraActivityBroadCastReceiver()

    companion object {
        @JvmStatic
        fun start(ctx: Context, inviteid: String, authorInfo: AuthorInfo, urlImage: String) {
            CloseCameraActivityBroadCastReceiver.sendCloseBroadcast(ctx.applicationContext, "p2pvideo")
            val callOutIntent = Intent(ctx, P2PVideoCallOutActivity::class.java)
            callOutIntent.putExtra("inviteid", inviteid)
            callOutIntent.putExtra("authorinfo", authorInfo)
            callOutIntent.putExtra("urlImage", urlImage)
            ctx.startActivity(callOutIntent)
        }
    }
}
