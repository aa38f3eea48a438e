/*
 * Shows a paged, refreshable list of songs in a RecyclerListViewWrapper: the full list, or only
 * favorites, depending on a Boolean argument. Row events from SongItemAdapter first update a
 * SongItemViewModel shared at activity scope, then go to an optional host Listener. Refresh and
 * load-more requests from the wrapper are routed to the view model's favorite or general loaders,
 * which receive the wrapper's callback. The list is built in onViewCreated and refreshed once the
 * lifecycle reaches CREATED; reload and getWrapper let the host trigger a refresh or reach the
 * list.
 */
package com.bralefen.picturecreate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.picturecreate.adapter.SongItemAdapter
import com.bralefen.picturecreate.bean.SongItem
import com.bralefen.picturecreate.bean.SongList
import com.bralefen.picturecreate.viewmodel.SongItemViewModel
import kotlinx.coroutines.launch

class SongListFragment : BaseFragment() {
    companion object {
        /**
         * The flag is stored in the arguments bundle under key_is_favorite, so it survives
         * fragment recreation; it defaults to the full song list.
         */
        fun newInstance(isFavoriteList: Boolean = false): SongListFragment {
            val fragment = SongListFragment()
            val args = Bundle()
            args.putBoolean("key_is_favorite", isFavoriteList)
            fragment.arguments = args
            return fragment
        }
    }

    interface Listener {
        //点击播放或使用按钮
        fun onSongAction(item: SongItem)

        //仅选择
        fun onSongClick(item: SongItem)
    }

    private var wrapper: RecyclerListViewWrapper<SongList, SongList>? = null

    private var listener: Listener? = null

    /**
     * Scoped to the activity, so other fragments of the same activity get this same view model
     * instance.
     */
    private val songViewModel: SongItemViewModel by viewModels({ requireActivity() })

    /**
     * This is null only when no arguments were set; the checks below compare it with true, so null
     * behaves like false.
     */
    private val isFavoriteList: Boolean? by lazy {
        arguments?.getBoolean("key_is_favorite")
    }

    private fun initView(view: View) {
        // The wrapper must be assigned here before the refresh launched in onViewCreated runs,
        // since getWrapper returns null until then.
        wrapper = (view.findViewById(R.id.song_list_wrapper) as RecyclerListViewWrapper<SongList, SongList>).also {
            it.setup(
                LinearLayoutManager(requireContext()),
                SongItemAdapter(requireContext(), it, songViewModel, object : SongItemAdapter.Listener {
                    // The adapter reports the new state, so true adds the id to favorites and
                    // false removes it.
                    override fun onFavoriteChanged(id: String, isFavorite: Boolean) {
                        if (isFavorite) {
                            songViewModel.addFavorite(id)
                        } else {
                            songViewModel.removeFavorite(id)
                        }
                    }

                    // The view model is updated first, then the host is told; with no listener
                    // set, only the view model changes.
                    override fun onPlayClick(item: SongItem) {
                        //点击播放
                        songViewModel.updateUseItem(item)
                        listener?.onSongAction(item)
                    }

                    override fun onItemSelected(item: SongItem) {
                        songViewModel.updateSelectItem(item)
                        listener?.onSongClick(item)
                    }

                }),
                object : RecyclerListViewWrapper.RefreshListener<SongList, SongList> {
                    // isUser is not used; both paths hand the wrapper's callback to the view
                    // model, which uses it to deliver the results.
                    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<SongList, SongList>, isUser: Boolean) {
                        if (isFavoriteList == true) {
                            songViewModel.refreshFavoriteSongs(callback)
                        } else {
                            songViewModel.refreshSongList(callback)
                        }
                    }

                    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<SongList, SongList>) {
                        if (isFavoriteList == true) {
                            songViewModel.loadFavoriteSongs(callback)
                        } else {
                            songViewModel.loadMoreSongs(callback)
                        }
                    }
                },
                null,
            )
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_song_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
        viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the fragment's own lifecycle, not the view's
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                getWrapper()?.refresh(false, false)
            }

        }
    }

    /**
     * 刷新最新的列表
     */
    fun reload() {
        // Makes the same refresh call as on view creation, and does nothing before initView has
        // run.
        wrapper?.refresh(false, false)
    }

    /**
     * 设置监听事件
     */
    fun setListener(l: Listener) {
        // Only one listener is kept, so a later call replaces the earlier one.
        this.listener = l
    }


    fun getWrapper() = wrapper
}
