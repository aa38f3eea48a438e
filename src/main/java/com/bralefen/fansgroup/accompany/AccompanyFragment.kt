package com.bralefen.fansgroup.accompany

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.accompany.service.GetAccompanyAwardService
import com.bralefen.fansgroup.accompany.service.GetAccompanyAwardServiceImpl
import com.bralefen.fansgroup.accompany.service.GetAccompanyGiftService
import com.bralefen.fansgroup.accompany.service.GetAccompanyGiftServiceImpl
import com.bralefen.utils.ToastUtils

/**
 * 专属陪伴: the member's sign-in boxes in the anchor's group ([GetAccompanyGiftService]). A box
 * that can be opened is opened when tapped ([GetAccompanyAwardService]) and the page reloads; any
 * other box shows its tip.
 */
class AccompanyFragment : BaseFragment() {

    private val anchorId: String by lazy { requireArguments().getString(KEY_ANCHOR_ID).orEmpty() }

    private var state = PageState.LOADING
    private var textView: TextView? = null
    private var awardsView: LinearLayout? = null
    private var stateView: TextView? = null

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_CLUB_ID = "key_club_id"
        private const val KEY_GROUP_LEVEL = "key_group_level"
        private const val KEY_MARGIN_BOTTOM = "key_margin_bottom"
        private const val KEY_SHOW_FANS_BG = "key_show_fans_bg"

        @JvmStatic
        fun newInstance(
            anchorId: String,
            groupId: String,
            groupLevel: Int,
            marginBottom: Int,
            isShowFansBg: Boolean
        ): AccompanyFragment = AccompanyFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_ANCHOR_ID, anchorId)
                putString(KEY_CLUB_ID, groupId)
                putInt(KEY_GROUP_LEVEL, groupLevel)
                putInt(KEY_MARGIN_BOTTOM, marginBottom)
                putBoolean(KEY_SHOW_FANS_BG, isShowFansBg)
            }
        }
    }

    override fun getTitle(): String = "专属陪伴"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fansgroup_accompany_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textView = view.findViewById(R.id.accompany_text)
        awardsView = view.findViewById(R.id.accompany_awards)
        stateView = view.findViewById(R.id.accompany_state)
        stateView?.setOnClickListener { if (state == PageState.ERROR) refreshData() }
        view.setPadding(0, 0, 0, requireArguments().getInt(KEY_MARGIN_BOTTOM))
        refreshData()
    }

    override fun onDestroyView() {
        textView = null
        awardsView = null
        stateView = null
        super.onDestroyView()
    }

    /** Loads the boxes again; does nothing before the view exists. */
    fun refreshData() {
        if (view == null) return
        showState(PageState.LOADING)
        GetAccompanyGiftServiceImpl.fetch(GetAccompanyGiftService.Param(anchorId)) { either ->
            if (isFragmentInvalid || view == null) return@fetch
            either.fold({ showState(PageState.ERROR) }) { showContent(it) }
        }
    }

    private fun showState(state: PageState) {
        this.state = state
        stateView?.visibility = if (state == PageState.CONTENT) View.GONE else View.VISIBLE
        when (state) {
            PageState.LOADING -> stateView?.setText(R.string.fansgroup_privilege_loading)
            PageState.ERROR -> stateView?.setText(R.string.fansgroup_privilege_failed)
            PageState.CONTENT -> Unit
        }
    }

    private fun showContent(entity: GetAccompanyGiftService.AccompanyGiftEntity) {
        showState(PageState.CONTENT)
        textView?.text = entity.text
        val awards = awardsView ?: return
        awards.removeAllViews()
        val inflater = LayoutInflater.from(awards.context)
        entity.awardDetails.orEmpty().forEach { award ->
            val row = inflater.inflate(R.layout.fansgroup_accompany_award_item, awards, false)
            row.findViewById<TextView>(R.id.accompany_award_title).text = award.titleText
            row.findViewById<TextView>(R.id.accompany_award_foot).text = award.footText
            row.setOnClickListener { onAwardClick(award) }
            awards.addView(row)
        }
    }

    private fun onAwardClick(award: GetAccompanyGiftService.AwardDetail) {
        if (!award.canGetAward) {
            award.clickToast?.takeIf { it.isNotEmpty() }?.let { ToastUtils.showToast(context, it) }
            return
        }
        GetAccompanyAwardServiceImpl.fetch(GetAccompanyAwardService.Param(anchorId)) { either ->
            if (isFragmentInvalid) return@fetch
            either.fold({ refreshData() }) { details ->
                val text = details.joinToString("、") { "${it.name}x${it.num}" }
                if (text.isNotEmpty()) ToastUtils.showToast(context, text)
                refreshData()
            }
        }
    }
}
