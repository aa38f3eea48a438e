package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bralefen.R
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.knightgroup.fragment.anchor.search.KnightAnchorSearchFragment
import com.bralefen.knightgroup.fragment.anchor.search.KnightAnchorSearchViewModel
import com.bralefen.views.titleBarPage

/**
 * The page of the knight group that the user belongs to: its title bar, when opened from a room the
 * group's name for that room, and the search for the group's favourite anchors
 * (KnightAnchorSearchFragment), which a keyword from the box above it starts (the search view model
 * is the page's, as the fragment's tabs share it).
 */
class KnightGroupBelongsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "我的守护团")
        val clubName = intent.getStringExtra(EXTRA_CLUB_NAME)
        if (!clubName.isNullOrEmpty()) {
            val nameView = TextView(this)
            nameView.text = clubName
            root.addView(nameView)
        }
        val searchRow = LinearLayout(this)
        val input = EditText(this)
        input.id = R.id.knight_anchor_search_input
        input.setHint(R.string.knight_anchor_search_hint)
        input.isSingleLine = true
        input.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchRow.addView(input, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val go = TextView(this)
        go.id = R.id.knight_anchor_search_go
        go.setText(R.string.knight_anchor_search_button)
        val pad = (12 * resources.displayMetrics.density).toInt()
        go.setPadding(pad, pad, pad, pad)
        searchRow.addView(go)
        root.addView(searchRow)
        val container = FrameLayout(this)
        container.id = R.id.knight_anchor_search_container
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.knight_anchor_search_container, KnightAnchorSearchFragment.newInstance()).commitNow()
        }
        val search = {
            ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(KnightAnchorSearchViewModel::class.java).search2(input.text.toString().trim())
        }
        go.setOnClickListener { search() }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    companion object {
        const val EXTRA_UID = "uid"
        const val EXTRA_RELATE_ID = "relateid"
        const val EXTRA_CLUB_NAME = "club_name"
        const val EXTRA_FROM_LIVE = "from_live"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KnightGroupBelongsActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** Opened from a room: the room's ids, the user's group and whether a live room opened it. */
        @JvmStatic
        fun start(context: Context, uid: String?, relateId: String?, info: KnightGroupMyClubInfo?, fromLive: Boolean) {
            val intent = Intent(context, KnightGroupBelongsActivity::class.java)
            intent.putExtra(EXTRA_UID, uid)
            intent.putExtra(EXTRA_RELATE_ID, relateId)
            intent.putExtra(EXTRA_CLUB_NAME, info?.clubInfo?.clubName)
            intent.putExtra(EXTRA_FROM_LIVE, fromLive)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
