/*
 * Pools byte arrays for reuse, with every method holding the lock on this. alloc hands out the
 * first UNUSED array, replacing it with a larger one if it is too short, or else appends a new
 * one. free marks an array UNUSED by reference identity. After release the list is gone, so alloc
 * returns null and free returns 0.
 */
package com.welsatix.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MTBufferCache {
	private final static String TAG = "MTBufferCache";
	/**
	 * IVALID comes only from an item's free, USEING marks an array handed out, and UNUSED marks
	 * one returned by free.
	 */
	private enum BufferStatus {
		IVALID, USEING, UNUSED
	}

	/**
	 * index is the item's 1-based position in the list.
	 */
	private class bufferItem {
		public byte[] data = null;
		public int dataLenth = 0;
		public BufferStatus status = BufferStatus.IVALID;
		public int index = 0;

		public bufferItem(int lenth) {
			data = new byte[lenth];
			dataLenth = lenth;
			status = BufferStatus.USEING;
		}

		public int alloc(int lenth) throws IOException {
			data = new byte[lenth];
			dataLenth = lenth;
			status = BufferStatus.USEING;
			return dataLenth;
		}

		public byte[] data() {
			return data;
		}

		public void free() {
			data = null;
			dataLenth = 0;
			status = BufferStatus.IVALID;
		}

		public int lenth() {
			return dataLenth;
		}

		public BufferStatus status() {
			return status;
		}

	}

	private List<bufferItem> bufferList = null;
	/**
	 * Not changed anywhere in this class, so the size check in alloc always passes.
	 */
	private int mCacheMaxSize = Integer.MAX_VALUE;

	public MTBufferCache() {
		bufferList = new ArrayList<bufferItem>();
	}

	public byte[] alloc(int lenth) throws IOException {
		synchronized (this) {

			if (null == bufferList) {
				return null;
			}
			bufferItem item = null;
			for (int i = 0; i < bufferList.size(); i++) {
				item = bufferList.get(i);
				if (null == item) {
					item = null;
					continue;
				}
				// A short array is replaced; a long one is kept, so a 4096-byte array freed and
				// then asked for as 1000 bytes comes back at 4096 bytes.
				if (BufferStatus.UNUSED == item.status) {
					if (item.lenth() < lenth) {
						item.free();
						item.alloc(lenth);
					    MTLog.d(TAG, "alloc: reallc length:" + lenth);
					}
					item.status = BufferStatus.USEING; //valid
					MTLog.d(TAG, "alloc: USE : size:" + bufferList.size() + " index," + item.index);
					break;
				} else {
					item = null;
				}
			}
			if (null == item) {
				// Uses <=, so the list can grow to one more than mCacheMaxSize.
				if (bufferList.size() <= mCacheMaxSize) {
					item = new bufferItem(lenth);
					bufferList.add(item);
					// Set after add, so the first item gets index 1.
					item.index = bufferList.size();
					MTLog.d(TAG, "alloc new: index=size:" + item.index);
				}
			}

			return (null == item) ? null : item.data();
		}
	}

	/**
	 * Matches only the same array object, not an equal copy; always returns 0.
	 */
	public int free(byte[] sRtcImage) {
		synchronized (this) {
			if (null == bufferList) {
				return 0;
			}

			bufferItem item = null;
			for (int i = 0; i < bufferList.size(); i++) {
				item = bufferList.get(i);
				if (sRtcImage == item.data) {
					item.status = BufferStatus.UNUSED; //invalid
					break;
				}
			}

			return 0;
		}
	}

	public int getCacheSize() {
		return mCacheMaxSize;
	}

	public synchronized void release() {

		for (int i = 0; i < bufferList.size(); i++) {
			bufferItem item = bufferList.get(i);
			item.data = null;
		}
		bufferList.clear();
		bufferList = null;
	}
}
