/*
 * Wraps one of three chat surfaces in a full-screen dialog: an ImChatView for chat types 1 and 4,
 * an ImChatViewControl, or a JionGroupViewControl for a group, chosen by the constructor's flag.
 * Whichever surface was built becomes the content view and routes its close actions to dismiss.
 * show and dismiss post ChangeInputMode events (type 1, then type 2) and drive the surface's start
 * and teardown. clickResult records which chat-view event caused a dismissal, so only event 0
 * reports back through OpenChatListCallBack. showDialog is a shortcut that opens a private chat at
 * a given height.
 */
package com.bralefen.imchat.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.bean.AuchorBean;
import com.bralefen.im.R;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.common.JionGroupViewControl;
import com.qihoo.qchatkit.config.Constant;

public class ImChatDialog extends Dialog {

	/**
	 * Notified from dismiss only when the closing click was chat-view event 0.
	 */
	private OpenChatListCallBack chatListCallback = null;
	
	/**
	 * 1 builds the chat view from the anchor bean and 4 from receiverUid; any other value leaves
	 * chatView null in initImChatView.
	 */
	private int chatType = 0;
	
	private ImChatView chatView;
	
	private ImChatViewControl chatViewControl;
	
	private JionGroupViewControl groupViewControl;
	
	/**
	 * Set by a press inside the upper transparent area, so only a release that follows such a
	 * press dismisses the dialog.
	 */
	private boolean pressedOnTouch = false;

	/**
	 * -1 when no chat-view click is pending; set to 0 or 1 just before dismiss and reset to -1 at
	 * the end of it.
	 */
	private int clickResult = -1;

	public interface OpenChatListCallBack {
		void onChatListClosed();
	}
	
	public void setChatListCallback(OpenChatListCallBack callback) {
		this.chatListCallback = callback;
	}

