/*
 * Lists IM contact owners from the view model and lets the user pick one whose old sessions are
 * then checked. onCreate binds the views and gives the adapter a click callback, then starts
 * collecting viewModel.sessions. Each emission toggles the empty view and hands the list to the
 * adapter. A click passes the owner's contact list and id to viewModel.checkOldImSessions.
 */
package com.bralefen.me.im.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.kotlin.extension.hide
import com.bralefen.kotlin.extension.show
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.me.im.adapter.ImContactOwnersAdapter
import com.bralefen.me.im.bean.ImContactOwnerBean
import com.bralefen.me.im.model.DeleteOldIMSessionsModel
import com.bralefen.utils.StringUtils
import com.bralefen.views.TopBarView
import com.bralefen.views.recyclerview.GridItemDecoration
import kotlinx.coroutines.launch

class DeleteOldIMSessionsActivity : FragmentActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DeleteOldIMSessionsActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var topBar: TopBarView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ImContactOwnersAdapter? = null
    private var emptyView: View? = null

    /**
     * viewModels() scopes the model to this activity, so it outlives configuration changes while
     * the views are rebuilt.
     */
    private val viewModel: DeleteOldIMSessionsModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.M)
        topBar = findViewById<TopBarView?>(R.id.cc)
        topBar?.titleView?.text = StringUtils.getString(R.string.m1)
        recyclerView = findViewById<RecyclerView?>(R.id.ZR)
        val layoutManager =  LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.addItemDecoration(GridItemDecoration(0, 0, 0, 0))
        // adapterCallback is declared further down but is a property initializer, so it already
        // runs during construction and is non-null here.
        adapter = ImContactOwnersAdapter().also {
            it.callback = adapterCallback
        }
        recyclerView?.adapter = adapter
        emptyView = findViewById(R.id.Oa)

        // Collection starts only after the adapter and emptyView are assigned, so the first
        // emission finds both in place.
        handleOwnerList(lifecycleScope)
    }

    private fun handleOwnerList(scope: LifecycleCoroutineScope) = scope.launch {
        this@DeleteOldIMSessionsActivity.repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.sessions.collect {
                // An empty list still reaches setData below, which lets the adapter drop any rows
                // left from an earlier emission while the empty view shows.
                if (it.isNotEmpty()) {
                    emptyView?.hide()
                } else {
                    emptyView?.show()
                }
                adapter?.setData(it)
            }
        }
    }

    private val adapterCallback = object : ImContactOwnersAdapter.ImContactOwnersCallback {
        override fun onOwnerClick(model: ImContactOwnerBean?) {
            // A null model or a null or empty ownerId is ignored, so checkOldImSessions only ever
            // gets a non-empty owner id.
            model ?: return
            val ownerId = model.ownerId
            if (ownerId.isNullOrEmpty()) {
                return
            }
            viewModel.checkOldImSessions(
                this@DeleteOldIMSessionsActivity,
                model.contactList,
                ownerId
            )
        }
    }
}
