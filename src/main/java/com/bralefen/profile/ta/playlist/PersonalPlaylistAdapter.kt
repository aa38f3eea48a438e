/*
 * Supplies playlist rows to a ListAdapter base built from a loading-view listener and a context.
 * Every data position reports one view type, and its row is a ComposeView inside a
 * PersonalPlaylistViewHolder. On bind, that holder receives the PersonalPlaylistItem at its
 * position.
 */
package com.bralefen.profile.ta.playlist

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

@StabilityInferred(parameters = 1)
class PersonalPlaylistAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<PersonalPlaylistItem>(loadingClickListener, context) {
    private companion object {
        const val VIEW_TYPE_PLAYLIST = 1
    }

    override fun getDataViewType(position: Int): Int {
        return VIEW_TYPE_PLAYLIST
    }

    protected override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        // Holders of any other class are left unbound.
        val playlistHolder = holder as? PersonalPlaylistViewHolder ?: return
        playlistHolder.updateItem(getItems().get(position))
    }

    protected override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        // Any other type gets a bare TextView holder, which onBindDataViewHolder then skips
        // because the cast fails.
        if (viewType != VIEW_TYPE_PLAYLIST) {
            return FeedViewHolder(TextView(parent.getContext()))
        }
        val view = ComposeView(parent.getContext())
        view.setLayoutParams(
            RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The composition is disposed when the row leaves the window and is rebuilt when it is
        // attached again.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        return PersonalPlaylistViewHolder(view)
    }
}
