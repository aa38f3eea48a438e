/*
 * Hosts a fans-group task screen that splits its work between an injected presenter and view
 * manager. onAttach injects both and links them, then hands the presenter any recharge or
 * task-complete callback that the parent fragment implements. onCreate reads the arguments written
 * by newInstance and passes them to presenter.setup and viewManager.setState. The view manager
 * then supplies the layout id and initializes the inflated view. Resume, destroy and tab-type
 * changes are forwarded to these two objects.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.fansgroup.base.FansGroupBaseFragment
import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.user.UserUtilsLite

class FansGroupTasksFragment : BaseFragment(), FansGroupBaseFragment {
    lateinit var clubId: String
    private var anchorId: String = ""
    private var joinedStatus: Int = 0
    private var level: Int = 1
    private var imChatStyle: Int = 1
    private var isLandscapeVideo: Boolean = false
    private var isHorizontal: Boolean = false
    private var giftConfig: GiftConfig? = null

    override fun getTitle(): String {
        return "我的任务"
    }

    /**
     * Tab switches reach the presenter only; this fragment keeps no tab state of its own.
     */
    override fun onTypeChanged(type: Int) {
        presenter.selectTab(type)
    }

    /**
     * GiftConfig is parcelled by hand: writeToParcel writes auchorBean, liveId and tjdot in that
     * order, and the Parcel constructor reads them back in the same order. A null auchorBean or
     * liveId on read throws at the `!!`, while tjdot may be null.
     */
    data class GiftConfig(val auchorBean: AuchorBean, val liveId: String, val tjdot: String? = null) : Parcelable {
        constructor(source: Parcel) : this(source.readParcelable(AuchorBean::class.java.classLoader)!!, source.readString()!!, source.readString())
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeParcelable(auchorBean, flags)
            writeString(liveId)
            writeString(tjdot)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GiftConfig> = object : Parcelable.Creator<GiftConfig> {
                override fun createFromParcel(source: Parcel): GiftConfig {
                    return GiftConfig(source)
                }

                override fun newArray(size: Int): Array<GiftConfig?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_CLUB_ID = "key_club_id"
        private const val KEY_JOINED_STATUS = "key_joined_status"
        private const val KEY_LEVEL = "key_level"
        private const val KEY_IM_CHAT_STYLE = "key_im_chat_style"
        private const val KEY_IS_LANDSCAPE_VIDEO = "key_is_landscape_video"
        private const val KEY_IS_HORIZONTAL = "key_is_horizontal"
        private const val KEY_GIFT_CONFIG = "key_gift_config"

        /**
         * Each value is stored under its key for onCreate to read back. A null giftConfig is
         * stored as null and comes back as null.
         */
        fun newInstance(anchorId: String, clubId: String, joinedStatus: Int, level: Int, imChatStyle: Int, isLandscapeVideo: Boolean, isHorizontal: Boolean, giftConfig: GiftConfig?): FansGroupTasksFragment {
            val fragment = FansGroupTasksFragment()
            val argument = Bundle()
            argument.putString(KEY_ANCHOR_ID, anchorId)
            argument.putString(KEY_CLUB_ID, clubId)
            argument.putInt(KEY_JOINED_STATUS, joinedStatus)
            argument.putInt(KEY_LEVEL, level)
            argument.putInt(KEY_IM_CHAT_STYLE, imChatStyle)
            argument.putBoolean(KEY_IS_LANDSCAPE_VIDEO, isLandscapeVideo)
            argument.putBoolean(KEY_IS_HORIZONTAL, isHorizontal)
            argument.putParcelable(KEY_GIFT_CONFIG, giftConfig)
            fragment.arguments = argument
            return fragment
        }
    }

    lateinit var presenter: Contract.Presenter
    override fun onAttach(context: Context) {
        // presenter and viewManager are lateinit and are read on the next lines, so this call has
        // to come first.
        InjectHelper.initFragment(this)
        super.onAttach(context)
        // The presenter gets the view manager before the view manager's own onAttach runs.
        presenter.attachViewManager(viewManager)
        viewManager.onAttach(context)
        (parentFragment as? FansGroupRechargeCallback)?.let { callback ->
            presenter.setRechargeCallback(callback)
        }
        (parentFragment as? TaskCompleteCallback)?.let { callback ->
            presenter.setTaskCompleteCallback(callback)
        }
    }

    lateinit var viewManager: Contract.ViewManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, clubId stays uninitialized and presenter.setup below throws when it
        // reads clubId.
        arguments?.let { argument ->
            anchorId = argument.getString(KEY_ANCHOR_ID)
            clubId = argument.getString(KEY_CLUB_ID)
            (viewManager as? ViewManagerImpl)?.setClubId(clubId)
            joinedStatus = argument.getInt(KEY_JOINED_STATUS, 0)
            // These fallbacks equal the fields' initial values, so a missing key leaves the
            // default unchanged.
            level = argument.getInt(KEY_LEVEL, 1)
            imChatStyle = argument.getInt(KEY_IM_CHAT_STYLE, 1)
            isLandscapeVideo = argument.getBoolean(KEY_IS_LANDSCAPE_VIDEO, false)
            isHorizontal = argument.getBoolean(KEY_IS_HORIZONTAL, false)
            giftConfig = argument.getParcelable(KEY_GIFT_CONFIG)
        }
        // The user id is read once, when the fragment is created.
        val userId = UserUtilsLite.getUserId()
        presenter.setup(anchorId, clubId, joinedStatus, level, userId, giftConfig)
        viewManager.setState(isLandscapeVideo, isHorizontal, joinedStatus, imChatStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(viewManager.getLayoutId(), container, false)
    }

    /**
     * The view manager is torn down before the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewManager.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The presenter is notified on every resume, not only on the first one.
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView receives the view that was inflated from viewManager.getLayoutId() in
        // onCreateView.
        viewManager.initView(view)
    }
}
