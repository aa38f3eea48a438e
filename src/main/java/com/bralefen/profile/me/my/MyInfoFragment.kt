/*
 * Shows the signed-in user's profile details and lets them edit them: nickname, signature, gender,
 * birthday, location, verification and real-name status, voice signature, photo wall, achievement
 * medals, occupation and trait tags. onViewCreated finds the views and fills them from locally
 * stored user data. Each onResume then fetches the author record, stores it through
 * UserHttpManager and UserUtils, and reruns the update methods so the rows show the new values.
 * Row clicks send signed-out users to login, otherwise to editing screens, many started for a
 * result that onActivityResult maps back to a row refresh or a new fetch. Birthday and location
 * are picked in child dialogs, queued in pendingChanges when they differ from the stored values,
 * and sent together by saveProfileChanges.
 */
package com.bralefen.profile.me.my

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.base.rn.HjReactActivity
import com.bralefen.base.rn.config.RNConfig
import com.bralefen.bean.AchievementMedalListBean
import com.bralefen.bean.AuchorMeBean
import com.bralefen.bean.VoiceSignatureBean
import com.bralefen.cac.CacManager
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.h5.H5UrlConstants
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.me.ModifyUserGenderActivity
import com.bralefen.user.ActivityModifyNickName as ModifyUserNickNameActivity
import com.bralefen.user.ActivitySignture as ModifyUserSignActivity
import com.bralefen.me.ModifyVerifiedActivity
import com.bralefen.me.ModifyVerifiedToggleActivity
import com.bralefen.me.MyPhotoWallActivity
import com.bralefen.me.UserPlayVoiceSignActvity
import com.bralefen.me.UserRecordVoiceSignActivity
import com.bralefen.me.dialog.DialogSelectedBirthdayFragment
import com.bralefen.me.dialog.DialogSelectedFragment
import com.bralefen.me.realname.RealNameDetailActivity
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.me.voicerecognition.VoiceSignViewModel
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.adapter.AchievementAdapter
import com.bralefen.resources.R.color
import com.bralefen.tagging.SetMakingsTagsActivity
import com.bralefen.tagging.SetOccupationTagActivity
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.R.string as utilsString
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import java.util.HashMap
import java.util.Locale
import kotlin.Lazy
import kotlin.math.min
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MyInfoFragment : Fragment() {
    private val TAG = MyInfoFragment::class.java.simpleName

    // UI组件
    private var nicknameView: TextView? = null
    private var nicknameRow: LinearLayout? = null
    private var signRow: View? = null
    private var voiceSignatureRow: View? = null
    private var descView: TextView? = null
    private var voiceSignatureView: TextView? = null
    private var genderRow: View? = null
    private var genderView: TextView? = null
    private var verifiedIcon: ImageView? = null
    private var birthdayView: TextView? = null
    private var locationView: TextView? = null
    private var skillRow: View? = null
    private var skillTextView: TextView? = null
    private var skillAddView: TextView? = null
    private var tagRow: View? = null
    private var firstTagView: TextView? = null
    private var secondTagView: TextView? = null
    private var thirdTagView: TextView? = null
    private var tagAddView: TextView? = null
    private var verifyStatusView: TextView? = null
    private var accountView: TextView? = null
    private var birthdayRow: LinearLayout? = null
    private var addressRow: LinearLayout? = null
    private var achievementList: RecyclerView? = null
    private var photoWallLayout: LinearLayout? = null
    private var photoImage1: ImageView? = null
    private var photoImage2: ImageView? = null
    private var photoImage3: ImageView? = null
    private var photoWallTitle: TextView? = null
    private var photoWallHint: TextView? = null
    private var photoWallCount: TextView? = null
    private var tagScrollView: HorizontalScrollView? = null
    private var realNameView: TextView? = null
    private var verifyRow: View? = null
    private var certificateRow: View? = null
    /**
     * Null until initView creates it, so anything that feeds medals before the view exists must go
     * through achievementMedalList.
     */
    private var achievementAdapter: AchievementAdapter? = null
    private var realNameContainer: View? = null
    private var makeFriendRow: LinearLayout? = null
    private var makeFriendStatusView: TextView? = null
    private var makeFriendDivider: View? = null
    private var gameSkillsView: TextView? = null
    private var gameSkillsRow: LinearLayout? = null
    /**
     * Holds the latest bean from setAchievementMedalList so initView can apply it when the adapter
     * is created after the data arrived.
     */
    private var achievementMedalList: AchievementMedalListBean? = null

    private val uidLazy: Lazy<String?> = lazy { readUid(this) }

    // 待保存的资料修改
    private val pendingChanges: HashMap<String, String> = hashMapOf()

    companion object {
        // Returns null when the fragment has no arguments or no "key_uid" entry.
        private fun readUid(fragment: MyInfoFragment): String? {
            return fragment.arguments?.getString("key_uid")
        }

        // Stores the uid under the same "key_uid" key that readUid reads, inside the arguments
        // bundle, which the fragment keeps when the system recreates it.
        @JvmStatic
        fun newInstance(uid: String): MyInfoFragment {
            val fragment = MyInfoFragment()
            val args = Bundle()
            args.putString("key_uid", uid)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * redColor is used for unverified or unpassed states and for the account and voice signature
     * text, and normalColor for verified or passed states.
     */
    private val redColor: Int
        get() = -44128

    private val normalColor: Int
        get() = -11908534

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is on the event bus from the observer's create callback until onDestroy.
        // Taking it off in onDestroy stops events from reaching a destroyed fragment.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                EventBusManager.getInstance().getBus().register(this@MyInfoFragment)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                EventBusManager.getInstance().getBus().unregister(this@MyInfoFragment)
            }
        })
    }

    /**
     * Receives every UserBean posted on the bus, on the main thread. The type picks the action,
     * and types other than 31, 6 and 40 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        if (isDetached) return

        when (userBean.type) {
            // Type 31 reads the nickname again from stored user data instead of from the event
            // bean.
            31 -> {
                nicknameView?.text = UserUtilsLite.getUserNickname()
            }

            6 -> {
                // Error 1189 hands off to CacManager().start() instead of showing errmsg. Any
                // other error shows errmsg only when it is non-empty.
                if (userBean.errno == 1189) {
                    CacManager().start()
                } else if (!TextUtils.isEmpty(userBean.errmsg)) {
                    ToastUtils.showToast(requireContext(), userBean.errmsg)
                }
            }

            // Type 40 recomputes the real-name row, which also swaps the screen its click opens.
            40 -> {
                updateRealNameStatus()
            }
        }
    }

    /**
     * Refetches on every return to the foreground, including after any editing screen closes, so
     * rows also update for screens started without a request code.
     */
    override fun onResume() {
        super.onResume()
        requestUserInfo()
    }

    /**
     * Only RESULT_OK results act. Codes without a branch fall through with no effect. 1004, 1005,
     * 1010, 1002 and 1011 match the launchers in the nickname, signature, gender, verified-edit
     * and voice-signature handlers below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Nickname and signature are read again from stored user data, not from the result
            // intent.
            1004 -> if (resultCode == Activity.RESULT_OK) {
                nicknameView?.text = UserUtilsLite.getUserNickname()
            }

            1005 -> if (resultCode == Activity.RESULT_OK) {
                descView?.text = UserUtils.getSignature()
            }

            // updateGender ends by calling updateVerifiedIcon, so the gender row's enabled state
            // also follows the new value.
            1010 -> if (resultCode == Activity.RESULT_OK) {
                updateGender(UserUtilsLite.getUserGender())
            }

            // These codes refetch the whole author record instead of patching a single row.
            1006 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requestUserInfo()
                }
            }

            1008 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requestUserInfo()
                }
            }

            // Only the verify status text is redrawn here. The verified nickname and description
            // spans built in bindViews are left as they are until a later rebind.
            1002 -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateVerifyStatus()
                }
            }

            1009 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requestUserInfo()
                }
            }

            // The voice-signature screens report through two boolean extras. A post wins when both
            // are set, and a post without a parcelable bean changes nothing.
            1011 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getBooleanExtra(
                            "postVoiceSignature",
                            false
                        )
                    ) {
                        val voiceSignatureBean =
                            data.getParcelableExtra<VoiceSignatureBean>("voiceSignatureBean")
                        if (voiceSignatureBean != null) {
                            showVoiceSignatureReviewing(voiceSignatureBean)
                        }
                    } else if (data != null && data.getBooleanExtra(
                            "deleteVoiceSignature", false
                        )
                    ) {
                        // A delete resets the row and at once opens the recorder again.
                        resetVoiceSignature()
                    }
                }
            }
        }
    }

    /**
     * Inflates without attaching; the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.X6, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view lookup happens from here. Update methods that run earlier see null views and
        // do nothing through their safe calls.
        initView(view)

    }

    /**
     * Sets up the photo wall and the horizontal achievement strip, then passes the remaining rows
     * to bindViews.
     */
    private fun initView(view: View) {
        val achievementContainer = view.findViewById<LinearLayout>(R.id.VB)
        achievementList = view.findViewById(R.id.TR)
        photoWallLayout = view.findViewById(R.id.YB)
        photoImage1 = view.findViewById(R.id.bT)
        photoImage2 = view.findViewById(R.id.cT)
        photoImage3 = view.findViewById(R.id.dT)
        photoWallTitle = view.findViewById(R.id.Y80)
        photoWallHint = view.findViewById(R.id.X80)
        photoWallCount = view.findViewById(R.id.Z80)
        photoWallLayout?.setOnClickListener { v -> openPhotoWall(v) }
        achievementContainer.setOnClickListener { v -> openAchievementPage(v) }
        // The list's touches are forwarded to the container, and the container's result is
        // returned. Because the container has a click listener, it is clickable and usually
        // consumes the event. The RecyclerView's own touch handling then does not run, and a tap
        // on the list opens the achievement page.
        achievementList?.setOnTouchListener { _, event ->
            handleAchievementTouch(
                achievementContainer, event
            )
        }

        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        achievementList?.layoutManager = layoutManager
        achievementAdapter = AchievementAdapter(
            requireContext(),
            30,
            30,
            10
        )
        achievementList?.adapter = achievementAdapter
        // Applies medals that arrived before the adapter existed. With no stored bean or list, the
        // strip stays empty until setAchievementMedalList is called.
        achievementMedalList?.list?.let { achievementAdapter?.setData(it) }

        bindViews(view)


    }

    /**
     * Finds the remaining rows, wires their clicks and fills them from stored user data. Server
     * values arrive later, because requestUserInfo runs from onResume, which follows
     * onViewCreated.
     */
    private fun bindViews(view: View) {
        // 基本信息
        nicknameView = view.findViewById(R.id.xG)
        nicknameRow = view.findViewById(R.id.Qd)
        signRow = view.findViewById(R.id.Ld)
        voiceSignatureRow = view.findViewById(R.id.Td)
        descView = view.findViewById(R.id.YU)
        voiceSignatureView = view.findViewById(R.id.cg0)
        // The voice signature label starts hidden and appears only once updateVoiceSignature gets
        // a non-null record.
        voiceSignatureView?.setTextColor(redColor)
        voiceSignatureView?.visibility = View.GONE

        // Caps the description width at the screen width minus 118dp. For example, if dip2px(118f)
        // yields 354px on a 1080px-wide screen, the cap is 726px.
        val textMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(118f)
        descView?.maxWidth = textMaxWidth

        genderRow = view.findViewById<View?>(R.id.Jd)
        genderRow?.setOnClickListener { v -> openModifyGender(v) }
        genderView = view.findViewById(R.id.Id)
        verifiedIcon = view.findViewById(R.id.rU)

        birthdayView = view.findViewById(R.id.Ad)
        locationView = view.findViewById(R.id.zd)

        // 昵称和描述
        val nickname = UserUtilsLite.getUserNickname()
        // The description prefers the verified credentials and falls back to the plain signature
        // when they are empty.
        var desc = UserUtilsLite.getVerifiedCredentials()
        val gender = UserUtilsLite.getUserGender()
        val location = UserUtilsLite.getUserLocation()
        com.bralefen.location.Location.getLatitude()
        val birthday = UserUtils.getBirthday()

        nicknameView?.text = nickname
        if (TextUtils.isEmpty(desc)) {
            desc = UserUtils.getSignature()
        }
        descView?.text = desc

        nicknameRow?.setOnClickListener { v -> openModifyNickname(v) }
        signRow?.setOnClickListener { v -> openModifySignature(v) }

        // For verified users both texts just set are replaced by buildVerifiedText spans. The
        // nickname shows the verified name and the description shows the credentials, each
        // followed by the verified label.
        if (UserUtilsLite.isUserVerified()) {
            nicknameView?.let {
                val realName = UserUtilsLite.getUserVerifiedName()
                it.text = buildVerifiedText(realName)
            }
            descView?.let {
                val desc2 = UserUtilsLite.getVerifiedCredentials()
                it.text = buildVerifiedText(desc2)
            }
        }

        // These calls pass the same stored values the updaters compare against, so each comparison
        // matches and nothing is queued in pendingChanges at startup.
        updateGender(gender)
        updateLocation(location)
        updateBirthday(birthday)

        // 认证信息
        verifyRow = view.findViewById<View?>(R.id.Rd)
        verifyRow?.setOnClickListener { v -> openVerifyPage(v) }

        // Unverified users never see the verified-info row. The Xpack check below can also hide it
        // for verified users.
        if (!UserUtilsLite.isUserVerified()) {
            verifyRow?.visibility = View.GONE
        }

        verifyStatusView = view.findViewById(R.id.Sd)
        updateVerifyStatus()

        certificateRow = view.findViewById<View?>(R.id.Od)
        certificateRow?.setOnClickListener { v -> openCertificatePage(v) }

        accountView = view.findViewById(R.id.Pd)
        updateAccount()

        // 语音认证
        makeFriendStatusView = view.findViewById(R.id.jd)
        makeFriendRow = view.findViewById(R.id.id)
        makeFriendRow?.setOnClickListener { v -> openMakeFriendVerification(v) }
        gameSkillsView = view.findViewById(R.id.Nd)
        gameSkillsRow = view.findViewById(R.id.Md)
        gameSkillsRow?.setOnClickListener { v -> openSkillCertPage(v) }
        makeFriendDivider = view.findViewById(R.id.kd)

        // Decided only from per-user preferences, before any server response arrives.
        updateMakeFriendVerification()

        // 实名认证
        realNameContainer = view.findViewById<View?>(R.id.Gd)
        realNameView = view.findViewById(R.id.Hd)
        updateRealNameStatus()

        // 技能和标签
        skillRow = view.findViewById<View?>(R.id.uH)
        skillTextView = view.findViewById(R.id.sH)
        skillAddView = view.findViewById(R.id.Q)
        // The occupation text, the add button and the whole row all open the same occupation
        // editor.
        skillTextView?.setOnClickListener { v -> openOccupationTagEditor(v) }
        skillAddView?.setOnClickListener { v -> openOccupationTagEditorFromCareer(v) }
        skillRow?.setOnClickListener { v -> openOccupationTagEditorFromIcon(v) }

        tagRow = view.findViewById<View?>(R.id.xD)
        tagScrollView = view.findViewById<HorizontalScrollView?>(R.id.RW)
        firstTagView = view.findViewById(R.id.pD)
        secondTagView = view.findViewById(R.id.rD)
        thirdTagView = view.findViewById(R.id.yD)
        tagAddView = view.findViewById(R.id.P)
        // All three tag views, the add button and the row itself open the same trait-tag editor
        // for the current user id.
        firstTagView?.setOnClickListener { v -> openMakingsTags(v) }
        secondTagView?.setOnClickListener { v -> openMakingsTagsFromSecond(v) }
        thirdTagView?.setOnClickListener { v -> openMakingsTagsFromThird(v) }
        tagAddView?.setOnClickListener { v -> openMakingsTagsFromFourth(v) }
        tagRow?.setOnClickListener { v -> openMakingsTagsFromFifth(v) }


        birthdayRow = view.findViewById(R.id.xd)
        birthdayRow?.setOnClickListener { v -> openBirthdayDialog(v) }
        addressRow = view.findViewById(R.id.yd)
        addressRow?.setOnClickListener { v -> openAddressDialog(v) }

        // 隐藏某些行（根据配置）
        if (XpackConfig.isXpack()) {
            // In the Xpack configuration the verified-info and certificate rows are hidden
            // whatever the verification state.
            verifyRow?.visibility = View.GONE
            certificateRow?.visibility = View.GONE
        }

        updateSkillsAndTags()

        // 游戏技能认证入口开关
        val gameSkillsSwitch =
            PreferenceManagerLite.getStringPrefWithDefault("game_skills_auth_switch", "0")
        // The game-skills row shows only when the stored switch is exactly "1". A missing
        // preference defaults to "0" and hides it.
        if ("1" == gameSkillsSwitch) {
            gameSkillsRow?.visibility = View.VISIBLE
        } else {
            gameSkillsRow?.visibility = View.GONE
        }
    }

    /**
     * Only onResponse does work. The async and failure callbacks are empty, so after a failed
     * request the rows keep what they last showed.
     */
    private fun requestUserInfo() {
        val listener = object : ModelRequestListener<AuchorMeBean> {
            override fun onAsyncResponse(authorMeBean: AuchorMeBean?) {
            }

            override fun onResponse(authorMeBean: AuchorMeBean?) {
                // Drops the response if the fragment is detached by the time it arrives.
                if (this@MyInfoFragment.isDetached) {
                    return
                }
                // A null body skips saving, but the updaters still run on the previously stored
                // data. The voice signature row and photo wall then fall back to their hidden and
                // empty states, because they receive null.
                if (authorMeBean != null) {
                    UserHttpManager.saveAuthorInfo(authorMeBean)
                    UserUtils.updateAuthorInfo(authorMeBean)
                }
                // Each updater reads UserUtils or UserUtilsLite, so they must run after
                // updateAuthorInfo to show the new record.
                updateVerifyStatus()
                updateAccount()
                updateMakeFriendVerification()
                updateRealNameStatus()
                updateVerifiedIcon()
                updateVoiceSignature(authorMeBean?.voiceSignature)
                setPhotoWallData(authorMeBean?.wall)
                updateSkillsAndTags()
            }

            override fun onFailure(
                httpError: HttpError, errno: Int, errmsg: String, errBody: AuchorMeBean?
            ) {
            }
        }
        UserHttpManager.getInstance().requestAuthorMe(listener)
    }

    /**
     * A null list or one with fewer than two entries shows the empty prompt with a single
     * placeholder thumbnail. Otherwise all three thumbnails first get the placeholder and are then
     * overwritten from the list where entries exist.
     */
    fun setPhotoWallData(wall: List<String>?) {
        StringBuilder().append("setPhotoWallData wall: ").append(wall)

        // Null counts as size zero here and in every size check below.
        if ((wall?.size ?: 0) < 2) {
            photoWallLayout?.setBackgroundResource(R.drawable.W8)
            photoImage1?.let {
                GlideImageLoader.getInstance().loadRoundImage(
                    R.drawable.a7,
                    it,
                    DisplayUtils.dip2px(6f)
                )
            }
            photoImage2?.visibility = View.GONE
            photoImage3?.visibility = View.GONE
            photoWallTitle?.visibility = View.VISIBLE
            photoWallHint?.visibility = View.VISIBLE
            // The empty state clears the counter text and uses the separate title and hint views,
            // which the filled state hides again.
            photoWallCount?.text = ""
            photoWallTitle?.text = "照片墙"
            photoWallHint?.text = "还没有照片哦，快去上传吧～"
        } else {
            photoImage1?.let {
                GlideImageLoader.getInstance().loadRoundImage(
                    R.drawable.a7,
                    it,
                    DisplayUtils.dip2px(6f)
                )
            }
            photoImage2?.let {
                GlideImageLoader.getInstance().loadRoundImage(
                    R.drawable.a7,
                    it,
                    DisplayUtils.dip2px(6f)
                )
            }
            photoImage3?.let {
                GlideImageLoader.getInstance().loadRoundImage(
                    R.drawable.a7,
                    it,
                    DisplayUtils.dip2px(6f)
                )
            }
            photoWallTitle?.visibility = View.GONE
            photoWallHint?.visibility = View.GONE
            photoImage2?.visibility = View.VISIBLE
            photoImage3?.visibility = View.VISIBLE
            photoWallCount?.text = "照片墙"
            photoWallLayout?.setBackgroundResource(R.drawable.X8)

            // Each load uses the placeholder as its fallback. For example, a list of three URLs
            // fills the first two thumbnails and leaves the third on the placeholder, because only
            // the size checks for more than one and more than two pass.
            if ((wall?.size ?: 0) > 1) {
                photoImage1?.let {
                    GlideImageLoader.getInstance().loadRoundImage(
                        wall?.get(1),
                        it,
                        DisplayUtils.dip2px(6f),
                        R.drawable.a7
                    )
                }
            }
            if ((wall?.size ?: 0) > 2) {
                photoImage2?.let {
                    GlideImageLoader.getInstance().loadRoundImage(
                        wall?.get(2),
                        it,
                        DisplayUtils.dip2px(6f),
                        R.drawable.a7
                    )
                }
            }
            if ((wall?.size ?: 0) > 3) {
                photoImage3?.let {
                    GlideImageLoader.getInstance().loadRoundImage(
                        wall?.get(3),
                        it,
                        DisplayUtils.dip2px(6f),
                        R.drawable.a7
                    )
                }
            }
        }
    }

    /**
     * Safe to call before or after the view exists. The bean is kept in every case, and the
     * adapter receives the list now only if initView has already created it. A null bean or list
     * leaves the adapter's current data unchanged.
     */
    fun setAchievementMedalList(achievementMedalList: AchievementMedalListBean?) {
        this.achievementMedalList = achievementMedalList
        achievementMedalList?.list?.let { achievementAdapter?.setData(it) }
    }

    /** 当前展示标签：优先气质标签；为空时用备用标签，最多三个 */
    private fun updateTagList() {
        // All three views are hidden first, so a shorter list than last time leaves no stale tag
        // visible.
        firstTagView?.visibility = View.GONE
        secondTagView?.visibility = View.GONE
        thirdTagView?.visibility = View.GONE
        var tagList = UserUtils.getMakingsTags()
        if (tagList.isEmpty()) {
            tagList = UserUtils.getDefaultTags()
        }
        if (!tagList.isEmpty()) {
            val length = tagList.size
            // For example, five tags show the first three, and one tag shows only firstTagView. An
            // empty list after the fallback leaves all three hidden.
            val tagCount = min(3, length)
            for (index in 0..<tagCount) {
                val text = tagList[index]
                when (index) {
                    0 -> {
                        firstTagView?.visibility = View.VISIBLE
                        firstTagView?.text = text
                    }

                    1 -> {
                        secondTagView?.visibility = View.VISIBLE
                        secondTagView?.text = text
                    }

                    2 -> {
                        thirdTagView?.visibility = View.VISIBLE
                        thirdTagView?.text = text
                    }

                }
            }
        }

        // Posted on the scroll view with a 200 ms delay. scrollTagsToEnd checks the view and the
        // fragment state again when it finally runs.
        tagScrollView?.postDelayed({
            scrollTagsToEnd()
        }, 200L)
    }

    /**
     * A non-empty occupation replaces the add button. When it is empty, the add button shows and
     * the text stays hidden.
     */
    private fun updateSkillsText() {
        skillTextView?.visibility = View.GONE
        if (!TextUtils.isEmpty(UserUtils.getOccupation())) {
            skillTextView?.text = UserUtils.getOccupation()
            skillTextView?.visibility = View.VISIBLE
            skillAddView?.visibility = View.GONE
        } else {
            skillAddView?.visibility = View.VISIBLE
        }
    }

    /**
     * Only the exact strings "F" and "M" map to their labels. Any other value, including empty or
     * lowercase, shows the unknown-gender string.
     */
    fun updateGender(gender: String) {
        if ("F" == gender) {
            genderView?.text = StringUtils.getString(R.string.Wo)
        } else if ("M" == gender) {
            genderView?.text = StringUtils.getString(R.string.qa)
        } else {
            genderView?.text = StringUtils.getString(utilsString.gender_unknown)
        }
        updateVerifiedIcon()
    }

    /**
     * An empty value shows a fallback label. The value is queued under "location" only if it
     * differs from the stored location ignoring case: stored "abc" against a picked "ABC" queues
     * nothing and removes any earlier entry.
     */
    fun updateLocation(location: String) {
        if (TextUtils.isEmpty(location)) {
            locationView?.text = StringUtils.getString(R.string.Y6)
        } else {
            locationView?.text = location
        }
        if (UserUtilsLite.getUserLocation()
                .uppercase(Locale.getDefault()) == location.uppercase(Locale.getDefault())
        ) {
            pendingChanges.remove("location")
        } else {
            pendingChanges.put("location", location)
        }
    }

    /**
     * Same rule as updateLocation under the "birthday" key. When the stored birthday is null the
     * equality check fails, so any picked value is queued.
     */
    fun updateBirthday(birthday: String) {
        if (TextUtils.isEmpty(birthday)) {
            birthdayView?.text = StringUtils.getString(R.string.Fb)
        } else {
            birthdayView?.text = birthday
        }
        if (UserUtils.getBirthday()
                ?.uppercase(Locale.getDefault()) == birthday.uppercase(Locale.getDefault())
        ) {
            pendingChanges.remove("birthday")
        } else {
            pendingChanges.put("birthday", birthday)
        }
    }

    private fun updateSkillsAndTags() {
        updateSkillsText()
        updateTagList()
    }

    /**
     * Signed-out users get an empty string, which passes the null check and blanks the account
     * text. Only a null account text from UserUtils leaves the view unchanged.
     */
    private fun updateAccount() {
        val userId: String? = if (UserUtilsLite.isLogin()) UserUtils.getAccountText() else ""
        if (userId != null) {
            accountView?.text = userId
            accountView?.setTextColor(redColor)
        }
    }

    /**
     * When gender can no longer be changed, the icon becomes INVISIBLE, which keeps its space, and
     * the gender row is disabled so its click handler does not fire.
     */
    private fun updateVerifiedIcon() {
        if (!UserUtils.canModifyGender()) {
            verifiedIcon?.visibility = View.INVISIBLE
            genderRow?.isEnabled = false
        } else {
            verifiedIcon?.visibility = View.VISIBLE
            genderRow?.isEnabled = true
        }
    }

    /**
     * Besides the text and color, this swaps the click target: verified users open the detail page
     * and others the application page. It runs at bind time, after each server refresh and on bus
     * type 40.
     */
    private fun updateRealNameStatus() {
        if (UserUtilsLite.isRealNameVerified()) {
            // 已实名认证
            realNameView?.text = StringUtils.getString(R.string.Xb)
            realNameView?.setTextColor(normalColor)
            realNameView?.setOnClickListener { v -> openRealNameDetail(v) }
        } else {
            // 未实名认证
            realNameView?.text = StringUtils.getString(R.string.Ia)
            realNameView?.setTextColor(redColor)
            realNameView?.setOnClickListener { v -> openUnapplyRealName(v) }
        }
    }

    /**
     * Statuses 3 and 0 use normalColor and redColor. Statuses 1, 2 and 5 use a color parsed from a
     * fixed string. Any other status leaves the previous text and color in place.
     */
    private fun updateVerifyStatus() {
        when (UserUtils.getVerifiedStatus()) {
            3 -> {
                verifyStatusView?.text = StringUtils.getString(R.string.bb)
                verifyStatusView?.setTextColor(normalColor)
            }

            1 -> {
                verifyStatusView?.text = StringUtils.getString(R.string.Xa)
                verifyStatusView?.setTextColor(Color.parseColor("#ff1744"))
            }

            2 -> {
                verifyStatusView?.text = StringUtils.getString(R.string.tb)
                verifyStatusView?.setTextColor(Color.parseColor("#ff1744"))
            }

            0 -> {
                verifyStatusView?.text = StringUtils.getString(R.string.Ia)
                verifyStatusView?.setTextColor(redColor)
            }

            5 -> {
                verifyStatusView?.text = StringUtils.getString(R.string.Db)
                verifyStatusView?.setTextColor(Color.parseColor("#ff1744"))
            }
        }
    }

    /**
     * All three preferences are keyed by the user id plus a suffix, so state stored for another
     * account is not read here.
     */
    private fun updateMakeFriendVerification() {
        val isVoiceAuthor = PreferenceManagerLite.getBooleanPref(
            UserUtilsLite.getUserId() + "_is_voice_author", false
        )
        if (isVoiceAuthor) {
            // 是语音主持人，显示语音认证行
            makeFriendRow?.visibility = View.VISIBLE
            makeFriendDivider?.visibility = View.VISIBLE

            // 获取语音认证显示文本和状态
            val displayText = PreferenceManagerLite.getStringPref(
                UserUtilsLite.getUserId() + "_make_friend_verification_display"
            )
            val isPassed = PreferenceManagerLite.getBooleanPref(
                UserUtilsLite.getUserId() + "_make_friend_verification_status", false
            )

            // When the display text is null the row stays visible but keeps whatever text and
            // color it had before.
            if (displayText != null) {
                makeFriendStatusView?.setText(displayText)
                if (isPassed) {
                    // 认证通过，显示为正常颜色
                    makeFriendStatusView?.setTextColor(normalColor)
                } else {
                    // 认证未通过，显示为红色
                    makeFriendStatusView?.setTextColor(redColor)
                }
            }
        } else {
            // 不是语音主持人，隐藏语音认证行
            makeFriendRow?.visibility = View.GONE
            makeFriendDivider?.visibility = View.GONE
        }
    }

    /**
     * A null bean hides the row. Otherwise the row shows, and its click handler captures this bean
     * until another refresh or a voice-signature result replaces the listener.
     */
    private fun updateVoiceSignature(voiceSignature: VoiceSignatureBean?) {
        if (voiceSignature != null) {
            voiceSignatureRow?.visibility = View.VISIBLE
            voiceSignatureView?.visibility = View.VISIBLE
            // Statuses 0, 1 and 2 set their labels. Another status keeps the previous label, or
            // the layout's text on first show.
            when (voiceSignature.status) {
                0 -> voiceSignatureView?.text = "马上录制"
                1 -> voiceSignatureView?.text = "审核中"
                2 -> voiceSignatureView?.text = "已录制"
            }
            voiceSignatureRow?.setOnClickListener { v ->
                openVoiceSignature(
                    voiceSignature, v
                )
            }
        } else {
            voiceSignatureRow?.visibility = View.GONE
        }
    }

    /** 标签滚动到最右侧 */
    private fun scrollTagsToEnd() {
        // Returns quietly if the view was never bound or the fragment was detached before the
        // delayed post ran.
        val sv = tagScrollView ?: return
        if (isDetached) return
        sv.fullScroll(View.FOCUS_RIGHT)
    }

    /**
     * Builds the name plus two spaces, then one more space and the verified label, and colors from
     * the end of that name through the label. For example, "AB" gives a name of length 4; with a
     * two-character label the span runs from 4 to 4 + 2 + 1 = 7, covering the single space and the
     * label. It reads resources, so the fragment must be attached.
     */
    private fun buildVerifiedText(str: String): SpannableStringBuilder {
        val name = StringBuilder().append(str).append("  ").toString()
        val verifyText = StringUtils.getString(com.bralefen.R.string.Yb)
        val ssb = SpannableStringBuilder()
        ssb.append(name).append(" ").append(verifyText)
        ssb.setSpan(
            ForegroundColorSpan(resources.getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing)),
            name.length,
            name.length + verifyText.length + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return ssb

    }

    // ========== 点击事件处理 ==========
    private fun openUnapplyRealName(view: View?) {
        // Signed-out users are sent to login and nothing else happens. Most click handlers below
        // start with this same check.
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        val intent = Intent(requireContext(), UnApplyRealNameActivity::class.java)
        // The extras tell the real-name screen it was opened from this edit page.
        intent.putExtra("from_modify_user_activity", true)
        intent.putExtra("click_from_name", "编辑资料页")
        startActivity(intent)
    }

    /**
     * No login check. updateRealNameStatus routes the row here only when real-name verification is
     * already set.
     */
    private fun openRealNameDetail(view: View?) {
        RealNameDetailActivity.start(requireContext())
    }

    /**
     * Verified users open the toggle screen with code 1002 and return at once. Others get the
     * apply URL, replaced by a fixed page in the test environment, which opens in the in-app web
     * page only when non-empty.
     */
    private fun openVerifyPage(view: View?) {

        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        var targetUrl = if (UserUtilsLite.isUserVerified()) {
            val intent = Intent(requireContext(), ModifyVerifiedToggleActivity::class.java)
            startActivityForResult(intent, 1002)
            return
        } else {
            UserUtils.getVerifiedApplyUrl()
        }
        // 测试环境使用固定的申请页地址
        if (HttpConstant.isTestEnv) {
            targetUrl = "https://h.test.example/static/html/verify/apply.html?_=1666771832&userid=" +
                UserUtilsLite.getUserId() +
                "&avatar=https://image.example/477930bc818153c040462173ee1f4d67.jpg"
        }

        // Started for a result from the activity with code 1006; an empty URL opens nothing.
        if (!TextUtils.isEmpty(targetUrl)) {
            JumpUtils.H5Inner.url(targetUrl).setShowTitle(false)
                .startForResult(this.requireActivity(), 1006)
        }
    }

    private fun openCertificatePage(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        // The certificate URL gets the parameter from=2 appended before it opens. An empty URL
        // does nothing.
        val uri = UserUtils.getCertificateUrl()
        if (!TextUtils.isEmpty(uri)) {
            val p = HashMap<String, String>()
            p.put("from", "2")

            val targetUrl = JumpUtils.H5Inner.appendParams(uri, p)

            JumpUtils.H5Inner.url(targetUrl).setShowTitle(false)
                .startForResult(this.requireActivity(), 1006)
        }
    }

    private fun openMakeFriendVerification(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        // Comes from the same per-user preferences as the row's display text, so the row can be
        // visible while its URL is empty and a tap then does nothing.
        val uri = PreferenceManagerLite.getStringPref(
            UserUtilsLite.getUserId() + "_make_friend_verification_url"
        )
        if (!TextUtils.isEmpty(uri)) {
            JumpUtils.H5Inner.url(uri).setShowTitle(false).startForResult(this.requireActivity(), 1006)
        }
    }

    /**
     * Opens the HjReactActivity page named SkillCerChooseGamePage with a bundle of the nickname
     * and user id. Unlike most handlers, it has no login check.
     */
    private fun openSkillCertPage(view: View?) {
        val nickname = UserUtilsLite.getUserNickname()
        val bundle = com.bralefen.base.rn.buildNameBundle(nickname)
        bundle.putString("userid", UserUtilsLite.getUserId())
        HjReactActivity.Companion.start(
            this.requireActivity(),
            "SkillCerChooseGamePage",
            "NativePage",
            bundle
        )
    }

    /**
     * Verified users edit through ModifyVerifiedActivity with code 1002, since their nickname row
     * shows the verified name. Others use the HjReactActivity page when RNConfig enables it, or
     * the native editor with code 1004.
     */
    private fun openModifyNickname(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        if (UserUtilsLite.isUserVerified()) {
            val intent = Intent(requireContext(), ModifyVerifiedActivity::class.java)
            startActivityForResult(intent, 1002)
        } else {
            // The HjReactActivity page is started without a request code, so only the onResume
            // fetch updates the nickname afterwards.
            if (RNConfig.useRN("ModifyNickNamePage")) {
                HjReactActivity.Companion.start(
                    this.requireActivity(),
                    "ModifyNickNamePage",
                    "NativePage",
                    com.bralefen.base.rn.buildNameBundle(UserUtilsLite.getUserNickname())
                )
            } else {
                val intent = Intent(requireContext(), ModifyUserNickNameActivity::class.java)
                startActivityForResult(intent, 1004)
            }
        }
    }

    /**
     * Same split as the nickname: verified users go to ModifyVerifiedActivity with code 1002,
     * others to the signature editor with code 1005.
     */
    private fun openModifySignature(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        if (UserUtilsLite.isUserVerified()) {
            val intent = Intent(requireContext(), ModifyVerifiedActivity::class.java)
            startActivityForResult(intent, 1002)
        } else {
            val intent = Intent(requireContext(), ModifyUserSignActivity::class.java)
            startActivityForResult(intent, 1005)
        }
    }

    /**
     * Reachable only while genderRow is enabled, which updateVerifiedIcon ties to
     * UserUtils.canModifyGender.
     */
    private fun openModifyGender(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        val intent = Intent(requireContext(), ModifyUserGenderActivity::class.java)
        startActivityForResult(intent, 1010)
    }

    /**
     * This handler and the two below behave identically. Each opens the occupation editor without
     * a request code, so the onResume fetch shows the change.
     */
    private fun openOccupationTagEditor(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetOccupationTagActivity.start(requireContext())
    }

    private fun openOccupationTagEditorFromCareer(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetOccupationTagActivity.start(requireContext())
    }

    private fun openOccupationTagEditorFromIcon(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetOccupationTagActivity.start(requireContext())
    }

    /**
     * This handler and the four below are identical and open the trait-tag editor for the current
     * user id. Tags refresh through the onResume fetch, not through a result code.
     */
    private fun openMakingsTags(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetMakingsTagsActivity.start(requireContext(), UserUtilsLite.getUserId())
    }

    private fun openMakingsTagsFromSecond(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetMakingsTagsActivity.start(requireContext(), UserUtilsLite.getUserId())
    }

    private fun openMakingsTagsFromThird(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetMakingsTagsActivity.start(requireContext(), UserUtilsLite.getUserId())
    }

    private fun openMakingsTagsFromFourth(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetMakingsTagsActivity.start(requireContext(), UserUtilsLite.getUserId())
    }

    private fun openMakingsTagsFromFifth(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        SetMakingsTagsActivity.start(requireContext(), UserUtilsLite.getUserId())
    }

    /**
     * After the login check, the picker saves its own value on confirm.
     */
    private fun openBirthdayDialog(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        showBirthdayPicker()
    }

    private fun openAddressDialog(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        showAddressPicker()
    }

    /**
     * The photo wall editor is started without a request code; the wall is redrawn by the onResume
     * fetch when this screen returns.
     */
    private fun openPhotoWall(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        MyPhotoWallActivity.start(requireContext())
    }

    /**
     * Reports the click first, then opens the achievement web page with the user id and title bar
     * colors.
     */
    private fun openAchievementPage(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        FinderEventsManager.reportClick("我的成就")
        JumpUtils.H5Inner.url(H5UrlConstants.MY_ACHIEVEMENT)
            .setUserId(UserUtilsLite.getUserId())
            .setTitleBarColor(color.z)
            .setTitleTextColor(color.G0).start()
    }

    /**
     * Its Boolean result decides whether the list's own touch handling is skipped.
     */
    private fun handleAchievementTouch(achievementContainer: LinearLayout, event: MotionEvent): Boolean {
        return achievementContainer.onTouchEvent(event)
    }

    /**
     * Status 0 opens the recorder fresh, with no bean. A positive status opens the recorder in
     * edit mode with the bean when timbre is set, or the player when timbre is null. A negative
     * status opens nothing. Every path uses code 1011, which onActivityResult handles.
     */
    private fun openVoiceSignature(voiceSignature: VoiceSignatureBean, v: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        val status = voiceSignature.status
        if (status == 0) {
            val recordVoiceSignature = Intent(requireContext(), UserRecordVoiceSignActivity::class.java)
            recordVoiceSignature.putExtra("isSchema", true)
            recordVoiceSignature.putExtra("status", voiceSignature.status)
            recordVoiceSignature.putExtra("fromWhere", VoiceSignViewModel.getFromWhereRecord())
            recordVoiceSignature.putExtra("reportScene", VoiceSignViewModel.getReportScene())
            startActivityForResult(recordVoiceSignature, 1011)
        } else if (status > 0 && voiceSignature.timbre != null) {
            val recordVoiceSignature = Intent(requireContext(), UserRecordVoiceSignActivity::class.java)
            recordVoiceSignature.putExtra("voiceSignature", voiceSignature)
            recordVoiceSignature.putExtra("isSchema", false)
            recordVoiceSignature.putExtra("status", voiceSignature.status)
            recordVoiceSignature.putExtra("fromWhere", VoiceSignViewModel.getFromWhereEdit())
            startActivityForResult(recordVoiceSignature, 1011)
        } else if (status > 0 && voiceSignature.timbre == null) {
            val playVoiceSignature = Intent(requireContext(), UserPlayVoiceSignActvity::class.java)
            playVoiceSignature.putExtra("voiceSignature", voiceSignature)
            playVoiceSignature.putExtra("isSchema", false)
            playVoiceSignature.putExtra("status", voiceSignature.status)
            startActivityForResult(playVoiceSignature, 1011)
        }
    }

    /**
     * Set as the row's click after a delete reset. Opens the recorder with only the isSchema
     * extra, no status or source extras.
     */
    private fun openRecordVoiceSign(view: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        val recordVoiceSignature = Intent(requireContext(), UserRecordVoiceSignActivity::class.java)
        recordVoiceSignature.putExtra("isSchema", true)
        startActivityForResult(recordVoiceSignature, 1011)
    }


    /**
     * Any dialog still registered under "selected_birthday" is removed in the same transaction
     * that shows the new one, so a leftover picker is replaced rather than stacked.
     */
    fun showBirthdayPicker() {
        val fm: FragmentManager = this.childFragmentManager
        val ft = fm.beginTransaction()
        val prev: Fragment? = fm.findFragmentByTag("selected_birthday")
        if (prev != null) {
            ft.remove(prev)
        }
        val title = StringUtils.getString(R.string.Ma)
        val birthday = UserUtils.getBirthday()

        val ftDF = DialogSelectedBirthdayFragment.newInstance(title, birthday)
        // The listener reads the selection from the dialog at confirm time, not when the dialog
        // was built.
        ftDF.setOnConfirmListener { v ->
            val value = ftDF.getSelectedDate()
            // The selection is parsed as yyyy-MM-dd. A date later than now shows a toast and keeps
            // the dialog open. A valid date updates the row, queues it if it changed, saves and
            // closes.
            val birthdayTime = com.bralefen.utils.TimeUtils.parseTime(value, "yyyy-MM-dd")
            val now = System.currentTimeMillis()
            if (birthdayTime > now) {
                ToastUtils.showToast(requireContext(), StringUtils.getString(R.string.Ra))
            } else {
                updateBirthday(value)
                // Must follow updateBirthday, because the queued entry is only added there. An
                // unchanged date leaves the queue as it was and may send nothing.
                saveProfileChanges()
                ftDF.dismiss()
            }
        }
        ftDF.show(ft, "selected_birthday")
    }

    /**
     * Same remove-then-show pattern under "selected_address", but the selected value is not
     * checked before it is applied.
     */
    fun showAddressPicker() {
        val fm: FragmentManager = this.childFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        val prev: Fragment? = fm.findFragmentByTag("selected_address")
        if (prev != null) {
            ft.remove(prev)
        }
        val title = StringUtils.getString(R.string.La)

        val ftDF: DialogSelectedFragment = DialogSelectedFragment.newInstance(title)
        // The location is updated and queued, then saved, and only then is the dialog dismissed.
        ftDF.setOnConfirmListener { v ->
            val value = ftDF.getSelectedValue()
            updateLocation(value)
            saveProfileChanges()
            ftDF.dismiss()
        }
        ftDF.show(ft, "selected_address")
    }

    /**
     * Shows the record label and switches the row's click to openRecordVoiceSign, then at once
     * launches the recorder with no extras under code 1011.
     */
    private fun resetVoiceSignature() {
        voiceSignatureView?.text = "马上录制"
        voiceSignatureRow?.setOnClickListener { v -> openRecordVoiceSign(v) }
        val recordVoiceSignature = Intent(requireContext(), UserRecordVoiceSignActivity::class.java)
        startActivityForResult(recordVoiceSignature, 1011)
    }

    /**
     * Marks the row as under review and routes later clicks to the recorder in edit mode with the
     * returned bean, without waiting for a server refresh.
     */
    private fun showVoiceSignatureReviewing(voiceSignature: VoiceSignatureBean) {
        voiceSignatureView?.text = "审核中"
        voiceSignatureRow?.setOnClickListener { v ->
            openRecordVoiceSignature(voiceSignature, v)
        }
    }

    private fun openRecordVoiceSignature(voiceSignature: VoiceSignatureBean, v: View?) {
        if (!UserUtilsLite.isLogin()) {
            com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        val recordVoiceSignature = Intent(requireContext(), UserRecordVoiceSignActivity::class.java)
        recordVoiceSignature.putExtra("voiceSignature", voiceSignature)
        recordVoiceSignature.putExtra("isSchema", false)
        recordVoiceSignature.putExtra("status", voiceSignature.status)
        recordVoiceSignature.putExtra("fromWhere", VoiceSignViewModel.getFromWhereEdit())
        startActivityForResult(recordVoiceSignature, 1011)
    }

    /**
     * Does nothing when nothing is queued. Otherwise it puts every queued entry into one JSON
     * object and sends its string through modifyUserInfo with no callback, so the outcome is not
     * observed here.
     */
    private fun saveProfileChanges() {
        if (pendingChanges.isEmpty()) {
            return
        }
        val json = JSONObject()
        for (entry in pendingChanges.entries) {
            try {
                json.put(entry.key, entry.value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The map is not cleared after sending, so a later save sends earlier entries again. For
        // example, a queued location followed by a birthday pick sends both keys.
        val params = json.toString()
        UserNetHelper.modifyUserInfo(params, null)
    }

}
