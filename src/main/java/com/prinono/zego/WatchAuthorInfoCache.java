/*
 * A process-wide holder of one author id and live id pair. update replaces both values, destroy
 * sets both to null, and the getters return whatever was last set. The single instance is created
 * by a static holder class when it is first requested.
 */
package com.prinono.zego;

public class WatchAuthorInfoCache {
	private String authorID;
	private String liveID;

	public static WatchAuthorInfoCache getInstance() {
		return Holder.getInstance2();
	}

	public void destroy() {
		this.liveID = null;
		this.authorID = null;
	}

	public String getAuthorID() {
		return authorID;
	}

	public String getLiveID() {
		return liveID;
	}

	public void update(String authorID, String liveID) {
		this.authorID = authorID;
		this.liveID = liveID;
	}

	private static class Holder {

		private static WatchAuthorInfoCache INSTANCE = new WatchAuthorInfoCache();

		static WatchAuthorInfoCache getInstance2() {
			return INSTANCE;
		}
	}

	private WatchAuthorInfoCache() {
	}
}