	/** Where the chat was opened from (3: the search-by-id dialog). */
	private int fromType;

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}
	
	private View layoutView;
	
	private String receiverUid; // 接收用户的id，若站在用户的立场即为主播的id；反之亦然。
	
	private int viewMode = 1;
	public boolean fullscreen = false;
	private boolean landscape = false;
	private FragmentActivity activity;
	private AuchorBean anchor;
	
	public ImChatDialog(FragmentActivity activity, int chatType, AuchorBean anchor, int viewMode, boolean fullscreen, boolean landscape, int flag) {
		super(activity, R.style.imchatDialog);
		this.activity = activity;
		this.chatType = chatType;
		this.anchor = anchor;
		this.landscape = landscape;
		this.fullscreen = fullscreen;
		this.viewMode = viewMode;
		initImChatView(activity, flag);
	}
	
	private String anchorUid;
	/**
	 * flag picks the surface: 0 the chat view (with its own flag 0), 1 the private chat control, 2
	 * the group-join control; any other value builds nothing and leaves the dialog without
	 * content.
	 */
	public ImChatDialog(FragmentActivity activity, int chatType, String receiverUid, int viewMode, AuchorBean anchor, String anchorUid,
						boolean fullscreen, boolean landscape, int flag, long newGroupId, int groupRole) {
		super(activity, R.style.imchatDialog);
		this.activity = activity;
		this.chatType = chatType;
		this.receiverUid = receiverUid;
		this.landscape = landscape;
		this.fullscreen = fullscreen;
		this.viewMode = viewMode;
		this.anchor = anchor;
		this.anchorUid = anchorUid;
		switch (flag) {
			case 0:
			    initImChatView(activity, 0);
			    break;
			case 1:
			    initChatViewControl(activity, newGroupId, groupRole);
			    break;
			case 2:
			    initJionGroupViewControl(activity, newGroupId, groupRole);
			    break;
			default:
        		break;
		}
	}

	/**
	 * Same as the constructor above but without anchorUid, so initChatViewControl falls back to
	 * the anchor's uid.
	 */
	public ImChatDialog(FragmentActivity activity, int chatType, String receiverUid, int viewMode, AuchorBean anchor,
			boolean fullscreen, boolean landscape, int flag, long newGroupId, int groupRole) {
		super(activity, R.style.imchatDialog);
		this.activity = activity;
		this.chatType = chatType;
		this.receiverUid = receiverUid;
		this.landscape = landscape;
		this.fullscreen = fullscreen;
		this.viewMode = viewMode;
		this.anchor = anchor;
		switch (flag) {
			case 0:
			    initImChatView(activity, 0);
			    break;
			case 1:
			    initChatViewControl(activity, newGroupId, groupRole);
			    break;
			case 2:
			    initJionGroupViewControl(activity, newGroupId, groupRole);
			    break;
			default:
        		break;
		}	
	}
	
	/**
	 * Always builds a plain chat view with flag 0 and no anchor, so only chatType 4 yields a view.
	 */
	public ImChatDialog(FragmentActivity activity, int chatType, String receiverUid, int viewMode, boolean fullscreen, boolean landscape) {
		super(activity, R.style.imchatDialog);
		this.activity = activity;
		this.chatType = chatType;
		this.receiverUid = receiverUid;
		this.landscape = landscape;
		this.fullscreen = fullscreen;
		this.viewMode = viewMode;
		initImChatView(activity, 0);
	}
	
	private LivingRoomListener livingRoomListener = null;
	
	public void setLivingRoomListener(LivingRoomListener listener) {
		livingRoomListener = listener;
	}
	
	public void setChatMode(int mode) {
		if (chatView != null) {
			chatView.setCallBackType(mode);
		}
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	        // -1 is MATCH_PARENT for both sides; the window fills the screen unless a caller
	        // resizes it after show, as showDialog does.
	        layoutParams.height = -1;
	        layoutParams.width = -1;
	        getWindow().setAttributes(layoutParams);
	        // ADJUST_RESIZE shrinks the window when the keyboard opens so the input stays visible,
	        // and STATE_HIDDEN keeps the keyboard closed when the dialog appears.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	 }
	
	 private void initImChatView(FragmentActivity activity, int flag) {
		 if (chatType == 1) {
			 chatView = new ImChatView(chatType, anchor, activity, viewMode, fullscreen, landscape,flag);
 		 }
 		 else if (chatType == 4) {
 			 chatView = new ImChatView(chatType, receiverUid, activity, viewMode, fullscreen, landscape, flag);	
 		 }
		 
		 if (chatView != null) {
	    	layoutView = chatView.getRootLayout();
	    	setContentView(layoutView);
	    	
	    	// Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP reaches
	    	// this listener.
	    	chatView.getChatLayoutUpper().setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pressedOnTouch = true;
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (pressedOnTouch) {
							ImChatDialog.this.dismiss();
							return true;
						}
					}
					return false;
				}
			});
	    	
	    	chatView.setClickListener(new ChatClickListerner() {
				
				@Override
				public void onChatClick(int eventType) {
					// Event 0 is the one dismissal that calls back chatListCallback; event 1
					// closes without it.
					if (eventType == 0) {
						clickResult = 0;
						ImChatDialog.this.dismiss();
					}
					if (eventType == 1) {
						clickResult = 1;
						ImChatDialog.this.dismiss();
					}
				}
			});
	    	
	    	setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cleared on close so the chat view is not handed an old listener when the
					// dialog is shown again; callers must set it again before each show.
					livingRoomListener = null;
				}
			});
	    	
	    	setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					livingRoomListener = null;
				}
			});
		 }
	 }
	 
	 private void initChatViewControl(FragmentActivity activity, long newGroupId, int groupRole) {
		Constant.ChatViewType chatViewType = Constant.ChatViewType.LANDSCAPE;
		// Both branches reduce to LANDSCAPE when landscape is true and PORTRAIT_VIEW otherwise, so
		// fullscreen does not change the result; for example, fullscreen false with landscape
		// false gives PORTRAIT_VIEW.
		if (fullscreen) {
			chatViewType = landscape ? Constant.ChatViewType.LANDSCAPE : Constant.ChatViewType.PORTRAIT_VIEW;
		} else {
			if (!landscape) {
				chatViewType = Constant.ChatViewType.PORTRAIT_VIEW;
			} 
		}
		
		//anchorUid 不存在? 就把 anchor的uid 作为 anchorUid传进去
		if (TextUtils.isEmpty(anchorUid) && anchor != null) {
			anchorUid = anchor.uid;
		}

		chatViewControl = new ImChatViewControl(activity, chatViewType, newGroupId, groupRole, viewMode == 2 ? true : false, anchorUid);


		// All three close actions of the control (top transparent area, back on the left, close on
		// the right) end in dismiss, which also destroys the control.
		chatViewControl.setTopTransparentClick(new Runnable() {

			@Override
			public void run() {
				ImChatDialog.this.dismiss();
			}
			
		});
		
		chatViewControl.setBackLeftClick(new Runnable() {

			@Override
			public void run() {
				ImChatDialog.this.dismiss();
			}
			
		});
		chatViewControl.setCloseRightClick(new Runnable() {

			@Override
			public void run() {
				ImChatDialog.this.dismiss();
			}
			
		});
		
		if (chatViewControl != null) {
	    	layoutView = chatViewControl.getLayout();
	    	setContentView(layoutView);
	    	
	    	setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
	    	
	    	setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		 }
	 }
	 
	 private void initJionGroupViewControl(FragmentActivity activity, long newGroupId, int groupRole) {
		Constant.ChatViewType chatViewType = Constant.ChatViewType.LANDSCAPE;
		if (fullscreen) {
			chatViewType = landscape ? Constant.ChatViewType.LANDSCAPE : Constant.ChatViewType.PORTRAIT_VIEW;
		} else {
			if (!landscape) {
				chatViewType = Constant.ChatViewType.PORTRAIT_VIEW;
			} 
		}

		// Uses the same orientation rule as the private chat control; the group-join control gets
		// no anchor uid.
		groupViewControl = new JionGroupViewControl(activity, chatViewType, newGroupId, groupRole);


		groupViewControl.setTopTransparentClick(new Runnable() {

			@Override
			public void run() {
				ImChatDialog.this.dismiss();
			}
			
		});
		
		groupViewControl.setBackLeftClick(new Runnable() {

			@Override
			public void run() {
				ImChatDialog.this.dismiss();
			}
			
		});
		groupViewControl.setCloseRightClick(new Runnable() {

			@Override
			public void run() {
				ImChatDialog.this.dismiss();
			}
			
		});
		
		if (groupViewControl != null) {
	    	layoutView = groupViewControl.getLayout();
	    	setContentView(layoutView);
	    	
	    	setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
	    	
	    	setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		 }
	 }
	
	 @Override
	 public void show() {
		 // Posted before the window appears, so listeners learn of the change first; dismiss posts
		 // type 2.
		 ChangeInputMode changeBg = new ChangeInputMode();
		 changeBg.type = 1; // 改变窗口
		 EventBusManager.getInstance().getEventBus().post(changeBg);
		 if (chatViewControl != null) chatViewControl.initBgMiddle();  //如果属于私信聊天
		 super.show();
		 if (chatView != null) {
			 chatView.onShow();
			 // Passes whatever listener was set since the last close, or null if none was, because
			 // dismiss and cancel clear it.
			 chatView.setLivingRoomListener(livingRoomListener);
		 }
		if (chatViewControl != null) chatViewControl.onResume();
		if (groupViewControl != null) groupViewControl.onCreate();
	 }
	 
	 @Override
	 public void dismiss() {
		 ChangeInputMode changeBg = new ChangeInputMode();
		 changeBg.type = 2; // 改变窗口
		 EventBusManager.getInstance().getEventBus().post(changeBg);
		 if (chatView != null) chatView.saveDraft();
		 if (chatView != null) chatView.onDestroy();
		 if (chatViewControl != null) chatViewControl.onDestroy();
		 if (groupViewControl != null) groupViewControl.onDestroy();
		 // Only a dismissal caused by chat-view event 0 reaches the callback; closing by back, by
		 // the outside tap or by control actions leaves clickResult at -1.
		 if (clickResult == 0 && chatListCallback != null) {
			 chatListCallback.onChatListClosed();
		 }
		 // Reset so a later dismissal from another path does not repeat the callback.
		 clickResult = -1;
		 super.dismiss();
	 }
	 
	 @Override
	 protected void onStop() {
		super.onStop();
		if (chatView != null) {
			chatView.onDestroy();
		}
	 }

	 @Override
	 public void onBackPressed() {
		// Each control may consume back itself by returning true; only if neither does is the
		// press passed to the default handling.
		if (chatViewControl != null && chatViewControl.onBackPressed()) {
			return;
		}
		if (groupViewControl != null && groupViewControl.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	 }
	
	public interface LivingRoomListener {
		boolean canExitRoom();
	}

	/**
	 * Opens the private chat with the user uid over the room (the game room's bar), height pixels
	 * high, and returns it.
	 */
	public static ImChatDialog showDialog(long uid, FragmentActivity activity, int height) {
		// The bean carries only the uid, converted to text; for example, 1024 becomes "1024".
		com.bralefen.bean.AuchorBean user = new com.bralefen.bean.AuchorBean();
		user.uid = String.valueOf(uid);
		// Chat type 1, view mode 1, not fullscreen, not landscape, flag 0: an anchor-based chat
		// view.
		ImChatDialog dialog = new ImChatDialog(activity, 1, user, 1, false, false, 0);
		dialog.show();
		if (dialog.getWindow() != null) {
			// Applied after show because onCreate, which runs on the first show, sets the height
			// to match parent; height is in pixels.
			dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		return dialog;
	}
}
