package com.bralefen.fansgroup.target

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.base.FansGroupFragmentInterface

/**
 * The group-target tab of an anchor's fans group: the week's progress, the target tasks and the
 * rule row. The presenter and the view manager come from [InjectHelper].
 *
 * The room that shows the tab answers its gift tasks ([TaskGiftDialog]); the page that holds the
 * tab answers its group tasks ([TaskGotoJoinTab]). Both are looked up among the parent fragments
 * and the activity.
 */
class FansGroupTargetFragment : BaseFragment(), FansGroupFragmentInterface,
    FansGroupOfTargetContract.GroupFragmentTargetListener {

    /** The room: opens the gift panel for a gift task of the anchor. */
    interface TaskGiftDialog {
        fun showTaskGiftDialog(authorUid: String?)
    }

    /** The page holding the tab: switches to the join tab of a fans type. */
    interface TaskGotoJoinTab {
        fun gotoJoinTab(type: FansType)
    }

    private lateinit var presenter: FansGroupOfTargetContract.Presenter
    private lateinit var viewManager: FansGroupOfTargetContract.ViewManager

    private val anchorId: String by lazy { arguments?.getString(KEY_ANCHOR_ID).orEmpty() }

    /** Registered with the fans-group pages while this tab is attached. */
    private val targetInterface = object : TargetInterface {
        override fun show(context: Context) {
            findHost(TaskGiftDialog::class.java)?.showTaskGiftDialog(anchorId)
        }

        override fun canShow(context: Context): Boolean = findHost(TaskGiftDialog::class.java) != null
    }

    fun setPresenter(presenter: FansGroupOfTargetContract.Presenter) {
        this.presenter = presenter
    }

    fun setViewManager(viewManager: FansGroupOfTargetContract.ViewManager) {
        this.viewManager = viewManager
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        InjectHelper.inject(this)
        presenter.attachView(viewManager)
        presenter.setAnchorId(anchorId)
        presenter.setFansGroupFragment(this)
        presenter.setGroupFragmentTargetListener(this)
        com.bralefen.fansgroup.InjectHelper.setTargetInterface(targetInterface)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(viewManager.getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.initViews(view)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDetach() {
        if (com.bralefen.fansgroup.InjectHelper.getTargetInterface() === targetInterface) {
            com.bralefen.fansgroup.InjectHelper.setTargetInterface(null)
        }
        super.onDetach()
    }

    override fun showLoading(cancelable: Boolean) {
        val host = findHost(FansGroupFragmentInterface::class.java)
        if (host != null) host.showLoading(cancelable) else if (view != null) viewManager.showLoading()
    }

    override fun hideLoading() {
        val host = findHost(FansGroupFragmentInterface::class.java)
        if (host != null) host.hideLoading() else if (view != null) viewManager.showContent()
    }

    override fun showOpenMission(show: Boolean) {
        findHost(FansGroupFragmentInterface::class.java)?.showOpenMission(show)
    }

    /** A group task goes to the join tab of the common fans. */
    override fun onTargetChanged() {
        findHost(TaskGotoJoinTab::class.java)?.gotoJoinTab(FansType.COMMON)
    }

    /** The nearest parent fragment, else the activity, that is a [type]; never this tab itself. */
    private fun <T> findHost(type: Class<T>): T? {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (type.isInstance(parent)) return type.cast(parent)
            parent = parent.parentFragment
        }
        val activity = activity
        return if (type.isInstance(activity)) type.cast(activity) else null
    }

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchor_id"

        @JvmStatic
        fun newInstance(anchorId: String): FansGroupTargetFragment = FansGroupTargetFragment().apply {
            arguments = Bundle().apply { putString(KEY_ANCHOR_ID, anchorId) }
        }
    }
}
