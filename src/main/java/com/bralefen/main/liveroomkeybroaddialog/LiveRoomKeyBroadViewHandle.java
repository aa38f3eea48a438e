/*
 * Connects a chat keyboard layout, an emoji face panel and a BackEditText to a
 * CommentKeyBroadCallBack. Keyboard height changes are forwarded with a global offset added. Emoji
 * codes are inserted at the cursor and deleted as whole "[...]" tokens on backspace. sendMessage
 * and closeWithText empty the field, collapse the background view and dismiss the keyboard. The
 * callback comes from setCallBack or from bindConfig, and bindConfig also supplies the background
 * view that the send and close paths hide.
 */
package com.bralefen.main.liveroomkeybroaddialog;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupportChatLayout;
import com.bralefen.main.keybroaddialog.CommentKeyBroadCallBack;
import com.bralefen.main.keybroaddialog.KeyBroadConfigBean;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class LiveRoomKeyBroadViewHandle {

	private LiveRoomKeyBroadBackGroundView backGroundView = null;

	private KeyBroadConfigBean configBean;

	private CommentKeyBroadCallBack callBack;

	private boolean enabled = false;

	private Activity activity;

	public LiveRoomKeyBroadViewHandle(Activity act) {
		activity = act;
	}

	public void setCallBack(CommentKeyBroadCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * A null config leaves the earlier callback and enabled flag in place. A non-null config
	 * replaces the callback with its own, even when that is null.
	 */
	public void bindConfig(KeyBroadConfigBean mConfigBean, LiveRoomKeyBroadBackGroundView cusBackGroundView) {
		configBean = mConfigBean;
		backGroundView = cusBackGroundView;
		if (configBean != null) {
			this.callBack = configBean.callBack;
			enabled = configBean.enabled;

			setCallBack(callBack);
		}
	}

	public void bindMatchingLayout(KeyBroadMatchingSupportChatLayout cusMatchingSupporterLayout, BackEditText editText,
			ArrayList<KeyBroadModuleSuitBean> keyBroadModules) {
		setupKeyBroadListener(cusMatchingSupporterLayout, editText, keyBroadModules);
	}

	private void setupKeyBroadListener(KeyBroadMatchingSupportChatLayout matchingLayout, final BackEditText editText,
			ArrayList<KeyBroadModuleSuitBean> keyBroadModules) {
		matchingLayout.bindModules(editText, new KeyBroadListener() {
			@Override
			public void OnSoftKeyboardStateChangedForViewMeasure(boolean isOpenKeyBroad, int keyBroadHeight) {
				if (callBack != null) {
					// A height of 0 passes through as 0; any other height gets the global offset
					// added, for example 700 plus an offset of 40 gives 740.
					callBack.onKeyBroadChange(isOpenKeyBroad, keyBroadHeight == 0 ? 0 : keyBroadHeight + KeyBroadGlobal.heightOffset);
				}
			}

			@Override
			public void OnSoftKeyboardStateChangedForOther(boolean isCancelKeyBoard, int keyBroadHeight) {
				if (callBack != null) {
					// This path hands isCancelKeyBoard to the callback in the same slot as the
					// open flag.
					callBack.onKeyBroadChange(isCancelKeyBoard, keyBroadHeight == 0 ? 0 : keyBroadHeight + KeyBroadGlobal.heightOffset);
				}
			}

			@Override
			public void keyBroadOnClick(View view, int type, int keyboardHeight, boolean isSwitch) {
				if (callBack != null) {
					// Only the clicked view is forwarded; type, height and switch flag are
					// dropped.
					callBack.keyBroadOnClick(view);
				}
			}
		}, keyBroadModules);
	}

	public void setupEmojiListener(FaceView faceView, final BackEditText editText) {
		faceView.setSendListener(new EmojiOnSendListener() {

			@Override
			public void onEmojiSent(EmojiModel model) {
				// A null model or empty code inserts nothing, and so does an emoji image that
				// cannot be built.
				if (model == null || TextUtils.isEmpty(model.code))
					return;
				SpannableString builder = EmojiHelper.getInstance().buildEmojiFromResource(model.code, model.resId);

				if (builder == null) {
					return;
				}

				// The emoji replaces nothing; it is inserted at the selection start, or appended
				// when the field has no editable text.
				int index = editText.getSelectionStart();
				Editable editable = editText.getEditableText();
				if (editable != null) {
					editable.insert(index, builder);
				} else {
					editText.append(builder);
				}
			}

			@Override
			public void onEmojiSelected(EmojiModel model) {
			}

			// Backspace deletes a whole emoji token when the character before the cursor is ']'.
			// For "hi[smile]" with the cursor at 9, the '[' at index 2 is found and 2 to 9 is
			// deleted, leaving "hi". Any other character deletes one position.
			@Override
			public void onEmojiCancelled(EmojiModel model) {
				int selectionIndex = editText.getSelectionStart();
				String strContent = editText.getText().toString();
				// A cursor at the start, or no selection (negative), deletes nothing.
				if (selectionIndex <= 0)
					return;
				int indexLast = selectionIndex - 1;
				if (']' == strContent.charAt(indexLast)) {
					strContent = strContent.substring(0, indexLast);
					int start = strContent.lastIndexOf("[");
					// a lone ']' without a matching '[' is deleted as a single character
					if (start >= 0) {
						editText.getText().delete(start, selectionIndex);
						return;
					}
				}
				editText.getText().delete(indexLast, selectionIndex);
			}
		});
	}

	/**
	 * The text is cleared and the keyboard and background view collapse only when onSend returns
	 * true; a false return leaves the text and layout as they are. Empty text shows a toast and
	 * never reaches onSend.
	 */
	public void sendMessage(final BackEditText mEditText, KeyBroadMatchingSupportChatLayout layout) {
		if (mEditText == null || callBack == null) {
			return;
		}
		String msgText = "";
		if (mEditText.length() > 0) {
			msgText = mEditText.getText().toString();
		}
		if (TextUtils.isEmpty(msgText)) {
			ToastUtils.showToast(activity.getApplicationContext(), "内容不能为空!");
			return;
		}
		if (callBack.onSend(msgText)) {
			if (mEditText.length() > 0) {
				mEditText.getText().clear();
			}
			if (backGroundView != null) {
				backGroundView.setVisibility(View.GONE);
				backGroundView.setBottomViewShowOrHide(false);
			}
			layout.dismissKeyBroad(mEditText, true);
			if (callBack != null) {
				// The empty text and the closed keyboard are reported after the UI has collapsed.
				callBack.onTextChange("");
				callBack.onKeyBroadChange(false, 0);
			}
		}
	}

	/**
	 * The background view and keyboard are collapsed before the null checks, so closing happens
	 * even without a callback. The text left in the field is then cleared and passed to
	 * onTextChange, and a keyboard height of 0 is reported.
	 */
	public void closeWithText(BackEditText mEditText, KeyBroadMatchingSupportChatLayout layout) {
		if (backGroundView != null) {
			backGroundView.setVisibility(View.GONE);
			backGroundView.setBottomViewShowOrHide(false);
		}
		layout.dismissKeyBroad(mEditText, true);
		if (mEditText == null || callBack == null) {
			return;
		}
		String msgText = "";
		if (mEditText.length() > 0) {
			msgText = mEditText.getText().toString();
		}
		if (mEditText.length() > 0) {
			mEditText.getText().clear();
		}
		callBack.onTextChange(msgText);
		callBack.onKeyBroadChange(false, 0);
	}
}
