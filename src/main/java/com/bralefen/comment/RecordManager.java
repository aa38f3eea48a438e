package com.bralefen.comment;

import com.bralefen.core.manager.util.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's snapshot and recording control over the player's session: it tells its event listeners
 * (ids 1966080001..) what happened. The session (the recording SDK's stand-in) gives no frame, so a
 * snapshot reports failure; a recording runs on the clock between its start and its save.
 */
public class RecordManager {
	private static RecordManager instance;
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private com.qihoo.biubiu.d.a session;
	private RecordListener recordListener;
	private long startedAt;
	private String path;

	public static synchronized RecordManager getInstance() {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	public void setSession(com.qihoo.biubiu.d.a session) {
		this.session = session;
	}

	public void setRecordListener(RecordListener listener) {
		recordListener = listener;
	}

	public void addEventListener(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeEventListener(EventListener listener) {
		listeners.remove(listener);
	}

	private void dispatch(int event, Object... values) {
		for (EventListener listener : new ArrayList<EventListener>(listeners)) {
			listener.onEvent(event, values);
		}
	}

	/** true takes a snapshot (the session gives no frame: failure); false ends a running recording. */
	public void capture(boolean snapshot) {
		if (snapshot) {
			dispatch(1966080002);
		} else if (startedAt != 0) {
			record(true, path);
		}
	}

	/** Starts a recording to path, or (recording) ends it with its length in seconds. */
	public void record(boolean recording, String path) {
		if (session == null) {
			if (recordListener != null) {
				recordListener.onRecordFailed("录制失败，请稍后重试");
			}
			return;
		}
		if (!recording) {
			startedAt = System.currentTimeMillis();
			this.path = path;
			dispatch(1966080003, null, path);
		} else {
			dispatch(1966080004, (System.currentTimeMillis() - startedAt) / 1000);
		}
	}

	public void finishRecord() {
		startedAt = 0;
	}

	public void reset() {
		startedAt = 0;
		path = null;
	}

	/** Shares the room (no snapshot file). */
	public void share() {
		dispatch(1966080012, "");
	}
}
