package com.bralefen.guard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.model.ArenaHomeBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/**
 * The arena tab of the virtual PK page: the arena ranking, a page at a time, each next page from
 * the offset the last one gave.
 */
class ArenaHomeFragment : Fragment() {

    private var wrapper: RecyclerListViewWrapper<ArenaHomeBean, ArenaHomeBean>? = null
    private var offset: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerListViewWrapper<ArenaHomeBean, ArenaHomeBean>(requireContext())
        list.setup(LinearLayoutManager(requireContext()), ArenaHomeAdapter(list, requireContext()),
            object : RecyclerListViewWrapper.RefreshListener<ArenaHomeBean, ArenaHomeBean> {
                override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<ArenaHomeBean, ArenaHomeBean>, fromCache: Boolean) {
                    load(null) { bean, success -> callback.onRefreshResult(bean, success, bean?.more == true) }
                }

                override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<ArenaHomeBean, ArenaHomeBean>) {
                    load(offset) { bean, success -> callback.onLoadMoreResult(bean, success, bean?.more == true) }
                }
            }, null)
        wrapper = list
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wrapper?.refresh()
    }

    private fun load(from: String?, done: (ArenaHomeBean?, Boolean) -> Unit) {
        VirtualGuardNet.getArenaRank(from, object : ModelRequestListener<ArenaHomeBean> {
            override fun onAsyncResponse(bean: ArenaHomeBean?) {
            }

            override fun onResponse(response: ArenaHomeBean?) {
                offset = response?.offset
                done(response, response != null)
            }

            override fun onFailure(e: HttpError, errno: Int, error: String, response: ArenaHomeBean?) {
                done(null, false)
            }
        })
    }
}
