/*
 * Shows the title header for a club the user has not joined. The fragment creates the views and
 * looks up the router, and a BossClubTitleDelegate does the binding and click handling. onCreate
 * must build the delegate and read titleInfo from the arguments before onViewCreated binds them.
 * Request code 1001 links the edit screen started through the delegate to onActivityResult, which
 * hands the returned data back to the delegate.
 */
package com.bralefen.bossclub.title

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.main.TitleNotJoined
import com.bralefen.bossclub.router.BossClubRouter
import kotlinx.android.parcel.Parcelize

class BossClubNotJoinedTitleFragment : BaseFragment() {

    lateinit var delegate: BossClubTitleDelegate

    lateinit var titleInfo: TitleNotJoined

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nearest parent fragment acting as router, else the hosting activity
        val routerParent = generateSequence<Fragment>(parentFragment) {
            it.parentFragment
        }.find {
            it is BossClubRouter
        } as? BossClubRouter
        delegate = BossClubTitleDelegate(routerParent ?: activity as? BossClubRouter, {
            startActivityForResult(it, 1001)
        }) {
            sharedBossClubViewModel()
        }
        // The fragment must be created through newInstance: missing arguments or a missing entry
        // throws here.
        titleInfo = arguments!!.getParcelable<TitleNotJoinedArgs>(
            BossClubNotJoinedTitleFragment.KEY_BOSS_CLUB_TITLE
        )!!.title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_boss_club_not_joined_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.bindViews(view)
        delegate.bindTitle(titleInfo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored, so the title keeps its old name.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            delegate.onModifyResult(data)
        }
    }

    companion object {

        private const val KEY_BOSS_CLUB_TITLE = "key_boss_club_title"

        /**
         * The title is passed through fragment arguments rather than a field, so it is restored
         * along with the arguments when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(
            args: TitleNotJoinedArgs
        ) = BossClubNotJoinedTitleFragment().apply {
            this.arguments = Bundle().apply {
                putParcelable(KEY_BOSS_CLUB_TITLE, args)
            }
        }

        @Parcelize
        data class TitleNotJoinedArgs(
            val title: TitleNotJoined
        ) : Parcelable
    }
}
