/*
 * Shows the collapsed subscript view, sharing one view model with the parent fragment and loading
 * that model's current side image into the layout. The model's page loop runs from onCreate until
 * onDestroy. Tapping anywhere on the view asks the model to expand.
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
import kotlinx.coroutines.launch

class FoldSubscriptFragment : Fragment() {

    companion object {
        private const val TAG = "FoldSubscriptFragment"
        fun newInstance() = FoldSubscriptFragment().apply { arguments = Bundle() }
    }

    // Shared with the parent fragment
    private val vm: WatchSubscriptViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * The loop is started here and cancelled in onDestroy, so it outlives view recreation on
     * configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm.startPageLoop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_fold_subscript, container, false)

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelPageLoop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {
            vm.toggleExpand(true)
        }

        val sideImageView: ImageView? = view.findViewById(R.id.side_image)

        // Collection is tied to the view lifecycle and stops when the view is destroyed; a null
        // state or a state without a side image loads nothing.
        viewLifecycleOwner.lifecycleScope.launch {
            vm.currentIconState.collect {
                it?.sideImage?.let { sideImage ->
                    GlideImageLoader.getInstance().load(sideImage, sideImageView!!)
                }
            }
        }
    }
}
