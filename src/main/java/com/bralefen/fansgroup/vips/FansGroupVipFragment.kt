package com.bralefen.fansgroup.vips

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment

private const val KEY_ANCHOR_ID = "key_anchor_id"

/** The VIP slots of an anchor's group. */
class FansGroupVipFragment : BaseFragment() {

    private lateinit var presenter: Contract.Presenter
    private lateinit var viewManager: Contract.ViewManager

    fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    fun setViewManager(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    override fun onAttach(context: Context) {
        InjectHelper.inject(this)
        super.onAttach(context)
        presenter.attachView(viewManager)
        viewManager.setPresenter(presenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.setAnchor(arguments?.getString(KEY_ANCHOR_ID) ?: "",
                com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.getUserId())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(viewManager.getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.onViewCreated(view)
        presenter.loadMembers()
    }

    companion object {
        fun newInstance(anchorId: String) = FansGroupVipFragment().apply {
            arguments = Bundle().apply { putString(KEY_ANCHOR_ID, anchorId) }
        }
    }
}
