/*
 * Shows an expanded icon carousel that gets its data from a view model shared with the parent
 * fragment and reports page changes back to it. onViewCreated stops the view model's page loop and
 * wires up the ActivitySubscriptView. It then collects two flows: the icon list, which feeds the
 * carousel, and the current icon, which sets the bottom image. The carousel is kept in
 * mSubscriptView so onDestroyView can stop autoplay and release it. The fold control appears only
 * when newInstance was given enableFold.
 */
package com.prinono.zego.subscript

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.lashou.view.ActivitySubscriptView
import com.bralefen.lashou.view.ActivitySubscriptViewPager
import com.qihoo.qchatkit.view.SimpleOnPageChangeListener
import kotlinx.coroutines.launch

class ExpandSubscriptFragment : Fragment() {

    /**
     * The view model is scoped to the parent fragment, so sibling fragments share it.
     * requireParentFragment throws if this fragment is hosted directly by an activity.
     */
    val vm by viewModels<WatchSubscriptViewModel>(ownerProducer = { requireParentFragment() })

    var mSubscriptView: ActivitySubscriptView? = null

    // Nearest parent fragment implementing the listener, otherwise the activity
    private val redpacketListener by lazy {
        // Lazy, so the walk runs on first use in onViewCreated, when the fragment is attached. The
        // result is null if neither a parent fragment nor the activity implements the listener.
        var p = parentFragment
        while (p != null) {
            if (p is ActivitySubscriptViewPager.onRedPacketClickListener) {
                break
            }
            p = p.parentFragment
        }
        (p as? ActivitySubscriptViewPager.onRedPacketClickListener) ?: activity as? ActivitySubscriptViewPager.onRedPacketClickListener
    }
    private val enableFold by lazy {
        // requireArguments throws unless the fragment was given arguments, as newInstance does.
        this.requireArguments().getBoolean(KEY_ENABLE_FOLD)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_expand_icon, container, false)
    }

    override fun onDestroyView() {
        // Autoplay is stopped and the view released while the view still exists.
        mSubscriptView?.stopAutoPlay()
        mSubscriptView?.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vm.cancelPageLoop()
        view.findViewById<ActivitySubscriptView>(R.id.activity_subscript_view).apply {
            setRedPacketClickListener(redpacketListener)

            addOnPageChangeListener(object : SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Each user or auto page change is pushed into the view model so other
                    // observers see the current page.
                    vm.onPageSelected(position)
                }
            })
            setAnchorId(vm.anchorId)
            setRoomInfo(vm.relateId, vm.roomId)
            mSubscriptView = this
        }
        val bottomView = view.findViewById<ImageView>(R.id.bottom_image)
        val bottomFl: View = view.findViewById(R.id.bottom_container)
        val collapseTv = view.findViewById<View>(R.id.fold_view)
        collapseTv?.apply {
            // The bottom container only collapses on click when folding is enabled; otherwise it
            // has no click listener.
            visibility = if (enableFold) View.VISIBLE else View.GONE
            if (enableFold) {
                bottomFl.setOnClickListener {
                    vm.toggleExpand(false)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The first emission restores the view model's saved position. Later emissions pass -1
            // (no jump) unless a red packet just appeared. Example: [a, b] then [a, rp, b] gives
            // index 1; a later [a, rp, b] gives -1.
            var isFirst = true
            var hasRedPacketLast = false
            vm.iconListState.collect {
                val indexOfRedPacket = it.indexOfFirst { item -> item.isRedPacket() }
                val hasRedPacket = indexOfRedPacket >= 0
                // Jump to the red packet only when it newly appears
                val newPosition = if (hasRedPacket && !hasRedPacketLast) {
                    indexOfRedPacket
                } else {
                    -1
                }
                hasRedPacketLast = hasRedPacket
                mSubscriptView?.apply {
                    if (isFirst) {
                        isFirst = false
                        setIconList(it, vm.positionState.value)
                    } else {
                        setIconList(it, newPosition)
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            vm.currentIconState.collect {
                val str = it?.getBottomImage()
                // INVISIBLE rather than GONE keeps the container's space in the layout.
                if (str.isNullOrEmpty()) {
                    bottomFl.visibility = View.INVISIBLE
                } else {
                    GlideImageLoader.getInstance().load(str, bottomView)
                    bottomFl.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        private const val TAG = "ExpandSubscript"

        const val KEY_ENABLE_FOLD = "key_enable_fold"
        /**
         * The flag goes into the arguments so it survives the fragment being recreated.
         */
        fun newInstance(enableFold: Boolean): ExpandSubscriptFragment {
            val args = Bundle()
            args.putBoolean(KEY_ENABLE_FOLD, enableFold)
            val fragment = ExpandSubscriptFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
