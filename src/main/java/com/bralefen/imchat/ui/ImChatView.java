/*
 * Builds and runs a chat screen for one conversation partner, identified by targetUid. The
 * constructors inflate the layout, wire the input bar and a four-page bottom ViewFlipper (0 more,
 * 1 gift, 2 emoji, 3 record), and set up the message list adapter. History is loaded off the main
 * thread through PriorityQueueSource tasks, and live updates arrive through EventBus subscribers
 * that act only on events for targetUid. The host must call onShow to register for events and load
 * messages, and onDestroy to unregister; async callbacks check destroyed before touching views.
 * Soft keyboard callbacks, pageIndex and keyboardHideRequested together decide which panel
 * replaces the keyboard when it closes.
 */
package com.bralefen.imchat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.contacts.eventbus.ImChatCallBackModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.imchat.audio.ImRecordCallback;
import com.bralefen.imchat.audio.ImRecorderManager;
import com.bralefen.imchat.audio.view.ImRecordView;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ProcessBean;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.chatadapter.ChatAdapterHelp;
import com.bralefen.imchat.chatadapter.ChatProcessUtil;
import com.bralefen.imchat.chatadapter.MessageCallBack;
import com.bralefen.newimchat.main.chatadapter.holder.ChatHolder;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.facehelper.GitTouchListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.gift.ui.ImGiftView;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.imchat.imchatview.ImChatListview;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.pickimage.PickImageActivity;
import com.bralefen.imchat.pickimage.TakePicActivity;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
import com.bralefen.imchat.ui.chatview.KeyBoardLayout;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.RefreshAbsListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as click listener for its own buttons, as the IHandler target of its WeakHandler, and as
 * the CloseListener handed to the gift view.
 */
public class ImChatView implements View.OnClickListener, WeakHandler.IHandler, CloseListener {
	public static final boolean DEBUG = false;
	/**
	 * Set from the constructor's type argument and compared with the constants below. The literal
	 * 4 is also handled, and it takes the same branches as TYPE_PRIVATE.
	 */
	private int chatType = 0;
	private static final int TYPE_ANCHOR = 0;
	private static final int TYPE_PRIVATE = 1;
	private static final int TYPE_GROUP = 2;
	private static final int TYPE_SERVICE = 3;
	/**
	 * Flipper page to open when the keyboard closes on its own: 0 more, 1 gift, 2 emoji, 3 record.
	 * This matches the child indexes tested by the is*Shown helpers.
	 */
	private int pageIndex = 0;
	/**
	 * Volatile because background tasks (contact lookup, message loading) read it off the main
	 * thread.
	 */
	private volatile String targetUid = "";
	private String verifiedName = "";
	/**
	 * In mode 2 with gifts enabled, the send button replaces the more button and stays disabled
	 * until there is non-blank text. Mode 2 also limits when a closing keyboard opens a panel.
	 */
	private int chatMode = 1;
	private boolean destroyed = false;
	/**
	 * The preference reads and writes below use string literals equal to these two values, so a
	 * key change has to be made there as well.
	 */
	private final String hoKeyboardHeightKey = "ho_chat_keyboard_Height";
	private final String prKeyboardHeightKey = "pr_chat_keyboard_Height";
	/**
	 * Default bottom panel height in pixels: 170dp in live mode, 240dp otherwise. It is used only
	 * when no height has been stored yet.
	 */
	private int keyboardHeight = 0;
	/**
	 * Bottom edge of the root view's visible rect, captured once on the first global layout. The
	 * GIF preview is placed relative to it.
	 */
	private int keyboardBottom;
	private Rect visibleRect = new Rect();
	private int screenWidth = 0;
	/**
	 * Date of the most recent entry built with showTime set. Each new entry is built against it to
	 * decide whether it shows a timestamp. It is volatile because the batch subscriber updates it
	 * on a background thread, and it is reset to 0 when the list becomes empty.
	 */
	private volatile long lastMessageTime = 0;
	/**
	 * Pixel top of the list's second child, taken just before older history is prepended, so the
	 * previous first message keeps its screen position.
	 */
	private int listOffset = 20;
	private ChatClickListerner clickListener = null;
	private KeyBoardLayout rootLayout;
	private RelativeLayout chatLayout;
	private TopBarView topBarView;
	private RelativeLayout dialogBarLayout;
	private LinearLayout barLayout;
	private RelativeLayout inputBar;
	private RelativeLayout friendLayout;
	private TextView friendTextView;
	private Button addFriendButton;
	private View chatLayoutUpper;
	private ImageButton leftReturnButton;
	private ImageButton rightCloseButton;
	private TextView titleView;
	private ImChatListview chatListView;
	private ImGiftView giftView;
	private ImRecordView recordView;
	private BackEditText inputEditText;
	private ImageView moreButton;
	private ImageView faceButton;
	private ImageView recordButton;
	private ImageView giftButton;
	private TextView sendButton;
	private Button photoButton;
	private RelativeLayout inputLayout;
	private Button cameraButton;
	private ViewFlipper contentFlipper;
	private FaceView faceView;
	private FrameLayout gifLayout;
	private SimpleDraweeView gifImageView;
	private FragmentActivity activity;
	private ChatAdapter chatAdapter;
	/**
	 * Reused list that loadMessages refills and hands to the adapter in full.
	 */
	private ArrayList<MessageChatEntry> historyEntries;
	private ChatAdapterHelp chatAdapterHelp;
	/**
	 * Copied into the ImChatCallBackModel that is posted when the left return button is pressed.
	 */
	private int callBackType = 0;

	/**
	 * Passed to the gift view together with the activity.
	 */
	public boolean showInput = false;
	
	/**
	 * Live mode uses a smaller panel, a five-column emoji grid, an extra 40dp offset for the GIF
	 * preview, and it closes all input panels after a send.
	 */
	private boolean liveMode = false;
	/**
	 * 最大高度
	 */
	private int maxHeight;

	/**
	 * Mirrors the last KeyBoardLayout callback; the click handlers use it to choose between hiding
	 * the keyboard and opening a panel directly.
	 */
	private boolean keyboardShown = false;
	/**
	 * Set just before this class hides the keyboard itself, so the following "hidden" callback
	 * does not open the panel at pageIndex. Cleared after every keyboard callback.
	 */
	private boolean keyboardHideRequested = false;

	/**
	 * Used only to post work back to the main thread. handleMessage is empty, so sent messages
	 * have no effect.
	 */
	private WeakHandler handler = new WeakHandler(this);

	public View getChatLayoutUpper() {
		return chatLayoutUpper;
	}

	public void setClickListener(ChatClickListerner clickListener) {
		this.clickListener = clickListener;
	}

	public void setCallBackType(int callBackType) {
		this.callBackType = callBackType;
	}

	public View getRootLayout() {
		return rootLayout;
	}

	/**
	 * Stops voice playback when a call starts ringing or is answered; returning to idle does
	 * nothing.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;// 挂机
			case TelephonyManager.CALL_STATE_RINGING:
				stopPlayback();
				break;// 响铃
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stopPlayback();
				break;// 接听
			}
		}
	};
	/**
	 * Stays null until registerPhoneListener runs, and its non-null value is the test that
	 * prevents a second registration.
	 */
	private TelephonyManager telephonyManager = null;

	/**
	 * Records voice messages into the record panel. Its start callback silences adapter playback.
	 */
	private ImRecorderManager recorderManager = new ImRecorderManager();
	private ImChatDialog.LivingRoomListener livingRoomListener = null;

	public void setLivingRoomListener(ImChatDialog.LivingRoomListener livingRoomListener) {
		this.livingRoomListener = livingRoomListener;
	}
	private AuchorBean anchorBean;

