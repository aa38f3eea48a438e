package com.bralefen.tcr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The cloud game of a room: runs a TcrViewModel session with the page's settings and reports its
 * start, channel events and failures to the listener of the host (parent fragment or activity).
 */
class TcrFragment : Fragment() {

    private var pendingArgs: TcrInitializeArgs? = null
    private var viewModel: TcrViewModel? = null
    private var started = false

    private fun listener(): TcrEventListener? =
        (parentFragment as? GetTcrEventListener ?: activity as? GetTcrEventListener)?.getTcrEventListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = requireActivity().application
        val args = pendingArgs
        val vm = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TcrViewModel(args, app) as T
        })[TcrViewModel::class.java]
        viewModel = vm
        lifecycleScope.launch {
            vm.eventFlow.collect { event ->
                when (event) {
                    is TcrViewModel.TcrEvent.OnTcrInit ->
                        listener()?.onSessionResult(event.callback, true, event.clientSession, event.reconnection)
                    is TcrViewModel.TcrEvent.OnChannelEvent -> listener()?.onChannelEvent(event.callback, event.channelEvent)
                    is TcrViewModel.TcrEvent.TcrConnectFailed -> listener()?.onError(-1, event.eventData?.toString() ?: "connect failed")
                    else -> {}
                }
            }
        }
        vm.startTcr()
        started = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    fun isTcrStarted(): Boolean = started

    /** A fragment that is already there starts again with the page's new settings. */
    fun restartTcr(args: TcrInitializeArgs?) {
        args?.let { viewModel?.setInitializeArgs(it) }
        viewModel?.startTcr()
        started = true
    }

    fun stopTcr() {
        viewModel?.release()
        started = false
    }

    fun sendMockEvents(events: List<TcrMockEvent>) {
        viewModel?.sendMockEvents(events)
    }

    fun startSession(serverSession: String) {
        viewModel?.setServerSession(serverSession)
    }

    fun sendMessage(callback: String?, port: Int, message: String?) {
        viewModel?.sendMsg(callback, port, message ?: "")
    }

    companion object {
        @JvmStatic
        fun newInstance(args: TcrInitializeArgs?): TcrFragment = TcrFragment().apply { pendingArgs = args }
    }
}
