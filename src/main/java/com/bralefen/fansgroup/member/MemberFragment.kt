/*
 * Shows the fan group member page as a thin shell that hands its work to an injected presenter and
 * view manager. onAttach injects both and links them, and it also links the parent when the parent
 * implements GroupFragmentMembertInterface. onCreate reads the anchor id, club id and joined
 * status written by newInstance and passes them to the presenter. The view manager supplies the
 * layout and receives the created view, while resume and destroy are forwarded to the presenter.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.base.FansGroupBaseFragment

private const val KEY_ANCHORID = "key_anchor_id"

private const val KEY_CLUB_ID = "key_club_id"

private const val KEY_JOINED_STATUS = "key_joined_status"

class MemberFragment : BaseFragment(),
        FansGroupBaseFragment {

    private var anchorId: String? = null
    private var clubId: String? = null
    private var joinedStatus: Int = 0

    override fun onTypeChanged(type: Int) {
    }

    override fun getTitle(): String {
        return "团成员"
    }

    fun changeMemberType(type: FansType) {
        // The block stays suspended until the lifecycle reaches resumed, so the view manager
        // switches type only once its view exists.
        lifecycleScope.launchWhenResumed {
            viewManager.changeMemberType(type)
        }
    }

    lateinit var presenter: Contract.Presenter
    lateinit var viewManager: Contract.ViewManager

    override fun onAttach(context: Context) {
        // Injection must come before presenter or viewManager is read; both are lateinit and throw
        // if accessed while unset.
        InjectHelper.inject(this)
        super.onAttach(context)
        presenter.attachView(viewManager)

        if (parentFragment is Contract.GroupFragmentMembertInterface) {
            viewManager.setGroupFragmentMemberInterface(parentFragment as Contract.GroupFragmentMembertInterface)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the presenter still receives null ids and status 0, because getInt
        // also yields 0 when the key is absent.
        arguments?.let {
            anchorId = it.getString(KEY_ANCHORID)
            clubId = it.getString(KEY_CLUB_ID)
            joinedStatus = it.getInt(KEY_JOINED_STATUS)
        }
        presenter.setParams(anchorId,
                clubId, joinedStatus)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(viewManager.getLayoutId(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.onViewCreated(view)
    }

    companion object {
        fun newInstance(anchorId: String, clubId: String, joinedStatus: Int) =
                MemberFragment().apply {
                    this.arguments = Bundle().apply {
                        putString(KEY_ANCHORID, anchorId)
                        putString(KEY_CLUB_ID, clubId)
                        putInt(KEY_JOINED_STATUS, joinedStatus)
                    }
                }
    }
}
