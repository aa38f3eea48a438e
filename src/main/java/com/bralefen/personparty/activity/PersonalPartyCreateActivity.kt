package com.bralefen.personparty.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.live.view.PrepareBgDialog
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personparty.dialog.PrepareVoiceModeDialog
import com.bralefen.personparty.dialog.TypeRvHelper
import com.bralefen.personparty.info.PersonalPartyCreateInfo
import com.bralefen.personparty.info.PersonalPrepareInfo
import com.bralefen.personparty.info.PersonalPrepareInfoV2
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.HLogger
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage

/**
 * The personal party's create screen (PersonPartyManager reopens it with go(activity, "") after a
 * failed create): PersonalPartyCreateFragment, the set-up of the party.
 */
class PersonalPartyCreateActivity : FragmentActivity() {

    companion object {
        private const val KEY_ARG = "personal_party_create_arg"
        private val logger = HLogger("PersonalPartyCreateActivity")

        /** The personal party's log, which the background chooser writes to as well. */
        @JvmStatic
        fun logger(): HLogger = logger

        @JvmStatic
        fun go(activity: Activity, arg: String?) {
            activity.startActivity(Intent(activity, PersonalPartyCreateActivity::class.java).putExtra(KEY_ARG, arg))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, PersonalPartyCreateFragment()).commitNow()
        }
    }

    /** The background picker that PrepareBgDialog opens answers here. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? PersonalPartyCreateFragment
        if (data != null) fragment?.bgDialog?.handleActivityResult(data, resultCode)
    }
}

/**
 * The party's set-up: its types (Personal/PREPARE_INFO's room groups through TypeRvHelper), its
 * mode and topic (PrepareVoiceModeDialog), its background (PrepareBgDialog); the start asks
 * Personal/START_LIVE for the room and opens it with its create info.
 */
class PersonalPartyCreateFragment : Fragment() {

    var bgDialog: PrepareBgDialog? = null
    private var modeText: TextView? = null
    private var bgText: TextView? = null
    private val manager = PersonPartyManager.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = titleBarPage(context, "个性巨星")
        val typeRv = RecyclerView(context)
        modeText = TextView(context).apply { text = "选择模式"; setOnClickListener { showModeDialog() } }
        bgText = TextView(context).apply { text = "选择背景"; setOnClickListener { showBgDialog() } }
        val start = TextView(context).apply { text = "开始派对"; setOnClickListener { startParty() } }
        listOf(typeRv, modeText!!, bgText!!, start).forEach { root.addView(it) }
        manager.loadSelectType()
        loadTypes(typeRv)
        return root
    }

    private fun loadTypes(typeRv: RecyclerView) {
        val request = ModelRequest<PersonalPrepareInfoV2>(0, HttpConstant.Personal.PREPARE_INFO, object : ModelRequestListener<PersonalPrepareInfoV2> {
            override fun onAsyncResponse(response: PersonalPrepareInfoV2?) {}

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: PersonalPrepareInfoV2?) {
                PersonalPartyCreateActivity.logger().e { "PREPARE_INFO failed: $errno $msg" }
                ToastUtils.showToast(context, msg ?: "")
            }

            override fun onResponse(response: PersonalPrepareInfoV2?) {
                val groups = response?.room_group ?: return
                if (view == null) return
                TypeRvHelper(typeRv, groups) { position ->
                    manager.selectType = groups[position].name ?: ""
                    manager.loadSelection(manager.selectType)
                    manager.saveSelection()
                }.setUp(groups.indexOfFirst { it.name == manager.selectType })
            }
        })
        request.addGetParameter("type", "switch")
        HttpClient.executeAsync(request)
    }

    private fun showModeDialog() {
        val dialog = PrepareVoiceModeDialog(requireActivity(), com.bralefen.baseui.R.style.i)
        val type = manager.selectType
        dialog.setListener(object : PrepareVoiceModeDialog.Listener {
            override fun onConfirm(modeBean: PersonalPrepareInfoV2.RoomGroupBean?, topic: String?) {
                // The dialog's load resets the manager; the type picked before stays unless a mode is chosen.
                manager.selectType = modeBean?.name ?: type
                manager.selectTopic = topic ?: ""
                manager.saveSelection()
                modeText?.text = listOfNotNull(modeBean?.content, topic).joinToString(" · ")
            }
        })
        dialog.show()
    }

    private fun showBgDialog() {
        val dialog = PrepareBgDialog(this)
        dialog.setSelectedListener(object : PrepareBgDialog.SelectedListener {
            override fun onSelected(imageUrl: PersonalPrepareInfo.PersonalBackgroundBean) {
                bgText?.text = imageUrl.title
            }
        })
        bgDialog = dialog
        dialog.show()
    }

    private fun startParty() {
        manager.saveSelection()
        val request = ModelRequest<PersonalPartyCreateInfo>(1, HttpConstant.Personal.START_LIVE, object : ModelRequestListener<PersonalPartyCreateInfo> {
            override fun onAsyncResponse(response: PersonalPartyCreateInfo?) {}

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: PersonalPartyCreateInfo?) {
                ToastUtils.showToast(context, msg ?: "")
            }

            override fun onResponse(response: PersonalPartyCreateInfo?) {
                val roomId = response?.info?.room_id
                val activity = activity ?: return
                if (roomId.isNullOrEmpty()) return onFailure(null, -1, null, response)
                val watch = LiveWatch(roomId, "", null, null, "", "", UserUtilsLite.getUserId() ?: "", firstSource = "personal_party", isPRoom = true)
                WatchesList2Activity.startWatches(activity, "personal_party", mutableListOf(watch), peronalinfo = response)
                activity.finish()
            }
        })
        request.addPostParameter("type", manager.selectType)
        request.addPostParameter("topic", manager.selectTopic)
        request.addPostParameter("background_id", manager.selectBackgroundId)
        request.addPostParameter("background_url", manager.selectBackgroundUrl)
        request.addPostParameter("background_video", manager.selectBackgroundVideo)
        HttpClient.executeAsync(request)
    }
}
