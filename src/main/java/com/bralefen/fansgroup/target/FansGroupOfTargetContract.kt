package com.bralefen.fansgroup.target

import android.content.Context
import android.view.View
import com.bralefen.fansgroup.base.FansGroupFragmentInterface
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean

/**
 * The group-target page: the presenter loads the anchor's target tasks, the view manager shows
 * them. The rows talk to the presenter through their listeners; each listener call is one of the
 * presenter's own operations.
 */
interface FansGroupOfTargetContract {

    interface Presenter : FansGroupOfTargetViewManager.ViewManagerListener {
        fun setAnchorId(anchorId: String)
        fun setFansGroupFragment(fansGroupFragmentInterface: FansGroupFragmentInterface)
        fun attachView(viewManager: ViewManager)
        fun openMission()
        fun canShowTarget(context: Context): Boolean
        fun showTarget(context: Context)
        fun openTargetPage(context: Context, url: String)
        fun notifyTargetChanged()
        fun openTargetHelp()
        fun onDestroy()
        fun onResume()
        fun setGroupFragmentTargetListener(groupFragmentTargetListener: GroupFragmentTargetListener)

        /** The task button of the anchor's own page turns the target tasks on. */
        override fun onButtonClick() = openMission()

        /** A group task's button of a viewer leads to the group's join tab. */
        override fun onFansGroupClick() = notifyTargetChanged()

        /** A gift task's button of a viewer opens the gift panel of the room. */
        override fun onGiftClick(context: Context) = showTarget(context)

        override fun canShowButton(context: Context): Boolean = canShowTarget(context)

        override fun onRuleClick(context: Context, url: String) = openTargetPage(context, url)

        /** The star title of the anchor's own page opens the help page. */
        override fun onClick2() = openTargetHelp()
    }

    interface ViewManager {
        fun getLayoutId(): Int
        fun getContext(): Context
        fun initViews(view: View)
        fun showLoading()
        fun showEmpty()
        fun showError()
        fun showTasks(bean: TargetTaskBean, auncherId: String)
        fun showContent()
        fun setPresenter(presenter: Presenter)
    }

    /** Told when a target task asks for the group's join tab. */
    interface GroupFragmentTargetListener {
        fun onTargetChanged()
    }
}
