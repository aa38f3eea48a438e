package com.qihoo.qchatkit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.redpacket.GetRedBagStatusCallback;
import com.bralefen.redpacket.OpenRedPackrtView;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.UpdateMessageStatus;
import com.qihoo.qchatkit.common.ImChatBaseViewControl;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.GroupItemPopup;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements
		QChatAgent.OnReceiveSelfMsgListener {

	private ProgressDialog progressDialog = null;
	private Activity activity;

	public ImChatBaseViewControl mImChatViewControl;

	private List<Message> msgList = new ArrayList<>();

	/**
	 * 第一次看到的未读新消息的ID
	 */
	private long firstUnReadMsgId;
	/**
	 * <p>Description:(当创建聊天界面时，查询该聊天界面中是否有未读消息时回调参数)</p>
     */
	private QChatCallback unreadMessageCheckBack = null;


	private GroupItemPopup itemPopup;

	/**
	 * <p>Description:聊天界面的UI效果的控制装置</p>
     */
	Constant.ChatViewType mChatViewType = null;

	private GetRedBagStatusCallback redBagStatusCallback;

	private String groupName;

	public void checkRedBag(final Message message,
			final RedBagMessageBody redBagMessageBody) {
		new StringBuilder().append("--checkRedBag--redBagMessageBody:")
				.append(redBagMessageBody.toString());
		// Without a network connection, no dialog is shown and no request is sent.
		if (!HttpUtilsLite.g(AppEnvLite.g())) {
			ToastUtils.l(AppEnvLite.g(), StringUtilsLite.i(com.qihoo.qchatkit.R.string.red_bag_network_exception));
			return;
		}
		// One progress dialog is created lazily and reused for every later red-bag check.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
		}
		progressDialog.d(false, new ProgressDialog.Progressdialoglistener() {

			@Override
			public void onDialogDispear() {
			}
		});
		progressDialog.h();
		redBagStatusCallback = new GetRedBagStatusCallback(new QChatCallback<DialogPackageInfoBean>() {
			@Override
			public void onError(int errno, String errmsg) {
				String msg;
				if (TextUtils.isEmpty(errmsg)) {
					msg = StringUtilsLite.i(com.qihoo.qchatkit.R.string.red_bag_network_exception);
				} else {
					msg = errmsg;
				}
				ToastUtils.l(AppEnvLite.g(), msg);
				if (progressDialog != null) {
					progressDialog.e();
				}
			}

			@Override
			public void onSuccess(DialogPackageInfoBean infoBean) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// A null bean is routed through onError with an empty message, so the user sees
				// the generic network-exception text and the progress dialog is dismissed.
				if (infoBean == null) {
					onError(-1, null);
					return;
				}
				if (infoBean.errno != 0) {
					onError(infoBean.errno, infoBean.errmsg);
					return;
				}
				if (progressDialog != null) {
					progressDialog.e();
				}
				// Local status is derived only while it is still 0, so a value already stored is
				// never overwritten. If any amount was received by the current user (mamountself >
				// 0) it becomes 3; otherwise the server status is kept only when it is 1 or 2, and
				// anything else stays 0 and nothing is written.
				if (redBagMessageBody.getLocalStatus() == 0) {
					int localStatus;
					if (infoBean.mamountself > 0) {
						localStatus = 3;
					} else {
						localStatus = infoBean.status;
						if (localStatus != 1 && localStatus != 2) {
							localStatus = 0;
						}
					}
					if (localStatus > 0) {
						redBagMessageBody.setLocalStatus(localStatus);
						// The new local status is saved asynchronously. On success,
						// UpdateMessageStatus is posted from the main-thread handler so
						// subscribers refresh the row on the UI thread.
						QChatKitAgent.asyncUpdateMessage(message, new QChatCallback() {
							@Override
							public void onSuccess(Object result) {
								GlobalUtils.getHandler().post(new Runnable() {
									@Override
									public void run() {
										ALog.i("redbag","--asyncUpdateMessage--更新成功");
										EventBusManager.e().d().post(new UpdateMessageStatus(message.getMsgId()));
									}
								});
							}

							@Override
							public void onError(int errno, String errmsg) {
								ALog.i("redbag","--asyncUpdateMessage--更新失败"
										+",errno的值："+errno+",errmsg的值："+errmsg);
							}
						});
					}
				}
				// This reads the local status after the update above, so a status just set to 1 or
				// 2 opens the matching view straight away. Certification status 2 or 3 goes to the
				// real-name flow only when no amount was received and the local status is neither
				// 1 nor 2.
				if (infoBean.mamountself > 0) {
					callGetRedBagDetail(redBagMessageBody.getSender(), redBagMessageBody.getTsId());
				} else {
					if (redBagMessageBody.getLocalStatus() == 2) {
						openRedPackrtView = new OpenRedPackrtView(activity,
								infoBean, message, redBagMessageBody, 2);
						openRedPackrtView.show();
					} else if (redBagMessageBody.getLocalStatus() == 1) {
						openRedPackrtView = new OpenRedPackrtView(activity,
								infoBean, message, redBagMessageBody, 1);
						openRedPackrtView.show();
					} else {
						int code = infoBean.certificationStatus;
						if (code == 2 || code == 3) {
							callHandleRealNameCertify(code, infoBean.certificationStatusMessage);
						} else {
							openRedPackrtView = new OpenRedPackrtView(activity,
									infoBean, message, redBagMessageBody, 0);
							openRedPackrtView.show();
						}
					}
				}
			}
		});
		QChatKitAgent.getRedBagStatus(redBagMessageBody.getSender(),
				redBagMessageBody.getTsId(), redBagStatusCallback);
	}


	private OpenRedPackrtView openRedPackrtView;

	int VisibleItemFirst_here;
	int VisibleItemLast_here;
	int visibleItemCount_here;
	int totalItemCount_here;

	public void deal_onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.VisibleItemFirst_here = firstVisibleItem;
		this.visibleItemCount_here = visibleItemCount;
		this.totalItemCount_here = totalItemCount;

		// Index of the last visible row: first 10 with 5 visible gives 14, and 0 visible gives
		// first - 1.
		this.VisibleItemLast_here = firstVisibleItem+visibleItemCount-1;

		ALog.i("dev01","--MessageAdapter--deal_onScroll--VisibleItemFirst_here-->"+this.VisibleItemFirst_here);
		ALog.i("dev01","--MessageAdapter--deal_onScroll--VisibleItemLast_here-->"+this.VisibleItemLast_here);
		ALog.i("dev01","--MessageAdapter--deal_onScroll--visibleItemCount_here-->"+this.visibleItemCount_here);
		ALog.i("dev01","--MessageAdapter--deal_onScroll--totalItemCount_here-->"+this.totalItemCount_here);

	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		if (msgList == null) {
			return 0;
		} else {
			return msgList.size();
		}
	}

	public ViewGroup.LayoutParams getImageViewLayoutParams(View view, int width, int height) {
		// This edits the view's own LayoutParams object in place and returns it, so the view must
		// already have params.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		lp.width = width;
		return lp;
	}

	private final static int TXT_RECEIVE_VIEWTYPE = 0;
	private final static int TXT_SEND_VIEWTYPE = 1;
	private final static int IMG_SEND_VIEWTYPE = 2;
	private final static int IMG_RECEIVE_VIEWTYPE = 3;
	private final static int NOTICE_MESSAGE_VIEWTYPE = 4;
	/*
	 *
	 * Brust 爆炸 消息类型
	 */
	private final static int MAX_VIEWTYPE = 6;
	private final static int RED_BAG_SEND_VIEWTYPE = 7;
	private final static int RED_BAG_RECEIVE_VIEWTYPE = 8;
	private final static int RED_BAG_TIP_MESSAGE_VIEWTYPE = 9;//sendred tip
	private final static int CARD_SEND_VIEWTYPE = 10;//普通分享名片发送消息类型
	private final static int CARD_RECEIVE_VIEWTYPE = 11;//普通分享名片接收消息类型
	private final static int RECALL_MESSAGE_VIEWTYPE = 12;
	private final static int VOICE_SEND_VIEWTYPE = 13;//语音发送类型
	private final static int VOICE_RECEIVE_VIEWTYPE = 14;//语音接收类型
	private final static int VIDEO_SEND_VIEWTYPE = 15;//视频发送类型
	private final static int VIDEO_RECEIVE_VIEWTYPE = 16;//视频接收类型
	private final static int BIG_CARD_SEND_VIEWTYPE = 17;//大名片样式发送消息类型
	private final static int BIG_CARD_RECEIVE_VIEWTYPE = 18;//大名片样式接收消息类型
	private final static int GIFT_SEND_VIEWTYPE = 19;//礼物发送
	private final static int GIFT_RECEIVE_VIEWTYPE = 20;//礼物接收
	private final static int NOTICE_IMAGE_MESSAGE_SEND_VIEWTYPE = 21;
	private final static int NOTICE_IMAGE_MESSAGE_RECEIVE_VIEWTYPE = 22;

	@Override
	public int getItemViewType(int position) {
		// The position must be in range; getMessage returns null otherwise and the type check
		// would throw.
		Message message = getMessage(position);
		if (message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					TXT_RECEIVE_VIEWTYPE :
					TXT_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.IMAGE) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					IMG_RECEIVE_VIEWTYPE :
					IMG_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.NOTICE_IMAGE) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					NOTICE_IMAGE_MESSAGE_RECEIVE_VIEWTYPE :
                    NOTICE_IMAGE_MESSAGE_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.NOTICE) {
			return NOTICE_MESSAGE_VIEWTYPE;
		} else if (message.getType() == Message.Type.BURST) {
			return MAX_VIEWTYPE;
		} else if (message.getType() == Message.Type.UNKONWN) {
			// Unknown messages use 5, which fills the gap below MAX_VIEWTYPE (6, used by BURST).
			return MAX_VIEWTYPE - 1;
		} else if (message.getType() == Message.Type.RED_BAG) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					RED_BAG_RECEIVE_VIEWTYPE :
					RED_BAG_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.CARD
                || message.getType() == Message.Type.CARD_NEW) {
            MessageBody messageBody = message.getBody();
            if (messageBody instanceof CardMessageBody) {
                if (Message.Type.CARD_NEW == message.getType()) {
                    CardMessageBody cardMessageBody = (CardMessageBody) messageBody;
                    /**版本校验不通过时,按普通非自定义类型消息处理*/
                    if (cardMessageBody.isVersionInvalid()) {
                        // This permanently changes the message's type to UNKONWN, so later calls
                        // and getView handle it as an unknown message and never as a card again.
                        message.setType(Message.Type.UNKONWN);
                        return MAX_VIEWTYPE - 1;
                    }
                }
                /**用大名片样式展示名片消息*/
                if (((CardMessageBody) messageBody).isBigCardMode()) {
                    return message.getDirect() == Message.Direct.RECEIVE ?
                            BIG_CARD_RECEIVE_VIEWTYPE :
                            BIG_CARD_SEND_VIEWTYPE;
                }
            }
			return message.getDirect() == Message.Direct.RECEIVE ?
					CARD_RECEIVE_VIEWTYPE :
					CARD_SEND_VIEWTYPE;
		}else if(message.getType() == Message.Type.GIFT){
            return message.getDirect() == Message.Direct.RECEIVE ?
                    GIFT_RECEIVE_VIEWTYPE :
                    GIFT_SEND_VIEWTYPE;
        }else if(message.getType() == Message.Type.VIDEO){
			return message.getDirect() == Message.Direct.RECEIVE ?
					VIDEO_RECEIVE_VIEWTYPE :
					VIDEO_SEND_VIEWTYPE;
		}else if(message.getType() == Message.Type.VOICE){
			return message.getDirect() == Message.Direct.RECEIVE ?
					VOICE_RECEIVE_VIEWTYPE :
					VOICE_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.RECALL) {
			return RECALL_MESSAGE_VIEWTYPE;
		} else if (message.getType() == Message.Type.RED_BAG_TIP) {
			return RED_BAG_TIP_MESSAGE_VIEWTYPE;
		} else{
			ALog.i("dev_error","--MessageAdapter--getItemViewType--dev_error--message.getType()-->>"+message.getType());
			// -1 is AdapterView's ignore type, so ListView never recycles views returned for these
			// messages.
			return -1;
		}
	}

	public Message getLastMessage() {
		// Returns null when the list is null or empty.
		if (msgList != null && !msgList.isEmpty()) {
			return msgList.get(msgList.size() - 1);
		}
		return null;
	}

	public Message getMessage(int position) {
		if (msgList != null && position >= 0 & position < msgList.size()) {
			return msgList.get(position);
		}
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = getItem(position);

		// The unread callback fires once, when the row holding the first unread message is bound,
		// and is cleared so it never fires again.
		if (unreadMessageCheckBack != null) {
			if (message.getMsgId() == firstUnReadMsgId) {
				unreadMessageCheckBack.onSuccess(message);
				unreadMessageCheckBack = null;
			}
		}

		ViewHolder ViewHolder;
		View localView;
		if (convertView == null) {
			ViewHolder = new ViewHolder();
			localView = createViewByMessage(message, ViewHolder, position);
			// MessageType and direct are stored on the holder because the reuse checks above
			// compare against them on the next bind.
			ViewHolder.TraceId = message.getTraceId();
			ViewHolder.Position = position;
			ViewHolder.MessageType = message.getType();
			ViewHolder.direct = message.getDirect();

			test_holder(ViewHolder);
			localView.setTag(ViewHolder);
			test_holder(ViewHolder);

		} else {
			ViewHolder = (ViewHolder) convertView.getTag();
			ViewHolder.TraceId = message.getTraceId();
			ViewHolder.Position = position;

			// A recycled view is reused only when its holder matches the new message. The type
			// must match, TXT and AT rows must also match in direction, and every type must match
			// the new-member-join notice flag. Any mismatch builds a new view and holder.
			if (ViewHolder.MessageType == message.getType()) {//第一层筛选 消息类型相同

				boolean is_General_default = false;
				boolean is_notice_message = false;

				if (message.getType() == Message.Type.NOTICE) {
					MessageBody messageBody = message.getBody();
					if (messageBody instanceof NoticeMessageBody) {
						if (((NoticeMessageBody) messageBody).getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
							is_notice_message = true;
						}
					}
				}

				is_General_default = (message.getType() == Message.Type.TXT
						|| message.getType() == Message.Type.AT);
				if (is_General_default) {
					if(ViewHolder.direct != message.getDirect()
							|| ViewHolder.noticeAction != (is_notice_message ? 1 : 0)){//第二层筛选
						ViewHolder = new ViewHolder();
						ViewHolder.noticeAction = (is_notice_message ? 1 : 0);
						localView = createViewByMessage(message, ViewHolder, position);
						localView.setTag(ViewHolder);
						ViewHolder.TraceId = message.getTraceId();
						ViewHolder.Position = position;
						ViewHolder.MessageType = message.getType();
						ViewHolder.direct = message.getDirect();
					} else{
						localView = convertView;
					}
				} else if(ViewHolder.noticeAction != (is_notice_message ? 1 : 0)){
					ViewHolder = new ViewHolder();
					ViewHolder.noticeAction = (is_notice_message ? 1 : 0);
					localView = createViewByMessage(message, ViewHolder, position);
					localView.setTag(ViewHolder);
					ViewHolder.TraceId = message.getTraceId();
					ViewHolder.Position = position;
					ViewHolder.MessageType = message.getType();
					ViewHolder.direct = message.getDirect();
				} else{
					localView = convertView;
				}
			} else {
				// TXT and AT share a layout, so a view from one is reused for the other when the
				// direction is the same.
				if ((message.getType() == Message.Type.TXT && ViewHolder.MessageType == Message.Type.AT && ViewHolder.direct == message.getDirect())
						||(message.getType() == Message.Type.AT && ViewHolder.MessageType == Message.Type.TXT && ViewHolder.direct == message.getDirect())) {
					localView = convertView;
				}else {
					ViewHolder = new ViewHolder();
					localView = createViewByMessage(message, ViewHolder, position);
					localView.setTag(ViewHolder);
					ViewHolder.TraceId = message.getTraceId();
					ViewHolder.Position = position;
					ViewHolder.MessageType = message.getType();
					ViewHolder.direct = message.getDirect();
				}
			}
		}

		if (message.getType() == Message.Type.BURST) {
			GroupManagerController.OnBurstListener onBurstListener = GroupManagerController
					.InstanceHolder.groupManagerController.getOnBurstListener();
			MessageBody messageBody = message.getBody();
			if (messageBody instanceof BurstMessageBody && messageBody != null) {
				ALog.i("devlog", "message.getMsgId()的值：" + message.getMsgId());
				// The burst title is set only when the sender and nickname are present. The click
				// handler is attached either way.
				if (message.getFrom() != null && message.getFrom().getNickname() != null) {
					ViewHolder.tvBurstTitle
							.setText(StringUtilsLite.i(com.qihoo.qchatkit.R.string.chat_burst_title, message.getFrom().getNickname(), groupName));
				}
				exectuteClick(ViewHolder, message, onBurstListener);
			}
		}

		// System-style rows (recall, notice, unknown, red-bag tip, check) show no avatar or name.
		if (message.getType() != Message.Type.RECALL &&
				message.getType() != Message.Type.NOTICE &&
				message.getType() != Message.Type.UNKONWN &&
				message.getType() != Message.Type.RED_BAG_TIP &&
				message.getType() != Message.Type.CHECK &&
                message.getType() != Message.Type.VIDEO_CHECK){

			showAvatorAndName(message, ViewHolder);
		}
        switch(message.getType()){
            case IMAGE:
                handleImageMessage(message,ViewHolder,position,localView);
                break;
			case TXT:
				handleTextMessage(message,ViewHolder,position);
				break;
			case RECALL:
				handleRecallMessage(message,ViewHolder,position);
				break;
			case AT:
				handleAtMessage(message,ViewHolder,position);
				break;
			case NOTICE:
				// isNull is assigned only for NOTICE rows and read below only together with
				// NOTICE, so a value left from another row is never used.
				isNull = handleNoticeMessage(message,ViewHolder,position);
				break;
            case NOTICE_IMAGE:
                handleNoticeNewMessage(message,ViewHolder,position,localView);
                break;
            case RED_BAG:
                handleRedBagMessage(message, ViewHolder, position, localView);
                break;
            case RED_BAG_TIP:
                handleRedBagTipMessage(message, ViewHolder);
                break;
            case CARD:
            case CARD_NEW:
                handleCardMessage(message,ViewHolder);
                break;
            case GIFT:
                handleGiftMessage(message,ViewHolder);
                break;
			case VOICE:
				handleVoiceMessage(message,ViewHolder,position);
				break;
			case VIDEO:
			    handleVideoMessage(message,ViewHolder,position);
                break;
			case UNKONWN:
				handleUnkonwnMessage(message,ViewHolder,position);
				break;
            default:
                break;
		}

		if (message.getDirect() == Message.Direct.SEND) {
			if (ViewHolder.head_iv != null) {
				// On sent messages, a long press on the avatar is consumed and does nothing.
				ViewHolder.head_iv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}
			View statusView = localView.findViewById(com.qihoo.qchatkit.R.id.msg_status);
			if (statusView != null) {
				// Tapping the status indicator of a sent message resends it.
				statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callDealAgainSend(message, position);
					}
				});
			}

		} else {
			if (ViewHolder.head_iv != null) {

				ViewHolder.head_iv
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								getAvatorOnLongClickListener()
										.avatorOnLongClick(message);
								return true;
							}
						});

				// These flags record whether an avatar press is in progress. Returning false lets
				// the click and long-click listeners still receive the events.
				ViewHolder.head_iv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						com.qihoo.qchatkit.push.ALog.i("dev02", "--MessageAdapter--holder.head_iv.setOnTouchListener--01--event.getAction()-->>" + motionEvent.getAction());

						if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
							mImChatViewControl.setAvatorOnLongClickListener_mark = true;
							mImChatViewControl.ListView_ACTION_DOWN_Yes = false;
						} else if(motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
							mImChatViewControl.setAvatorOnLongClickListener_mark = false;
						} else if(motionEvent.getAction()== MotionEvent.ACTION_UP){
							mImChatViewControl.setAvatorOnLongClickListener_mark = false;
						}
						return false;
					}
				});

			}
		}

		if(ViewHolder.head_iv != null){
            ViewHolder.head_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Avatar clicks open a profile only in PORTRAIT chat mode. A sent message
                    // opens the current user's profile, and a received one opens the sender's.
                    if(mChatViewType != Constant.ChatViewType.PORTRAIT){//不是头像模式，点击头像，不予理会
                        ALog.i("dev02", "--MessageAdapter--head_iv.setOnClickListener--非PORTRAIT不跳-->>" );
                        return;
                    }
					long userId;
					if (message.getDirect() == Message.Direct.SEND) {
						userId = getUserId3();
					} else {
						userId = message.getFrom().getId();
					}
                    GlobalUtils.throwPackageStartActivity(activity,
                            GlobalUtils.packageName,
                            "com.bralefen.profile.ta.PersonalActivity",
                            userId);
                    GlobalUtils.goActivity(activity);
                }
            });
        }

		if (isNull && message.getType() == Message.Type.NOTICE) {
			final TextView timestamp = (TextView) localView.findViewById(com.qihoo.qchatkit.R.id.timestamp);
			timestamp.setVisibility(View.GONE);
			ALog.i("devlog", "通知类型下隐藏时间布局");
		} else {
			showTimestamp(message, position, localView);
		}
		return localView;
	}

	private boolean isNull;

	public void hideItemPopup(Message message) {
		// The popup is hidden only when it belongs to the message with the same id.
		if (message != null && itemPopup != null && itemPopup.getMessage() != null
				&& message.getMsgId() == itemPopup.getMessage().getMsgId()) {
			itemPopup.hide();
		}
	}

	public boolean isPopupShowing() {
		return itemPopup != null && itemPopup.isShowing();
	}

	public void hiddenAllDialog() {
		// Only the red-packet view is dismissed here, and only when it is showing.
		if (openRedPackrtView != null) {
			if (openRedPackrtView.isShowing()) {
				openRedPackrtView.n();
			}
		}
	}

	/**
	 * Every method here is empty, so calls through this class produce no output, though the
	 * message strings are still built at each call site.
	 */
	public static class ALog {

		public static void d(String tag, String msg) {
		}

		public static void e(String tag, String msg) {
		}

		public static void first(String tag, String msg) {
		}

		public static void i(String tag, String msg) {
		}

		public static void v(String tag, String msg) {
		}

		public static void w(String tag, String msg) {
		}

	}

}