	/**
	 * 通过主播信息创建
	 */
	public ImChatView(int type, AuchorBean anchor, FragmentActivity activity, int chatMode, boolean showInput, boolean liveMode, int maxHeight) {
		this.activity = activity;
		this.chatType = type;
		this.chatMode = chatMode;
		this.liveMode = liveMode;
		this.showInput = showInput;
		this.maxHeight = maxHeight;
		if (chatType == TYPE_ANCHOR) {
			this.anchorBean = anchor;
			if (anchorBean != null) {
				targetUid = anchorBean.getUid();
				verifiedName = anchorBean.getVerifiedName();
				final AuchorBean anchorCopy = this.anchorBean.clone();
				PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
					@Override
					public void asyncInvoke() {
						ImApi.getInstance().saveContact(anchorCopy);
					}
				});
			}
		} else if (chatType == TYPE_PRIVATE) {
			this.anchorBean = anchor;
			if (anchorBean != null) {
				targetUid = anchorBean.getUid();
				verifiedName = anchorBean.getVerifiedName();
				final AuchorBean anchorCopy = this.anchorBean.clone();
				PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
					@Override
					public void asyncInvoke() {
						ImApi.getInstance().saveContact(anchorCopy);
					}
				});
			}
		}
		// Runs after targetUid and verifiedName are set, because initView uses both for titles,
		// the gift view, the recorder and the first load.
		initView();
	}

	/**
	 * 通过uid创建
	 */
	public ImChatView(int type, String uid, FragmentActivity activity, int chatMode, boolean showInput, boolean liveMode, int maxHeight) {
		this.activity = activity;
		this.chatType = type;
		this.targetUid = uid;
		this.chatMode = chatMode;
		this.liveMode = liveMode;
		this.showInput = showInput;
		this.maxHeight = maxHeight;
		if (chatType == TYPE_GROUP) {
			verifiedName = StringUtilsLite.getString(R.string.imchat_offical_msg);
		} else if (chatType == TYPE_SERVICE) {
			if ("26398756".equals(targetUid)) {
				verifiedName = StringUtilsLite.getString(R.string.imchat_bralefen_tiny_kefu);
			} else {
				PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactBean>(250, ImChatView.this) {
					@Override
					public ContactBean doInBackground() {
						return ImApi.getInstance().getContact(targetUid);
					}

					@Override
					public void onSuccess(ContactBean result) {
						// The task can finish after onDestroy, so no view is touched once
						// destroyed is set.
						if (destroyed) {
							return;
						}
						if (result != null) {
							verifiedName = result.getVerifiedName();
							// The type picks the title view that was set up: types 1 and 4 use the
							// dialog bar's titleView, while types 0, 2 and 3 use the top bar.
							if (chatType == TYPE_PRIVATE || chatType == 4) {
								if (titleView != null && !TextUtils.isEmpty(verifiedName)) {
									titleView.setText(verifiedName);
								}
							} else if (chatType == TYPE_ANCHOR || chatType == TYPE_SERVICE || chatType == TYPE_GROUP) {
								if (topBarView != null && !TextUtils.isEmpty(verifiedName)) {
									topBarView.titleView.setText(verifiedName);
								}
							}
						}
					}

					@Override
					public void onFailure(ContactBean result) {
					}
				});
			}
		} else if (chatType == 4) {
			if ("26398756".equals(targetUid)) {
				verifiedName = StringUtilsLite.getString(R.string.imchat_bralefen_tiny_kefu);
			} else {
				PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactBean>(250, ImChatView.this) {
					@Override
					public ContactBean doInBackground() {
						return ImApi.getInstance().getContact(targetUid);
					}

					@Override
					public void onSuccess(ContactBean result) {
						// Same guard and title update as the type 3 lookup above.
						if (destroyed) {
							return;
						}
						if (result != null) {
							verifiedName = result.getVerifiedName();
							if (chatType == TYPE_PRIVATE || chatType == 4) {
								if (titleView != null && !TextUtils.isEmpty(verifiedName)) {
									titleView.setText(verifiedName);
								}
							} else if (chatType == TYPE_ANCHOR || chatType == TYPE_SERVICE || chatType == TYPE_GROUP) {
								if (topBarView != null && !TextUtils.isEmpty(verifiedName)) {
									topBarView.titleView.setText(verifiedName);
								}
							}
						}
					}

					@Override
					public void onFailure(ContactBean result) {
					}
				});
			}
		}
		initView();
	}

	/**
	 * Inflates the layout and wires everything together. The order matters: the chatting uid is
	 * set first, the adapter is created before applyBarStyle reads it, and the last-message load
	 * runs at the end, after inputEditText exists.
	 */
	private void initView() {
		PreferenceManagerIM.setChattingUid(targetUid);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplayMetrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
		screenWidth = mDisplayMetrics.widthPixels;
		// Inflated without a parent; the host gets the view through getRootLayout and attaches it.
		rootLayout = (KeyBoardLayout) LinearLayout.inflate(activity, R.layout.activity_imchatactivity, null);
		chatLayout = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_chat_layout);
		topBarView = (TopBarView) rootLayout.findViewById(R.id.chatactivity_barlayout_activitytype);
		dialogBarLayout = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_barlayout_dialogtype);
		barLayout = (LinearLayout) rootLayout.findViewById(R.id.chatactivity_linearlayout_bar);
		inputBar = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_linearlayout_barinput);
		giftView = (ImGiftView) rootLayout.findViewById(R.id.chatactivity_gift_layout);
		giftView.setmAnchorUid(targetUid);
		giftView.setCloseListener(this);
		giftView.setIsZhubo(chatMode);
		giftView.setActivity(activity, showInput);
		recordView = (ImRecordView) rootLayout.findViewById(R.id.chatactivity_audio_layout);
		recorderManager.init(recordView, rootLayout.findViewById(R.id.chat_voice_view), targetUid);
		recorderManager.setRecordCallback(new ImRecordCallback() {
			@Override
			public void onRecordStart() {
				// Stops any message audio when recording begins, so the two do not play at the
				// same time.
				chatAdapter.stopAudio();
			}
		});
		faceView = (FaceView) rootLayout.findViewById(R.id.chatactivity_emoji_layout);
		gifLayout = (FrameLayout) rootLayout.findViewById(R.id.chatactivity_giflayout);
		gifImageView = (SimpleDraweeView) rootLayout.findViewById(R.id.chatactivity_gifimageview);
		faceView.setTouchListener(new GitTouchListener() {
			@Override
			public void onGifTouch(EmojiModel info, int position, float x, float y, float width, float height) {
				int w = 4;
				if (liveMode) {
					w = 5;
				}
				int h = 1;
				if (liveMode) {
					h = 2;
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifLayout
						.getLayoutParams();
				layoutParams.topMargin = (int) (keyboardBottom - contentFlipper
						.getHeight() - gifLayout.getHeight() / h - width / w
						+ y - (liveMode ? ImChatUitl.dip2px(
						AppEnvLite.getContext(),
						40) : 0));
				// First-column cells pin the preview 20dp from the left and last-column cells pin
				// it 20dp from the right. Other cells centre it on the cell: x − (gifWidth −
				// cellWidth)/2. With x=200, gif width 300 and cell width 100 this gives 100, so
				// the preview centre (250) matches the cell centre.
				if (position % w == 0) {
					layoutParams.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 20);
				} else {
					if (!liveMode) {
						if (position % w == 3) {
							layoutParams.leftMargin = (int) (screenWidth - gifLayout.getWidth() - ImChatUitl
									.dip2px(AppEnvLite.getContext(), 20));
						} else {
							layoutParams.leftMargin = (int) (x - (gifLayout
									.getWidth() - width) / 2);
						}
					} else {
						if (position % w == 4) {
							layoutParams.leftMargin = (int) (screenWidth - gifLayout.getWidth() - ImChatUitl
									.dip2px(AppEnvLite.getContext(), 20));
						} else {
							layoutParams.leftMargin = (int) (x - (gifLayout
									.getWidth() - width) / 2);
						}
					}
				}
				gifLayout.setLayoutParams(layoutParams);
				if (info != null) {
					// Builds a "res" URI from the emoji's resource id so the drawee can load the
					// bundled animation and play it automatically.
					Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(info.resId)).build();
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
					gifImageView.setController(controller);
				}
				gifLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onGifRelease() {
				gifLayout.setVisibility(View.GONE);
			}
		});
		faceView.setSendListener(new EmojiOnSendListener() {
			@Override
			public void onEmojiSelected(EmojiModel emoji) {
				// Selecting a big emoji sends it at once as its own message, using its code,
				// instead of inserting it into the input. Emojis with an empty code are ignored.
				if (emoji == null || TextUtils.isEmpty(emoji.code)) {
					return;
				}
				String text = emoji.code;
				ImApi.getInstance().sendEmoji(targetUid, text);
				hideInputPanelsIfNeeded();
			}

			@Override
			public void onEmojiSent(EmojiModel emoji) {
				// Inserts the emoji as a span at the cursor. If the EditText has no editable it is
				// appended at the end instead.
				SpannableString ss = EmojiHelper.getInstance().buildEmojiFromResource(emoji.code,
						emoji.resId);
				int index = inputEditText.getSelectionStart();
				Editable editable = inputEditText
						.getEditableText();
				if (editable != null) {
					editable.insert(index, ss);
				} else {
					inputEditText.append(ss);
				}
			}

			@Override
			public void onEmojiCancelled(EmojiModel emoji) {
				int index = inputEditText.getSelectionStart();
				String text = inputEditText.getText().toString();
				if (index > 0) {
					// 光标前是表情时整体删除
					if ("]".equals(text.substring(index - 1, index))) {
						int lastIndex = text.lastIndexOf("[", index - 1);
						if (lastIndex >= 0 && index >= lastIndex) {
							inputEditText.getText().delete(
									lastIndex, index);
						}
					} else {
						inputEditText.getText().delete(index - 1,
								index);
					}
				}
			}
		});
		friendLayout = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_layout_isfriend);
		friendTextView = (TextView) rootLayout.findViewById(R.id.chatactivity_textview_isfriend);
		addFriendButton = (Button) rootLayout.findViewById(R.id.chatactivity_image_addfriend);
		addFriendButton.setOnClickListener(this);
		photoButton = (Button)rootLayout.findViewById(R.id.chatactivity_button_photo);
		photoButton.setOnClickListener(this);
		inputLayout = (RelativeLayout)rootLayout.findViewById(R.id.chatactivity_linearlayout_input);
		cameraButton = (Button)rootLayout.findViewById(R.id.chatactivity_button_camera);
		cameraButton.setOnClickListener(this);

		chatLayoutUpper = (View) rootLayout.findViewById(R.id.chatactivity_chat_layout_upp);
		chatListView = (ImChatListview) rootLayout.findViewById(R.id.chatactivity_listview);
		chatAdapterHelp = new ChatAdapterHelp(activity, chatType);
		chatListView.setInterceptTouchEventListener(new InterceptTouchEventListener() {
			@Override
			public boolean onInterceptTouchEvent(int rawY) {
				// handleListTouch returns true only when it closed the keyboard or a panel. In
				// that case the panel icons are cleared and the result goes back to the list view.
				boolean flag = handleListTouch(rawY);
				if (flag) {
					setIconSelected(false, false, false);
				}
				return flag;
			}
		});
		// Types 1 and 4 use the dialog bar. Outside live mode the chat height is (maxHeight, or
		// half the screen) minus 48dp; for example a 2000px screen with maxHeight 0 at density 3
		// gives 1000 − 144 = 856px. Scroll friction is reduced to 60% of the default, so flings
		// travel further.
		if (chatType == TYPE_PRIVATE || chatType == 4) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
			if (!liveMode) {
				lp.height = (maxHeight > 1 ? maxHeight
						: mDisplayMetrics.heightPixels / 2)
						- ImChatUitl.dip2px(AppEnvLite.getContext(), 48);
			}
			chatLayout.setLayoutParams(lp);
			dialogBarLayout.setVisibility(View.VISIBLE);
			leftReturnButton = (ImageButton) rootLayout.findViewById(R.id.chatactivity_imagebutton_left_return);
			rightCloseButton = (ImageButton) rootLayout.findViewById(R.id.chatactivity_imagebutton_right_close);
			titleView = (TextView) rootLayout.findViewById(R.id.chatactivity_textview_title);
			leftReturnButton.setOnClickListener(this);
			rightCloseButton.setOnClickListener(this);
			if (!TextUtils.isEmpty(verifiedName)) {
				titleView.setText(verifiedName);
			}
			chatListView.setFriction((float) (ViewConfiguration.getScrollFriction() * 0.6));
		} else if (chatType == TYPE_ANCHOR || chatType == TYPE_SERVICE || chatType == TYPE_GROUP) {
			topBarView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(verifiedName)) {
				topBarView.titleView.setText(verifiedName);
			}
			// The hard-coded uid gets no profile button; every other uid opens its user profile.
			if ("26398756".equals(targetUid)) {
				topBarView.rightButton.setVisibility(View.GONE);
			} else {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.ren);
				topBarView.rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				topBarView.rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityJumpHelper.openUserProfile(activity, targetUid, "", 0);
					}
				});
			}
			topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard(inputEditText);
					resetPanels();
					if (clickListener != null) {
						clickListener.onChatClick(1);
					}
				}
			});
			// Group chats hide the whole bar layout.
			if (chatType == TYPE_GROUP) {
				barLayout.setVisibility(View.GONE);
			}
		}
		inputEditText = (BackEditText) rootLayout.findViewById(R.id.chatactivity_edittext_input);
		moreButton = (ImageView) rootLayout.findViewById(R.id.chatactivity_imagebutton_keymore);
		faceButton = (ImageView) rootLayout.findViewById(R.id.chatactivity_imagebutton_keybroadface);
		contentFlipper = (ViewFlipper) rootLayout.findViewById(R.id.chatactivity_content_viewflipper);
		giftButton = (ImageView) rootLayout.findViewById(R.id.chatactivity_imagebutton_gift);
		recordButton = (ImageView) rootLayout.findViewById(R.id.chatactivity_imagebutton_record);
		moreButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		if (EmojiHelper.dataLoadEnabled) {
			faceButton.setVisibility(View.VISIBLE);
		} else {
			faceButton.setVisibility(View.GONE);
		}
		giftButton.setOnClickListener(this);
		sendButton = (TextView) rootLayout.findViewById(R.id.chatactivity_button_send);
		sendButton.setOnClickListener(this);
		// The send button's tag records its state, 1 for disabled and 0 for enabled, so the
		// TextWatcher only calls setEnabled when the state changes. With gifts enabled outside
		// mode 2, the more and send buttons swap instead, and no tag is set.
		if (PreferenceManagerIM.isImGiftEnabled()) {
			giftButton.setVisibility(View.VISIBLE);
			if (chatMode == 2) {
				moreButton.setVisibility(View.GONE);
				if (sendButton.getVisibility() == View.GONE) {
					sendButton.setVisibility(View.VISIBLE);
				}
				sendButton.setTag(1);
				sendButton.setEnabled(false);
			} else {
				moreButton.setVisibility(View.VISIBLE);
				if (sendButton.getVisibility() == View.VISIBLE) {
					sendButton.setVisibility(View.GONE);
				}
				sendButton.setEnabled(true);
			}
		} else {
			giftButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			if (sendButton.getVisibility() == View.GONE) {
				sendButton.setVisibility(View.VISIBLE);
			}
			sendButton.setTag(1);
			sendButton.setEnabled(false);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
			lp.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 12);
			inputLayout.setLayoutParams(lp);
			giftButton.setVisibility(View.GONE);
		}
		// The flipper starts at the height last saved for this mode (live or not), falling back to
		// the default keyboardHeight, so panels open at the keyboard's size.
		keyboardHeight = ImChatUitl.dip2px(AppEnvLite.getContext(), liveMode ? 170 : 240);
		int height = keyboardHeight;
		ViewGroup.LayoutParams lp = contentFlipper.getLayoutParams();
		if (lp != null) {
			lp.height = liveMode ? PreferenceManagerLite.getIntPref("ho_chat_keyboard_Height",
					height) : PreferenceManagerLite.getIntPref("pr_chat_keyboard_Height",
					height);
			contentFlipper.setLayoutParams(lp);
		}
		chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		// Three cases. With gifts enabled in mode 2, send is enabled only for text that is
		// non-empty after trim. With gifts enabled in other modes, any text (even spaces) swaps
		// the more button for send, and empty text swaps it back. With gifts disabled, it behaves
		// like the first case.
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (PreferenceManagerIM.isImGiftEnabled()) {
					giftButton.setVisibility(View.VISIBLE);
					if (chatMode == 2) {
						if (TextUtils.isEmpty(s.toString())) {
							if ((Integer) sendButton.getTag() != 1) {
								sendButton.setTag(1);
								sendButton.setEnabled(false);
							}
						} else if (TextUtils.isEmpty(s.toString().trim())) {
							if ((Integer) sendButton.getTag() != 1) {
								sendButton.setTag(1);
								sendButton.setEnabled(false);
							}
						} else {
							if ((Integer) sendButton.getTag() != 0) {
								sendButton.setTag(0);
								sendButton.setEnabled(true);
							}
						}
					} else {
						if (TextUtils.isEmpty(s.toString())) {
							if (moreButton.getVisibility() == View.VISIBLE) {
								if (sendButton.getVisibility() == View.VISIBLE) {
									sendButton.setVisibility(View.GONE);
								}
							} else {
								moreButton.setVisibility(View.VISIBLE);
								if (sendButton.getVisibility() == View.VISIBLE) {
									sendButton.setVisibility(View.GONE);
								}
							}
						} else {
							if (moreButton.getVisibility() == View.VISIBLE) {
								moreButton.setVisibility(View.GONE);
								if (sendButton.getVisibility() == View.GONE) {
									sendButton.setVisibility(View.VISIBLE);
								}
							} else {
								if (sendButton.getVisibility() == View.GONE) {
									sendButton.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else {
					if (TextUtils.isEmpty(s.toString())) {
						if ((Integer) sendButton.getTag() != 1) {
							sendButton.setTag(1);
							sendButton.setEnabled(false);
						}
					} else if (TextUtils.isEmpty(s.toString().trim())) {
						if ((Integer) sendButton.getTag() != 1) {
							sendButton.setTag(1);
							sendButton.setEnabled(false);
						}
					} else {
						if ((Integer) sendButton.getTag() != 0) {
							sendButton.setTag(0);
							sendButton.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs once: the visible bottom is only known after the first layout, and the listener
		// then removes itself. API 16 renamed the removal method, hence the version check.
		chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				updateScreenBottom(true);
				if (Build.VERSION.SDK_INT >= 16) {
					chatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					chatLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		// When the keyboard shows, any open panel is closed and the list scrolls to the bottom.
		// When it hides and this class did not ask for that, the panel at pageIndex opens at the
		// keyboard's height, which replaces the keyboard with the chosen panel. In mode 2 this is
		// skipped for page 0.
		rootLayout.setmOnSoftKeyboardStateChangedListener(new KeyBoardLayout.OnSoftKeyboardStateChangedListener() {
			@Override
			public void onSoftKeyboardStateChanged(boolean shown, int keyboardHeight) {
				keyboardShown = shown;
				if (shown) {
					if (isPanelVisible()) {
						hideFacePanel();
					}
					chatListView.stopScroll();
					chatListView.scrollToBottomDelayed();
					setIconSelected(false, false, false);
				} else {
					if (!keyboardHideRequested) {
						if (chatMode == 2) {
							if (pageIndex == 1 || pageIndex == 2 || pageIndex == 3) {
								adjustForKeyboard(keyboardHeight);
							}
						} else {
							adjustForKeyboard(keyboardHeight);
						}
					}
				}
				// Cleared on every callback, so a requested hide suppresses only the next
				// callback.
				keyboardHideRequested = false;
			}
		});
		inputEditText.setOnBackPressedListener(new BackEditText.OnBackPressedListener() {
			@Override
			public boolean onBackPressed() {
				// Back first closes an open panel, then the keyboard, and only returns false
				// (default back handling) when neither is open.
				if (isPanelVisible()) {
					hideFacePanel();
					setIconSelected(false, false, false);
					return true;
				}
				if (keyboardShown) {
					keyboardHideRequested = true;
					hideKeyboard(inputEditText);
					resetPanels();
					return true;
				}
				return false;
			}

			@Override
			public boolean onBackKeyUp() {
				return false;
			}
		});
		chatAdapter = new ChatAdapter(chatType, activity, chatAdapterHelp, chatMode);
		chatAdapter.setDeleteListener(new ChatAdapter.DeleteImMsgChangeTimeListener() {
			@Override
			public void onMessageDeleted() {
				// Once the list becomes empty, the next entry is timed against 0.
				if (chatAdapter.messageList == null
						|| chatAdapter.messageList.size() == 0) {
					lastMessageTime = 0;
				}
			}
		});
		chatAdapter.setCheckPlayAudioListener(new ChatAdapter.CheckPlayAudioListener() {
			@Override
			public boolean isPlayAllowed() {
				// Audio playback is allowed only when the living room listener says the room can
				// be exited; without a listener it is always allowed.
				if (livingRoomListener != null) {
					return livingRoomListener.canExitRoom();
				}
				return true;
			}
		});
		chatListView.setAdapter(chatAdapter);
		// Loads display data for the chat partner and for the current user. Results are dropped if
		// the activity is gone or finishing.
		LaShouBorderMedalAuchorBeanHelper.getInstance().loadAuchorBean(targetUid, true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
			@Override
			public void onResult(AuchorBean AnchorBean) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				chatAdapter.setAnchorBean(AnchorBean);
			}
		});
		LaShouBorderMedalAuchorBeanHelper.getInstance().loadAuchorBean(UserUtils.getUserId(), true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
			@Override
			public void onResult(AuchorBean AnchorBean) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				chatAdapter.setSecondAnchorBean(AnchorBean);
			}
		});
		chatListView.setHeaderRefreshEnable(true);
		chatListView.setFooterRefreshEnable(false);
		chatListView.setScrollBackTime(200);
		chatListView.setFinishStayTime(0);
		chatListView.setRefreshMinTime(0);
		chatListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
			@Override
			public void headerRefresh() {
				// Pulling the header loads older messages after a 400 ms delay; footer refresh is
				// disabled.
				chatListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreMessages();
					}
				}, 400);
			}

			@Override
			public void footerRefresh() {
			}
		});
		chatAdapter.setLongDialogListener(new ChatAdapter.LongDialogLister() {
			@Override
			public void onDialogShow() {
				// Touch dispatch on the root is turned off while an adapter long-press dialog is
				// showing and restored when it closes.
				rootLayout.setDispatch(false);
			}

			@Override
			public void onDialogDismiss() {
				rootLayout.setDispatch(true);
			}
		});
		applyBarStyle();
		loadMessageById(targetUid);
	}

	/**
	 * Opens the page recorded in pageIndex, stores the keyboard height as the panel height, and
	 * highlights the matching icon. Page 0 highlights none.
	 */
	private void adjustForKeyboard(int keyboardHeight) {
		showPanel(pageIndex);
		saveKeyboardHeight(keyboardHeight);
		setIconSelected(pageIndex == 3,	pageIndex == 2, pageIndex == 1);
	}

	private void setIconSelected(boolean recordSelected, boolean emojiSelected,	boolean giftSelected) {
		recordButton.setSelected(recordSelected);
		faceButton.setSelected(emojiSelected);
		giftButton.setSelected(giftSelected);
	}

	/**
	 * The gift, emoji and record buttons share one toggle. If their own page is open, the keyboard
	 * comes back. If another page is open, the panel switches. If the keyboard is up, pageIndex is
	 * set and the keyboard is hidden, and the keyboard callback then opens the panel. Otherwise
	 * the panel opens directly.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.chatactivity_imagebutton_keymore) {
			if (isPanelVisible()) {
				// Child 0 is the page the more button opens.
				if (isFacePanelShown()) {
					showKeyboard(inputEditText);
				} else {
					showPanel(0);
				}
			} else {
				if (keyboardShown) {
					pageIndex = 0;
					hideKeyboard(inputEditText);
				} else {
					showPanel(0);
				}
			}
			setIconSelected(false, false, false);
		} else if (id == R.id.chatactivity_imagebutton_keybroadface) {
			hideFaceView();
			if (isPanelVisible()) {
				if (isEmojiPanelShown()) {
					showKeyboard(inputEditText);
					setIconSelected(false, false, false);
				} else {
					pageIndex = 2;
					showPanel(2);
					setIconSelected(false, true, false);
				}
			} else {
				if (keyboardShown) {
					pageIndex = 2;
					hideKeyboard(inputEditText);
					setIconSelected(false, true, false);
				} else {
					showPanel(2);
					setIconSelected(false, true, false);
				}
			}
		} else if (id == R.id.chatactivity_imagebutton_gift) {
			if (isPanelVisible()) {
				if (isGiftPanelShown()) {
					showKeyboard(inputEditText);
					setIconSelected(false, false, false);
				} else {
					pageIndex = 1;
					showPanel(1);
					setIconSelected(false, false, true);
				}
			} else {
				if (keyboardShown) {
					pageIndex = 1;
					hideKeyboard(inputEditText);
					setIconSelected(false, false, true);
				} else {
					showPanel(1);
					setIconSelected(false, false, true);
				}
			}
		} else if (id == R.id.chatactivity_imagebutton_record) {
			// Voice messages are refused while the user is living or watching.
			if(AppEnvLite.isLiving() || AppEnvLite.isWatching()){
				ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_record_not_send_inlive);
				return;
			}
			// Recording needs friendship. If the cached answer is no, the server is asked, and the
			// result is posted through the handler so the toast or permission request runs on the
			// main thread.
			if (ImApi.getInstance().isFriend(targetUid)) {
				requestRecordPermission();
			} else {
				ImApi.getInstance().checkIsFriend(targetUid, new ImApi.OnCheckIsFriendCallback() {
					@Override
					public void onResult() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(ImApi.getInstance().isFriend(targetUid)){
									requestRecordPermission();
								}else{
									ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_record_must_be_friend);
								}
							}
						});

					}
				});
			}

		} else if (id == R.id.chatactivity_button_send) {
			// In live mode the panels close after sending.
			sendTextMessage();
			hideInputPanelsIfNeeded();
		} else if (id == R.id.chatactivity_imagebutton_right_close) {
			hideKeyboard(inputEditText);
			resetPanels();
			if (clickListener != null) {
				clickListener.onChatClick(0);
			}
		} else if (id == R.id.chatactivity_imagebutton_left_return) {
			hideKeyboard(inputEditText);
			resetPanels();
			if (clickListener != null) {
				clickListener.onChatClick(1);
			}
			// Also tells EventBus listeners that the chat was left, carrying callBackType.
			ImChatCallBackModel chatCallBackModel = new ImChatCallBackModel();
			chatCallBackModel.callBackType = callBackType;
			EventBusManager.getInstance().getEventBus().post(chatCallBackModel);
		} else if (id == R.id.chatactivity_image_addfriend) {
			addFriend();
		} else if (id == R.id.chatactivity_button_photo) {
			hideFacePanel();
			Intent intent = new Intent(activity, PickImageActivity.class);
			intent.putExtra("uid", targetUid);
			activity.startActivity(intent);
		}  else if (id == R.id.chatactivity_button_camera) {
			if (activity!=null){
				new PermissionManager().requestCameraPermission(activity, new PermissionManager.PermissionRequstCallBack() {
					@Override
					public void onGranted() {
						hideFacePanel();
						Intent intent = new Intent(activity, TakePicActivity.class);
						intent.putExtra("uid", targetUid);
						activity.startActivity(intent);
					}
					@Override
					public void onDenied() {
					}
				});
			}
		}
	}


	/**
	 * When permission is granted, the same toggle as the other panel buttons runs for page 3. When
	 * it is refused, a dialog that cannot be cancelled offers to open this app's settings screen.
	 */
	private void requestRecordPermission() {
		if (activity == null) {
			return;
		}
		//权限申请
		new PermissionManager().requestPermission(activity, android.Manifest.permission.RECORD_AUDIO, new PermissionManager.PermissionRequstCallBack() {
			@Override
			public void onGranted() {
				if (isPanelVisible()) {
					if (isRecordPanelShown()) {
						showKeyboard(inputEditText);
						setIconSelected(false, false, false);
					} else {
						showPanel(3);
						setIconSelected(true, false, false);
					}
				} else {
					if (keyboardShown) {
						pageIndex = 3;
						hideKeyboard(inputEditText);
						setIconSelected(true, false, false);
					} else {
						showPanel(3);
						setIconSelected(true, false, false);
					}
				}
			}

			@Override
			public void onDenied() {
				final CustomDialogNew cdn = new CustomDialogNew(activity);
				cdn.setTitleText("");
				cdn.setCancelable(false);
				cdn.setContentText("\u53d1\u9001\u8bed\u97f3\uff0c\u9700\u5f00\u542f\u60a8\u7684\u9ea6\u514b\u98ce\u624d\u53ef\u4f7f\u7528\u54e6~");
				cdn.setShowCancel(false);
				cdn.setCanceledOnTouchOutside(false);
				cdn.setDismissListener(new CustomDialogNew.DismissListener() {
					@Override
					public void Trigger(Object object) {
					}

					@Override
					public void onClickCancel() {
					}

					@Override
					public void onCLickOk() {
						Intent localIntent = new Intent();
						localIntent.addFlags(268435456);
						localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						localIntent.setData(Uri.fromParts("package", AppEnvLite.getPackageName(), null));
						activity.startActivity(localIntent);
					}
				});
				cdn.show();
			}
		});
	}

	/**
	 * Heights of 0 or less are ignored. The height is written to both the view and the preference
	 * only when it differs from the current one. Example: a flipper of 720 and a keyboard of 810
	 * stores 810, so the next panel opens at 810.
	 */
	private void saveKeyboardHeight(int height) {
		if (height <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = contentFlipper.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			contentFlipper.setLayoutParams(lp);
			if (liveMode) {
				PreferenceManagerLite.putIntPref("ho_chat_keyboard_Height", height);
			} else {
				PreferenceManagerLite.putIntPref("pr_chat_keyboard_Height", height);
			}
		}
	}

	/**
	 * 切换输入框样式
	 */
	private void applyBarStyle() {
		if (destroyed || inputBar == null) {
			return;
		}
		inputBar.setBackgroundResource(R.drawable.fanbingbing_chat_bar);
		Drawable drawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.ren);
		topBarView.rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		if (chatAdapter != null) {
			chatAdapter.setLayoutMode(1);
		}

		int padding = ImChatUitl.dip2px(AppEnvLite.getContext(), 5);
		int sidePadding = ImChatUitl.dip2px(AppEnvLite.getContext(), 12);
		inputEditText.setPadding(sidePadding, padding, sidePadding, padding);

		ViewGroup.LayoutParams lp = addFriendButton.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		addFriendButton.setLayoutParams(lp);
		if (chatMode == 1) {
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) giftButton.getLayoutParams();
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp1.leftMargin = (int) DisplayUtils.dp2px(12);
			lp1.rightMargin = 0;
			giftButton.setLayoutParams(lp1);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
			lp2.leftMargin = (int) DisplayUtils.dp2px(56);
			inputLayout.setLayoutParams(lp2);

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
			lp3.rightMargin = (int) DisplayUtils.dp2px(5);
			inputEditText.setLayoutParams(lp3);

			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) faceButton.getLayoutParams();
			lp4.addRule(RelativeLayout.ALIGN_RIGHT, 0);
			lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp4.rightMargin = (int) DisplayUtils.dp2px(56);
			faceButton.setLayoutParams(lp4);
			faceButton.setImageResource(R.drawable.chat_face_icon_black);

			recordButton.setVisibility(View.GONE);
		}else if(chatMode == 2){
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) giftButton.getLayoutParams();
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp1.leftMargin = (int) DisplayUtils.dp2px(12);
			lp1.rightMargin = 0;
			giftButton.setLayoutParams(lp1);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
			lp2.leftMargin = (int) DisplayUtils.dp2px(56);
			inputLayout.setLayoutParams(lp2);

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
			lp3.rightMargin = (int) DisplayUtils.dp2px(5);
			inputEditText.setLayoutParams(lp3);

			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) faceButton.getLayoutParams();
			lp4.addRule(RelativeLayout.ALIGN_RIGHT, 0);
			lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp4.rightMargin = (int) DisplayUtils.dp2px(56);
			faceButton.setLayoutParams(lp4);
			faceButton.setImageResource(R.drawable.chat_face_icon_black);

			recordButton.setVisibility(View.GONE);
		}

	}

	private void prependMessages(ArrayList<MessageChatEntry> entries) {
		// Runs only when the list already has entries. An empty result finishes the refresh and
		// shows a "no more" toast.
		if (chatAdapter.messageList != null && chatAdapter.messageList.size() > 0) {
			if (entries != null && entries.size() > 0) {
				chatAdapter.prependMessages(entries);
				// Above API 21 the row one past the inserted count is placed listOffset px from
				// the top; for example, 15 older entries puts row 16 at the recorded offset. Older
				// APIs select row 15 with no offset.
				if (android.os.Build.VERSION.SDK_INT > 21) {
					chatListView.setSelectionFromTop(entries.size() + 1, listOffset);
				} else {
					chatListView.setSelection(entries.size());
				}
			} else {
				chatListView.setHeaderRefreshFinish(true);
				ToastUtils.showToast(activity
						.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_no_more));
			}
		}
	}

	private void onHistoryLoaded(ArrayList<MessageChatEntry> historyEntries) {
		// The offset has to be read before prepending changes the children. If there is no second
		// child, the previous offset is kept.
		View first = chatListView.getChildAt(1);
		if (first != null) {
			listOffset = first.getTop();
		}
		prependMessages(historyEntries);
		chatListView.setHeaderRefreshFinish(true);
	}

	/**
	 * The flag is set before hiding the keyboard so its callback does not reopen a panel.
	 */
	private void hideInputPanels() {
		if (isPanelVisible()) {
			hideFacePanel();
		}

		if (keyboardShown) {
			keyboardHideRequested = true;
			hideKeyboard(inputEditText);
		}
		resetPanels();
	}

	private void hideInputPanelsIfNeeded() {
		// Only live mode closes panels after a send or a gift view close.
		if (liveMode) {
			hideInputPanels();
		}
	}

	@Override
	public void onClose() {
		hideInputPanelsIfNeeded();
	}

	/**
	 * The loaded entries replace historyEntries and the whole list is handed to the adapter. The
	 * query callback sets lastMessageTime before the results arrive.
	 */
	public void loadMessages() {
		// Runs on the queue and delivers the result through a weak callback to this view. A null
		// result leaves the current list untouched; otherwise the list is replaced and scrolled to
		// the bottom.
		PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, ImChatView.this) {
			@Override
			public ArrayList<MessageChatEntry> doInBackground() {
				return ChatProcessUtil.loadChatEntries(targetUid, new MessageCallBack() {
					@Override
					public void onTimeLoaded(long lastReadMessageTime) {
						lastMessageTime = lastReadMessageTime;
					}
				});
			}

			@Override
			public void onSuccess(final ArrayList<MessageChatEntry> entries) {
				if (destroyed) {
					return;
				}
				if (historyEntries == null) {
					historyEntries = new ArrayList<MessageChatEntry>();
				}
				if (entries != null) {
					historyEntries.clear();
					historyEntries.addAll(entries);
					chatAdapter.setMessages(historyEntries);
					chatListView.scrollToBottom();
				}
			}

			@Override
			public void onFailure(ArrayList<MessageChatEntry> entries) {
			}
		});
		PreferenceManagerIM.setChattingUid(targetUid);
	}

	public void loadMoreMessages() {
		// Uses the oldest loaded msgId as the anchor, or 0 when nothing is loaded, and asks for
		// entries relative to it; the result is prepended.
		final int mid = chatAdapter.messageList.size() > 0 ? chatAdapter.messageList.get(0).msgId : 0;
		PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, ImChatView.this) {
			@Override
			public ArrayList<MessageChatEntry> doInBackground() {
				return ChatProcessUtil.loadChatEntriesFrom(targetUid, mid);
			}

			@Override
			public void onSuccess(final ArrayList<MessageChatEntry> entries) {
				if (destroyed) {
					return;
				}
				onHistoryLoaded(entries);
			}

			@Override
			public void onFailure(ArrayList<MessageChatEntry> entries) {
			}
		});
	}

	/**
	 * 标记已读
	 */
	private synchronized void markMessagesRead() {
		if (!TextUtils.isEmpty(targetUid)) {
			MessageUtils.clearUnread(targetUid);
		}
	}

	/**
	 * Incoming beans never match, because the lookup only finds outgoing entries, so they are
	 * always built and appended. For an outgoing match, status and error are copied. For type 2,
	 * any playing audio is stopped before the URLs and audio info are rebuilt. New entries scroll
	 * the list only if it is at the bottom or the entry is outgoing.
	 */
	private void updateMessage(MessageBean messageBean) {
		if (messageBean == null) {
			return;
		}
		int entryIndex = -1;
		entryIndex = findEntryIndexById(messageBean.getId());
		LivingLog.log("chat", "msgBean.getId==" + messageBean.getId() + "      position==" + entryIndex);
		MessageChatEntry endrty = null;
		if (entryIndex >= 0) {
			if (entryIndex >= 0 && entryIndex < chatAdapter.messageList.size()) {
				endrty = chatAdapter.messageList.get(entryIndex);
				if (endrty != null) {
					endrty.status = messageBean.getStatus();
					endrty.errorCode = messageBean.getErrorcode();
					if (messageBean.getType() == 2) {
						if (endrty.audioInfo != null && endrty.audioInfo.playing) {
							String path = endrty.audioInfo.getPath();
							if (!TextUtils.isEmpty(path)) {
								chatAdapter.stopAudioPath(path);
							}
						}
						endrty.url1 = messageBean.getUrl1();
						endrty.url2 = messageBean.getUrl2();
						endrty.initAudioInfo();
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		} else {
			endrty = ChatProcessUtil.buildChatEntry(messageBean,	lastMessageTime);
			if (endrty != null) {
				if (endrty.showTime) {
					// Advances the timestamp anchor only when this entry shows its time, so a run
					// of close messages is measured from the last shown time.
					lastMessageTime = endrty.date;
				}
				if (messageBean.getType() == 2) {
					endrty.initAudioInfo();
				}
				chatAdapter.addMessage(endrty);
				if (chatListView.isAtBottom() || (endrty != null && endrty.outgoing)) {
					chatListView.scrollToBottom();
				}
			}
		}
		// Tells the gift view the price of a gift once its outgoing message has status 1.
		if (endrty != null && messageBean.getType() == 6) {
			if (messageBean.getStatus() == 1 && messageBean.isOutgoing()) {
				if (endrty.gift != null) {
					giftView.onGiftSent(endrty.gift.getPrice());
				}
			}
		}
		checkStrangerReminder(messageBean);
	}

	/**
	 * For incoming types 1, 3 and 8 from someone who is not a friend, a reminder message is saved
	 * at most once per 24 hours per sender. The time of the last reminder is stored under the
	 * sender's uid. The reminder also requires the adapter to report consecutive incoming
	 * messages.
	 */
	private void checkStrangerReminder(final MessageBean message) {
		if (message == null) {
			return;
		}
		boolean incoming = !message.isOutgoing();
		if (incoming && (message.getType() == 1 || message.getType() == 3 || message.getType() == 8)) {
			PriorityQueueSource.submit(new MsgWeakReCallBackTask<Boolean>(250, ImChatView.this) {
				@Override
				public Boolean doInBackground() {
					return ImApi.getInstance().isFriend(message.getUid());
				}

				@Override
				public void onSuccess(Boolean isFriend) {
					if (destroyed) {
						return;
					}
					if (isFriend) {
						return;
					}
					long reminderTime = PreferenceManagerLite.getLongPref(message.getUid(), 0L);
					// Example: a reminder stored at T and a message at T+23h is skipped, while
					// T+25h goes on. The absolute value also lets dates earlier than the stored
					// one count.
					boolean exceeded = Math.abs(reminderTime - message.getDate()) >= 86400000L;
					if (!exceeded) {
						return;
					}
					if (chatAdapter != null ? !chatAdapter.isConsecutiveIncoming(message) : true) {
						return;
					}
					PreferenceManagerLite.putLongPref(message.getUid(), message.getDate());
					PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
						@Override
						public void asyncInvoke() {
							MessageBean reminderMessage = ImApi.getInstance().saveSecretAck(message.getUid(), StringUtilsLite.getString(R.string.imchat_can_black_or_report));
							// Posting the saved reminder lets MessageBean subscribers, including
							// this view when the uid matches, add it to the list.
							EventBusManager.getInstance().getEventBus().post(reminderMessage.clone());
						}
					});
				}

				@Override
				public void onFailure(Boolean isFriend) {
				}
			});
		}
	}

	/**
	 * Searches from the newest entry and matches outgoing entries only; returns −1 if none is
	 * found.
	 */
	private synchronized int findEntryIndexById(int messgeID) {
		int index = -1;
		for (int i = chatAdapter.messageList.size() - 1; i >= 0; i--) {
			MessageChatEntry entry = chatAdapter.messageList.get(i);
			if (entry.outgoing && entry.msgId == messgeID) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Like findEntryIndexById but matches entries in either direction.
	 */
	private synchronized int findEntryIndex(int messgeID) {
		int index = -1;
		for (int i = chatAdapter.messageList.size() - 1; i >= 0; i--) {
			MessageChatEntry entry = chatAdapter.messageList.get(i);
			if (entry.msgId == messgeID) {
				index = i;
				break;
			}
		}			
		return index;
	}

	/**
	 * The message goes to handleMessage, which has no body.
	 */
	private synchronized void sendHandlerMessage(int messageId, ArrayList<MessageChatEntry> entries) {
		Message msg = handler.obtainMessage(messageId);
		msg.obj = entries;
		handler.sendMessage(msg);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChatImageMgUpdateBean model) {
		if (model == null) {
			return;
		}
		int entryIndex = -1;
		entryIndex = findEntryIndex(model.messgeID);
		// Image URL updates can apply to any entry with the message id, incoming or outgoing.
		if (entryIndex >= 0) {
			if (entryIndex >= 0 && entryIndex < chatAdapter.messageList.size()) {
				chatAdapter.updateImageUrls(entryIndex,model);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageBean message) {
		// Ignores events for other conversations.
		if (message == null || !message.getUid().equals(targetUid)) {
			return;
		}
		if (message.isOutgoing()) {
			switch (message.getStatus()) {
				case 0:
					LivingLog.log("chat", "消息广播--收到自己消息状态--发送中---" + message.getId());
					updateMessage(message);
					if (message.getType() == 6) {
						giftView.onGiftSending();
					}
					break;
				// Status 1 on an outgoing message also shows the notification prompt. While the
				// follow bar is visible the prompt uses the follow wording, otherwise the general
				// wording. Statuses other than 0 to 3 are ignored.
				case 1:
					updateMessage(message);
					if (friendLayout.getVisibility() == View.VISIBLE) {
						//不是好友，显示关注列表
						OpenAppNotificationApi.getInstance().showOpenNotificationDialog(activity, StringUtilsLite.getString(R.string.imchat_open_notification), StringUtilsLite.getString(R.string.imchat_follow_dont_miss_msg));
					} else {
						OpenAppNotificationApi.getInstance().showOpenNotificationDialog(activity, StringUtilsLite.getString(R.string.imchat_open_notification), StringUtilsLite.getString(R.string.imchat_dont_miss_ta_msg));
					}
					break;
				case 2:
					updateMessage(message);
					break;
				case 3:
					updateMessage(message);
					break;
			}
		} else {
			// Incoming messages clear the unread count first, since the conversation is on screen.
			markMessagesRead();
			updateMessage(message);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProcessBean pb) {
		if (pb == null || TextUtils.isEmpty(pb.uid)
				|| !pb.uid.equals(targetUid)) {
			return;
		}
		// Events that carry extra data are skipped.
		if (!TextUtils.isEmpty(pb.extra)) {
			return;
		}
		updateProgress(pb);
	}

	private synchronized void updateProgress(ProcessBean pb) {
		if (pb == null) {
			return;
		}
		int entryIndex = -1;
		entryIndex = findEntryIndexById(pb.messageId);
		if (entryIndex >= 0) {
			// Progress is applied only to an outgoing entry with the same id whose sendState is
			// 4.
			if (entryIndex >= 0 && entryIndex < chatAdapter.messageList.size()
					&& chatAdapter.messageList.get(entryIndex).sendState == 4) {
				// Progress is computed in long arithmetic to avoid int overflow; for example
				// current 350 and total 1000 gives 35. Senders must pass a non-zero total.
				int percentage = (int) (pb.current
						* 100L
						/ pb.total);
				// Only the visible row is rebound, not the whole list. Its child index is entry −
				// first visible + header count, so entry 12, first visible 10 and one header gives
				// child 3. Rows off screen return null and are skipped.
				if (chatAdapter.updateEntryFlag(entryIndex, percentage)) {
					int first = chatListView.getFirstVisiblePosition();
					int last = chatListView.getLastVisiblePosition();
					int headersCount = chatListView.getHeaderViewsCount();
					View view = chatListView.getChildAt(entryIndex
							- first + headersCount);
					if (view != null) {
						ChatHolder holder = (ChatHolder) view.getTag();
						if (holder != null) {
							holder.bind(chatAdapter.messageList
									.get(entryIndex), entryIndex);
						}
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final List<MessageBean> messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		// Builds entries in order on a background thread, advancing lastMessageTime as it goes.
		// Every bean in the list is converted, and the result is appended on the main thread.
		PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, ImChatView.this) {
			@Override
			public ArrayList<MessageChatEntry> doInBackground() {
				ArrayList<MessageChatEntry> entries = new ArrayList<MessageChatEntry>();
				for (int i = 0; i < messages.size(); i++) {
					MessageBean bean = messages.get(i);
					MessageChatEntry entry = ChatProcessUtil.buildChatEntry(bean, lastMessageTime);
					if (entry != null) {
						if (entry.showTime) {
							lastMessageTime = entry.date;
						}
						entries.add(entry);
					}
				}
				return entries;
			}

			@Override
			public void onSuccess(ArrayList<MessageChatEntry> entries) {
				if (destroyed) {
					return;
				}
				if (entries != null && entries.size() > 0) {
					chatAdapter.appendMessages(entries);
				}
			}

			@Override
			public void onFailure(ArrayList<MessageChatEntry> entries) {
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ColoseEventBusModel model) {
		if (model == null) {
			return;
		}
		// Type 1 closes the chat the same way the right close button does.
		if (model.type == 1) {
			if (clickListener != null) {
				clickListener.onChatClick(0);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		// The hard-coded uid never shows the follow bar.
		if ("26398756".equals(targetUid)) {
			return;
		}
		switch (bean.type) {
			// Type 33 reports follow state: followed hides the follow bar, not followed shows it.
			// Type 3 reports a follow action: success hides the bar and refreshes the friend
			// check, and failure shows the server's message or a generic one.
			case 33:
				if (bean.errno == 0) {
					if (bean.anchorBean.followed) {
						friendLayout.setVisibility(View.GONE);
					} else {
						friendLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 3:
				if (bean.errno == 0) {
					ToastUtils.showToast(activity, R.string.toast_focus_success);
					friendLayout.setVisibility(View.GONE);
					ImApi.getInstance().checkIsFriend(targetUid, null);
				} else {
					if (!TextUtils.isEmpty(bean.errmsg)) {
						ToastUtils.showToast(AppEnvLite.getContext(), bean.errmsg);
					} else {
						ToastUtils.showToast(AppEnvLite.getContext(), R.string.toast_operation_failed);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Registers only once, because telephonyManager is null only until the first registration.
	 * Besides call state, the listener is also subscribed to signal strength changes.
	 */
	private void registerPhoneListener() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,	PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}

	}

	private void unregisterPhoneListener() {
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener,	PhoneStateListener.LISTEN_NONE);
		}
	}

	private void reportUser(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		UserNetHelper.report(id, null);
	}

	/**
	 * Sends a follow request for targetUid.
	 */
	private void addFriend() {
		UserNetHelper.follow(String.valueOf(targetUid), "0");
	}

	private void hideFaceView() {
		if (faceView != null) {
			faceView.reset();
		}
	}

	/**
	 * Blank or whitespace-only text is refused with a toast. The input is cleared once the message
	 * is handed to the API.
	 */
	private void sendTextMessage() {
		if (TextUtils.isEmpty(targetUid)) {
			ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite
					.getString(R.string.imchat_receiver_uid_empty));
			return;
		}
		String content = inputEditText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_conent_cant_empty));
			return;
		}
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_conent_cant_empty));
			return;
		}
		ImApi.getInstance().sendTextMessage(targetUid, content);
		inputEditText.setText("");
	}

	/**
	 * The register check keeps repeated onShow calls from registering twice. Messages are reloaded
	 * every time the view is shown.
	 */
	public void onShow() {
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		loadMessages();
		MessageUtils.clearUnread(targetUid);
		registerPhoneListener();
	}

	public void reportCurrentUser() {
		reportUser(targetUid);
	}

	public void onPause() {

	}

	/**
	 * destroyed is set first so queued task callbacks stop touching views, then events and the
	 * phone listener are released and the gift view and adapter are torn down.
	 */
	public void onDestroy() {
		destroyed = true;
		if (inputEditText != null) {
			hideKeyboard(inputEditText);
		}
		resetPanels();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		unregisterPhoneListener();
		if (giftView != null) {
			giftView.destroy();
		}
		if (chatAdapter != null) {
			chatAdapter.dismissDialogs();
			chatAdapter.release();
		}
	}



	public void stopPlayback() {
		if (chatAdapter != null) {
			chatAdapter.stopAudio();
		}
	}

	/**
	 * Non-blank input is saved as a draft. Otherwise the draft is cleared and handed the id of the
	 * newest message, or −1 when the list is empty.
	 */
	public void saveDraft() {
		if (inputEditText != null) {
			Editable editable = inputEditText.getText();
			String content = editable.toString();
			if (!TextUtils.isEmpty(content.trim())) {
				ImApi.getInstance().saveDraft(targetUid, content);
			} else {
				MessageChatEntry mce = null;
				if (chatAdapter.messageList != null && chatAdapter.messageList.size() > 0) {
					mce = chatAdapter.messageList.get(chatAdapter.messageList.size() - 1);
				}
				ImApi.getInstance().clearDraft(targetUid, mce == null ? -1 : mce.msgId);
			}
		}

	}

	/**
	 * Puts the content of the last stored message for this uid into the input, with emoji spans.
	 * Blank content leaves the input as it is.
	 */
	@SuppressLint("CheckResult")
	private void loadMessageById(final String uid) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		PriorityQueueSource.submit(new MsgWeakReCallBackTask<MessageBean>(250, ImChatView.this) {
			@Override
			public MessageBean doInBackground() {
				return ImApi.getInstance().getLastMessage(uid);
			}

			@Override
			public void onSuccess(MessageBean messageBean) {
				if (destroyed) {
					return;
				}
				setInputContent(messageBean);
			}

			@Override
			public void onFailure(MessageBean messageBean) {
			}
		});
	}

	private void setInputContent(MessageBean messageBean) {
		if (messageBean != null) {
			String content = messageBean.getContent();
			if (!TextUtils.isEmpty(content) && inputEditText != null) {
				SpannableString ss = EmojiHelper.getInstance().buildEmojiText(content);
				inputEditText.setText(ss);
				inputEditText.setSelection(inputEditText.length());
			}
		}
	}

	private void updateScreenBottom(boolean checkScreenBottom) {
		// Measures only the first time. A later call keeps the first value even if the layout
		// changes.
		if (checkScreenBottom && keyboardBottom <= 0) {
			rootLayout.getGlobalVisibleRect(visibleRect);
			keyboardBottom = visibleRect.bottom;
		}
	}

	private void showPanel(int displayedChild) {
		// Scrolls to the bottom only when the panel first becomes visible, so the newest message
		// stays above the panel. Switching between pages does not scroll.
		if (contentFlipper.getVisibility() != View.VISIBLE) {
			contentFlipper.setVisibility(View.VISIBLE);
			chatListView.stopScroll();
			chatListView.scrollToBottom();
		}
		// −1 keeps the current page. Opening the gift page refreshes its gift list.
		if (displayedChild != -1) {
			pageIndex = displayedChild;
			contentFlipper.setDisplayedChild(displayedChild);
			if (displayedChild == 1) {
				if (giftButton != null) {
					giftView.refreshGifts();
				}
			}
		}
	}

	private void hideFacePanel() {
		if (contentFlipper.getVisibility() != View.GONE) {
			contentFlipper.setVisibility(View.GONE);
		}
		resetPanels();
	}

	/**
	 * The soft input is shown only for a focused view, so the view is made focusable and focused
	 * first.
	 */
	private void showKeyboard(View view) {
		if (view == null) {
			return;
		}
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * Hiding goes through the view's window token, so it works whichever view holds focus.
	 */
	private void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private boolean isPanelVisible() {
		return contentFlipper.getVisibility() == View.VISIBLE;
	}

	private boolean isFacePanelShown() {
		return contentFlipper.getDisplayedChild() == 0;
	}

	private boolean isRecordPanelShown() {
		return contentFlipper.getDisplayedChild() == 3;
	}

	private boolean isGiftPanelShown() {
		return contentFlipper.getDisplayedChild() == 1;
	}

	private boolean isEmojiPanelShown() {
		return contentFlipper.getDisplayedChild() == 2;
	}

	/**
	 * Touches above the list's bottom close the keyboard first and otherwise the panel. The method
	 * returns true only when it closed something.
	 */
	public boolean handleListTouch(int rawY) {
		if (rawY < chatListView.getBottom()) {
			if (keyboardShown) {
				keyboardHideRequested = true;
				hideKeyboard(inputEditText);
				resetPanels();
				return true;
			} else {
				if (isPanelVisible()) {
					hideFacePanel();
					resetPanels();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Called from every close path, but it has no body, so those calls change nothing.
	 */
	public void resetPanels() {

	}

	public void onCleared() {
	}
}
