package com.bralefen.main.home.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the home notice list and the paging cursor the backend returned with it. A cursor of "-1"
 * means there is nothing more to load; a fresh manager starts at "0".
 */
public class NoticeManager {

	public static final String FIRST_CURSOR = "0";
	public static final String NO_MORE = "-1";

	private static final NoticeManager INSTANCE = new NoticeManager();

	private final List<Object> notices = new ArrayList<>();
	private String cursor = FIRST_CURSOR;

	public static NoticeManager getInstance() {
		return INSTANCE;
	}

	/** The live list; adapters keep it and are told when it changes. */
	public synchronized List<Object> getNotices() {
		return notices;
	}

	public synchronized String getCursor() {
		return cursor;
	}

	/** Replaces the list with the first page. */
	public synchronized void setNotices(List<?> page, String nextCursor) {
		notices.clear();
		notices.addAll(page);
		cursor = nextCursor == null ? NO_MORE : nextCursor;
	}

	/** Adds a following page. */
	public synchronized void addNotices(List<?> page, String nextCursor) {
		notices.addAll(page);
		cursor = nextCursor == null ? NO_MORE : nextCursor;
	}
}
