/*
 * Shows a bottom-sheet editor for a user's featured tags. It loads the user's impression, skill,
 * voice and already-selected tags from the server, lets the viewer pick tags from the lower
 * sections into a top list of up to five, and saves the result. The isSelf flag is set when the
 * "key_uid" argument equals the logged-in uid. It decides which endpoints and sections are used
 * and where the selection is held: own edits live in topTags, while edits of another user's tags
 * go to TagManager.selectedTags. Container callbacks and EventBus Tag events change these lists,
 * then refresh the views and the save button. The button is enabled only while the selection
 * differs from the loaded baseline. Saving is a chain guarded by isLoading: voice labels are
 * checked first, then the form is posted.
 */
package com.bralefen.expansionwall.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.expansionwall.viewmodel.SharedWallDataViewModel
import com.bralefen.manager.EventBusManager
import com.bralefen.me.UserRecordVoiceSignActivity
import com.bralefen.me.voicerecognition.VoiceSignViewModel
import com.bralefen.minisizewatch.MinisizeWatchInfo
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.tagging.bean.ChangeMakingsTag
import com.bralefen.tagging.bean.Tag
import com.bralefen.tagging.bean.TagManager
import com.bralefen.tagging.views.UnsetTagContainerLayoutNew
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView
import com.prinono.zego.uitl.PlayViewUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Random

/**
 * Keeps all screen state in the fields below. The view fields stay null until initView assigns
 * them, so they are read through safe calls throughout.
 */
class SetMakingsTagsDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Called only from applyChangeTag, after a successful save of the user's own tags, with the
     * text of every entry in topTags.
     */
    private var listener: onTagsChangeListener? = null

    private var topBar: TopBarView? = null
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var scrollView: NestedScrollView? = null

    private var topContainer: UnsetTagContainerLayoutNew? = null
    private var voiceContainer: UnsetTagContainerLayoutNew? = null
    private var skillContainer: UnsetTagContainerLayoutNew? = null
    private var labelContainer: UnsetTagContainerLayoutNew? = null

    private var hintView: TextView? = null

    /**
     * True while a load or save request is in flight. loadTags, submitVoiceLabels and submitForm
     * return at once while it is set. The response and failure handlers clear it when they get
     * past their detachment checks.
     */
    private var isLoading = false

    /**
     * Target user's id. It is read from the "key_uid" argument in onViewCreated and sent with the
     * load requests and every tag save request.
     */
    private var uid: String? = null
    private var roomId: String? = null

    /**
     * True only when uid equals the logged-in uid. initView and loadTags both branch on it, so it
     * must be set before either runs.
     */
    private var isSelf = false

    /**
     * Created in onCreate and scoped to this fragment. applyChangeTag pushes the saved top tag
     * texts into it.
     */
    private lateinit var viewModel: SharedWallDataViewModel

    companion object {
        private val TAG = SetMakingsTagsDialogFragment::class.java.simpleName

        /**
         * Returns the simple class name, usable as the tag under which the sheet is shown.
         */
        fun tagName(): String {
            return TAG
        }

        /**
         * Builds the fragment with uid stored in its arguments under "key_uid"; onViewCreated
         * reads it back from there.
         */
        fun newInstance(context: Context?, uid: String?): SetMakingsTagsDialogFragment {
            val fragment = SetMakingsTagsDialogFragment()
            val args = Bundle()
            args.putString("key_uid", uid)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The top list of selected tags, capped at five by setMaxCount(5) on its container. Entries
     * added from the lower sections are Tag(tag) copies, so the callbacks later find them again by
     * kind and text, not by identity.
     */
    private val topTags = ArrayList<Tag>()
    private val boolTagMap = HashMap<Boolean, Tag>()
    /**
     * The skill batch on screen: the first 12 entries of allSkillTags at load time. The skill
     * container's onClear swaps its unselected slots for another run of tags from allSkillTags.
     */
    private val skillTags = ArrayList<Tag>()
    /**
     * Tags shown in the voice container, which allows a single selection. onVoiceResult appends
     * new voice results here.
     */
    private val voiceTags = ArrayList<Tag>()
    private val impressionTags = ArrayList<Tag>()
    /**
     * Every skill tag from the response. This is the pool that skill batches are drawn from.
     */
    private val allSkillTags = ArrayList<Tag>()
    /**
     * Start offset into the unselected pool used by the last skill reshuffle, or -1 before any
     * reshuffle. It is kept so the next reshuffle can avoid repeating the same offset.
     */
    var pendingIndex = -1
    /**
     * Baseline the save button is compared against. For own tags it holds the loaded "selected"
     * array; for another user it holds the impression tags the server returned with marked 2 or 3.
     */
    private val initialSelected = ArrayList<Tag>()
    /**
     * Copy of topTags that updateConfirmButton rebuilds before each comparison with
     * initialSelected.
     */
    private val currentSelected = ArrayList<Tag>()
    /**
     * Entries of topTags whose type is 1, rebuilt by updateConfirmButton. submitVoiceLabels sends
     * their texts to be checked before the form is saved.
     */
    private val voiceLabels = ArrayList<Tag>()
    private val emptyText = ""

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setOnTagsChangeListener(listener: onTagsChangeListener) {
        this.listener = listener
    }

    /**
     * Checks the daily recording limit. Only when not limited does it post MinisizeWatchInfo with
     * state 0 and open UserRecordVoiceSignActivity.
     */
    private fun requestAudioAnalyze() {
        val http = JsonRequest(HttpConstant.AudioAnalyze.CHECK_LIMIT,
            object : JsonRequestListener {
                override fun onResponse(jsonObj: JSONObject) {
                    // requireContext throws when the fragment is not attached. The callback
                    // therefore stops here if the dialog went away while the request was running.
                    if (isDetached || !isAdded) {
                        return;
                    }
                    val dataJson = jsonObj.optJSONObject("data")
                    val isLimit = dataJson.optBoolean("limited")
                    if (!isLimit) {
                        postMinisizeInfo()
                        val intent = Intent(requireContext(), UserRecordVoiceSignActivity::class.java)
                        intent.putExtra("isSchema", false)
                        intent.putExtra("status", 0)
                        // The entry-point and report-scene extras come from the VoiceSignViewModel
                        // companion, not from a view model instance.
                        val vm = VoiceSignViewModel.Companion
                        intent.putExtra("fromWhere", vm.getFromWhere())
                        intent.putExtra("reportScene", vm.getReportScene())
                        startActivity(intent)
                    } else {
                        ToastUtils.showToastWithFlag(requireContext(), "今日声鉴次数已用完，请明天再试",false)
                    }
                }

                override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                    if (isDetached || !isAdded) {
                        return;
                    }
                    ToastUtils.showToastWithFlag(requireContext(), resources.getString(R.string.audio_analyze_failed),false)
                }
            })
        // The limit check is a GET request with scene=audio_analyze as its only parameter.
        http.addGetParameter("scene", "audio_analyze")
        http.setRetry(false)
        HttpClient.executeAsync(http)
    }

    /**
     * First step of saving, started by the save button. It shows the loading overlay, asks the
     * server whether the texts in voiceLabels are acceptable, and continues to submitForm only
     * when no label comes back. voiceLabels is the type-1 subset of topTags as last built by
     * updateConfirmButton, so that method must have run after the latest selection change.
     */
    private fun submitVoiceLabels() {
        if (isLoading) {
            return
        }
        showEditState()
        isLoading = true
        // With nothing to check, isLoading is cleared before submitForm is called, because
        // submitForm returns at once while isLoading is true. Without this reset the save would
        // stop silently.
        if (voiceLabels.isEmpty()) {
            isLoading = false
            submitForm()
            return
        }
        // In this file the constructor form with a leading 1 is the one paired with
        // addPostParameter; the one-argument form is paired with addGetParameter.
        val http = JsonRequest(
            1, HttpConstant.Tags.CHECK_VOICE_LABELS,
            object : JsonRequestListener {
                override fun onResponse(jsonObj: JSONObject) {
                    if (isDetached) {
                        return
                    }
                    // Cleared before submitForm for the same reason as in the empty-list branch
                    // above.
                    isLoading = false
                    // Joins every returned label, each followed by the separator character, e.g.
                    // ["a","b"] gives "a<sep>b<sep>".
                    var msg = StringBuilder();
                    if (jsonObj.has("data")) {
                        val dataJson: JSONObject? = jsonObj.optJSONObject("data");
                        if (dataJson != null && dataJson.has("labels")) {
                            val labels: JSONArray? = dataJson.optJSONArray("labels");
                            if (labels != null && labels.length() > 0) {
                                for (i in 0 until labels.length()) {
                                    val text = labels.optString(i)
                                    msg.append(text)
                                    msg.append("、")
                                }
                            }
                        }
                    }
                    var strMsg = msg.toString()
                    // Cuts at the first separator, so only the first rejected label reaches the
                    // toast: "a<sep>b<sep>" becomes "a". An empty result means the server listed
                    // no labels, and the save goes on.
                    if (!TextUtils.isEmpty(strMsg) && strMsg.indexOf("、") != -1) {
                        strMsg = strMsg.substring(0, strMsg.indexOf("、"))
                    }

                    if (TextUtils.isEmpty(strMsg)) {
                        submitForm()
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.voice_labels_invalid, strMsg))
                        // Only the loading overlay is removed here; the top list and the save
                        // button are left as they are.
                        hideLoading()
                    }
                }

                override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                    if (isDetached) {
                        return
                    }
                    isLoading = false
                    hideLoading()
                    // The server's message is shown when present; the generic network-error string
                    // is used when msg is null or empty.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), msg)
                    } else {
                        ToastUtils.showToastRes(BaseApplication.getContext(), com.bralefen.baseui.R.string.network_error)
                    }
                }
            })
        // The labels post parameter is a JSON array of strings built by Gson from each voice
        // label's text, e.g. ["x"].
        val gson = Gson()
        val array = ArrayList<String>()
        for (i in voiceLabels.indices) {
            array.add(voiceLabels[i].text!!)
        }
        http.addPostParameter("labels", gson.toJson(array))
        http.setRetry(false)
        HttpClient.executeAsync(http)
    }

    /**
     * Posts a MinisizeWatchInfo with state 0 on the shared EventBus. It runs just before the
     * recording activity is started.
     */
    private fun postMinisizeInfo() {
        val info = MinisizeWatchInfo()
        info.setState(0)
        EventBusManager.getInstance().getEventBus().post(info)
    }

    /**
     * Final step of a successful own save, called from submitSelfLabels. For own tags it stores
     * the makings tags first. It then notifies the listener, the EventBus and the view model, and
     * dismisses the sheet last. The listener and the view model get every top tag text, while the
     * posted event carries at most three.
     */
    private fun applyChangeTag(makingsTag: ChangeMakingsTag) {
        if (this.isSelf) {
            UserUtils.setMakingsTags(makingsTag.makingsTagList)
            // When the saved top list is empty, defaults are taken from the first three impression
            // tags that have a positive count, and only if at least three impression tags exist.
            // For example, counts [4, 0, 2] give the first and third texts. The texts are added to
            // the same list the event posted below carries.
            if (makingsTag.makingsTagList.isEmpty()) {
                if (this.impressionTags.size >= 3) {
                    for (i in 0 until 3) {
                        if (this.impressionTags[i].count > 0L) {
                            makingsTag.makingsTagList
                                .add(this.impressionTags[i].text)
                        }
                    }
                }
                UserUtils.setDefaultMakingsTags(makingsTag.makingsTagList)
            }
        }
        listener?.onTagsChanged(topTags.map { tag->tag.text })
        EventBusManager.getInstance().getEventBus().post(makingsTag)
        viewModel.updateTags(topTags.map { tag->tag.text })
        // dismissAllowingStateLoss still dismisses if the fragment state has already been saved,
        // which can happen because this runs from an async callback.
        dismissAllowingStateLoss()
    }

    private fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    /**
     * Order-sensitive comparison by each tag's toSimpleTag value. [a, b] and [b, a] differ, and
     * equal-sized lists match only if every pair at the same index matches. The same reference
     * counts as equal, as do two nulls; a single null does not.
     */
    private fun sameTagList(aList: List<Tag>?, bList: List<Tag>?): Boolean {
        if (aList === bList) {
            return true
        }
        if (aList == null || bList == null) {
            return false
        }
        if (aList.size != bList.size) {
            return false
        }
        return aList.indices.all { i -> aList[i].toSimpleTag() == bList[i].toSimpleTag() }
    }

    /**
     * Fetches the tags and fills the lists, with separate endpoints and parsing for each mode. Own
     * tags use GET_MY_LABELS and read impression, skill, voice, selected and impressionLimit.
     * Another user's tags use GET_USER_LABELS and read impression and selected only. It ends
     * either in the empty state or in showEmptyTags followed by refreshLists.
     */
    private fun loadTags() {
        if (isLoading) {
            return
        }
        showLoadingState()
        isLoading = true
        impressionTags.clear()
        topTags.clear()
        voiceTags.clear()
        allSkillTags.clear()
        // The stored makings tags are cleared before the request is sent, not after it succeeds.
        UserUtils.clearMakingsTags()
        if (isSelf) {
            val http = JsonRequest(
                HttpConstant.Tags.GET_MY_LABELS,
                object : JsonRequestListener {
                    override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                        if (isDetached || !isAdded) {
                            return
                        }
                        isLoading = false
                        // The error view holds the retry button wired in initView, which calls
                        // loadTags again.
                        showErrorState()
                    }

                    override fun onResponse(jsonObj: JSONObject) {
                        if (isDetached) {
                            return
                        }
                        isLoading = false
                        if (jsonObj.has("data")) {
                            val dataJson = jsonObj.optJSONObject("data")
                            if (dataJson != null && dataJson.has("labels")) {
                                val labelJson = dataJson.optJSONObject("labels")

                                //印象
                                if (labelJson != null && labelJson.has("impression")) {
                                    val imJson =
                                        labelJson.optJSONArray("impression")
                                    if (imJson != null && imJson.length() > 0) {
                                        for (i in 0 until imJson.length()) {
                                            val tagJson = imJson.optJSONObject(i)
                                            if (tagJson != null) {
                                                val name = tagJson.optString("name")
                                                val count = tagJson
                                                    .optLong("count")
                                                val type = tagJson.optInt("type")
                                                val marked = tagJson
                                                    .optInt("marked")
                                                val kind = tagJson.optInt("kind")
                                                val tag = Tag()
                                                // position records the index within this section's
                                                // server array, so it is relative to the section
                                                // only.
                                                tag.position = i
                                                tag.edit = false
                                                tag.selected = false
                                                tag.text = name
                                                tag.count = count
                                                tag.type = type
                                                // For own tags the server's marked value is
                                                // collapsed: 1, 2 or 3 become 2 and anything else
                                                // becomes 0, so every marked own tag ends up
                                                // selected below. For another user the raw value is
                                                // kept, and only 2 or 3 count as selected.
                                                if (isSelf) {
                                                    tag.marked = 0
                                                    tag.isMe = true
                                                    tag.isShowNumberText = true
                                                    if (marked == 1 || marked == 2 || marked == 3) {
                                                        tag.marked = 2
                                                    }
                                                } else {
                                                    tag.marked = marked
                                                }
                                                tag.kind = kind
                                                tag.enableTagSuffixCount = true
                                                // In this own-impression branch the count is kept as
                                                // received. The skill and voice branches below
                                                // subtract one from a selected tag's count, e.g. a
                                                // selected skill with count 5 gets 4.
                                                if (tag.marked == 2 || tag.marked == 3) {
                                                    tag.count = count
                                                    tag.selected = true
                                                }
                                                impressionTags.add(tag)
                                            }
                                        }
                                    }
                                }

                                //擅长
                                if (labelJson != null && labelJson.has("skill")) {
                                    val skillJson = labelJson.optJSONArray("skill")
                                    if (skillJson != null && skillJson.length() > 0) {
                                        for (i in 0 until skillJson.length()) {
                                            val tagJson = skillJson.optJSONObject(i)
                                            if (tagJson != null) {
                                                val name = tagJson.optString("name")
                                                val count = tagJson
                                                    .optLong("count")
                                                val type = tagJson.optInt("type")
                                                val marked = tagJson
                                                    .optInt("marked")
                                                val kind = tagJson.optInt("kind")
                                                val tag = Tag()
                                                tag.position = i
                                                tag.edit = false
                                                tag.selected = false
                                                tag.text = name
                                                tag.count = count
                                                tag.type = type
                                                if (isSelf) {
                                                    tag.isMe = true
                                                    tag.marked = 0
                                                    if (marked == 1 || marked == 2 || marked == 3) {
                                                        tag.marked = 2
                                                    }
                                                } else {
                                                    tag.marked = marked
                                                }
                                                tag.kind = kind
                                                tag.enableTagSuffixCount = true
                                                if (tag.marked == 2 || tag.marked == 3) {
                                                    tag.count = count - 1
                                                    tag.selected = true
                                                }
                                                allSkillTags.add(tag)
                                                // Only positions 0–11 are shown at first. The
                                                // remaining skills stay in allSkillTags for the
                                                // reshuffle in the skill container's onClear.
                                                if (i < 12) {
                                                    skillTags.add(tag)
                                                }
                                            }
                                        }
                                    }
                                }
                                // The voice array is parsed like the skill array, into voiceTags.
                                // The visibility check runs after each element, so the container
                                // ends visible once any element has been parsed.
                                if (labelJson != null && labelJson.has("voice")) {
                                    val skillJson = labelJson.optJSONArray("voice")
                                    if (skillJson != null && skillJson.length() > 0) {
                                        for (i in 0 until skillJson.length()) {
                                            val tagJson = skillJson.optJSONObject(i)
                                            if (tagJson != null) {
                                                val name = tagJson.optString("name")
                                                val count = tagJson
                                                    .optLong("count")
                                                val type = tagJson.optInt("type")
                                                val marked = tagJson
                                                    .optInt("marked")
                                                val kind = tagJson.optInt("kind")
                                                val tag = Tag()
                                                tag.position = i
                                                tag.edit = false
                                                tag.selected = false
                                                tag.text = name
                                                tag.count = count
                                                tag.type = type
                                                if (isSelf) {
                                                    tag.isMe = true
                                                    tag.marked = 0
                                                    if (marked == 1 || marked == 2 || marked == 3) {
                                                        tag.marked = 2
                                                    }
                                                } else {
                                                    tag.marked = marked
                                                }
                                                tag.kind = kind
                                                tag.enableTagSuffixCount = true
                                                if (tag.marked == 2 || tag.marked == 3) {
                                                    tag.count = count - 1
                                                    tag.selected = true
                                                }
                                                voiceTags.add(tag)
                                            }
                                            if (voiceTags.isEmpty()) {
                                                voiceContainer?.visibility = View.GONE
                                            } else {
                                                voiceContainer?.visibility = View.VISIBLE
                                            }
                                        }
                                    } else {
                                        // When the voice array is present but null or empty, the
                                        // container's action view gets a fixed prompt text
                                        // instead.
                                        voiceContainer?.actionView?.let {
                                            it.text = "立即鉴定"
                                        }
                                    }
                                }
                                // The "selected" array fills both topTags and the baseline
                                // initialSelected, with the same Tag objects in each. Only name
                                // and kind are read for these entries.
                                if (labelJson != null && labelJson.has("selected")) {
                                    val topJson =
                                        labelJson.optJSONArray("selected")
                                    if (topJson != null && topJson.length() > 0) {
                                        for (i in 0 until topJson.length()) {
                                            val tagJson = topJson.optJSONObject(i)
                                            if (tagJson != null) {
                                                val tag = Tag()
                                                tag.position = i
                                                tag.edit = false
                                                tag.selected = true
                                                tag.text = tagJson.optString("name")
                                                tag.kind = tagJson.optInt("kind")
                                                initialSelected.add(tag)
                                                tag.isSelectedListItem = true
                                                topTags.add(tag)
                                            }
                                        }
                                        // TagManager is shared state: selectedCount mirrors
                                        // topTags.size, and hasVoiceTag is true when any top tag
                                        // has kind 1. refreshTopTags keeps both in step after
                                        // every later change.
                                        TagManager.selectedCount = topTags.size
                                        TagManager.hasVoiceTag = false
                                        for (i in topTags.indices) {
                                            if (topTags[i].kind == 1) {
                                                TagManager.hasVoiceTag = true
                                                break
                                            }
                                        }
                                        topContainer?.let {
                                            // Passes the current size and the fixed maximum of
                                            // five to the count format string, e.g. 3 and 5.
                                            it.countView?.text = StringUtils.getString(
                                                R.string.selected_tags_count, topTags.size, 5
                                            )
                                        }
                                    } else {
                                        // An empty "selected" array shows the empty tip inside the
                                        // top container instead.
                                        topContainer?.let {
                                            val emptyTip = it.findViewById<View>(R.id.tags_empty_tip)
                                            emptyTip?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                                if (labelJson != null && labelJson.has("impressionLimit")) {
                                    val limit = labelJson.optInt("impressionLimit")
                                    TagManager.impressionLimit = limit
                                }
                            }
                        }
                        // The empty view is shown only when all four lists are empty; one
                        // non-empty list is enough for the content view.
                        if (impressionTags.isEmpty() && voiceTags.isEmpty() && allSkillTags.isEmpty() && topTags.isEmpty()) {
                            showEmptyState()
                        } else {
                            showEmptyTags()
                            refreshLists()
                        }
                    }
                })
            http.addGetParameter("uid", uid)
            http.setRetry(false)
            HttpClient.executeAsync(http)
        } else {
            // For another user only impressions and the current selected list are parsed. The
            // voice and skill lists stay empty, and refreshLists hides their containers.
            val http = JsonRequest(
                HttpConstant.Tags.GET_USER_LABELS,
                object : JsonRequestListener {
                    override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                        if (isDetached) {
                            return
                        }
                        if (isAdded) {
                            isLoading = false
                            showErrorState()
                        }
                    }

                    override fun onResponse(jsonObj: JSONObject) {
                        if (isDetached) {
                            return
                        }
                        isLoading = false
                        if (jsonObj.has("data")) {
                            val dataJson = jsonObj.optJSONObject("data")
                            if (dataJson != null && dataJson.has("labels")) {
                                val labelJson = dataJson.optJSONObject("labels")

                                //印象
                                if (labelJson != null && labelJson.has("impression")) {
                                    val imJson = labelJson.optJSONArray("impression")
                                    if (imJson != null && imJson.length() > 0) {
                                        for (i in 0 until imJson.length()) {
                                            val tagJson = imJson.optJSONObject(i)
                                            if (tagJson != null) {
                                                val name = tagJson.optString("name")
                                                val count = tagJson
                                                    .optLong("count")
                                                val type = tagJson.optInt("type")
                                                val marked = tagJson
                                                    .optInt("marked")
                                                val kind = tagJson.optInt("kind")
                                                val tag = Tag()
                                                tag.position = i
                                                tag.edit = false
                                                tag.selected = false
                                                tag.text = name
                                                tag.count = count
                                                tag.type = type
                                                if (isSelf) {
                                                    tag.marked = 0
                                                    tag.isMe = true
                                                    tag.isShowNumberText = true
                                                    if (marked == 1 || marked == 2 || marked == 3) {
                                                        tag.marked = 2
                                                    }
                                                } else {
                                                    tag.marked = marked
                                                }
                                                tag.kind = kind
                                                tag.enableTagSuffixCount = true
                                                // Here a selected impression's count is lowered by
                                                // one. The tag goes into both initialSelected and
                                                // TagManager.selectedTags, so the baseline and the
                                                // live selection start with the same entries.
                                                if (tag.marked == 2 || tag.marked == 3) {
                                                    tag.count = count - 1
                                                    tag.selected = true
                                                    initialSelected.add(tag)
                                                    TagManager.selectedTags
                                                        .add(tag)
                                                }
                                                impressionTags.add(tag)
                                            }
                                        }
                                    }
                                }
                                if (labelJson != null && labelJson.has("selected")) {
                                    val topJson = labelJson.optJSONArray("selected")
                                    if (topJson != null && topJson.length() > 0) {
                                        for (i in 0 until topJson.length()) {
                                            val tagJson = topJson.optJSONObject(i)
                                            if (tagJson != null) {
                                                val tag = Tag()
                                                tag.position = i
                                                tag.edit = false
                                                tag.selected = true
                                                tag.text = tagJson.optString("name")
                                                tag.kind = tagJson.optInt("kind")
                                                // In this mode these top entries are for display:
                                                // the save request reads TagManager.selectedTags,
                                                // not topTags.
                                                tag.isSelectedListItem = true
                                                topTags.add(tag)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (impressionTags.isEmpty() && voiceTags.isEmpty() && allSkillTags.isEmpty() && topTags.isEmpty()) {
                            showEmptyState()
                        } else {
                            showEmptyTags()
                            refreshLists()
                        }
                    }
                })
            http.addGetParameter("uid", uid)
            http.setRetry(false)
            HttpClient.executeAsync(http)
        }
    }

    /**
     * Pushes all four lists into their containers, and only the top list is passed true. For
     * another user the voice and skill sections are hidden, and the top section is hidden too when
     * nothing is selected.
     */
    private fun refreshLists() {
        if (!isSelf) {
            voiceContainer?.visibility = View.GONE
            skillContainer?.visibility = View.GONE
            if (topTags.isEmpty()) {
                topContainer?.visibility = View.GONE
            }
        }
        topContainer?.setTags(topTags, true)
        voiceContainer?.setTags(voiceTags, false)
        skillContainer?.setTags(skillTags, false)
        labelContainer?.setTags(impressionTags, false)
    }

    /**
     * Posts TagManager.pendingImpressionTags straight away, outside the save button.
     * onEventMainThread calls it for a non-voice Tag event while entries are pending. The pending
     * list is cleared only on success, so after a failure the same entries are sent with the next
     * such event.
     */
    private fun submitLabelSelection() {
        val http = JsonRequest(
            1, HttpConstant.Tags.SET_IMPRESSION_LABEL,
            object : JsonRequestListener {
                override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                    if (isDetached) {
                        return
                    }
                    hideLoading()
                    isLoading = false
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), msg)
                    } else {
                        ToastUtils.showToastRes(BaseApplication.getContext(), com.bralefen.baseui.R.string.network_error)
                    }
                }

                override fun onResponse(jsonObj: JSONObject) {
                    if (isDetached) {
                        return
                    }
                    hideLoading()
                    isLoading = false
                    TagManager.pendingImpressionTags.clear()
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.tags_saved)
                }
            })
        // The label parameter is a comma-joined list of objects with no surrounding brackets and
        // with kind written as a string. For example, two tags give
        // {"name":"x","kind":"0"},{"name":"y","kind":"2"}. The parameter is left out when the list
        // is empty.
        val sb = StringBuilder()
        val tags = TagManager.pendingImpressionTags
        if (!tags.isEmpty()) {
            for (i in tags.indices) {
                val text = tags[i].text
                val kind = tags[i].kind
                sb.append("{")
                sb.append("\"").append("name").append("\"").append(":")
                    .append("\"").append(text).append("\"")
                sb.append(",")
                sb.append("\"").append("kind").append("\"").append(":")
                    .append("\"").append(kind).append("\"")
                sb.append("}")
                if (i < tags.size - 1) {
                    sb.append(",")
                }
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            val objString = sb.toString()
            http.addPostParameter("label", objString)
        }
        http.addPostParameter("uid", uid)
        http.addPostParameter("roomid", roomId)
        http.setRetry(false)
        HttpClient.executeAsync(http)
    }

    /**
     * Picks the save endpoint by mode. Callers must clear isLoading first, since the guard here
     * returns otherwise. From here isLoading stays set until the chosen request's response or
     * failure handler clears it.
     */
    private fun submitForm() {
        if (isLoading) {
            return
        }
        isLoading = true
        if (isSelf) {
            submitSelfLabels()
        } else {
            submitOtherLabels()
        }
    }

    /**
     * Saves topTags as the user's own selection. On success, the first up to three non-empty top
     * texts go into a TYPE_ME ChangeMakingsTag, which is handed to applyChangeTag; that method
     * also dismisses the sheet.
     */
    private fun submitSelfLabels() {
        val http = JsonRequest(
            1, HttpConstant.Tags.SET_MY_LABELS,
            object : JsonRequestListener {
                override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                    if (isDetached) {
                        return
                    }
                    hideLoading()
                    isLoading = false
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), msg)
                    } else {
                        ToastUtils.showToastRes(BaseApplication.getContext(), com.bralefen.baseui.R.string.network_error)
                    }
                }

                override fun onResponse(jsonObj: JSONObject) {
                    if (isDetached) {
                        return
                    }
                    hideLoading()
                    isLoading = false
                    val makingsTag = ChangeMakingsTag(ChangeMakingsTag.TYPE_ME)
                    val tags = ArrayList<String>()
                    for (i in topTags.indices) {
                        if (i < 3) {
                            val text = topTags[i].text
                            if (!TextUtils.isEmpty(text)) {
                                tags.add(text!!)
                            }
                        } else {
                            break
                        }
                    }
                    makingsTag.makingsTagList = tags
                    makingsTag.uid = uid
                    applyChangeTag(makingsTag)
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.tags_saved)
                }
            })
        // Uses the same object format as submitLabelSelection, wrapped in brackets, e.g.
        // [{"name":"x","kind":"1"}]. With no top tags the labels parameter is left out rather than
        // sent as [].
        val sb = StringBuilder()
        for (i in topTags.indices) {
            val text = topTags[i].text
            val kind = topTags[i].kind
            sb.append("{")
            sb.append("\"").append("name").append("\"").append(":")
                .append("\"").append(text).append("\"")
            sb.append(",")
            sb.append("\"").append("kind").append("\"").append(":")
                .append("\"").append(kind).append("\"")
            sb.append("}")
            if (i < topTags.size - 1) {
                sb.append(",")
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            http.addPostParameter("labels", "[" + sb + "]")
        }
        http.addPostParameter("uid", uid)
        http.addPostParameter("roomid", roomId)
        http.setRetry(false)
        HttpClient.executeAsync(http)
    }

    /**
     * Saves the viewer's impressions of another user. The texts from TagManager.selectedTags are
     * sent as a JSON string array, e.g. ["x","y"]. On success it shows the saved toast and
     * dismisses the sheet.
     */
    private fun submitOtherLabels() {
        val http = JsonRequest(
            1, HttpConstant.Tags.SET_USER_LABELS,
            object : JsonRequestListener {
                override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonRsp: JSONObject?) {
                    if (isDetached) {
                        return
                    }
                    hideLoading()
                    isLoading = false
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), msg)
                    } else {
                        ToastUtils.showToastRes(BaseApplication.getContext(), com.bralefen.baseui.R.string.network_error)
                    }
                }

                override fun onResponse(jsonObj: JSONObject) {
                    if (isDetached) {
                        return
                    }
                    hideLoading()
                    isLoading = false
                    val makingsTag =
                        ChangeMakingsTag(if (isSelf) ChangeMakingsTag.TYPE_ME else ChangeMakingsTag.TYPE_OTHER)
                    val tags = ArrayList<String>()
                    if (jsonObj.has("data")) {
                        val dataJson: JSONObject? = jsonObj.optJSONObject("data");
                        if (dataJson != null && dataJson.has("labels")) {
                            val labels: JSONArray? = dataJson.optJSONArray("labels");
                            if (labels != null && labels.length() > 0) {
                                for (i in 0 until labels.length()) {
                                    if (i < 3) {
                                        val text = labels.optString(i)
                                        if (!TextUtils.isEmpty(text)) {
                                            tags.add(text!!)
                                        }
                                    } else {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    makingsTag.makingsTagList = tags
                    makingsTag.uid = uid
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.tags_saved)
                    dismissAllowingStateLoss()
                }
            })
        val sb = StringBuffer()
        for (i in 0 until TagManager.selectedTags.size) {
            val text = TagManager.selectedTags[i].text
            sb.append("\"").append(text).append("\"")
            if (i < TagManager.selectedTags.size - 1) {
                sb.append(",")
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            http.addPostParameter("labels", "[" + sb + "]")
        }
        http.addPostParameter("uid", uid)
        http.addPostParameter("roomid", roomId)
        http.setRetry(false)
        HttpClient.executeAsync(http)
    }

    /**
     * Asks before closing while there are unsaved changes. The OK button dismisses the sheet; the
     * cancel callback does nothing here, and touches outside the dialog do not close it.
     */
    private fun confirmDiscard() {
        val dialog = CustomDialogNew(
            requireContext()
        )
        dialog.setContent("内容尚未保存，确定放弃？")
        dialog.setCancelText("去保存")
        dialog.setOkText("放弃")
        dialog.okButton.setTextColor(Color.parseColor("#666666"))
        dialog.cancelButton.setTextColor(Color.parseColor("#666666"))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setShowCancel(true)
        dialog.setShowClose(false)
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                dismissAllowingStateLoss()
            }

            override fun Trigger(`object`: Any?) {}
            override fun onClickCancel() {}
        })
        dialog.show()
    }

    /**
     * The empty, error and loading states each hide the save button and the scroll content and
     * give the top bar a white background. showEmptyTags switches back to the transparent bar.
     */
    private fun showEmptyState() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        topBar?.rightView?.visibility = View.GONE
        scrollView?.visibility = View.GONE
        topBar?.setBackgroundColor(this.resources.getColor(com.qihoo.qchatkit.R.color.white))
    }

    private fun showErrorState() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        topBar?.rightView?.visibility = View.GONE
        scrollView?.visibility = View.GONE
        topBar?.setBackgroundColor(this.resources.getColor(com.qihoo.qchatkit.R.color.white))
    }

    private fun showLoadingState() {
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        topBar?.rightView?.visibility = View.GONE
        scrollView?.visibility = View.GONE
        topBar?.setBackgroundColor(this.resources.getColor(com.qihoo.qchatkit.R.color.white))
    }

    /**
     * Only shows the loading overlay during a save; the content stays visible beneath it, and
     * hideLoading removes the overlay again.
     */
    private fun showEditState() {
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Runs after each change to topTags. For own tags it updates the empty tip and the save
     * button. In both modes it redraws the top container and recomputes TagManager's count and
     * voice flag plus the count text. For example, two tags, one of kind 1, give 2, true and the
     * text for 2 of 5.
     */
    private fun refreshTopTags() {
        if (isSelf) {
            if (topTags.size == 0) {
                val emptyTip = topContainer?.findViewById<View>(R.id.tags_empty_tip)
                emptyTip?.visibility = View.VISIBLE
            } else {
                val emptyTip = topContainer?.findViewById<View>(R.id.tags_empty_tip)
                emptyTip?.visibility = View.GONE
            }
            updateConfirmButton()
        }

        topContainer?.setTags(topTags, true)
        TagManager.selectedCount = topTags.size
        TagManager.hasVoiceTag = false
        for (i in topTags.indices) {
            if (topTags[i].kind == 1) {
                TagManager.hasVoiceTag = true
                break
            }
        }
        topContainer?.countView?.text = StringUtils.getString(R.string.selected_tags_count, topTags.size, 5)
    }

    private fun refreshSkill() {
        skillContainer?.setTags(skillTags, false)
    }

    private fun refreshVoice() {
        voiceContainer?.setTags(voiceTags, false)
    }

    /**
     * Updates one entry of the voice container in place. onVoiceResult calls it for a result
     * already present in voiceTags.
     */
    private fun updateSkillTag(tag: Tag, index: Int) {
        voiceContainer?.updateTag(tag, index)
    }

    /**
     * Recomputes whether the save button is enabled. For own tags it compares a fresh copy of
     * topTags with initialSelected and rebuilds voiceLabels along the way. For another user it
     * compares TagManager.selectedTags with initialSelected. Any difference, even a changed order,
     * enables saving.
     */
    private fun updateConfirmButton() {
        // Once any voice tag exists, the action view gets a second fixed label in place of the
        // prompt set during loading.
        if (!voiceTags.isEmpty()) {
            voiceContainer?.let {
                it.actionView?.let { view ->
                    view.text = "重新鉴定"
                }
            }
        }

        var same: Boolean
        if (isSelf) {
            currentSelected.clear()
            for (i in topTags.indices) {
                currentSelected.add(topTags[i])
            }
            voiceLabels.clear()
            if (!topTags.isEmpty()) {
                for (i in topTags.indices) {
                    // voiceLabels is filled by type 1, while the voice slot in topTags is tracked
                    // by kind 1 elsewhere.
                    if (topTags[i].type == 1) {
                        voiceLabels.add(topTags[i])
                    }
                }
            }
            same = sameTagList(initialSelected, currentSelected)
        } else {
            same = sameTagList(initialSelected, TagManager.selectedTags)
        }
        topBar?.let {
            it.rightView?.isEnabled = !same
        }
    }

    /**
     * Merges a voice result that arrived as a Tag event into voiceTags and, when the top list
     * allows it, into topTags. The last top entry of kind 1, if any, counts as the current voice
     * slot.
     */
    private fun onVoiceResult(tag: Tag) {
        var origPos = -1
        var hasVoice = false
        for (i in 0 until topTags.size) {
            if (topTags[i].kind == 1) {
                origPos = i
                hasVoice = true
            }
        }

        tag.isMe = true
        // Top list full with no voice entry: the result is only added to the voice section, at the
        // end and unselected.
        if (topTags.size == 5 && !hasVoice) {
            if (!voiceTags.contains(tag)) {
                tag.position = voiceTags.size
                voiceTags.add(tag)
                refreshVoice()
            }
        } else if (topTags.size <= 5 && hasVoice) {
            if (!voiceTags.contains(tag)) {
                for (i in voiceTags.indices) {
                    if (voiceTags[i].selected) {
                        voiceTags[i].selected = false
                    }
                }
                tag.selected = true
                tag.marked = 2
                tag.position = voiceTags.size
                voiceTags.add(tag)
                refreshVoice()
            } else {
                tag.marked = 2
                tag.selected = true
                updateSkillTag(tag, voiceTags.indexOf(tag))
            }
            val origTag = Tag(tag)
            topTags.removeAt(origPos)
            topTags.add(origPos, origTag)
            refreshTopTags()
        } else if (topTags.size < 5 && !hasVoice) {
            if (!voiceTags.contains(tag)) {
                tag.selected = true
                tag.marked = 2
                tag.position = voiceTags.size
                voiceTags.add(tag)
                refreshVoice()
            } else {
                voiceTags[voiceTags.indexOf(tag)].marked = 2
                voiceTags[voiceTags.indexOf(tag)].selected = true
                tag.selected = true
                tag.marked = 2

                refreshVoice()
            }
            val origTag = Tag(tag)
            topTags.add(origTag)
            refreshTopTags()
        }
    }

    /**
     * Looks up the views and wires each tag container. Selection limits are 5 for the top list, 1
     * for voice and 3 each for skill and impression. Each container's callbacks turn select,
     * unselect, remove and clear actions into changes of topTags or TagManager.selectedTags. It
     * reads isSelf, so it must run after that flag is set.
     */
    private fun initView(view: View) {
        loadingView = view.findViewById(R.id.tags_loading_view)
        errorView = view.findViewById(R.id.tags_error_view)
        emptyView = view.findViewById(R.id.tags_empty_view)
        view.findViewById<View>(R.id.tags_retry_button).setOnClickListener(this)

        this.scrollView = view.findViewById(R.id.tags_scroll_view)

        this.topBar = view.findViewById<View>(R.id.tags_top_bar) as TopBarView

        this.topBar?.leftView?.setOnClickListener(this)
        this.topBar?.rightView?.text = StringUtils.getString(R.string.tags_save)
        // The save button starts disabled; updateConfirmButton enables it once the selection
        // differs from the loaded one.
        this.topBar?.rightView?.isEnabled = false
        this.topBar?.rightView?.setOnClickListener(this)
        this.topBar?.rightView?.visibility = View.VISIBLE
        this.topBar?.rightView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.tags_save_text_color))
        this.topBar?.setBackgroundColor(this.resources.getColor(com.qihoo.qchatkit.R.color.transparent))
        this.topBar?.dividerView?.visibility = View.VISIBLE


        this.topContainer = view.findViewById<View>(R.id.selected_tags_container) as UnsetTagContainerLayoutNew


        this.topContainer?.setMaxCount(5)
        this.topContainer?.titleView?.text = StringUtils.getString(R.string.selected_tags_title)
        this.topContainer?.setItemMargin(4, 0)
        this.topContainer?.setUpdateListListener(object : UnsetTagContainerLayoutNew.UpdateListListener {
            override fun onUpdated(tag: Tag, position: Int, type: Int) {}
            // Removing a chip from the top list finds its source section by membership and kind (2
            // skill, 1 voice, 0 impression), unselects it there, and removes the matching top
            // entry. A tag found in no section is matched by text alone (origKind -1). When
            // several entries match, the last one is removed.
            override fun onRemove(tag: Tag) {
                run {
                    var origPos = -1
                    var origKind: Int
                    if (skillTags.contains(tag) && tag.kind == 2) {

                        origKind = 2
                        skillContainer?.tagView?.unselect(tag)
                        skillTags[skillTags.indexOf(tag)].selected = false
                    } else if (voiceTags.contains(tag) && tag.kind == 1) {

                        origKind = 1
                        voiceContainer?.tagView?.unselect(tag)
                        voiceTags[voiceTags.indexOf(tag)].selected = false
                    } else if (impressionTags.contains(tag) && tag.kind == 0) {

                        origKind = 0
                        labelContainer?.tagView?.unselect(tag)
                        impressionTags[impressionTags.indexOf(tag)].selected = false
                    } else {
                        origKind = -1
                    }
                    if (!topTags.isEmpty()) {
                        for (i in 0 until topTags.size) {
                            if (topTags[i].kind == origKind && topTags[i].text == tag.text) {
                                origPos = i
                            }
                            if (-1 == origKind && topTags[i].text == tag.text) {
                                origPos = i
                            }
                        }
                    }
                    if (origPos != -1) {
                        topTags.removeAt(origPos)
                    }
                }
                refreshTopTags()
            }

            override fun onClear() {}
        })


        this.voiceContainer = view.findViewById(R.id.voice_tags_container)


        this.voiceContainer?.setMaxCount(1)
        this.voiceContainer?.titleView?.text = StringUtils.getString(R.string.voice_tags_title)
        this.voiceContainer?.setItemMargin(4, 0)
        this.voiceContainer?.countView?.visibility = View.GONE
        this.voiceContainer?.setUpdateListListener(object : UnsetTagContainerLayoutNew.UpdateListListener {
            override fun onUpdated(tag: Tag, position: Int, type: Int) {
                // Selecting a voice tag keeps at most one kind-1 entry in topTags. A copy replaces
                // the last existing voice entry in place, or is appended when there is none.
                if (type == UnsetTagContainerLayoutNew.ACTION_SELECT) {

                    var tagVoice: Tag? = null
                    tagVoice = Tag(tag)
                    tagVoice.isSelectedListItem = true
                    var origPos = -1
                    run {
                        var i = 0
                        while (i < topTags.size) {
                            if (topTags[i].kind == 1) {
                                origPos = i
                            }
                            i++
                        }
                    }
                    if (origPos != -1) {
                        topTags[origPos] = tagVoice
                    } else {
                        topTags.add(tagVoice)
                    }
                    refreshTopTags()
                } else if (type == UnsetTagContainerLayoutNew.ACTION_UNSELECT) {

                    var tagSkill: Tag? = null
                    tagSkill = Tag(tag)
                    var origPos = -1
                    for (i in topTags.indices) {
                        if (topTags[i].kind == 1 && topTags[i].text == tag.text) {
                            origPos = i
                        }
                    }
                    if (origPos != -1) {
                        topTags.removeAt(origPos)
                    }
                    refreshTopTags()
                }
            }

            override fun onRemove(tag: Tag) {}
            // The voice container's clear action starts the daily-limit check and, if recording is
            // allowed, opens the recording screen.
            override fun onClear() {
                requestAudioAnalyze()
            }
        })


        this.skillContainer = view.findViewById(R.id.skill_tags_container)


        this.skillContainer?.setMaxCount(3)
        this.skillContainer?.titleView?.text = StringUtils.getString(R.string.skill_tags_title)
        this.skillContainer?.countView?.visibility = View.GONE
        if (isSelf)
            this.skillContainer?.tipView?.visibility = View.VISIBLE
        this.skillContainer?.setItemMargin(4, 0)
        this.skillContainer?.setUpdateListListener(object : UnsetTagContainerLayoutNew.UpdateListListener {
            // Selecting a skill appends a copy to topTags; unselecting removes the last top entry
            // with kind 2 and the same text.
            override fun onUpdated(tag: Tag, position: Int, type: Int) {
                var tagSkill: Tag? = null
                if (type == UnsetTagContainerLayoutNew.ACTION_SELECT) {

                    tagSkill = Tag(tag)
                    tagSkill.isSelectedListItem = true
                    topTags.add(tagSkill)
                    refreshTopTags()
                } else if (type == UnsetTagContainerLayoutNew.ACTION_UNSELECT) {

                    tagSkill = Tag(tag)
                    var origPos = -1
                    for (i in topTags.indices) {
                        if (topTags[i].kind == 2 && topTags[i].text == tag.text) {
                            origPos = i
                        }
                    }
                    if (origPos != -1) {
                        topTags.removeAt(origPos)
                    }
                    refreshTopTags()
                }
            }

            override fun onRemove(tag: Tag) {}
            // Replaces the unselected part of the shown skill batch with a run of consecutive
            // unselected tags from allSkillTags, keeping the selected ones at the front. It does
            // nothing unless there are more than 12 skills.
            override fun onClear() {
                val remain = ArrayList<Tag>()
                val leaves = ArrayList<Tag>()

                if (allSkillTags.size > 12) {
                    for (nI in skillTags.indices) {
                        val nTag = Tag(skillTags[nI])
                        if (skillTags[nI].selected) {
                            remain.add(nTag)
                        }
                    }
                    for (nI in allSkillTags.indices) {
                        val nTag = Tag(allSkillTags[nI])
                        if (!allSkillTags[nI].selected && !remain.contains(allSkillTags[nI])) {
                            leaves.add(nTag)
                        }
                    }

                    // Example: 20 skills, with 2 selected in the batch and 18 unselected leaves,
                    // give endPos = 18 - (12 - 2) = 8. The start falls in 0..7, and the 10 free
                    // slots take leaves[start..start+9]. An endPos of 0 or less means there are
                    // too few leaves for a full refill, so the batch is left unchanged.
                    val remainCount = remain.size
                    val random = Random()
                    val endPos = leaves.size - (12 - remainCount)
                    if (endPos <= 0) {
                        return
                    }
                    var startPos = random.nextInt(endPos)
                    // avoid showing the same batch twice in a row
                    if (startPos == pendingIndex && endPos > 1) {
                        // Shifting by one stays inside 0..endPos-1: the last offset steps back and
                        // any other offset steps forward.
                        startPos = if (startPos == endPos - 1) startPos - 1 else startPos + 1
                    }
                    pendingIndex = startPos

                    // Selected copies move to the front, so a selected tag can change position
                    // within the batch.
                    var n = 0
                    while (n < remainCount) {
                        skillTags[n] = remain[n]
                        n++
                    }

                    n = remainCount
                    while (n < skillTags.size) {
                        skillTags[n] = leaves[startPos]
                        n++
                        startPos++
                    }

                    refreshSkill()
                }
            }
        })


        this.labelContainer = view.findViewById(R.id.impression_tags_container)


        this.labelContainer?.setMaxCount(3)
        this.labelContainer?.titleView?.text = StringUtils.getString(R.string.impression_tags_title)
        this.labelContainer?.countView?.visibility = View.GONE
        this.labelContainer?.setUpdateListListener(object : UnsetTagContainerLayoutNew.UpdateListListener {
            // For own tags, impression selections edit topTags like the skill callbacks, matching
            // kind 0 on unselect. For another user they only add a copy to, or remove one from,
            // TagManager.selectedTags.
            override fun onUpdated(tag: Tag, position: Int, type: Int) {
                var i = 0
                if (isSelf) {
                    var tagImpression: Tag? = null
                    if (type == UnsetTagContainerLayoutNew.ACTION_SELECT) {

                        tagImpression = Tag(tag)
                        tagImpression.isSelectedListItem = true
                        topTags.add(tagImpression)
                        refreshTopTags()
                    } else if (type == UnsetTagContainerLayoutNew.ACTION_UNSELECT) {

                        tagImpression = Tag(tag)
                        var origPos = -1
                        i = 0
                        while (i < topTags.size) {
                            if (topTags[i].kind == 0 && topTags[i].text == tag.text) {
                                origPos = i
                            }
                            i++
                        }
                        if (origPos != -1) {
                            topTags.removeAt(origPos)
                        }
                        refreshTopTags()
                    }
                } else {
                    var tagImpression: Tag? = null
                    if (type == UnsetTagContainerLayoutNew.ACTION_SELECT) {
                        tagImpression = Tag(tag)
                        tagImpression.isSelectedListItem = true
                        TagManager.selectedTags
                            .add(tagImpression)
                    } else if (type == UnsetTagContainerLayoutNew.ACTION_UNSELECT) {
                        tagImpression = Tag(tag)
                        // Removal passes a fresh copy, so it removes only an entry that the list's
                        // equals check treats as the same tag.
                        TagManager.selectedTags.remove(tagImpression)
                    }
                }
            }

            override fun onRemove(tag: Tag) {}
            // The clear action here only asks the container to redraw its tags.
            override fun onClear() {
                labelContainer?.refreshTags()
            }
        })
        this.labelContainer?.setItemMargin(4, 0)


        this.hintView = view.findViewById(R.id.tags_hint_text)



        // Titles and sections depend on the mode. Own tags show the self-only section and the
        // own-tags title. Another user's view hides that section and gives the impression and top
        // sections fixed titles.
        var labelText = StringUtils.getString(R.string.user_tags_title)
        if (isSelf) {
            labelText = StringUtils.getString(R.string.my_tags_title)

            this.labelContainer?.titleView?.visibility = View.VISIBLE
            this.labelContainer?.countView?.visibility = View.GONE

            hintView?.visibility = View.GONE


            val selfSection = view.findViewById<View>(R.id.self_tags_section)
            selfSection.visibility = View.VISIBLE
        } else {

            this.labelContainer?.titleView?.text = "选择对主播的印象"
            this.labelContainer?.titleView?.visibility = View.VISIBLE
            this.labelContainer?.countView?.visibility = View.GONE

            this.topContainer?.titleView?.text = "TA的标签"
            this.topContainer?.countView?.visibility = View.GONE
            hintView?.visibility = View.GONE


            val selfSection = view.findViewById<View>(R.id.self_tags_section)
            selfSection.visibility = View.GONE
        }

        topBar?.titleView?.text = labelText
    }

    /**
     * Closes at once unless the save button is both enabled and shown, meaning the loaded content
     * has unsaved changes; in that case it asks first.
     */
    fun showExitConfirm() {
        if (topBar?.rightView?.isEnabled == true && topBar?.rightView?.isShown == true) {
            confirmDiscard()
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Switches to the content view: it shows the save button and the scroll view, makes the top
     * bar transparent and hides the error and loading views. The empty view is left as it is.
     */
    fun showEmptyTags() {
        topBar?.rightView?.visibility = View.VISIBLE
        scrollView?.visibility = View.VISIBLE
        topBar?.setBackgroundColor(resources.getColor(com.qihoo.qchatkit.R.color.transparent))
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }


    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.top_bar_left) {
            showExitConfirm()
        } else if (id == R.id.top_bar_right) {
            submitVoiceLabels()
        } else if (id == R.id.tags_retry_button) {
            showLoadingState()
            loadTags()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it lives as long as
        // the fragment does.
        viewModel = ViewModelProvider(this).get(SharedWallDataViewModel::class.java)
    }

    /**
     * Sets the dialog window to full width and a height of 330 dp.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog.window != null)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, PlayViewUtil.dp2px(330f)
            )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Registration happens here and is undone in onDestroyView. The isRegistered check keeps
        // the same instance from being registered twice when the view is created again.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        return inflater.inflate(R.layout.dialog_set_makings_tags, container, false)
    }

    /**
     * Clearing TagManager's shared state here keeps the next dialog from starting with this one's
     * selections and flags.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清空 TagManager
        TagManager.clear()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * Receives Tag events on the main thread. A voice result goes to onVoiceResult. Any other Tag
     * event sends pending impression tags to the server and recomputes the save button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Tag) {
        if (event.isUpdateVoiceResult) {
            onVoiceResult(
                event
            )
        } else {
            if (!TagManager.pendingImpressionTags.isEmpty()) {
                submitLabelSelection()
            }
            updateConfirmButton()
        }
    }

    /**
     * Order matters here. uid and isSelf are set before initView, which branches on isSelf, and
     * loadTags runs last because its callbacks write into the containers initView looks up. The
     * parent view's background is made transparent first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        uid = arguments?.getString("key_uid")

        val currentUid = UserUtilsLite.getUid()
        // isSelf is set only here and stays false for any other uid.
        if (TextUtils.equals(currentUid, uid)) {
            isSelf = true
            TagManager.isSelf = true
        }
        initView(view)
        loadTags()
    }
}
