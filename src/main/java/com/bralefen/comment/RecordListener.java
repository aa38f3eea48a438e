package com.bralefen.comment;

/** Told by {@link RecordManager} when a recording can't be made (the message to show). */
public interface RecordListener {
	void onRecordFailed(String message);
}
