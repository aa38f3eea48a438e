package com.bralefen.comment;

/** Shows a failed recording on the comment panel (its error event: a toast, the button back to normal). */
class CommentRecordListener implements RecordListener {
	private final FragmentComment fragment;

	CommentRecordListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRecordFailed(String message) {
		fragment.onEvent(1966080006, message);
	}
}
