package com.bralefen.home.channels.hot

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.base.BaseFragment
import com.bralefen.main.TabFragListener

/**
 * The hot channel's list page on its presenter and view manager (InjectHelper.injectFragment gives
 * them, with the hot interface): the view manager's list, filled by the presenter's pages.
 */
class HotFragment : BaseFragment(), TabFragListener {
    private lateinit var presenter: Contract.Presenter
    private lateinit var viewManager: Contract.ViewManager
    private var hotInterface: HotInterface? = null
    private var hotCallback: HotInterface? = null

    fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    fun setViewManager(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    fun setHotInterface(hotInterface: HotInterface) {
        this.hotInterface = hotInterface
    }

    fun setHotCallback(hotCallback: HotInterface) {
        this.hotCallback = hotCallback
    }

    override fun onAttach(context: Context) {
        InjectHelper.injectFragment(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewManager.initFromContext(inflater.context)
        presenter.attachView(viewManager)
        viewManager.setupList(getTitle(), 0, null, null, null, null, null, "live")
        return (viewManager as? ViewManagerImpl)?.wrapper ?: FrameLayout(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.reload()
    }

    override fun onTabReselected(isPhysical: Boolean) {
        presenter.setPhysical(isPhysical)
        viewManager.reload()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
