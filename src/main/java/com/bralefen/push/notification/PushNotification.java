/*
 * Turns incoming push messages into system notifications and in-app pop-ups. dispatchPushMessage
 * filters each message and picks a path: handlePush builds a standard notification, optionally
 * with a picture loaded through Glide, and handlePushWithAvatar builds a custom RemoteViews
 * layout, optionally with an avatar. When an image is needed, the task classes that receive it
 * post later through the static bridge methods. createClickIntent decides where a tap leads and
 * returns null to suppress the notification. Each instance also registers a receiver that clears a
 * live-start notification and turns that reminder off.
 */
package com.bralefen.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.main.message.chatlist.ChatSessionListActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.push.PushChannelInfo;
import com.bralefen.push.PushChannelUtils;
import com.bralefen.push.PushShareAwardsDialogBean;
import com.bralefen.push.PushStatistic;
import com.bralefen.push.PushWeakUpBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushPlayWithOrderNotice;
import com.bralefen.push.bean.PushPopWindowBean;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotification {
	public static Bitmap defaultIcon;
	
	static {
		// Decoded once when the class loads, so BaseApplication's context must already exist
		// before this class is first touched.
		defaultIcon = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.push_notification_icon);
	}
	
	/**
	 * Used for resources, system services, pending intents and receiver registration.
	 */
	private Context context;
	
	public NotificationManager notificationManager = null;
	
	/**
	 * Maps a message type to the screen a tap opens, or returns null to stop the notification.
	 * Null or type 0 returns null, as do unlisted types and type 304 when its conditions fail. Any
	 * non-null result gets FLAG_ACTIVITY_NEW_TASK and the type, trace id and batch id as extras.
	 */
	public static Intent createClickIntent(Context mContext, BasePushMessage message) {
		Intent intent = null;
		if (message == null || message.mType == 0) {
			return intent;
		}
		switch (message.mType) {
		case -9999:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 28:
		case 118:
		case 233:
		case 252:
			// The chat-list open is reported as soon as the intent is built, before any
			// notification is posted.
			FinderEventsManager.reportOpenChatList("push");
			intent = new Intent(mContext, ChatSessionListActivity.class);
			break;
		case 39:
		case 44:
			intent = new Intent(mContext, ImChatActivity.class);
			intent.putExtra("showType", 3);
			intent.putExtra("receiverUid", message.sendUserId);
			if (message instanceof PushMessageBean) {
				if (((PushMessageBean) message).sxType == 10) {
					intent.putExtra("isPengpengNotice", true);
				}
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;// 私信message
		case 304:
			// Type 304 yields an intent only for a PushPlayWithOrderNotice while the app is in the
			// background; in the foreground the intent stays null and nothing is shown.
			if (message instanceof PushPlayWithOrderNotice) {
				boolean isBg = BaseApplication.getInstance().isBackground();
				if (isBg) {
					PushPlayWithOrderNotice pushPlayWithOrderNotice = (PushPlayWithOrderNotice) message;
					try {
						// Launch intent for the app's own package; if the lookup throws or returns
						// null, the deep link below is used instead.
						intent = mContext.getPackageManager().getLaunchIntentForPackage(AppEnvLite.getPackageName());
					}catch (Exception e){
						e.printStackTrace();
					}
					if (intent == null) {
						intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("bralefen://bralefen.com/goto/pushmain?selectSquareTab=true"));
					}
				}
			}
			break;
		case 1:
		case 2:
		case 6:
		{//开播提示
			PushLiveBean livePush = (PushLiveBean) message;

			// A live notice whose mUserid equals the logged-in user's id returns null, so no
			// notification is shown for it.
			if (TextUtils.equals(UserUtilsLite.getUserId(),livePush.mUserid)) {
				return null;
			} else {
				intent = new Intent(mContext, ActivityJumpCenter.class);
				intent.putExtra("from", "push_startlive");
				intent.putExtra("playtid", livePush.mLiveid);
				// tjdot defaults to push1 when the message carries none; the optional fields below
				// are added only when non-empty.
				if(TextUtils.isEmpty(livePush.tjdot)){
					intent.putExtra("tjdot", "push1");
				}else{
					intent.putExtra("tjdot", livePush.tjdot);
				}
				if(!TextUtils.isEmpty(livePush.livetype)){
					intent.putExtra("livetype", livePush.livetype);
				}
				if (!TextUtils.isEmpty(livePush.pushFrom)){
					intent.putExtra("pushFrom", livePush.pushFrom);
				}
				if (!TextUtils.isEmpty(livePush.slideAction)){
					intent.putExtra("slideAction", livePush.slideAction);
				}
				intent.putExtra("userid",livePush.mUserid);
				intent.putExtra("live_message_live_id", livePush.mTid);
				intent.putExtra("firstTab", "push");
				intent.putExtra("secondTab", "push");
			}

		}
			break;
		case 83:
		case 85:
			PushWeakUpBean weakup = (PushWeakUpBean) message;
			// Without a scheme the tap opens the main deep link; with one, the scheme goes to
			// ActivityH5Inner.createIntent.
			if (TextUtils.isEmpty(weakup.scheme)){
				intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("bralefen://bralefen.com/goto/pushmain?selectSquareTab=true"));
			} else {
				intent = ActivityH5Inner.createIntent(mContext,weakup.scheme,false);
			}
			break;
		default:
			break;
		}
		if(intent !=null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("notification_type", message.mType);
			intent.putExtra("notification_traceid", message.mTraceid);
			intent.putExtra("notification_batch", message.batchid);
			// castid and content are added only as a pair, when both are non-empty.
			if(!TextUtils.isEmpty(message.pushCastid) && !TextUtils.isEmpty(message.pushContent)){
				intent.putExtra("castid", message.pushCastid);
				intent.putExtra("content", message.pushContent);
			}
		}
		return intent;
	}

	/**
	 * The field initializers for stopLiveAction and noticeReceiver run before this body, so
	 * registerNoticeReceiver sees both set. Each instance registers its own receiver on the given
	 * context.
	 */
	public PushNotification(Context context) {
		this.context = context;
		notificationManager = Utils.getNotificationManager();
		registerNoticeReceiver();
	}

	/**
	 * Package-level bridges that let the image task classes reach the private posting methods.
	 */
	static void postNotificationWithBitmap(PushNotification notification, BasePushMessage message, Intent intent, String content, Bitmap bitmap) {
		notification.postNotification(message, intent, content, bitmap);
	}

	static void postRemoteViewStatic(PushNotification notification, Intent intent, BasePushMessage message, Bitmap bitmap) {
		notification.postRemoteViewNotification(intent, message, bitmap);
	}
	
	/**
	 * Both manufacturer and brand must equal xiaomi, ignoring case; a match selects the alternate
	 * custom layout.
	 */
	private boolean isXiaomiDevice() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && "xiaomi".equalsIgnoreCase(Build.BRAND);
	}
	
	/**
	 * mTime is in seconds, so it is scaled by 1000: 1,500 s becomes 1,500,000 ms. Returns HH:mm
	 * when the push falls on the current local day, otherwise the yyyy-MM-dd day.
	 */
	private String formatPushTime(long pushTime){
		Date now = new Date(System.currentTimeMillis());
		Date push = new Date(pushTime * 1000L);
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		String todayStr=datef.format(now);
		String pushdayStr=datef.format(push);
		if (pushdayStr.equals(todayStr)){
			return new SimpleDateFormat("HH:mm").format(push);
		}else {
			return pushdayStr;
		}
	}
	
	/**
	 * Returns mAvatar for live notices, logo for wake-up notices and an empty string for anything
	 * else; an empty result makes handlePushWithAvatar post without an image.
	 */
	private String getPushAvatar(BasePushMessage message) {
		String avatarUrl = "";
		if (message instanceof PushLiveBean) {
			avatarUrl = ((PushLiveBean)message).mAvatar;
			new StringBuilder().append("PushLiveBean----").append(avatarUrl);
		}
		if (message instanceof PushWeakUpBean) {
			avatarUrl = ((PushWeakUpBean)message).logo;
			new StringBuilder().append("PushWeakUpBean.logo:").append(avatarUrl);
		}
		return avatarUrl;
	}

	private boolean isValidMessage(BasePushMessage message) {
		if (message == null || message.mType == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Gates run in order: a child-mode password drops everything, an ignored push channel drops
	 * every type but 304, then invalid messages and messages without a tap target are dropped. The
	 * show event is reported before the notification is actually posted.
	 */
	private void handlePush(BasePushMessage message) {
		if (PreferenceManagerLite.hasChildModePassword()) {
			return;
		}
		if (message != null && PushInitManager.getInstance().isIgnoredChannel(message.push_channel)) {
			if (message.mType == 304) {

			} else {
				return;
			}
		}
		if (!isValidMessage(message)) {
			return;
		}
		Intent intent = createClickIntent(context, message);
		if (intent == null) {
			return;
		}
		FinderEventsManager.reportPushShow("bralefen_channel", String.valueOf(message.mType), message.mTraceid, message.pushCastid, message.pushContent);

		String currentTime = formatPushTime(message.mTime);

		// A non-empty headline on a wake-up or live message replaces mTitle as the notification
		// title.
		String headline = message.mTitle;
		if(message instanceof PushWeakUpBean){
			PushWeakUpBean mPushWeakUpBean= (PushWeakUpBean) message;
			if(TextUtils.isEmpty(mPushWeakUpBean.headline)){
				headline=message.mTitle;
			}else {
				headline=mPushWeakUpBean.headline;
			}
		}else if(message instanceof PushLiveBean){
			PushLiveBean mPushLiveBean= (PushLiveBean) message;
			if(TextUtils.isEmpty(mPushLiveBean.headline)){
				headline=message.mTitle;
			}else {
				headline=mPushLiveBean.headline;
			}
		}

		// Without a picture URL the notification posts at once with the default large icon.
		if (TextUtils.isEmpty(message.mRightPic)) {
			postNotificationNoBitmap(message, intent, headline);
		} else {
			// The placeholder is decoded before loading starts and handed to the callback along
			// with the message, intent and headline.
			Bitmap placeholderLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_notification_placeholder);
			GlideImageLoader.Companion.getInstance().loadBitmap(message.mRightPic, context, new PushNotification$1(this,message, intent, headline, placeholderLeftBitmap));
		}
	}
	
	/**
	 * Uses the same gates as handlePush, except that type 304 gets no exemption on an ignored
	 * channel. It posts the custom layout at once when there is no avatar URL, otherwise after
	 * Glide loads the image.
	 */
	private void handlePushWithAvatar(BasePushMessage message, String avatarUrl) {
		if (PreferenceManagerLite.hasChildModePassword()) {
			return;
		}
		if (message != null && PushInitManager.getInstance().isIgnoredChannel(message.push_channel)) {
			return;
		}
		if (!isValidMessage(message)) {
			return;
		}
		Intent intent = createClickIntent(context, message);
		if (intent == null) {
			return;
		}
		if (TextUtils.isEmpty(avatarUrl)) {
			postRemoteViewNotification(intent, message, null);
		} else {
			new StringBuilder().append("加载头像----").append(avatarUrl);
			GlideImageLoader.Companion.getInstance().loadBitmap(avatarUrl, context, new PushNotification$2(this,intent, message));
		}
	}
	
	private void postNotificationNoBitmap(BasePushMessage message, Intent intent, String content) {
		postNotification(message, intent, content, null);
	}
	
	/**
	 * Picks the channel by type: 2 uses the broadcast channel, 39 the IM channel, and every other
	 * type the copied action channel. Any exception stops the method and is only printed.
	 */
	private void postNotification(BasePushMessage message, Intent intent, String content, Bitmap bigHeadImage) {
		try {
			PushChannelInfo channelInfo = PushChannelUtils.INSTANCE.getCopiedActionChannel();
			if (message.mType == 2) {
				channelInfo = PushChannelUtils.INSTANCE.getBrocastChannel();
			}else if (message.mType == 39){
				channelInfo = PushChannelUtils.INSTANCE.getImChannel();
			}
			// Below Android O createChannel returns null and createBuilder falls back to an empty
			// channel id.
			NotificationChannel channel = createChannel(notificationManager, channelInfo);
			NotificationCompat.Builder builder = createBuilder(context, channel);
			builder.setOngoing(false);
			// Priority 2 is NotificationCompat.PRIORITY_MAX.
			builder.setPriority(2);
			builder.setColor(Color.parseColor("#EAA935"));
			if (bigHeadImage == null) {
				bigHeadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_notification_icon);
			}
			builder.setSmallIcon(R.drawable.push_notification_small_icon).setLargeIcon(bigHeadImage);
			builder.setContentTitle(content);
			builder.setContentText(message.mText);
			builder.setWhen(message.mTime * 1000L);
			Notification notification = builder.build();
			// Alerts are applied to the built Notification because they change its defaults, flags
			// and LED fields directly.
			if(applyAlerts(message, notification)) {
				onNotificationPosted(message);
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The message id is both the request code and the notification id. FLAG_CANCEL_CURRENT
			// replaces an earlier PendingIntent with the same code so the new extras take effect,
			// and notify replaces an earlier notification with the same id.
			notification.contentIntent = PendingIntent.getActivity(context, message.mnID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notificationManager.notify(message.mnID, notification);
			PushStatistic.reportShow(message, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Has no try block, so exceptions reach the caller, and BitmapCopyTask catches them to post
	 * again without an image. Nothing is posted when child mode is on or PushChannelUtils reports
	 * the feature disabled.
	 */
	private void postRemoteViewNotification(Intent intent, BasePushMessage message, Bitmap bigHeadImage) {
		if (PreferenceManagerLite.hasChildModePassword()) {
			return;
		}
		if (!PushChannelUtils.INSTANCE.isEnabled()) {
			return;
		}
		String currentTime = formatPushTime(message.mTime);
		RemoteViews remoteViews;
		if(isXiaomiDevice()) {
			remoteViews = new RemoteViews(BaseApplication.getContext().getPackageName(), R.layout.push_notification_xiaomi);
		} else {
			remoteViews = new RemoteViews(BaseApplication.getContext().getPackageName(), R.layout.push_notification);
		}
		String headline = message.mTitle;
		if(message instanceof PushWeakUpBean){
			PushWeakUpBean mPushWeakUpBean= (PushWeakUpBean) message;
			if(TextUtils.isEmpty(mPushWeakUpBean.headline)){
				headline=message.mTitle;
			}else {
				headline=mPushWeakUpBean.headline;
			}
		}else if(message instanceof PushLiveBean){
			PushLiveBean mPushLiveBean= (PushLiveBean) message;
			if(TextUtils.isEmpty(mPushLiveBean.headline)){
				headline=message.mTitle;
			}else {
				headline=mPushLiveBean.headline;
			}
		}
		remoteViews.setTextViewText(R.id.push_notification_title, headline);
		remoteViews.setTextViewText(R.id.push_notification_content, message.mText);
		remoteViews.setTextViewText(R.id.push_notification_time, currentTime);
		remoteViews.setImageViewResource(R.id.push_notification_icon, R.drawable.push_notification_icon);
		// Text is white on a dark theme and black otherwise, set separately for each view.
		remoteViews.setTextColor(R.id.push_notification_title, NotificationUtil.isDarkTheme(this.context) ? 0xFFFFFFFF : 0xFF000000);
		remoteViews.setTextColor(R.id.push_notification_content, NotificationUtil.isDarkTheme(this.context) ? 0xFFFFFFFF : 0xFF000000);
		remoteViews.setTextColor(R.id.push_notification_time, NotificationUtil.isDarkTheme(this.context) ? 0xFFFFFFFF : 0xFF000000);
		remoteViews.setTextViewTextSize(R.id.push_notification_content, TypedValue.COMPLEX_UNIT_SP, 13);
		// Without a bitmap the image view is hidden rather than left empty.
		if (bigHeadImage != null) {
			remoteViews.setImageViewBitmap(R.id.push_notification_image, bigHeadImage);
		} else {
			remoteViews.setInt(R.id.push_notification_image, "setVisibility", View.GONE);
		}
		
		// The builder starts without a channel; from Android O on the channel id is set below.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		NotificationChannel channel = null;
		// The local channel is created quiet: no lights, no badge, no sound, and a one-entry
		// vibration pattern of 0 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PushChannelInfo channelInfo = PushChannelUtils.INSTANCE.getLocalChannel();
			channel = new NotificationChannel(channelInfo.getChannelId(), channelInfo.getChannelName(), channelInfo.getImportance());
			channel.enableLights(false);
			channel.setShowBadge(false);
			channel.setVibrationPattern(new long[]{0});
			channel.enableVibration(true);
			channel.setSound(null, null);
			PushChannelUtils.INSTANCE.createChannel(channel);
			builder.setChannelId(channelInfo.getChannelId());
		}
		builder.setOngoing(false);
		builder.setPriority(2);
		builder.setSmallIcon(R.drawable.push_notification_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_notification_icon));
		builder.setContent(remoteViews);
		Notification notification = builder.build();
		if(applyAlerts(message, notification)) {
			onNotificationPosted(message);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = PendingIntent.getActivity(context, message.mnID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationManager.notify(message.mnID, notification);
		PushStatistic.reportShow(message, context);
	}
	
	public void cancelNotification(int noticeId) {
		notificationManager.cancel(noticeId);
	}
	
	public NotificationCompat.Builder createBuilder(Context context, NotificationChannel channel) {
		if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return new NotificationCompat.Builder(context, channel.getId());
		}
		return new NotificationCompat.Builder(context, "");
	}
	
	/**
	 * Returns true only when the screen is on and the app is in the foreground; that case adds no
	 * sound and triggers onNotificationPosted. Null or type 0 returns false and changes nothing.
	 */
	public boolean applyAlerts(BasePushMessage message, Notification notification) {
		if (message == null || message.mType == 0) {
			return false;
		}
		boolean isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		boolean mPlaySound = UserUtils.isPlaySound();
		// With the screen off, types 2, 6 and 274 also get a green LED blinking 1000 ms on and
		// 1000 ms off; every type gets the default sound when the user has it enabled.
		if (!isScreenOn) {
			switch (message.mType) {
				case 2:
				case 6:
				case 274:
					notification.ledARGB = 0xFF00FF00;
					notification.ledOnMS = 1000;
					notification.ledOffMS = 1000;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					if (mPlaySound) {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
					
					break;
				default:
					if (mPlaySound) {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
					break;
			}
			return false;
		} else {
			if (isAppForeground(context)) {
				// 应用在前台时不设置提示音
				return true;
			} else {
				if (mPlaySound) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				return false;
			}
		}
	}
	
	/**
	 * Creates the channel only from Android O on, with red lights enabled, and returns null on
	 * earlier versions.
	 */
	public  NotificationChannel createChannel(NotificationManager manager, PushChannelInfo channelInfo) {
		NotificationChannel mChannel = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mChannel = new NotificationChannel(channelInfo.getChannelId(), channelInfo.getChannelName(), channelInfo.getImportance());
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			manager.createNotificationChannel(mChannel);
		}
		return mChannel;
	}
	
	/**
	 * Ignores its context argument and asks BaseApplication instead.
	 */
	public boolean isAppForeground(Context context) {
		return !BaseApplication.getInstance().isBackground();
	}

	/**
	 * 亮屏且应用在前台时回调，默认不做处理
	 * @param message
	 */
	public void onNotificationPosted(BasePushMessage message){
	}

	/**
	 * Action matched both by the filter in registerNoticeReceiver and by NoticeBroadcastReceiver.
	 */
	private String stopLiveAction = "action_stop_live_begin_notify";
	/**
	 * Handles only stopLiveAction: it cancels the notification whose id arrives in notify_id,
	 * Integer.MIN_VALUE when that extra is absent, and sends updateLiveRemind with N for the uid
	 * extra.
	 */
	class NoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	new StringBuilder().append("NoticeBroadcastReceiver onReceive action:").append(intent.getAction());
         try {

             if (stopLiveAction.equals(intent.getAction())) {

                 // 通过传过来的ID来清除指定notification
                 int noticeid = intent.getIntExtra("notify_id", Integer.MIN_VALUE);
                 String uid = intent.getStringExtra("uid");
                 new StringBuilder().append("NoticeBroadcastReceiver onReceive notify_id:").append(noticeid).append(", uid:").append(uid);
                 // 清除通知栏上该通知
                 notificationManager.cancel(noticeid);
                 // uid is null when the extra is missing and is passed on as it is.
                 UserHttpManager.getInstance().updateLiveRemind(uid, "N", null);

             }

         } catch (Throwable throwable) {
             // 忽略所有异常
         }
        }
    };

	/**
	 * 注册取消开播提醒的广播接收器
	 */
	public void registerNoticeReceiver() {
		// From TIRAMISU on, the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(stopLiveAction);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(noticeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(noticeReceiver, intentFilter);
		}
	}

    NoticeBroadcastReceiver noticeReceiver = new NoticeBroadcastReceiver();

	/**
	 * Type -9999 needs a logged-in user who is neither watching nor in HardLiveActivity. Type 118
	 * is dropped outright, which skips the pop-ups as well.
	 */
	public void dispatchPushMessage(BasePushMessage message) {
		if (message != null && message.mType == -9999) {
			boolean login=UserUtilsLite.isLogin();
			if (!login) return;
			if(AppEnvLite.isWatching() || HardLiveActivity.isRunning) return;

		}
		if (message != null && message.mType == 118) {
			return;
		}
		// Silent types 26 and 28 skip only the notification; the log and pop-up checks below still
		// run. Otherwise the system-style switch chooses between the standard path and the
		// custom-layout path.
		if(message != null && message.silence &&( message.mType == 26 || message.mType == 28)){
			new StringBuilder().append(" xxxxxxxxxx 拦截 xxxxxxxxx   收到消息是").append(message.mType).append("的消息通知 silence为true 不发通知");
		} else if (BlackWhiteList.isSystemStyleEnabled()) {
			handlePush(message);
		} else {
			handlePushWithAvatar(message, getPushAvatar(message));
		}
		LogManager.getInstance().writeLog("push_startlive", "PushNotification--UserUtils.getLivePush()=="
						+ UserUtilsLite.getLivePush() + "用户是否正在直播==="
						+ AppEnvLite.isLiving());
		// Pop-ups need the live-push setting. Live-start type 2 also needs live reminders on, the
		// user not live, a non-empty live id and a pop-up bean, whose authorId is set from mUserid
		// before queueing. Share-award type 201 needs reminders on, and pop-up type 274 is queued
		// directly.
		if(UserUtilsLite.getLivePush()) {
			if (message instanceof PushLiveBean) {
				if (message.mType == 2) {
					///开播，判断用户是否开启开播提醒功能，用户是否是否正在直播
					if (UserUtils.isLiveRemindOpen() && !AppEnvLite.isLiving()) {
						///判断用户是否开启开播提醒功能，用户是否是否正在直播
						PushLiveBean livePushBean = (PushLiveBean) message;
						String liveid = livePushBean.mLiveid;
						new StringBuilder().append("直播推送PushLiveBean----liveid===").append(liveid);
						if (!TextUtils.isEmpty(liveid)) {
							LogManager.getInstance().writeLog("push_startlive", "PushNotification--进入提醒队列，等候显示");
							PushPopWindowBean pushPopWindowBean = livePushBean.pushPopWindowBean;
							if (pushPopWindowBean != null) {
								pushPopWindowBean.authorId = livePushBean.mUserid;
								SnackBarHelper.getInstance().enqueue(pushPopWindowBean);
							}
						}
					}
				}
			} else if (message instanceof PushShareAwardsDialogBean) {
				if (message.mType == 201 && UserUtils.isLiveRemindOpen()) {
					PushShareAwardsDialogBean pushShareAwardsDialogBean = (PushShareAwardsDialogBean) message;
					PushPopWindowBean pushPopWindowBean = pushShareAwardsDialogBean.pushPopWindowBean;
					if (pushPopWindowBean != null) {
						SnackBarHelper.getInstance().enqueue(pushPopWindowBean);
					}
				}
			} else if (message instanceof PushPopWindowBean) {
				if (message.mType == 274) {
					LogManager.getInstance().writeLog("push_startlive", "PushNotification--进入提醒队列，等候显示");
					SnackBarHelper.getInstance().enqueue((PushPopWindowBean) message);
				}
			}
		}
	}

}
