/*
 * Plays one live stream, chosen by intent extras, through a LivePlayer drawn into a GL2VideoView.
 * A comment overlay fragment sits over the video, and a finish fragment takes its place in the
 * same container once playback ends. onCreate parses the intent, registers a broadcast receiver
 * and focus manager, adds the comment fragment and schedules two timer tasks. onStart takes a wake
 * lock and starts the player, while onStop, closeActivity and onDestroy share a closed flag so
 * their teardown runs once per start. Comment, gift, viewer and network callbacks feed the comment
 * fragment, and onNewIntent swaps in a new stream.
 */
package com.bralefen.detail;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.comment.CommentEvents;
import com.bralefen.comment.CommentHelper;
import com.bralefen.comment.FragmentComment;
import com.bralefen.comment.FragmentFinish;
import com.bralefen.comment.StuCommentItem;
import com.bralefen.login.BaseLoginActivity;
import com.bralefen.login.LoginDialog;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.ToastUtils;
import com.stats.Analytics;
import com.qihoo.biubiu.player.LivePlayer;
import com.qihoo.biubiu.player.PlayerParams;
import com.qihoo.jia.play.oper.GL2VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityPlay extends BaseLoginActivity implements CommentEventListener, CommentFragmentListener
{
	/**
	 * Compared against the mobile login activity's result code in onActivityResult; defaultResult
	 * also starts at resultCancel.
	 */
	public final int resultOk = 1001;
	public final int resultCancel = 1002;
    private final int RESULT_OK = 1001;
    private final int RESULT_CANCEL = 1002;
    private final int RESULT_RETRY = 1003;

    /**
     * Both the first delay and the period for pollTask and heartbeatTask, so each first runs 600
     * ms after onCreate and then every 600 ms.
     */
    private final int intervalMillis = 600;

    /**
     * Passed to every SubmitTask that submitSupport starts.
     */
    Handler handler = new PlayHandler(this);

	/**
	 * Created in onCreate before the intent is checked and cancelled in onDestroy, which stops
	 * both scheduled tasks.
	 */
	private Timer timer = null;

    /**
     * Current stream description from parseIntent, replaced by handleIntent; startPlayer, both
     * fragments and the reporters read it.
     */
    stuPlayInfo playInfo;

    GL2VideoView videoView;
    private LivePlayer player;
    FocusManager focusManager;

    FragmentComment commentFragment;
    private FragmentFinish finishFragment;
    private AccountManager userInfoHelper;
    
    /**
     * Serves as the held flag: non-null exactly while acquireWakeLock's lock is held, and cleared
     * with it in releaseWakeLock.
     */
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    
    /**
     * Registered in onCreate for the focus broadcast, connectivity changes and the focus manager's
     * actions; unregistered in releaseReceiverAndFocus.
     */
    private PlayReceiver closeReceiver = new PlayReceiver(this);
    
    /**
     * Both lists are created in onCreate; onGiftSent fills pendingTexts with one entry per gift,
     * and onCommentReceived fills commentItems with other users' comments.
     */
    ArrayList<String> pendingTexts;
    ArrayList<StuCommentItem> commentItems;
    
    /**
     * Set at the end of onCreate; closeActivity reports elapsed whole seconds, e.g. 95,400 ms
     * becomes "95".
     */
    long startTimeMillis;
    /**
     * Set through setLastUrl and cleared by handleIntent when a new stream arrives.
     */
    String lastUrl;

    /**
     * While true, startPlayer does nothing; teardown sets it and onStart clears it.
     */
    private boolean stopped = false;
    /**
     * Guards the once-only teardown in onStop, closeActivity and onDestroy, and turns
     * showFinishFragment into a no-op.
     */
    boolean closed = false;

    /**
     * Shared by onCommentSent and onCommentLiked, so a send and a like also debounce each other.
     */
    long lastClickTime = 0;

    CommentHelper commentHelper = new CommentHelper();

    /**
     * Stamped each time startPlayer builds a new player.
     */
    long pauseTimeMillis = 0;

    String shareTitle = "";
    String shareText = "";
    String shareUrl = "";
    String shareImage = "";

    /**
     * Hides the finish screen and brings the comment overlay back, creating and adding it if
     * absent; commitAllowingStateLoss lets this run even after state was saved, as from
     * onNewIntent.
     */
    private void showCommentFragment()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(finishFragment != null)
        {
            ft.hide(finishFragment);
        }

        if(commentFragment == null)
        {
            commentFragment = FragmentComment.newInstance();
            commentFragment.setPlayInfoWithRefresh(playInfo, false);
            commentFragment.setCommentFragmentListener(this);
            ft.add(R.id.commentfragment, commentFragment);
        }
        else
        {
            ft.show(commentFragment);
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Called once from onCreate; the commentfragment container it fills is later shared with the
     * finish fragment.
     */
    public void initViews()
    {
        videoView = (GL2VideoView) findViewById(R.id.gl2_video_view);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        commentFragment = FragmentComment.newInstance();
        commentFragment.setPlayInfoWithRefresh(playInfo, false);
        commentFragment.setCommentFragmentListener(this);
        ft.add(R.id.commentfragment, commentFragment);

        ft.commitAllowingStateLoss();
    }

    @Override
	public void onCommentCountChanged(int playTid, int count)
	{
        commentFragment.setCommentCount(count);
	}

	/**
	 * Caches state, position and selected index for onPlayFinished to pass to showFinishFragment;
	 * nothing is cached when the comment fragment is null.
	 */
	@Override
	public void onStreamReady(int playTid, int currentPosition, int videoState)
	{
        if (commentFragment != null)
        {
            commentFragment.hideAll();

            playState = videoState;
            this.currentPosition = currentPosition;
            selectedIndex = playInfo.selectedIndex;
            commentFragment.requestFinishInfo();
        }
	}

    /**
     * Filled by onStreamReady for the finish screen; selectedIndex stays -1 until then.
     */
    int playState = 0;
    int currentPosition = 0;
    int selectedIndex = -1;

    /**
     * Swaps the container from the comment overlay to the result screen; the finish fragment is
     * created once and then reused, each time receiving fresh play info, listener, image path and
     * result.
     */
    public void showFinishFragment(int videoState, int currentPosition, int selectedIndex, String jsonUserInfo)
    {
        if(closed)
        {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.hide(commentFragment);
        if(commentFragment != null)
        {
            commentFragment.hideKeyboardIfShown();
        }

        if(finishFragment == null)
        {
            finishFragment = FragmentFinish.newInstance();

            finishFragment.setPlayInfo(playInfo);
            finishFragment.setPlayResultListener(this);
            finishFragment.setImagePath(jsonUserInfo);
            finishFragment.showResult(videoState, currentPosition, selectedIndex);
            ft.add(R.id.commentfragment, finishFragment);
        }
        else
        {
            finishFragment.setPlayInfo(playInfo);
            finishFragment.setPlayResultListener(this);
            finishFragment.setImagePath(jsonUserInfo);
            finishFragment.showResult(videoState, currentPosition, selectedIndex);
            ft.show(finishFragment);

            // Posted only when an existing finish fragment is shown again, not on first creation.
            CommentEvents.getInstance().post(1966080004, new Object[]{false});
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * pollTask and heartbeatTask run on the same timer with the same 600 ms schedule.
     */
    TimerTask pollTask = new PollTask(this);

    /**
     * Reset by handleIntent when a new stream replaces the current one.
     */
    boolean hasFinished = false;

    TimerTask heartbeatTask = new HeartbeatTask(this);

    @Override
	public void onCommentReceived(int playTid, StuCommentItem item)
    {
        // Keeps only comments from another user and only when a user id is known, so a signed-out
        // viewer keeps none.
        if(userInfoHelper != null && userInfoHelper.getUserId() != null && !item.uid.equals(userInfoHelper.getUserId()))
        {
            commentItems.add(item);
        }
	}
	
	@Override
	public void onGiftSent(int serviceType, String uidString, int n)
    {
        if(commentFragment != null)
        {
            // The extra count is added whenever the fragment exists, whoever sent the gift.
            commentFragment.addExtra(n);
        }

        if(userInfoHelper != null)
        {
            String uid = userInfoHelper.getUserId();
            // Queues the sender string once per gift, e.g. n = 3 adds it three times, only when
            // signed in, the string has at least two characters and it differs from the current
            // user name; the brace-less if governs the whole loop.
            if(uid != null && uidString != null && uidString.length() >= 2)
            {
                if(!uidString.equals(userInfoHelper.getUserName()))
                for(int i = 0; i < n; ++i)
                {
                    pendingTexts.add(uidString);
                }
            }
        }
	}
	
	@Override
	public void onUserListUpdated(int playTid, List<String> users, int count)
	{
        commentFragment.onUsersAdded(users);
        commentFragment.setOnlineCount(count);
	}

	@Override
	public void onViewerCountChanged(int playTid, int count)
    {
        commentFragment.setOnlineCount(count);
     }

	public void submitSupport(int playTid, boolean fav)
	{
        // Ids of zero or below start no SubmitTask.
        if (playTid > 0)
        {
            new SubmitTask(handler, this, playTid, fav).execute("post");
        }
	}

	public void handleIntent(Intent intent)
	{
        // Rejected intents return early, leaving the current stream and fragments untouched.
        stuPlayInfo newInfo = parseIntent(intent);
        if (newInfo == null)
        {
            return;
        }
        playInfo = newInfo;

        // Clears per-stream state and stops the old player before the fragment and focus manager
        // are pointed at the new live id.
        lastUrl = null;
        hasFinished = false;
        stopPlayer();
        commentFragment.updatePlayInfo(playInfo);
        notifyFocusChange();
        showCommentFragment();
    }

    /**
     * Expects "height,width", height first. Null, three characters or fewer, a missing or leading
     * comma, a zero side or h <= w all use the default layout. Non-numeric parts make
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    public void adjustVideoSize(String size)
	{
        if (size == null || size.length() <= 3)
        {
            setDefaultLayout();
        }
        else
        {
            int dividerPosition = size.indexOf(",");
            if (dividerPosition <= 0)
            {
                setDefaultLayout();
            }
            else
            {
                int h = Integer.valueOf(size.substring(0, dividerPosition));
                int w = Integer.valueOf(size.substring(dividerPosition + 1, size.length()));

                if (h == 0 || w == 0 || h <= w)
                {
                    setDefaultLayout();
                }
                else
                {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Takes the larger screen-to-video ratio so the video covers the area below
                    // the status bar and overflows on one side. E.g. screen 1080x1920, status bar
                    // 60, h=1280, w=720: 1.5 beats 1.453, giving 1080x1920.
                    float fraction = Math.max((float)dm.widthPixels / w, (float)(dm.heightPixels - FontHelper.getStatusBarHeight(this)) / h);

                    int realVideoWidth = (int)(w * fraction);
                    int realVideoHeight = (int)(h * fraction);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realVideoWidth, realVideoHeight);
                    videoView.setLayoutParams(lp);

                    if (commentFragment != null)
                    {
                        // Reported width first, e.g. "720X1280".
                        commentFragment.setVideoSize(w + "X" + h);
                    }
                }
            }
        }
    }

    @Override
    public void onLoginTypeSelected(String type, int id)
    {
        if (type == null || type.length() <= 0)
        {
            return;
        }
        // Recorded before dispatch so onLoginSuccess can compare it with LoginDialog.TYPE_DEFAULT;
        // unknown types only update this field.
        loginType = id;
        // 手机登录
        if (type.equals("mobile"))
        {
            Analytics.onEvent(MyApplication.getInstance(), "login_popbox_phone_click");
            startMobileLogin();
        }
        else if (type.equals("sina"))
        {

            Analytics.onEvent(MyApplication.getInstance(), "login_popbox_weibo_click");
            loginWeibo(new SinaLoginAction(this));
        }
        else if (type.equals("wx"))
        {

            Analytics.onEvent(MyApplication.getInstance(), "login_popbox_weixin_click");
            loginWeixin(new WxLoginAction(this));
        }
    }

    @Override
    public void onExit(boolean toHome)
    {
        if (toHome)
        {
            exitToHome();
        }
        else
        {
            closeActivity();
        }
    }

    /**
     * Leaves the screen through exitToHome whether or not login succeeded.
     */
    @Override
    public void onLoginResult(boolean success)
    {
        exitToHome();
    }

    /**
     * Returns null unless playtid is nonzero and userid has at least three characters; the other
     * extras are copied as given and may be null.
     */
    public stuPlayInfo parseIntent(Intent intent)
	{
		stuPlayInfo retValue = null;
		if (intent != null)
		{
			stuPlayInfo temp = new stuPlayInfo();
			temp.liveId = intent.getIntExtra("playtid", 0);
			String usercode = intent.getStringExtra("userid");

			if (usercode != null && usercode.length() >= 3 && temp.liveId != 0)
			{
				temp.uid = usercode;
				String nickname = intent.getStringExtra("nickname");
				temp.nickname = nickname;

				String citys = intent.getStringExtra("descripe");
				temp.location = citys;

				String usericon = intent.getStringExtra("usericon");
				temp.avatarUrl = usericon;

				String bg = intent.getStringExtra("background");
				temp.imageUrl = bg;

				retValue = temp;
			}
		}
		return retValue;
	}

	public void startPlayer()
	{
        // Does nothing without play info, after a stop, or when there are no stream URLs.
        if (playInfo != null && !stopped)
        {
            if(playInfo.streamUrls != null && playInfo.streamUrls.size() >= 1)
            {
            	LogUtils.log("activity调用", "StartLive()player  stop ");
                // Any previous player is stopped and dropped and the fragment detached, so each
                // call builds a fresh player and the fragment never holds a stale one.
                stopPlayer();
                player = null;

                pauseTimeMillis = System.currentTimeMillis();

                commentFragment.setPlayer(null);

                if (player == null)
                {
                    player = new LivePlayer(playInfo.playerType);

                    if (commentFragment != null)
                    {
                        commentFragment.setPlayer(player);
                    }

                    player.setListener(new PlayerListener(this));
                }

                // Stream URLs, id, sign and option all come from the current playInfo.
                PlayerParams params = new PlayerParams();

                params.setUrls(playInfo.streamUrls);
                params.setStreamId(playInfo.streamId);
                params.setStreamSign(playInfo.streamSign);
                params.setStreamOption(playInfo.streamOption);
                if (player != null)
                {
                	LogUtils.log("activity调用", "player  start ");
                    player.play(params);
                }
            }
        }
    }

    @Override
	public void onCommentSent(int playTid, StuCommentItem item)
	{
        long thisTime = System.currentTimeMillis();
        // Drops a call within 30 ms of the last send or like; the timestamp still advances, so a
        // steady burst stays dropped until a 30 ms gap.
        if (thisTime - lastClickTime < 30)
        {
            lastClickTime = thisTime;
            return;
        }
        lastClickTime = thisTime;

        commentFragment.appendComment(item);
    }

	@Override
	public void onNetworkResult(int playTid, boolean isOk)
	{
        // Results for other streams are ignored; success submits support with fav false and
        // reloads comments.
        if(playInfo != null && playTid == playInfo.liveId)
        {
            if (isOk)
            {
                submitSupport(playInfo.liveId, false);
                commentFragment.loadComments(this);
            }
            else
            {
                ToastUtils.show(this, "网络不太好~");
            }
        }
	}

	@Override
	public void onPlayFinished(String jsonUserInfo)
	{
        // Uses the values cached in onStreamReady, so a finish before any stream-ready callback
        // shows the initial 0, 0, -1.
        stopPlayer();
        showFinishFragment(playState, currentPosition, selectedIndex, jsonUserInfo);
	}

    /**
     * 申请设备电源锁
     */
    public void acquireWakeLock()
    {
        // Acquires only when no lock is held, so repeated onStart calls do not stack locks;
        // FULL_WAKE_LOCK keeps the screen on.
        if (null == powerManager)
        {
            powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
            wakeLock.acquire();
        }
    }

    @Override
    public void onLiveStateChanged(int playTid, int state)
    {
        if (commentFragment != null)
        {
            commentFragment.checkLoading();
        }
    }
    
    /**
     * 释放设备电源锁
     */
    public void releaseWakeLock()
    {
        // Calls after the first do nothing, because powerManager is cleared together with the
        // lock.
        if (null != powerManager)
        {
            wakeLock.release();
            powerManager = null;
            wakeLock = null;
        }
    }

    @Override
	public void onCommentLiked(int playTid, StuCommentItem item)
	{
        long thisTime = System.currentTimeMillis();
        // Same 30 ms debounce as onCommentSent; an accepted like reports a count of 1.
        if (thisTime - lastClickTime < 30)
        {
            lastClickTime = thisTime;
            return;
        }
        lastClickTime = thisTime;
        commentFragment.reportCount(1);
	}

    public void onFollowResult(int playTid, boolean follow)
    {
        if(commentFragment != null)
        {
            commentFragment.setFollowing(String.valueOf(playTid), follow);
        }
    }

    @Override
    public void setLastUrl(String url)
    {
        lastUrl = url;
    }

    @Override
	public void onShareResult(int shareType, int result)
	{
        // Comments reload only when the share result is exactly 1.
        if (result == 1)
        {
            commentFragment.loadComments(this);
        }
	}

    public void closeActivity()
    {
        LogUtils.log("activity调用", "CloseActivity()");
        // The receiver and focus manager are released before the once-only teardown, which runs
        // only if onStop or onDestroy has not already done it.
        releaseReceiverAndFocus();
        if (!closed)
        {
            releaseWakeLock();
            stopped = true;
            LogUtils.log("activity调用", "onStop() :player  stop ");
            stopPlayer();
            closed = true;
        }

        Analytics.onEvent(MyApplication.getInstance(), "play_exit", String.valueOf((System.currentTimeMillis() - startTimeMillis) / 1000));
        finish();
        // Finishes with no enter animation and a bottom slide-out exit.
        overridePendingTransition(0, R.anim.userinfo_bottom_out);
    }

    /** Unregisters the close receiver and stops the focus manager; closeActivity and onDestroy both call it. */
    private void releaseReceiverAndFocus()
    {
        try
        {
            // Throws if the receiver is not registered, for example when onCreate finished early on
            // an invalid intent or closeActivity already unregistered it, so the exception is swallowed.
            unregisterReceiver(closeReceiver);
        } catch (Exception e)
        {

        }
        if (focusManager != null)
        {
            focusManager.stop();
            focusManager = null;
        }
    }

    /**
     * Fills the full width and the height below the status bar, ignoring the video's aspect ratio.
     */
    public void setDefaultLayout()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int realVideoWidth = dm.widthPixels;
        int realVideoHeight = dm.heightPixels - FontHelper.getStatusBarHeight(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realVideoWidth, realVideoHeight);
        videoView.setLayoutParams(lp);
    }

	/**
	 * When this activity is both base and top of the current task with fewer than two activities,
	 * starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK; it then always calls
	 * closeActivity.
	 */
	public void exitToHome()
	{
        ActivityManager systemMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if (systemMgr != null)
        {
            ComponentName base = systemMgr.getRunningTasks(1).get(0).baseActivity;
            ComponentName top = systemMgr.getRunningTasks(1).get(0).topActivity;

            if (base != null && top != null && base.getClassName().equals(top.getClassName()) && systemMgr.getRunningTasks(1).get(0).numActivities < 2)
            {
                Intent intentHome = getPackageManager().getLaunchIntentForPackage(top.getPackageName());
                if (intentHome != null)
                {
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentHome);
                }
            }
        }
        closeActivity();
	}

    /**
     * Stops the player but leaves the field set, so startPlayer is what replaces it; the fragment
     * is told and detached.
     */
    public void stopPlayer()
    {
        if (player != null)
        {
        	LogUtils.log("activity调用", "player  stop ");
            player.stop();
            if (commentFragment != null)
            {
                commentFragment.onPlayerStopped();
                commentFragment.setPlayer(null);
            }
        }
    }

    /**
     * Parses the uid through FontHelper.parseUid and sends action codes "0" and "4"; Long.valueOf
     * throws on non-numeric text, and the int cast wraps values beyond int range.
     */
    public void reportPlayStart()
    {
        if (playInfo.uid != null)
        {
            com.bralefen.service.UserActionReporter prof = new com.bralefen.service.UserActionReporter(this);

            long uidLong = Long.valueOf(FontHelper.parseUid(playInfo.uid));

            prof.report("0", (int) uidLong);
            prof.report("4", (int) uidLong);
        }
    }

    /**
     * Points the focus manager at the current live id after a stream switch.
     */
    public void notifyFocusChange()
    {
        if (focusManager != null)
        {
            focusManager.setPlayTid(playInfo.liveId);
        }
    }

    public void startMobileLogin()
    {
        Intent intent = new Intent(this, MobileLoginActivity.class);
        // 1016 is the request code onActivityResult checks.
        startActivityForResult(intent, 1016);
    }

    /**
     * Refreshes both fragments and restarts the focus manager under the new account. Support with
     * fav true and a comment reload happen only while the finish fragment is absent or hidden, and
     * the login broadcast goes out last.
     */
    public void onLoginSuccess()
    {
        if (commentFragment != null)
        {
            commentFragment.dismissLogin();
            commentFragment.followIfPending();
        }
        if (finishFragment != null)
        {
            finishFragment.dismissLoginDialog();
            if (loginType == LoginDialog.TYPE_DEFAULT)
            {
                finishFragment.follow();
            }
        }
        if (focusManager != null)
        {
            focusManager.stop();
            focusManager.start();
        }

        if (finishFragment == null || finishFragment.isHidden())
        {
            submitSupport(playInfo.liveId, true);
            commentFragment.loadComments(this);
        }
        Analytics.setUserId(MyApplication.getInstance(), new AccountManager(this).getUserId());

        sendBroadcast(new Intent("com.bralefen.broadcast.loginsucess"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1016)
        {
            // Only resultOk leads to onLoginSuccess; cancel and any other code are ignored.
            if (resultCode != resultCancel)
            {
                if (resultCode == resultOk)
                {
                    onLoginSuccess();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Otherwise back is left to the comment fragment; when the overlay is gone, hidden or can
        // go back, the screen closes and super also handles the press.
        if (commentFragment == null || commentFragment.isHidden() || commentFragment.canGoBack())
        {
            exitToHome();
            super.onBackPressed();
        }
    }

    int loginType = 0;
    int defaultResult = resultCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Has to come before setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_play);

        userInfoHelper = new AccountManager(this);
		Analytics.setUserId(MyApplication.getInstance(), userInfoHelper.getUserId());
		Analytics.onEvent(MyApplication.getInstance(), "play_detail_succ");
        pendingTexts = new ArrayList<String>();
        commentItems = new ArrayList<StuCommentItem>();

        timer = new Timer();

        playInfo = parseIntent(getIntent());
        // An invalid intent finishes without registering the receiver, focus manager, fragment or
        // timer tasks; releaseReceiverAndFocus tolerates the missing registration.
        if(playInfo == null)
        {
            finish();
        }
        else
        {
	    	focusManager = new FocusManager(this, this, playInfo.liveId);
            IntentFilter filter = new IntentFilter("com.bralefen.broadcast.focus");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // 监听APP的网络状态变化
            focusManager.addActions(filter);
            // One receiver gets the focus broadcast, connectivity changes and the focus manager's
            // actions.
            this.registerReceiver(closeReceiver, filter);
            focusManager.start();
            initViews();
            timer.schedule(pollTask, intervalMillis, intervalMillis);
            timer.schedule(heartbeatTask, intervalMillis, intervalMillis);

            startTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Skipped when onStop or closeActivity already tore down; the timer and receiver are still
        // released below.
        if(!closed)
        {
            Analytics.onEvent(MyApplication.getInstance(), "play_stop");
            LogUtils.log("activity调用", "onDestroy() :player  stop ");
            stopPlayer();
            releaseWakeLock();
            closed = true;
        }


        if (timer != null)
        {
            timer.cancel();
        }
        releaseReceiverAndFocus();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // The new stream is applied before the superclass handles the intent.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart()
    {
        // Clearing both flags lets the next onStop tear down again and lets startPlayer build a
        // new player after a restart.
        acquireWakeLock();
        stopped = false;
        closed = false;
        startPlayer();
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Teardown here sets closed, so closeActivity and onDestroy skip their own copy.
        if (!closed)
        {
            releaseWakeLock();
            stopped = true;
            LogUtils.log("activity调用", "onStop() :player  stop ");
            stopPlayer();
            closed = true;
        }

        super.onStop();
    }
}
