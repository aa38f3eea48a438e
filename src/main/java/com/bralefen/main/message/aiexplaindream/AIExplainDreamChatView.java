/*
 * Runs a one-to-one chat screen with a receiver fixed at construction. The constructor inflates
 * the layout and wires up the list, adapter, input box, keyboard layout and tips menu, then
 * fetches a message to prefill the input and requests border-medal data. onResume registers on the
 * event bus and loads the latest messages on a background queue; the first load of each day also
 * adds a greeting pair. Message events arrive on the main thread and go to updateSendStatus, which
 * either updates a matching list entry or appends a new one. The destroyed flag makes pending
 * background callbacks drop their results, and lastMessageTime is shared between loading and entry
 * building.
 */
package com.bralefen.main.message.aiexplaindream;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.imchatview.ImChatListview;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupportChatLayout;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.view.BackEditText;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.chatadapter.ChatAdapterHelp;
import com.bralefen.imchat.chatadapter.ChatProcessUtil;
import com.bralefen.imchat.chatadapter.MessageCallBack;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshAbsListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, task callback owner, close listener and tips-menu callback. The
 * hosting activity must forward onResume and onDestroy to it.
 */
public class AIExplainDreamChatView implements View.OnClickListener, WeakHandler.IHandler,
		CloseListener, AIExplainDreamTipsMenu.OnClickAITipsCallBack {

	private FragmentActivity 											activity; 		        //需要对应的Activity
	/**
	 * Read inside background tasks as well as on the UI thread, hence volatile. An empty value
	 * makes sendDreamMessage refuse to send.
	 */
	private volatile String 											receiverUid = ""; 	   //接收者的Uid
	private String 	receiverName = "";
	/**
	 * Set in onDestroy. Every background onSuccess checks it before touching views, so results
	 * that arrive late are dropped.
	 */
	private boolean destroyed = false; //view是否被销毁了
	/**
	 * 键盘布局匹配器
	 */
	private KeyBroadMatchingSupportChatLayout 	keyBoardLayout;
	/**
	 * 根布局
	 */
	private RelativeLayout 							rootLayout;
	/**
	 * 顶部布局
	 */
	private RelativeLayout toolbarLayout;
	/**
	 * header 头布局
	 */
	private LinearLayout 							headerLayout;
	/**
	 * 内容
	 */
	private RelativeLayout 							contentLayout;
	/**
	 * 返回建
	 */
	private ImageButton	 							backButton;
	/**
	 * 顶部头像
	 */
	private ImageView 								avatarView;
	/**
	 * 底部布局
	 */
	private RelativeLayout bottomLayout;

	/**
	 * 聊天列表listview
	 */
	private ImChatListview 							chatListView;
	private ChatAdapterHelp                         chatAdapterHelp;   	 //  聊天布局属性的辅助类
	/**
	*发送消息编辑框
	**/
	private BackEditText                          inputEditText;
	
    private ViewGroup                               tipsEntry;
    private AIExplainDreamTipsMenu tipsMenu;

    /**
     * Kept in seconds (it is compared with entry dates and set from currentTimeMillis()/1000). It
     * is passed to ChatProcessUtil.buildChatEntry and advanced only when a new entry shows its
     * time. Deleting every message resets it to 0.
     */
    private volatile long                         lastMessageTime= 0;  //最后发钱最后收到的消息时间
    /**
     * Pixel offset of the second visible list child, captured before older messages are prepended
     * so the view can be restored to the same spot. 20 is used until a capture succeeds.
     */
    private int                                     firstItemTop = 20;
    private int                                     unreadCount = 0;
	/**
	 * 聊天列表适配器
	 */
	private ChatAdapter                             chatAdapter;
		
	/**
	 * 标题
	 */
	private TextView 								titleView;
	
	private boolean keyBoardShown = false; //当前键盘是否弹出的状态
	private boolean borderMedalRequested = false;
	private long borderMedalRequestTime = 0L;
	private LinearLayoutManager layoutManager;
	private int pageSize = 10;
	/**
	 * 截取的200字符,
	 */
	private String overflowText = "";
	/**
	 * Set by loadLastMessages to whether the latest load returned anything. Pull-to-refresh only
	 * loads history while it is true.
	 */
	private boolean hasMoreHistory = false;

	/**
	 * Both keyboard-state callbacks use the same rule. The keyboard counts as hidden only when it
	 * is not on top and the height difference is zero or less. Otherwise any fling is stopped
	 * before jumping to the bottom, so the newest message stays visible above the keyboard.
	 */
	private KeyBroadListener keyBroadListener = new KeyBroadListener() {
		@Override
		public void OnSoftKeyboardStateChangedForOther(boolean isKeybroadOnTop,
													   int heightDiffrence) {
			if (!isKeybroadOnTop && heightDiffrence <= 0) {
				keyBoardShown = false;
			} else {
				keyBoardShown = true;
				chatListView.stopScroll();
				chatListView.scrollToBottom();
			}
		}

		@Override
		public boolean keyBroadPreOnClick(View v1, int state,
										  int keyboardHeight, boolean isCoustomView) {
			// Opening a keyboard panel also triggers the throttled border-medal refresh. Returning
			// true lets the click go ahead.
			loadBorderMedal();
			return true;
		}

		@Override
		public void keyBroadOnClick(View v, int state, int m,
									boolean isCoustomView) {
		}

		@Override
		public void OnSoftKeyboardStateChangedForViewMeasure(
				boolean isKeybroadOnTop, int heightDiffrence) {
			if (!isKeybroadOnTop && heightDiffrence <= 0) {
				keyBoardShown = false;
			} else {
				keyBoardShown = true;
				chatListView.stopScroll();
				chatListView.scrollToBottom();
			}
		}

		@Override
		public boolean disableMeasure() {
			return false;
		}

		@Override
		public void dispatchTouchEvent() {
		}
	};

	/**
	 * initView runs here, so getView is usable straight after construction. Messages are not
	 * loaded until onResume.
	 */
	public AIExplainDreamChatView(String receiverUid,String receiverName,FragmentActivity activity){
        this.activity = activity;
        this.receiverUid = receiverUid;
        this.receiverName = receiverName;
        initView();
	}

    /**
     * 检查是否需要展示 Tips
     */
    private boolean shouldShowTips() {
        // Defaults to true, so the greeting shows on the first load of each day until
        // clearTipsFlag stores false under that day's key.
        return PreferenceManagerLite.getBooleanPref(buildPreferenceKey(), true);
    }

    /**
     * Scans from the tail, where the newest entries sit, and matches only outgoing entries.
     * Example: for the list [incoming id 5, outgoing id 5] and sid 5, it returns 1. If only the
     * incoming entry had id 5, it would return -1.
     */
    private synchronized int findLastOutgoingIndex(int sid) {
		for (int i = chatAdapter.messageList.size() - 1; i >= 0; --i) {
			MessageChatEntry entry = chatAdapter.messageList.get(i);
			if (entry.outgoing && entry.msgId == sid) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same tail-first scan, but ignores direction, so the newest entry with that id wins whichever
	 * side sent it.
	 */
	private synchronized int findLastIndexById(int id) {
		for (int i = chatAdapter.messageList.size() - 1; i >= 0; --i) {
			MessageChatEntry entry = chatAdapter.messageList.get(i);
			if (entry.msgId == id) {
				return i;
			}
		}
		return -1;
	}
    /**
     * 按日期生成存储 key
     */
    private String buildPreferenceKey() {

       // Builds one key per calendar day in the device's default time zone. Clearing the flag
       // therefore hides the greeting only until the date changes.
       return new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"-dream-default";
    }
    @SuppressLint("CheckResult")
	private void loadMessageById(String id) {
		// An empty id skips the fetch entirely.
		if (TextUtils.isEmpty(id)) {
			return;
		}

        // Fetches the last message for the id off the UI thread. On success the content is put
        // into the input box. Failures are ignored.
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<MessageBean>(250,this) {

            @Override
            public MessageBean doInBackground()  {
                return ImApi.getInstance().getLastMessage(id);
            }

            @Override
            public void onFailure(MessageBean result) {

            }

            @Override
            public void onSuccess(MessageBean result) {
                if (destroyed) {
                    return;
                }
                fillInputFromMessage(result);
            }
        });
	}

	private void loadHistoryMessages() {
		// Picks the paging anchor from the oldest loaded entry, skipping a leading entry of type
		// 28 or 52. Example: [type 28 id 9, id 7, ...] gives fromId 7. A list holding only that
		// one entry keeps id 9, and an empty list gives 0.
		int lastId = chatAdapter.messageList.size() > 0 ? chatAdapter.messageList.get(0).msgId
				: 0;
		if (chatAdapter.messageList.size() > 0) {
			if (chatAdapter.messageList.get(0).type == 28
					|| chatAdapter.messageList.get(0).type == 52) {
				if (chatAdapter.messageList.size() > 1) {
					lastId = chatAdapter.messageList.get(1).msgId;
				}
			} else {
				lastId = chatAdapter.messageList.get(0).msgId;
			}
		}
		final int fromId = lastId;
        // Loads entries for this receiver starting from fromId on the background queue. The
        // results are prepended by showLoadedMessages.
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250,this) {

            @Override
            public ArrayList<MessageChatEntry> doInBackground() {
                return ChatProcessUtil.loadChatEntriesFrom(receiverUid, fromId);
            }

            @Override
            public void onFailure(ArrayList<MessageChatEntry> result) {

            }

            @Override
            public void onSuccess(ArrayList<MessageChatEntry> msgs) {
                if (destroyed) {
                    return;
                }
                if (msgs == null || chatListView == null
                        || chatAdapter == null) {
                    return;
                }
                showLoadedMessages(msgs);
            }
        });
	}
	/**
	 * pre is a touch coordinate from the list. A touch above the list's bottom edge while the
	 * keyboard is up hides the keyboard and consumes the event, so the touch does not reach list
	 * items. In all other cases the list handles it normally.
	 */
	private boolean handleListTouch(int pre) {
        if (pre < chatListView.getBottom()) {
            if (keyBoardShown) {
                hideKeyboard();
                return true;
            }
        }
        return false;
    }
	private void initView() {
	     PreferenceManagerIM.setCurrentChatUid(receiverUid);
		// The inflated keyboard-matching layout is the root returned by getView. Every child view
		// below is looked up from it.
		keyBoardLayout = (KeyBroadMatchingSupportChatLayout) View.inflate(activity, R.layout.ai_explain_dream_chat, null);
		rootLayout=(RelativeLayout) keyBoardLayout.findViewById(R.id.ai_dream_root);
		toolbarLayout=(RelativeLayout) keyBoardLayout.findViewById(R.id.ai_dream_toolbar);
		headerLayout=(LinearLayout) keyBoardLayout.findViewById(R.id.ai_dream_header);
		contentLayout=(RelativeLayout) keyBoardLayout.findViewById(R.id.ai_dream_content);
		avatarView=(ImageView) keyBoardLayout.findViewById(R.id.ai_dream_avatar);
		bottomLayout=(RelativeLayout) keyBoardLayout.findViewById(R.id.ai_dream_bottom);
         chatListView=(ImChatListview) keyBoardLayout.findViewById(R.id.ai_dream_list);
        chatAdapterHelp = new ChatAdapterHelp(activity, 0);
        chatListView.setInterceptTouchEventListener(new InterceptTouchEventListener() {
			@Override
			public boolean onInterceptTouchEvent(int pre) {
				return handleListTouch(pre);
			}
		});
		titleView=(TextView) keyBoardLayout.findViewById(R.id.ai_dream_title);
		backButton = (ImageButton) keyBoardLayout.findViewById(R.id.ai_dream_back);
		backButton.setOnClickListener(this);
		if (!TextUtils.isEmpty(receiverName)) {
			titleView.setText(receiverName);
		}
		inputEditText=(BackEditText) keyBoardLayout.findViewById(R.id.ai_dream_input);
        tipsEntry = (ViewGroup) keyBoardLayout.findViewById(R.id.ai_dream_tips);
        tipsEntry.setOnClickListener(this);
        // With normal transcript mode, ListView scrolls to new items on data changes only if the
        // last item was already visible.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// Enforces a 200-character limit. onTextChanged caches the first 200 characters and
		// afterTextChanged puts them back. Example: pasting 250 characters shows a toast, caches
		// characters 0–199, resets the text to them and puts the cursor at 200.
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				String input = s.toString();
                final int inputlen = input.length();
                if(inputlen> 200){
                    ToastUtils.showToast(activity, "已超出最大字数限制");
                    overflowText = input.substring(0, 200);
                } else if(inputlen == 200){
                    overflowText = input;
                }
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                if (s.length() > 200) {
                    // setText re-enters this watcher with exactly 200 characters. That pass only
                    // re-caches the text and does not exceed the limit, so there is no loop.
                    inputEditText.setText(overflowText);
                    // setSelection past the text length would throw, so the cursor is moved only
                    // when 200 characters are actually present.
                    if (inputEditText.length() >= 200) {
                        inputEditText.setSelection(200);
                    }
                }
			}
		});
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Only a non-null Enter key-down event sends the text. An IME action delivered
				// with a null event sends nothing. Every action is still consumed because the
				// listener returns true.
				if ((event != null)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendDreamMessage(inputEditText.getText().toString());
				}
				return true;
			}
		});

	    // One-shot layout listener. It removes itself after the first layout pass, so
	    // onRootLayoutChanged runs once per view.
	    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onRootLayoutChanged(true);
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        tipsMenu = new AIExplainDreamTipsMenu(activity);
        tipsMenu.setCallBack(this);

        chatAdapter = new ChatAdapter(0, activity, chatAdapterHelp, 1);
        // When deletions empty the list, the time baseline returns to 0, so the next entry is
        // built as if nothing came before it.
        chatAdapter.setDeleteListener(new ChatAdapter.DeleteImMsgChangeTimeListener() {

            @Override
            public void onMessageDeleted() {
               if(chatAdapter.messageList==null||chatAdapter.messageList.size()==0) {
                   lastMessageTime = 0;
               }
            }
        });
        chatListView.setAdapter(chatAdapter);
        chatListView.setHeaderRefreshEnable(true);
        chatListView.setFooterRefreshEnable(false);
        chatListView.setScrollBackTime(200);	//拉动的时候
        chatListView.setFinishStayTime(0);
        chatListView.setRefreshMinTime(0);
        chatListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener(){
            @Override
            public void headerRefresh() {
                // Waits 400 ms before acting. When no more history is expected, the refresh header
                // is closed without a query.
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasMoreHistory) {
                            loadHistoryMessages();
                        } else {
                            chatListView.setHeaderRefreshFinish(true);
                        }
                    }
                }, 400);
            }

            @Override
            public void footerRefresh() {
            }
        });

        // Disables the keyboard layout while a long-press dialog is open and re-enables it when
        // the dialog closes.
        chatAdapter.setLongDialogListener(new ChatAdapter.LongDialogLister() {

            @Override
            public void onDialogDismiss() {
                keyBoardLayout.setEnabled(true);
            }

            @Override
            public void onDialogShow() {
                keyBoardLayout.setEnabled(false);
            }
        });
        layoutManager=new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Must run after inputEditText is assigned, because the keyboard modules bind to it.
		bindKeyBoard();

		// Passes the receiver uid as the message id. Any content found is placed in the input box.
		loadMessageById(receiverUid);
		loadBorderMedal();
	}
    /**
     * 绑定键盘
     */
    private void bindKeyBoard() {
        // Binds with an empty module list. The listener above receives the keyboard state changes.
        keyBoardLayout.bindModules(inputEditText, keyBroadListener, new ArrayList<KeyBroadModuleSuitBean>());
        keyBoardLayout.bindBackPressListener(inputEditText);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Null guard so calls made before initView finishes, or during teardown, do nothing.
        if(keyBoardLayout!=null) {
            keyBoardLayout.dismissKeyBroad(inputEditText, true);
        }
    }

    public View getView() {
        return keyBoardLayout;
    }

    /**
	 * 添加入口引导消息
	 * @param items 消息列表
	 * @return 添加了入口与引导消息的 MessageChatEntry 列表
	 */
	private ArrayList<MessageChatEntry> addDreamGreeting(ArrayList<MessageChatEntry> items) {
		// The greeting is added at most once per day. After it is added the flag is cleared, so
		// later loads that day return the list unchanged.
		if (!shouldShowTips()) {
			return items;
		}

		// Hand-built outgoing entry shown as sent by the current user. The matching MessageBean is
		// attached so it can be persisted below.
		MessageChatEntry item=new MessageChatEntry();
		item.content = "梦境分析";
		item.spannableContent =new SpannableString(item.content);
		item.errorCode=0;
		item.errorMsg = "";
		AIExplainDreamTipsModel tipsModel=AIExplainDreamTipsModel.instance;
		item.senderId = 	tipsModel.getTemplateId();
		item.userId=UserUtilsLite.getMyUid();
		item.nickname= UserUtilsLite.getNickname();
		item.avatar= UserUtilsLite.getUserAvatar();
		item.outgoing = true;
		item.category =1;
		item.type =1;
		item.status=1;
		item.visible = true;
		// date is in seconds to match the other entries. timeText is formatted from the
		// millisecond clock as hours and minutes.
		item.date=System.currentTimeMillis()/1000;
		item.timeText = TimeUtils.formatTime(System.currentTimeMillis(), "HH:mm");
		MessageBean msgBean = new MessageBean();
		msgBean.setRead(true);
		msgBean.setUid(receiverUid);
		msgBean.setContent(item.content);
		msgBean.setOutgoing(true);
		msgBean.setType(1);
		msgBean.setSubtype(-1);
		msgBean.setStatus(1);
		msgBean.setOwner(UserUtilsLite.getMyUid());
		
		item.messageBean=msgBean;
		
        // Builds the incoming welcome text with the template id as its sender, then overrides
        // direction, status, id and timestamps.
        MessageBean msgBeanIn = ImApi.getInstance().buildTextMessage("", tipsModel.getTemplateId(), "欢迎使用“花椒解梦”请问您昨晚做了什么样的梦呢？", 397, "", "");
        
		msgBeanIn.setOutgoing(false);
		msgBeanIn.setStatus(1);
		msgBeanIn.setMessageid(String.valueOf(Integer.MAX_VALUE-1));
		msgBeanIn.setDate(System.currentTimeMillis() / 1000);
		long st=ImApi.getInstance().getServerTime();
		// traceid and seqid are both derived from the server time. seqid is the current uid and
		// that time joined by a pipe.
		msgBeanIn.setTraceid(MD5Util.md5("bralefen"+String.valueOf(st)));
		msgBeanIn.setSeqid(UserUtilsLite.getMyUid()+"|"+st);
		// Built against the current lastMessageTime, which on a fresh screen may still be 0.
		MessageChatEntry item1= ChatProcessUtil.buildChatEntry(msgBeanIn, lastMessageTime);
		item1.receiverUid = receiverUid;
		item1.receiverName = receiverName;
		item1.marked = true;
		item1.bubbleStyle = 1;
		msgBeanIn.setOther("3");
		item1.messageBean = msgBeanIn;
		item1.date=System.currentTimeMillis()/1000;
		// Both entries go to the end of the loaded list, after any history: the outgoing prompt
		// first, then the incoming welcome.
		items.add(item);
		items.add(item1);
		// Saving them lets the pair reappear in later loads, even though the daily flag stops them
		// being created again.
		MsgManager.getInstance().saveOutgoingMessage(item.messageBean);
		MsgManager.getInstance().saveIncomingMessage(item1.messageBean);
		clearTipsFlag();
		return items;
	}

	private void showLoadedMessages(ArrayList<MessageChatEntry> msgs) {
		if (chatListView != null) {
			// Records the top of the second visible child before prepending, so that scroll offset
			// can be restored afterwards.
			if (chatListView.getChildAt(1) != null) {
				firstItemTop = chatListView.getChildAt(1).getTop();
			}
			// Results are applied only when the list already holds entries. If it is empty,
			// nothing is prepended and the header is simply closed.
			if (chatAdapter.messageList != null
					&& chatAdapter.messageList.size() > 0) {
				if (msgs == null || msgs.size() <= 0) {
					chatListView.setHeaderRefreshFinish(true);
					ToastUtils.showToast(AppEnvLite.getContext(),
							StringUtilsLite.getString(R.string.imchat_no_more));
				} else {
					chatAdapter.prependMessages(msgs);
					// Example: after 10 older messages are prepended, position 11 is placed at the
					// saved offset. This keeps the previously viewed rows on screen instead of
					// jumping to the top.
					chatListView.setSelectionFromTop(msgs.size()+1,
							firstItemTop);
				}
			}
			// The refresh header is closed in every branch, including when the list was empty.
			chatListView.setHeaderRefreshFinish(true);
		}
	}
    private void updateSendStatus(MessageBean msgBean) {
        new StringBuilder().append("notifysendMsg msgBean:").append(msgBean);
        if (msgBean == null)
            return;
        final int index;
        // For status 3 the lookup matches any entry with the id, whatever its direction. Every
        // other status matches outgoing entries only.
        if (msgBean.getStatus() == 3) {
            index = findLastIndexById(msgBean.getId());
        } else {
            index = findLastOutgoingIndex(msgBean.getId());
        }
        new StringBuilder().append("notifysendMsg:").append(index).append(",size:").append(chatAdapter.messageList.size());

        if (index >= 0) {
            // When a match exists, the entry is updated in place. Status and error code are always
            // copied; errorMsg is copied only for status 3.
            if (index >= 0 && index < chatAdapter.messageList.size()) {
                MessageChatEntry messageChatEntry = chatAdapter.messageList.get(index);
                if (messageChatEntry != null) {
                    new StringBuilder().append("GetmessageChatEntry ").append(messageChatEntry);
                    if (msgBean.getStatus() == 3) {
                        messageChatEntry.errorMsg = msgBean.getDesc();
                    }
                    messageChatEntry.status = msgBean.getStatus();
                    messageChatEntry.errorCode = msgBean.getErrorcode();
                    // For type 2 entries, audio that is playing is stopped once the status becomes
                    // 3. The URLs are then refreshed and the audio info rebuilt from them.
                    if (msgBean.getType() == 2) {
                        if (messageChatEntry.audioInfo != null && messageChatEntry.audioInfo.playing) {
                            if (messageChatEntry.status == 3) {
                                chatAdapter.stopAudioPath(messageChatEntry.audioInfo.getPath());
                            }
                        }
                        messageChatEntry.url1 = msgBean.getUrl1();
                        messageChatEntry.url2 = msgBean.getUrl2();
                        messageChatEntry.initAudioInfo();
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            // No matching entry, so a new one is built against the time baseline. The baseline
            // moves forward only when the new entry displays its time.
            MessageChatEntry messageChatEntry = ChatProcessUtil.buildChatEntry(msgBean, lastMessageTime);
            new StringBuilder().append("create messageChatEntry:").append(messageChatEntry);
            if (messageChatEntry != null) {
                if (messageChatEntry.showTime) {
                    lastMessageTime = messageChatEntry.date;
                }
                if (msgBean.getType() == 2) {
                    messageChatEntry.initAudioInfo();
                }
                chatAdapter.addMessage(messageChatEntry);
                // Scrolls to a new entry only if the user was already at the bottom or the message
                // is their own. This keeps a reader looking at history from being pulled away.
                if (chatListView.isAtBottom() || messageChatEntry.outgoing) {
                    chatListView.scrollToBottom();
                }
                // Incoming messages added here are marked read at once, because the conversation
                // is open.
                if(!msgBean.isOutgoing())
                    MsgManager.getInstance().markMessageRead(msgBean.getId());
            }
        }
    }
    private void onRootLayoutChanged(boolean needNotifyDataSetChanged) {

    }

	/**
	 * Checks run in order: receiver, raw content, trimmed content, analysis in progress. Trimming
	 * is used only for the emptiness test, so "  hi " is sent with its spaces. The list is not
	 * changed here; entries are added through updateSendStatus.
	 */
	private void sendDreamMessage(String content) {
    if (TextUtils.isEmpty(receiverUid)) {
        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_receiver_uid_empty));
        return;
    }

    if (TextUtils.isEmpty(content)) {
        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_conent_cant_empty));
        return;
    }

     String  text = content.trim();

    if (TextUtils.isEmpty(text)) {
        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_conent_cant_empty));
        return;
    }
    // Blocks a new send while the newest entry shows an analysis in progress. See
    // isDreamInProgress.
    if(isDreamInProgress()){
        ToastUtils.showToast(AppEnvLite.getContext(), "解梦中，请稍后再试");
        return;
    }
    ImApi.getInstance().sendTextMessage(receiverUid, content);
    // The input is cleared and the keyboard hidden only after a send is actually attempted.
    // Rejected text stays in the box.
    inputEditText.setText("");
    hideKeyboard();
	}

    /**
     * 清理 Tips 标记
     */
    private void clearTipsFlag() {
       // Stores false under today's key, so shouldShowTips returns false until the date changes.
       PreferenceManagerLite.putBooleanPref(buildPreferenceKey(), false);
    }
	/**
	 * 标记聊天界面消息为已读状态
	 */
	private synchronized void markConversationRead() {
		if (!TextUtils.isEmpty(receiverUid)) {
			MessageUtils.clearUnread(receiverUid);
		}
	}
    /**
     * Renders emoji in the content and places the cursor at the end. Long content still passes
     * through the 200-character watcher.
     */
    private void fillInputFromMessage(MessageBean msgBean) {
            if (msgBean == null) {
                return;
            }
            String content = msgBean.getContent();
            if (TextUtils.isEmpty(content) || inputEditText == null) {
                return;
            }
            SpannableString spannableString = EmojiHelper.getInstance().buildEmojiText(content);
            inputEditText.setText(spannableString);
            inputEditText.setSelection(inputEditText.length());
    }
    private void loadLastMessages() {
			PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250,this) {

                @Override
                public ArrayList<MessageChatEntry> doInBackground() {
                    // The loader reports a time through the callback, which is stored as the new
                    // baseline before onSuccess applies the entries.
                    return ChatProcessUtil.loadChatEntries(receiverUid, new MessageCallBack() {
                        @Override
                        public void onTimeLoaded(long newTime) {
                            lastMessageTime=newTime;
                        }
                    });
                }

                @Override
                public void onFailure(ArrayList<MessageChatEntry> result) {

                }

                @Override
                public void onSuccess(ArrayList<MessageChatEntry> msgs) {
                    if (destroyed) {
                        return;
                    }
                    if (msgs != null && chatAdapter != null
                            && chatListView != null) {
                        // Any non-empty latest load enables pull-to-refresh history. An empty one
                        // disables it.
                        hasMoreHistory = !msgs.isEmpty();
                        // Copies the list so the greeting entries are added to the copy only. The
                        // log below therefore counts loaded messages alone.
                        ArrayList<MessageChatEntry> display = new ArrayList<>(msgs);
                        chatAdapter.setMessages(addDreamGreeting(display));
                        // A zero baseline is replaced with the current time in seconds, so entries
                        // added later have a reference time.
                        if(lastMessageTime == 0){
                            lastMessageTime  = System.currentTimeMillis()/1000;
                        }
                        chatListView.scrollToBottom();
                        LogManagerLite.getInstance().d("IM::ImChatView--startLoadLastMessage--receiverUid:"
                                + receiverUid + ",与此联系人相关消息共"
                                + msgs.size() + "条！");
                    }else {
                        LogManagerLite.getInstance().d("IM::ImChatView--startLoadLastMessage--未查到此联系人相关消息--receiverUid:"
                                        + receiverUid);}}

            });
           PreferenceManagerIM.setCurrentChatUid(receiverUid);
    }

	/**
	 * Skips the request when offline, or when one was made less than 10 000 ms ago. Example: calls
	 * at t and t+4 s send one request, and a call at t+12 s sends another. The requested flag is
	 * never cleared here, so after the first call only the time window applies.
	 */
	private void loadBorderMedal() {
		if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
			return;
		}
		if (System.currentTimeMillis() - this.borderMedalRequestTime < 10000L
				&& this.borderMedalRequested) {
			return;
		}
		borderMedalRequested = true;
		borderMedalRequestTime = System.currentTimeMillis();
		LaShouBorderMedalAuchorBeanHelper.getInstance().loadAuchorBean(
				UserUtilsLite.getMyUid(), new LaShouBorderMedalAuchorBeanHelper.CallBack() {
					@Override
					public void onResult(AuchorBean s) {
						// Drops the result once the activity is finishing.
						if (activity == null
								|| activity.isFinishing()) {
							return;
						}
						chatAdapter.setAnchorBean(s);
					}
				});

	}

	/**
	 * Looks only at the newest entry. It counts as in progress when it is of type 46 and either
	 * its text contains a fixed marker or isConnecting reports true. An empty list gives false.
	 */
	public boolean isDreamInProgress() {
		 ArrayList<MessageChatEntry> snapshot = chatAdapter.messageList;
		if(snapshot!=null&&!snapshot.isEmpty()) {

		    MessageChatEntry model=snapshot.get(snapshot.size()-1);
		     if(model.type==46) {
				 if (model.spannableContent.toString().contains("梦境连接中")) {
					 return true;
				 }
		         return model.isConnecting();
	        }else
			return false;
		}else
		return false;
	}
	/**
	 * Reports the state tracked by keyBroadListener, and false when the layout does not exist.
	 */
	public boolean isKeyboardShown() {
		if(keyBoardLayout!=null){
		if(!keyBoardShown){
			return false;
		}else{
			return   keyBoardShown;
		}}else
		return false;
	}


	/**
	 * destroyed is set first, so tasks finishing during teardown drop their results. The keyboard
	 * is hidden, event-bus registration is removed if present, and the adapter releases its
	 * resources and closes its dialogs.
	 */
	public void onDestroy() {
		destroyed = true;
		hideKeyboard();

		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		if (chatAdapter != null) {
			chatAdapter.release();
			chatAdapter.dismissDialogs();
		}
	}
	/**
	 * Registration is checked first, so repeated resumes register only once. Messages reload on
	 * every resume, which also reruns the daily greeting check.
	 */
	public void onResume() {
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		loadLastMessages();
		MessageUtils.clearUnread(receiverUid);
	}

	/**
	 * Non-blank text is saved as a draft, untrimmed. Blank text clears the draft, passing the
	 * newest entry's msgId, or -1 when the list is empty.
	 */
	public void sendDraftOrTyping() {
		if ((inputEditText != null)) {
			String content = inputEditText.getText().toString();
			if (!TextUtils.isEmpty(content.trim())) {
				ImApi.getInstance().saveDraft(receiverUid, content);
			} else {
                MessageChatEntry last = (chatAdapter.messageList!=null&&chatAdapter.messageList.size() > 0 ? chatAdapter.messageList
						.get(chatAdapter.messageList.size()-1) : null);
				ImApi.getInstance().clearDraft(
						receiverUid,
						last == null ? -1
								: last.msgId);
			}

		}
	}

	@Override
	public void onTipSelected(String content) {
		if(TextUtils.isEmpty(content)){
			return;
		}
		sendDreamMessage(content);
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the activity finishes.
		if (v.getId() == R.id.ai_dream_back) {
            hideKeyboard();
            activity.finish();
        }else if(v.getId() == R.id.ai_dream_tips){
			// Shows three randomly chosen tips in the menu.
			List<String> items=AIExplainDreamTipsModel.instance.randomTips(3);
			tipsMenu.show(items);
		}	
	}
	/**
	 * 处理消息状态广播
	 *
	 * @param msgBean 收到的消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageBean msgBean) {
		// Events for other conversations are ignored.
		if (msgBean == null || !msgBean.getUid().equals(receiverUid)) {
			return;
		}
		new StringBuilder().append("onMessageBean newTime:").append(lastMessageTime);
		new StringBuilder().append("onMessageBean,msgBean:").append(msgBean.getContent());

		// Outgoing messages with status 0 to 3 go to updateSendStatus. Any other status is
		// ignored.
		if (msgBean.isOutgoing()) {// 发送通告已发送-通过sid
			new StringBuilder().append("outgoing status:").append(msgBean.getStatus());
			switch (msgBean.getStatus()) {
			case 0:
				new StringBuilder().append("消息广播--收到自己消息状态--发送中---").append(msgBean.getId());
				updateSendStatus(msgBean);
				break;
			case 1:
				updateSendStatus(msgBean);
				break;
			case 2:
				updateSendStatus(msgBean);
				break;
			case 3:
				updateSendStatus(msgBean);
				break;

			}
		} else {
			new StringBuilder().append("not outgoing status:").append(msgBean.getStatus());
			// Incoming messages with status 3 are only applied. For any other status, the
			// conversation's unread count is cleared first.
			if (msgBean.getStatus() == 3) {
				updateSendStatus(msgBean);
			} else {
				markConversationRead();
				updateSendStatus(msgBean);
			}
		}

		// Keeps the list pinned to the bottom after the event if it was already there.
		if (chatListView.isAtBottom()) {
			chatListView.scrollToBottom();
		}
	}

	@Override
	public void handleMessage(Message msgObj) {

	}


}
