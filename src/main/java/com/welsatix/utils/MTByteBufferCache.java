/*
 * Pools ByteBuffers for reuse, either heap or direct, all in native byte order, with every method
 * holding the lock on this. alloc hands out the first UNUSED buffer, cleared and replaced with a
 * larger one if it is too short, or else appends a new one up to the size limit. free marks a
 * buffer UNUSED by reference identity, and clear marks all of them UNUSED at once.
 * getByteBufferFrom maps a backing array back to its pooled buffer. After release the list is
 * null, so alloc and getByteBufferFrom return null and free returns 0.
 */
package com.welsatix.utils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MTByteBufferCache {
	private final static String TAG = "MTByteBufferCache";
	private enum BufferStatus {
		IVALID, USEING, UNUSED
	}

	/**
	 * Read each time a buffer is created, so setCacheType affects only later allocations; existing
	 * buffers keep their kind.
	 */
	private CacheType cacheType = CacheType.NORMAL;
	private class byteBufferItem {
		public ByteBuffer data = null;
		public int dataLenth = 0;
		public BufferStatus status = BufferStatus.IVALID;
		public int index = 0;

		/**
		 * Creates a heap or direct buffer according to cacheType at this moment, starting at
		 * position 0.
		 */
		public byteBufferItem(int lenth) {
			
			if (CacheType.NORMAL == cacheType) {
				data = ByteBuffer.allocate(lenth);
			} else {
				data = ByteBuffer.allocateDirect(lenth);
			}
			data.order(ByteOrder.nativeOrder());
			((Buffer) data).position(0);
			dataLenth = lenth;
			status = BufferStatus.USEING;
		}

		public int alloc(int lenth) throws IOException {
			if (CacheType.NORMAL == cacheType) {
				data = ByteBuffer.allocate(lenth);
			} else {
				data = ByteBuffer.allocateDirect(lenth);
			}
			data.order(ByteOrder.nativeOrder());
			((Buffer) data).position(0);
			dataLenth = lenth;
			status = BufferStatus.USEING;
			return dataLenth;
		}

		public ByteBuffer data() {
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

	private List<byteBufferItem> byteBufferList = null;
	private int mCacheMaxSize = Integer.MAX_VALUE;
	
	public enum CacheType {

		NORMAL, DIRECT
	}

	/**
	 * A size of zero or less keeps the Integer.MAX_VALUE limit.
	 */
	public MTByteBufferCache(CacheType cacheType, int mCacheMaxSize) {
		setCacheType(cacheType);
		if (mCacheMaxSize > 0) {
			this.mCacheMaxSize = mCacheMaxSize;
		}
		byteBufferList = new ArrayList<byteBufferItem>();
	}

	public ByteBuffer alloc(int lenth) throws IOException {
		synchronized (this) {

			if (null == byteBufferList) {
				return null;
			}
			byteBufferItem item = null;
			for (int i = 0; i < byteBufferList.size(); i++) {
				item = byteBufferList.get(i);
				if (null == item) {
					item = null;
					continue;
				}
				if (BufferStatus.UNUSED == item.status) {
					// A short buffer is replaced; a long one is kept, so a 4096-byte buffer asked
					// for as 1000 bytes comes back with capacity and limit 4096.
					if (item.lenth() < lenth) {
						item.free();
						item.alloc(lenth);
					    MTLog.d(TAG, "alloc: reallc length:" + lenth);
					}
					item.status = BufferStatus.USEING; //valid
					((Buffer) item.data).clear();
					MTLog.d(TAG, "alloc: USE : size:" + byteBufferList.size() + " index," + item.index);
					break;
				} else {
					item = null;
				}
			}
			if (null == item) {
				// Uses <=, so with a limit of 2 a third buffer is still added and a fourth is
				// refused with null.
				if (byteBufferList.size() <= mCacheMaxSize) {
					item = new byteBufferItem(lenth);
					byteBufferList.add(item);
					item.index = byteBufferList.size();
					MTLog.d(TAG, "alloc new: index=size:" + item.index);
				}
			}

			return (null == item) ? null : item.data();
		}
	}
	
	/**
	 * Marks every buffer UNUSED without touching its data, so buffers still held by callers can be
	 * handed out again.
	 */
	public void clear() {
		synchronized(this) {
			if (null == byteBufferList) {
				return;
			}
			for (int i = 0; i < byteBufferList.size(); i++) {
				byteBufferItem item = byteBufferList.get(i);
				item.status = BufferStatus.UNUSED; //invalid
				
			}
		}
	}

	/**
	 * Matches only the same buffer object; always returns 0.
	 */
	public int free(ByteBuffer buf) {
		synchronized (this) {
			if (null == byteBufferList) {
				return 0;
			}

			byteBufferItem item = null;
			for (int i = 0; i < byteBufferList.size(); i++) {
				item = byteBufferList.get(i);
				if (buf == item.data) {
					item.status = BufferStatus.UNUSED; //invalid
					MTLog.d(TAG, "alloc: UNUSED : size:" + byteBufferList.size() + " index," + item.index);
					break;
				}
			}

			return 0;
		}
	}
	
	/**
	 * Returns the pooled buffer whose backing array is the same object as buf, or null if none
	 * matches.
	 */
	public ByteBuffer getByteBufferFrom(byte[] buf) {
		synchronized (this) {
			if (null == byteBufferList) {
				return null;
			}

			byteBufferItem item = null;
			for (int i = 0; i < byteBufferList.size(); i++) {
				item = byteBufferList.get(i);
				if (item.data != null && buf == item.data.array()) {
					return item.data;
				}
			}
			return null;
		}
	}

	public int getCacheSize() {
		return mCacheMaxSize;
	}

	public CacheType getCacheType() {
		return cacheType;
	}
	public void release() {
		synchronized (this) {

			for (int i = 0; i < byteBufferList.size(); i++) {
				byteBufferItem item = byteBufferList.get(i);
				item.data = null;
			}
			byteBufferList.clear();
			byteBufferList = null;
		}
	}

	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}
}
