/*
 * Backs the nearby party room list by holding every row in the feeds list, which the count, view
 * type and bind lookups all read by position. A refresh replaces the whole list and may put a
 * location permission request row first. Appending removes rooms that are already shown and
 * inserts only the new range. Each row is either a permission request, shown by a
 * LocationPermissionRequestView, or a party room, shown by a NearbyPartyRoomViewHolder, and both
 * get linearFeedListener for their callbacks.
 */
package com.bralefen.main.nearby.partyroom

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.bralefen.base.permission.PermissionManager
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.nearby.NearbyPermissionRequest
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed

class NearbyPartyRoomAdapter(context: Context, loadingClickListener: AdapterLoadingView.Listener?, private val linearFeedListener: Listener) : RecyclerListViewWrapper.RefreshAdapter<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>(loadingClickListener, context) {

	private val permissionManager = PermissionManager()

	/**
	 * Rows in display order; getFeeds returns this same instance rather than a copy.
	 */
	private val feeds = ArrayList<PartyRoomLiveFeed>()

	override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
		return when (viewType) {
			ITEM_TYPE_LOCATION_REQUEST -> {
				with(LocationPermissionRequestView(mContext, 0)) {
					setListener(linearFeedListener)
					FeedViewHolder(this)
				}
			}
			ITEM_TYPE_PARTY_ROOM -> {
				NearbyPartyRoomViewHolder(linearFeedListener, NearbyPartyRoomItemView(mContext), "nearby_party_room")
			}
			else -> throw NullPointerException()
		}
	}

	fun getFeeds(): ArrayList<PartyRoomLiveFeed> {
		return feeds
	}

	override fun getDataViewType(position: Int): Int {
		val item = getItem(position)
		if (item != null) {
			// Party room is tested first, so a feed that answers true to both checks is shown as a
			// room.
			if (item.isPartyRoomBean()) {
				return ITEM_TYPE_PARTY_ROOM
			}

			if (item.isPermissionRequest()) {
				return ITEM_TYPE_LOCATION_REQUEST
			}
		}
		// Unknown or out-of-range rows get Int.MAX_VALUE, which onCreateDataViewHolder does not
		// handle and throws on.
		return Int.MAX_VALUE
	}

	/**
	 * Returns null instead of throwing for any position outside 0 until size, such as -1 or size
	 * itself.
	 */
	fun getItem(position: Int): PartyRoomLiveFeed? {
		return feeds.takeIf { position in 0 until it.size }?.get(position)
	}

	override fun refreshData(bean: NearbyPartyRoomResultBean?) {
		// A null bean or an empty room list clears the rows, so no permission row is shown when
		// there are no rooms.
		if (bean == null || bean.partyRoomFeeds.isNullOrEmpty()) {
			feeds.clear()
			notifyDataSetChanged()
		} else {
			feeds.clear()
			// Without location permission the request row goes at index 0, so with three rooms the
			// list holds four rows and room positions start at 1.
			if (!permissionManager.hasLocationPermission(mContext)) {
				feeds.add(PartyRoomLiveFeed.fromPermissionRequest(NearbyPermissionRequest()))
			}
			bean.partyRoomFeeds?.forEach {
				feeds.add(it)
			}
			notifyDataSetChanged()
		}
	}

	override fun getDataCount(): Int {
		return feeds.size
	}

	override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
		// Only room rows are bound here; a permission row got its listener when its view was
		// created.
		val item = getItem(position) ?: return
		if (getDataViewType(position) == ITEM_TYPE_PARTY_ROOM) {
			(holder as NearbyPartyRoomViewHolder).bind(item, position)
		}
	}

	override fun appendData(bean: NearbyPartyRoomResultBean?) {
		if (bean == null || bean.partyRoomFeeds.isNullOrEmpty()) {
			return
		}

		val originCount = feeds.size

		// Removes matching entries from the incoming list itself, so the range notified below
		// counts only what is actually added.
		filterDuplicateRooms(bean.partyRoomFeeds)

		bean.partyRoomFeeds?.forEach {
			feeds.add(it)
		}

		// Example: with 10 rows before and a page of 5 that holds 2 duplicates, this calls
		// notifyItemRangeInserted(10, 3).
		notifyItemRangeInserted(originCount, feeds.size - originCount)
	}

	private fun filterDuplicateRooms(list: ArrayList<PartyRoomLiveFeed>?) {
		// Keys come only from room rows with a non-empty relateid; the permission row adds none.
		val set = HashSet<String>()
		feeds.forEach {
			if (it.isPartyRoomBean() && !TextUtils.isEmpty(it.relateid)) {
				it.relateid?.let {
					set.add(it)
				}
			}
		}

		val iterator = list?.iterator()
		iterator?.forEach { feed ->
			if (TextUtils.isEmpty(feed.relateid)) {
				return@forEach
			}
			val key = feed.relateid
			// Because each new key is added, a repeat within the same page is dropped too: with A
			// shown and a page of A, C, C, only one C is appended.
			if (set.contains(key)) {
				iterator.remove()
			} else {
				set.add(key)
			}
		}
	}

	interface Listener : LocationPermissionRequestView.Listener, NearbyPartyRoomItemListener

	companion object {
		private const val ITEM_TYPE_LOCATION_REQUEST = 2147483642
		private const val ITEM_TYPE_PARTY_ROOM = 2147483644
	}
}
