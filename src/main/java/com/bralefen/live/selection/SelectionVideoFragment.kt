/*
 * Shows a frameless dialog for a selection video. In onCreate the argument entity is pushed into
 * SelectionVideoViewModel. The Compose content then renders SelectionVideoView from the model's
 * videoInfo and embeds a player card that createPlayerCard builds and bindPlayerCard binds. Create
 * the fragment through createWithEntity so the arguments exist before entity is read.
 */
package com.bralefen.live.selection

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import com.bralefen.R
import com.bralefen.composeui.hjTheme
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelDependency

class SelectionVideoFragment : DialogFragment(), HasDefaultViewModelProviderFactory {
    private val viewModel by viewModels<SelectionVideoViewModel>()

    /**
     * Computed once, on first access. requireArguments throws if no bundle was set, and the result
     * is null when nothing is stored under the key.
     */
    val entity: SelectionVideoEntity? by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_live_info", SelectionVideoEntity::class.java)
    }

    /**
     * viewModels() without an explicit factory falls back to this property, so this is how the
     * model receives viewModelDependency().
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, SelectionVideoViewModel::class.java) { SelectionVideoViewModel(viewModelDependency()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.VideoDialogStyle)
        // This runs on every onCreate, including after recreation, so the retained model receives
        // the argument entity again.
        viewModel.updateVideoInfo(data = entity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val videoInfo by viewModel.videoInfo.collectAsState()
                hjTheme {
                    // The factory builds the card once, and update binds it. Because update passes
                    // this fragment, the player reads the fragment's entity rather than the
                    // collected videoInfo.
                    SelectionVideoView(entity = videoInfo, content = {
                        AndroidView(
                            factory = {
                                createPlayerCard(it)
                            },
                            modifier = Modifier.matchParentSize(),
                            update = {
                                bindPlayerCard(this@SelectionVideoFragment, it)
                            }
                        )
                    })
                }
            }
        }
    }

    /**
     * Once the view exists, this makes the Compose view's parent transparent and reports a show
     * event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        FinderEventsManager.reportSelectionVideoShow()
    }

    companion object {
        @JvmStatic
        fun createWithEntity(videoInfo : SelectionVideoEntity) = SelectionVideoFragment().apply {
            this.arguments = Bundle().apply {
                putParcelable("key_live_info", videoInfo)
            }
        }
    }
}
