/*
 * Runs the overlay panel of a live play screen: the comment list and input box, the praise counter
 * with its flying icons, the strip of online users, and the snapshot, record and share tools.
 * onViewCreated binds every view through initViews, and bindPlayInfo or setPlayInfoWithRefresh
 * then supply the stuPlayInfo that many methods read without a null check. Network tasks report
 * back through the shared handler, while the RecordManager singleton sends snapshot, record and
 * stream events to onEvent, which moves recordState and the button enable flags. While
 * showingUsers is false, users are parked in pending lists that setUsers later merges into the
 * displayed list.
 */
package com.bralefen.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.Analytics;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.bezier.BezierAnimator;
import com.bralefen.commentuser.OnlineUser;
import com.bralefen.commentuser.UserHorizonlListLayout;
import com.bralefen.commentuser.UserListListener;
import com.bralefen.commentuser.UserListTask;
import com.bralefen.commentuser.stuUserItem;
import com.bralefen.config.AppConfig;
import com.bralefen.core.manager.util.EventListener;
import com.bralefen.detail.CommentFragmentListener;
import com.bralefen.detail.ForwardTask;
import com.bralefen.detail.ReportTask;
import com.bralefen.detail.SendCommentTask;
import com.bralefen.detail.SendPraiseTask;
import com.bralefen.detail.stuPlayInfo;
import com.bralefen.image.ImageLoader;
import com.bralefen.login.LoginDialog;
import com.bralefen.main.home.notice.dialog.DialogShareFragment;
import com.bralefen.user.task.FollowTask;
import com.bralefen.user.task.UnfollowTask;
import com.bralefen.utils.AppInitializer;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.Logger;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ButtonLayout;
import com.bralefen.views.SmartToast;
import com.bralefen.views.TextViewWithFont;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FragmentComment extends Fragment implements View.OnClickListener,HeightListener,SnapShareListener,UserListListener, EventListener{
	/**
	 * Load states for setLoadState: STATE_LOADING shows the loading text and background,
	 * STATE_NORMAL and STATE_RECORDING hide them, and STATE_RECORDING also enables share and
	 * stamps lastLoadingTime.
	 */
	public static final int STATE_LOADING=1;
	public static final int STATE_RECORDING=2;
	public static final int STATE_NORMAL=3;
	/**
	 * One recorder shared by every instance; onCreateView fetches the singleton again and
	 * registers this fragment as its event listener.
	 */
	private static RecordManager recorder=RecordManager.getInstance();
	private Animation recordAnim;
	/**
	 * Offset handed to UserListTask by requestCommentList; bindPlayInfo sets it back to 0 for each
	 * new room.
	 */
	int requestOffset=0;
	/**
	 * Online count minus one, as set by setOnlineCount and onUsersLeft; it is displayed instead of
	 * the list size once more than 50 users are listed.
	 */
	int totalCount=0;
	Handler handler=new CommentHandler(this);
	/**
	 * Starts at 0, which matches no STATE_ constant, so the first setLoadState call always applies
	 * its branch.
	 */
	int loadState=0;
	/**
	 * Stamped on every STATE_RECORDING call; checkLoading compares it with delayMs3000 to fall
	 * back to the loading screen.
	 */
	private long lastLoadingTime=0;
	private final int eventCode1003=1003;
	private final int delayMs3000=3000;
	/**
	 * Accepted praise taps; postPending keeps sendRunnable scheduled at most once per 200 ms
	 * window.
	 */
	int postCount=0;
	boolean postPending=false;
	/**
	 * Time of the last accepted or rejected praise tap, used for both the 200 ms tap throttle and
	 * the 1000 ms login prompt throttle.
	 */
	private long lastPraiseTime=0;
	private final int delayMs200=200;
	boolean isDestroyed=false;
	private final int countLimit5=5;
	private final int countLimit4=4;
	/**
	 * Checked by onShareClick: while isForwarding is set a second share only shows a toast, and
	 * once isShared is set share opens the dialog instead of forwarding.
	 */
	boolean isForwarding=false;
	boolean isShared=false;
	boolean inputActive=false;
	/**
	 * Stays 1 in this class, so addFakeComments always adds its icons.
	 */
	private int commentMode=1;
	private final int eventCode1006=1006;
	private final int eventCode1007=1007;
	/**
	 * Set from values[1] of event 1966080003 and passed to saveRecord once the save finishes.
	 */
	private String recordPath="";
	private AlphaAnimation splashAnim;
	private ImageView recordIcon;
	private TextView recordTimeText;
	View snapshotSplash;
	private View recordTimeLayout;
	Animation lipsAnimation;
	Animation toolsInAnim;
	Animation toolsOutAnim;
	/**
	 * Both are added to playInfo.praiseCount by updateCountText; sentCount counts this user's
	 * taps, extraCount what addExtra reports.
	 */
	int sentCount=0;
	int extraCount=0;
	private boolean isRecording=false;
	stuPlayInfo playInfo;
	private View recordToolsLayout;
	private ButtonLayout recordButton;
	private com.qihoo.biubiu.d.a biubiuSession;
	/**
	 * Record button modes held in recordState; setState has no case for modeSaving, so that mode
	 * only stores the value until event 1966080004 finishes the save.
	 */
	final int modeLoading=1;
	final int modeRecording=2;
	final int modeNormal=3;
	final int modeSaving=4;
	private int recordState=modeNormal;
	final int eventCode1101=1101;
	private SmartToast toast;
	private ButtonLayout shotButton;
	private ButtonLayout shareButton;
	int shareCount=0;
	/**
	 * Record clicks less than 1000 ms after the previous accepted one are ignored.
	 */
	long lastRecordClickTime=0;
	TextView loadingText;
	/**
	 * Holds the uids of displayUsers for the contains checks; the order can differ, because users
	 * go in at index 0 while their ids are appended.
	 */
	private ArrayList<String> displayUserIds;
	private ArrayList<stuUserItem> displayUsers;
	private ImageView backgroundImage;
	private UserHorizonlListLayout userListLayout;
	private DialogShareFragment shareDialog;
	private LoginDialog loginDialog;
	private HostFocusView hostFocusView;
	private RelativeLayout sendLayout;
	CameraDialog banDialog;
	private RelativeLayout shareLayout;
	/**
	 * Users seen while showingUsers is false; setUsers merges them in, skipping the host and any
	 * uid already listed, and then clears them.
	 */
	private ArrayList<stuUserItem> pendingUserItems;
	private ArrayList<String> pendingUserIds;
	/**
	 * Uids that left while showingUsers was false; setUsers filters them out of the next list and
	 * then clears them.
	 */
	private ArrayList<String> removedUserIds;
	/**
	 * Set elsewhere; followIfPending consumes it and starts one FollowTask.
	 */
	boolean pendingFollow=false;
	boolean showingUsers=false;
	private ArrayList<OnlineUser> pendingUsers;
	/**
	 * Lets the stream start event 1966080009 enable the shot and record buttons only once, until a
	 * failure, stop or reset clears it.
	 */
	private boolean isLiveStarted=false;
	LinearLayout userLayout;
	View rootView;
	MyEditText commentEdit;
	CommentFragmentListener commentFragmentListener;
	private ListView commentList;
	CommentAdapter commentAdapter;  
	TextView praiseNumText;
	MyListenerRelativeLayout commentMainLayout;
	ImageView lipsImage;
	long lastActionTime;
	TextViewWithFont sendText;
	Context context;
	View toolsLayout;
	View loadingLayout;
	View loadingUserLayout;
	ImageView loadingUserImage;
	TextView loadingUserName;
	View snapShareLayout;
	View editLayout;
	int userCounter=0;
	/**
	 * 45 dp as pixels, for example 90 at density 2.
	 */
	int avatarSizePx;
	AccountManager accountManager;
	View praiseLayout;
	BezierAnimator bezierAnimator;
	TextView praiseText;
	PraiseTipHelper praiseHelper;
	FpsTimeStatusView fpsStatusView;
	Runnable updateRunnable=new UpdateRunnable(this);
	ImageView sendIcon;
	Runnable readyRunnable=new ReadyRunnable(this);
	Runnable resetFollowRunnable=new ResetFollowRunnable(this);
	Runnable sendRunnable=new SendPraiseRunnable(this);
	SnapShareHelper snapShareHelper;
	private RecordListener recorderListener=new CommentRecordListener(this);
	private Runnable loadingRunnable=new LoadingRunnable(this);
	
	private PanelListener panelListener=new CommentPanelListener(this);
	private com.qihoo.biubiu.player.LivePlayer player;
	private TextView commentCountText;
	/**
	 * Uses commentEdit's window token, so initCommentAdapter must have run first.
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}
		@SuppressLint("NewApi")
	private void resetState(){

	}

	 /**
	  * Takes no arguments; room data arrives later through updatePlayInfo or
	  * setPlayInfoWithRefresh.
	  */
	 public static final FragmentComment newInstance()
	  {
		  FragmentComment fragmentComment=new FragmentComment();
		  return fragmentComment;
	  }
	 /**
	  * Play info counts as usable only with a positive start time and a detail object; this gates
	  * the fps start time and the real praise count.
	  */
	 private boolean hasPlayInfo(){
		 return playInfo!=null&&playInfo.startTime>0&&playInfo.detail!=null;
	 }
	 /**
	  * Fetches with playInfo.liveId and the field requestOffset; the result comes back through
	  * handler.
	  */
	 private void requestCommentList(final int roomId, final int offset, final Activity context)
		{
		 new UserListTask(handler,context,playInfo.liveId,requestOffset).execute("post");
        }

	/**
	 * Two paths. While showingUsers is false, an unseen uid is parked in the pending lists,
	 * dropped from removedUserIds so setUsers will not filter a returning user, and a list reload
	 * is started. Otherwise a new uid goes to the front of displayUsers, the strip scrolls back,
	 * the list is trimmed and the user count is refreshed. A null user or uid is ignored.
	 */
	private void addUserItem(stuUserItem user){
		if(user==null||user.uid==null){
			return;
		}
		if(!showingUsers){
			if(!pendingUserIds.contains(user.uid)){
				pendingUserIds.add(user.uid);
				pendingUserItems.add(user);
				if(removedUserIds.contains(user.uid)){
					int index=removedUserIds.indexOf(user.uid);
					if(index!=-1){
						removedUserIds.remove(index);
					}
				}
				loadComments(getActivity());
			}
		}else{
			if(!displayUserIds.contains(user.uid)){
				if(!displayUserIds.contains(user.uid)){
					displayUsers.add(0,user);
					if(userListLayout!=null){
						userListLayout.resetScroll();
					}
					displayUserIds.add(user.uid);
					trimUsers();
				}
				// addSelfUser only inserts when this user's uid is missing, so calling it again
				// here adds no duplicate.
				addSelfUser();
				updateUserCountView();
			}
		}
	}

	public void onUsersAdded(List<String> added) {
	}
	/**
	 * Resets all per-room state for a new room. It expects initViews to have run, since the user
	 * lists created there are cleared without a check. Counters are zeroed before
	 * updateCountText(true) shows 0, and resetShotButton disables snapshot, record and share until
	 * the stream start event enables them again.
	 */
	private void bindPlayInfo(stuPlayInfo play){
		playInfo=play;
		displayUsers.clear();
		displayUserIds.clear();
		pendingUsers.clear();
		pendingFollow=false;
		isShared=false;
		isForwarding=false;
		sentCount=0;
		extraCount=0;
		sentCount=0;
		setState(modeNormal);
		isRecording=false;
		shareCount=0;
		postCount=0;
		pendingUserItems.clear();
		pendingUserIds.clear();
		removedUserIds.clear();
		showingUsers=false;
		updateCountText(true);
		if(praiseHelper!=null){
			praiseHelper.hide();
		}
		if(snapShareHelper!=null){
			snapShareHelper.close(true);
		}
		if(recordTimeLayout!=null){
			recordTimeLayout.setVisibility(View.GONE);
			recordTimeLayout.setEnabled(true);
		}
		if(editLayout!=null){
			editLayout.setVisibility(View.VISIBLE);
			toolsLayout.setVisibility(View.GONE);
		}
		resetShotButton();
		// Cancels a readyRunnable still queued by the last STATE_RECORDING.
		handler.removeCallbacks(readyRunnable);
		if(fpsStatusView!=null){
			fpsStatusView.setVisibility(View.INVISIBLE);
		}
		hideAll();
		if(banDialog!=null){
			banDialog.dismiss();
		}
		// Counts the viewer as one before any online count arrives.
		totalCount=1;
		requestOffset=0;
		isLiveStarted=false;
		addSelfUser();
		updateUserCountView();
		resetState();
		loadBackground();
		// Posts loadingRunnable only if the panel was not already in STATE_LOADING.
		setLoadState(STATE_LOADING);
	}
	public void onUsersLoaded(List<String> added) {
	}

	/**
	 * Taps are dropped while the keyboard is up. A guest tap (unless selfDef) shows the login
	 * dialog only if more than 1000 ms passed, but always moves lastPraiseTime: taps at 3500 and
	 * 5000 show it at 5000, and a tap at 5400 does not. Other taps need 200 ms since the last one;
	 * each adds a flying icon, and only non-guests also bump the counters and schedule
	 * sendRunnable.
	 */
	private void sendPraise(boolean selfDef){
		if(commentAdapter.isKeyboardShown()){
			return;
		}
		long now=System.currentTimeMillis();
		boolean youke = new AccountManager(context).getUserType().equals("youke");
		if(youke&&!selfDef){
			if((now-lastPraiseTime)>1000){
				showLoginDialog(true);
			}
			lastPraiseTime=now;
		}else{
			if((now-lastPraiseTime)>=delayMs200){
				lastPraiseTime=now;
				bezierAnimator.addBezier(FontHelper.createIcon(accountManager.getUid(), playInfo.liveId));
				if(!youke){
					postCount++;
					sentCount++;
					updateCountText(false);
					if(!postPending){
						postPending=true;
						handler.postDelayed(sendRunnable,delayMs200);
					}
				}
			}
		}
	}
	/**
	 * The earlier "share" dialog is removed in the same transaction that shows the new one; a path
	 * with no file on disk opens nothing.
	 */
	private void showShareDialog(String snapPath){
		if(getChildFragmentManager()==null){
			return;
		}
		final FragmentTransaction ft=getChildFragmentManager().beginTransaction();
		Fragment prev = getChildFragmentManager().findFragmentByTag("share");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    File file=new File(snapPath);
	    if(!file.exists()){
	    	return;
	    }
	    boolean youke = accountManager.getUserType().equals("youke");
	    shareDialog = DialogShareFragment.newInstance("分享截屏", "", String.valueOf(playInfo.liveId),1,snapPath,youke);
	    shareDialog.show(ft, "share");
	    Analytics.onEvent(MyApplication.getInstance(), "share_play_click_succ");
	}
	@Override
	public void onSnapShareClick(String snapPath) {
		// Paths of 10 characters or fewer are ignored; the snapshot strip closes in either case.
		if(snapPath!=null&&snapPath.length()>10){
			showShareDialog(snapPath);
		}
		snapShareHelper.close(false);
	}
	private void setShotEnabled(boolean enabled){
		shotButton.setEnabled(enabled);
	}
	/**
	 * Snapshot disables its button until event 1966080001 or 1966080002 enables it again. Record
	 * accepts a click only with recordable == 1 and in modeNormal or modeRecording, so clicks
	 * during loading or saving do nothing. The first click starts recording in modeLoading, the
	 * next moves to modeSaving and stops it. Share opens the ban dialog.
	 */
	public void onButtonClick(View button){
		switch(button.getId()){
		case R.id.btn_snap_ll:
			setShotEnabled(false);
			Logger.log("开始截图：置装态：false");
			Analytics.onEvent(MyApplication.getInstance(), "play_screenshot_click");
			if(biubiuSession!=null&&recorder!=null){
				recorder.capture(true);
			}
			switchToolsPanel(true);
			break;
		case R.id.btn_record_ll:
			long now=System.currentTimeMillis();
			if((now-lastRecordClickTime)>=1000){
				switchToolsPanel(true);
				lastRecordClickTime=now;
				if(playInfo.recordable==1&&(recordState==modeNormal||recordState==modeRecording)){
					// Fallback name: an empty title with nickname "Ann" gives "Ann的直播", and with
					// no nickname either, uid 42 gives "42的直播".
					String name=playInfo.title;
					if(name==null||name.length()<1){
						if(playInfo.nickname!=null&&playInfo.nickname.length()>=1){
							name=playInfo.nickname+"的直播";
						}else{
							name=playInfo.uid+"的直播";
						}
					}
					if(biubiuSession!=null&&recorder!=null){
						String path=buildRecordPath(name);
						if(!isRecording){
							if(commentFragmentListener!=null){
								commentFragmentListener.onRecordStart(path);
							}
							setState(modeLoading);
						}else{
							setState(modeSaving);
						}
						if(!isRecording){
							Analytics.onEvent(MyApplication.getInstance(), "play_record_click");
						}
						// isRecording is still false on a start click and true on a stop click,
						// which tells the recorder which one it is.
						recorder.record(isRecording,path);
					}
				}
			}
			break;
		case R.id.btn_share_ll:
			switchToolsPanel(true);
			showBanDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public Object onEvent(int type,Object... values){
		Boolean result=null;
		switch(type){
		// Snapshot done: the button is enabled again, the screen flashes with splashAnim and the
		// share strip shows the file at values[0].
		case 1966080001:
			setShotEnabled(true);
			Logger.log("截屏成功 置装态：true");
			String snapPath=(String) values[0];
			Analytics.onEvent(MyApplication.getInstance(), "play_screenshot_succ");
			initSplashAnim();
			snapshotSplash.clearAnimation();
			snapshotSplash.startAnimation(splashAnim);
			if(snapShareHelper!=null){
				snapShareHelper.show(snapPath);
			}
			result=Boolean.TRUE;
			break;
		case 1966080002:
			setShotEnabled(true);
			Logger.log("截屏失败置装态：true");
			ToastUtils.showToast(getActivity(), "截屏失败，请稍后重试");
			result=Boolean.TRUE;
			break;
		// values[1] carries the record file path; the panel moves to modeRecording and shows the
		// blinking timer.
		case 1966080003:
			recordPath=(String) values[1];
			setState(modeRecording);
			result=Boolean.TRUE;
			break;
		case 1966080004:
			// Save finished: the panel returns to modeNormal, the file is registered and scanned,
			// and the recorder is told the record is done.
			if(recordState==modeSaving){
				setState(modeNormal);
				ToastUtils.showToast(getActivity(), "已保存到我的录像");
				AppInitializer.getInstance().saveRecord(recordPath);
				Analytics.onEvent(MyApplication.getInstance(), "play_record_succ");
				scanRecordFile();
				recorder.finishRecord();
				result=Boolean.TRUE;
				break;
			}
			// when not saving, falls through to the record time update
		case 1966080007:
			// values[0] is a Long count of seconds; multiplied to milliseconds and formatted in a
			// GMT-based zone, 3725 becomes "01:02:05". Nothing is shown for 0 or when no session
			// is set.
			long duration=(Long) values[0];
			LogUtils.e("LIVING", duration+"------>");
			if(biubiuSession!=null&&duration>0){
				SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00:00"));
				String time=formatter.format(duration*1000);
				recordTimeText.setText(time);
			}
			result=Boolean.TRUE;
			break;
		case 1966080006:
			// Record error: a non-empty message is shown as a toast and the record button returns
			// to normal.
			String message=(String) values[0];
			if(!TextUtils.isEmpty(message)){
				ToastUtils.showToast(getActivity(), message);
			}
			setState(modeNormal);
			result=Boolean.TRUE;
			break;
		case 1966080008:
			// Stream start failed: snapshot and record are disabled and isLiveStarted is cleared,
			// so a later start event can enable them.
			setShotEnabled(false);
			Logger.log("开流失败 置装态：false");
			setRecordEnabled(false);
			isLiveStarted=false;
			result=Boolean.TRUE;
			break;
		case 1966080009:
			if(!isLiveStarted){
				setShotEnabled(true);
				setRecordEnabled(true);
				isLiveStarted=true;
			}
			result=Boolean.TRUE;
			break;
		case 1966080010:
			// Shows the tip in values[0]; the next case hides it by passing null.
			message=(String) values[0];
			if(commentFragmentListener!=null){
				commentFragmentListener.showTip(message);
			}
			result=Boolean.TRUE;
			break;
		case 1966080011:
			if(commentFragmentListener!=null){
				commentFragmentListener.showTip(null);
			}
			result=Boolean.TRUE;
			break;
		case 1966080012:
			// values[0] is the snapshot path handed to the share flow.
			onShareClick((String)values[0]);
			result=Boolean.TRUE;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onHeightChanged(int height) {
	}

	/**
	 * isEdit true shows the comment input and hides the tools, false does the opposite. It returns
	 * early when the target is already showing, so the animations do not replay; the hidden view
	 * still runs its out animation.
	 */
	private void switchToolsPanel(boolean isEdit){
		if(isEdit){
			if(editLayout.getVisibility()==View.VISIBLE){
				return ;
			}
			toolsLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			toolsLayout.startAnimation(toolsOutAnim);
			editLayout.startAnimation(toolsInAnim);
		}else{
			if(toolsLayout.getVisibility()==View.VISIBLE){
				return;
			}
			editLayout.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.VISIBLE);
			editLayout.startAnimation(toolsOutAnim);
			toolsLayout.startAnimation(toolsInAnim);
		}
	}
	/**
	 * The icon animation is built once: a 1000 ms fade that repeats forever and reverses, so the
	 * icon blinks. Hiding cancels it and resets the time text to zero.
	 */
	public void setRecordVisibility(boolean visible){
		if(recordAnim==null){
			recordAnim=new AlphaAnimation(1,0);
			recordAnim.setDuration(1000);
			recordAnim.setRepeatCount(-1);
			recordAnim.setRepeatMode(Animation.REVERSE);
		}
		if(visible){
			recordTimeLayout.setVisibility(View.VISIBLE);
			recordTimeLayout.setEnabled(false);
			recordIcon.startAnimation(recordAnim);
		}else{
			recordAnim.cancel();
			recordTimeText.setText("00:00:00");
			recordTimeLayout.setVisibility(View.INVISIBLE);
			recordTimeLayout.setEnabled(true);
		}	
	}
	private void updateUserCount(int total){
		if(userListLayout!=null){
			userListLayout.setUserCount(total);
		}
	}
	/**
	 * Counts from 10000 are shown in ten-thousands with one decimal and a 'w': 12345 gives "1.2w",
	 * 10000 gives "1.0w", 9999 stays "9999".
	 */
	private String formatCount(int total){
		String totalStr="";
		if(total>=10000){
			totalStr=String.valueOf(new DecimalFormat("0.0").format((float)total/10000F));
			totalStr+='w';
		}else{
			totalStr=String.valueOf(total);
		}
		return totalStr;
	}

	/**
	 * modeLoading only disables the record button; modeNormal and modeRecording also set
	 * isRecording, the button mode and the timer. modeSaving and any other value only store the
	 * state.
	 */
	private void setState(int state){
		recordState=state;
		switch (recordState) {
		case modeLoading:
			setRecordEnabled(false);
			break;
		case modeNormal:
			recordTimeLayout.setVisibility(View.GONE);
			recordTimeLayout.setEnabled(true);
			setRecordEnabled(true);
			recordButton.setMode(0);
			isRecording=false;
			setRecordVisibility(false);
			break;
		case modeRecording:
			setRecordVisibility(true);
			recordTimeLayout.setVisibility(View.VISIBLE);
			recordTimeLayout.setEnabled(false);
			setRecordEnabled(true);
			recordButton.setMode(1);
			isRecording=true;
			break;
		default:
			break;
		}
	}

	public void followIfPending(){
		if(pendingFollow){
			pendingFollow=false;
			follow();
		}
	}

	// Returns false when the back press only closed the tools panel
	public boolean canGoBack(){
		// Only the tools panel is checked; an open comment input or dialog does not stop the back
		// press.
		boolean canGoBack=true;
		if(toolsLayout.getVisibility()==View.VISIBLE){
			switchToolsPanel(true);
			canGoBack=false;
		}
		return canGoBack;
	}

	public void updateSpeedAndFps(int speed,int fps){
		fpsStatusView.updateSpeedAndFps(speed,fps);
	}
	/**
	 * Needs playInfo set, since its liveId is read without a check.
	 */
	public void  loadComments(Activity context){
	  requestCommentList(playInfo.liveId, this.requestOffset, context);
	}
	/**
	 * The order matters: the user lists and accountManager are created before anything uses them,
	 * and the loading views before setLoadState. initButtons runs after
	 * setLoadState(STATE_LOADING), which does not touch shareButton; a STATE_RECORDING call before
	 * initButtons would fail.
	 */
	public void initViews(View snapShareView){
		toolsInAnim=AnimationUtils.loadAnimation(context, R.anim.detail_toos_in);
		toolsOutAnim=AnimationUtils.loadAnimation(context, R.anim.detail_tools_out);
		fpsStatusView=(FpsTimeStatusView)snapShareView.findViewById(R.id.fps_time);
		hostFocusView=(HostFocusView)snapShareView.findViewById(R.id.host_focus);
		hostFocusView.setPanelListener(panelListener);
		sendLayout=(RelativeLayout)snapShareView.findViewById(R.id.layout_send);
		sendLayout.setOnClickListener(this);	
		sendIcon=(ImageView)snapShareView.findViewById(R.id.img_send);
		sendText=(TextViewWithFont)snapShareView.findViewById(R.id.tv_send);
	    pendingUsers=new ArrayList<OnlineUser>();  
	    displayUsers=new ArrayList<stuUserItem>();
	    displayUserIds=new ArrayList<String>();
	    pendingUserItems=new ArrayList<stuUserItem>();
	    pendingUserIds=new ArrayList<String>();
	    removedUserIds=new ArrayList<String>();
	    accountManager=new AccountManager(context);
	    avatarSizePx=(int)(45*getResources().getDisplayMetrics().density);
	    this.userListLayout=(UserHorizonlListLayout)snapShareView.findViewById(R.id.user_horizonl_list_layout);
	    updateUserCount(1);
	    loadingText=(TextView)snapShareView.findViewById(R.id.tv_loading);
	    backgroundImage=(ImageView)snapShareView.findViewById(R.id.img_background);
	    toolsLayout=snapShareView.findViewById(R.id.layout_tools);
	    editLayout=snapShareView.findViewById(R.id.layout_bottom_edit);
	    editLayout.setVisibility(View.VISIBLE);
	    toolsLayout.setVisibility(View.GONE);
	    fpsStatusView.setVisibility(View.INVISIBLE);
	    snapShareLayout=snapShareView.findViewById(R.id.layout_snappic_share);
	    snapShareHelper=new SnapShareHelper(context,snapShareLayout,this);
	    snapShareView.findViewById(R.id.top_tv_close).setOnClickListener(this);
	    snapShareView.findViewById(R.id.layout_close).setOnClickListener(this);
	    snapShareView.findViewById(R.id.layout_Praise_num).setOnClickListener(this);
        lipsImage=(ImageView)snapShareView.findViewById(R.id.lips_iv);
	    ImageView tvImage=(ImageView)snapShareView.findViewById(R.id.image_tv);
	    ImageView tvShadow=(ImageView)snapShareView.findViewById(R.id.image_tv_shadow);
	    tvImage.startAnimation(AnimationUtils.loadAnimation(context, R.drawable.live_tv_an));
	    tvShadow.startAnimation(AnimationUtils.loadAnimation(context, R.drawable.live_tv_shadow_an));
	    loadingLayout=snapShareView.findViewById(R.id.layout_loading);
	    View loadClose=snapShareView.findViewById(R.id.layout_loading_close);
	    snapShareView.findViewById(R.id.top_tv_loading_close).setOnClickListener(this);
	    loadClose.setOnClickListener(this);
	    loadingLayout.setVisibility(View.GONE);
	    loadingUserLayout=snapShareView.findViewById(R.id.layout_loading_user);
	    loadingUserImage=(ImageView)snapShareView.findViewById(R.id.loading_img_user);
	    loadingUserName=(TextView)snapShareView.findViewById(R.id.loading_text_username);
	    loadingUserImage.startAnimation(AnimationUtils.loadAnimation(context, R.drawable.live_tv_an));
	    // loadClose is reused here for the close view of the user loading layout.
	    loadClose=snapShareView.findViewById(R.id.layout_loading_userclose);
	    View loadUserClose=snapShareView.findViewById(R.id.top_tv_loading_userclose);
	    loadClose.setOnClickListener(this);
	    loadUserClose.setOnClickListener(this);
	    loadingUserLayout.setVisibility(View.GONE);
        if(userListLayout!=null){
            userListLayout.setUsers(getActivity(),handler,displayUsers);
        }
        RelativeLayout animationLayout=(RelativeLayout)snapShareView.findViewById(R.id.layout_animation);
		bezierAnimator=new BezierAnimator(animationLayout);
	    commentMainLayout=(MyListenerRelativeLayout)snapShareView.findViewById(R.id.layout_pager_comment_main);
	    commentList=(ListView)snapShareView.findViewById(R.id.list_comment);
	    commentMainLayout.setOnClickListener(new CommentMainClickListener(this));
	    praiseNumText=(TextView)snapShareView.findViewById(R.id.tv_praisenum_num);
	    commentCountText=(TextView)snapShareView.findViewById(R.id.tv_comment_count);
	    initPraise(snapShareView);
	    initCommentAdapter();
	    loadBackground();
		setLoadState(STATE_LOADING);
		initButtons(snapShareView);
		showLoadingUser();
	}
	/**
	 * Adds one item and refreshes the list; appendPraiseNotice and removeComment come through here
	 * or the same adapter calls.
	 */
	public void appendComment(StuCommentItem comment){
		commentAdapter.addComment(comment);
		commentAdapter.notifyChanged();
	}
	/**
	 * A time of 0 or less hides the panel; a positive time only updates the text, and showFpsPanel
	 * is what makes it visible.
	 */
	public void updateTime(TimeInfo info){
		if(info.time<=0){
			fpsStatusView.setVisibility(View.INVISIBLE);
		}else{
			fpsStatusView.updateTimeText(info.time);
		}
	}

	/** The play ended: the screen shows its end page over the room's picture. */
	public void requestFinishInfo(){
		if(commentFragmentListener!=null){
			commentFragmentListener.onPlayFinished(playInfo==null?null:playInfo.imageUrl);
		}
	}
	public void setCommentFragmentListener(CommentFragmentListener listener){
		this.commentFragmentListener=listener;
	}
	/**
	 * Full reset for a new room, unlike setPlayInfoWithRefresh, which keeps counters and users.
	 */
	public void updatePlayInfo(stuPlayInfo play){
		bindPlayInfo(play);
	}
	/**
	 * Replaces playInfo without resetting anything; the start time goes to the fps panel only when
	 * hasPlayInfo passes, and the record button follows the current loadState.
	 */
	public void setPlayInfoWithRefresh(stuPlayInfo play,boolean isPlayStartIng){
		playInfo=play;
		if(this.hasPlayInfo()&&fpsStatusView!=null){
			fpsStatusView.setStartTime(playInfo.startTime);
		}
		updateRecordButton();
		loadBackground();
		updateCountText(false);
	}
	/**
	 * Hands the session and this fragment's record listener to the recorder; snapshot, record and
	 * share actions do nothing while the session is null.
	 */
	public void setBiubiuSession(com.qihoo.biubiu.d.a session){
		biubiuSession=session;
		if(recorder!=null){
			recorder.setSession(biubiuSession);
			recorder.setRecordListener(recorderListener);
		}
	}
	public void sendComment(String comment){
		new SendCommentTask(handler,getActivity(), playInfo.liveId, comment).execute("post");
	}

	/**
	 * Adds count flying icons built from prefix and the live id, without touching the praise
	 * counters.
	 */
	public void addFakeComments(String prefix, int count){
        if(commentMode==1){
            for(int i=0;i<count;i++){
            	bezierAnimator.addBezier(FontHelper.createIcon(prefix,playInfo.liveId));
            }
        }
	}
	/**
	 * Only a change to following schedules resetFollowRunnable, 2000 ms later; repeating the same
	 * state does nothing.
	 */
	public void setFollowing(String tip,boolean isFollowing){
		if(isFollowing){
			if(playInfo.followState!=1){
		        playInfo.followState=1;
		        handler.postDelayed(resetFollowRunnable,2000);
			}
		}else{
			if(playInfo.followState!=0){
				playInfo.followState=0;
			}
		}
	}
	/**
	 * Rebuilds the displayed list from users, skipping the host, duplicates and uids in
	 * removedUserIds. Pending users not yet listed are then appended, each adding one to
	 * totalCount. A null or empty list returns early and leaves the pending lists in place.
	 */
	public void setUsers(ArrayList<stuUserItem> users){
		if(users==null||users.size()==0){
			return;
		}
		displayUserIds.clear();
		displayUsers.clear();
		int count=users.size();
		for(int i=0;i<count;i++){
			stuUserItem user=users.get(i);
			if(!user.uid.equals(playInfo.uid)&&!displayUserIds.contains(user.uid)&&!removedUserIds.contains(user.uid)){
				displayUserIds.add(user.uid);
				displayUsers.add(user);
			}
		}
	    // With users A and B and pending B and C, the list becomes A, B, C and totalCount grows by
	    // one, for C only.
	    int size=pendingUserIds.size();
		if(size>0){
			for(int i=0;i<pendingUserItems.size();i++){
				stuUserItem user=pendingUserItems.get(i);
				if(!user.uid.equals(playInfo.uid)&&!displayUserIds.contains(user.uid)){
					displayUserIds.add(user.uid);
					displayUsers.add(user);
					totalCount++;
				}
			}
		}
		pendingUserIds.clear();
		pendingUserItems.clear();
		removedUserIds.clear();
		addSelfUser();
		updateUserCountView();
		resetState();
		if(userListLayout!=null){
			userListLayout.pauseAdapter();	
		}
	}

	/**
	 * While showingUsers is false, departures are recorded in removedUserIds and dropped from the
	 * pending lists. Otherwise totalCount becomes onlineCount minus one, each leaving user is
	 * scrolled to and then removed, and the count view follows the 50-user rule.
	 */
	public void onUsersLeft(List<String> removed,int onlineCount) {
		int removedSize=removed.size();
		if(!showingUsers){
			for (int i = 0; i < removedSize; i++) {
				String userId=removed.get(i);
				if(!removedUserIds.contains(userId)){
					removedUserIds.add(userId);
				}
			    if(pendingUserIds.contains(userId)){
			    	int index=pendingUserIds.indexOf(userId);
			    	if(index!=-1){
			    		pendingUserIds.remove(index);
			    	}
			    	  int size=pendingUserItems.size();
			    	  for(int j=0;j<size;j++){
			    		  stuUserItem tmpUser=pendingUserItems.get(j);
			    		  if(tmpUser.uid.equals(userId)){
			    			  pendingUserItems.remove(tmpUser);
			    			  break;
			    		  }
			    	  }
			    }
			}
		}else{
			if(removed!=null&&removed.size()>0){
				// The viewer is not counted here: 120 online gives 119.
				totalCount=onlineCount-1;
				for (int i = 0; i < removedSize; i++) {
					String userId=removed.get(i);
				if(displayUserIds.contains(userId)){
			    	int index=displayUserIds.indexOf(userId);
			    	if(index!=-1){
			    		displayUserIds.remove(index);
			    	}
			    	  int size=displayUsers.size();
			    	  for(int j=0;j<size;j++){
			    		  stuUserItem tmpUser=displayUsers.get(j);
			    		  if(tmpUser.uid.equals(userId)){
			    			  if(userListLayout!=null){
			    					// Scrolls to the row before it is removed, using its index in
			    					// displayUsers.
			    					userListLayout.scrollToPosition(j);
			    				}
			    			  displayUsers.remove(tmpUser);
			    			  break;
			    		  }
			    	  }
			    }
				}
				// Up to 50 listed users the list size is shown, past that the server count: 30
				// listed shows 30, 60 listed with 119 online shows 119.
				if(displayUserIds.size()<=50){
					updateUserCount(displayUserIds.size());
				}else{
					updateUserCount(totalCount);
				}
			}
		}
	}

    /**
     * Does nothing until initViews has set toolsLayout; leaving input mode also clears the typed
     * text.
     */
    public void setInputMode(boolean active){
    	if(toolsLayout!=null){
	    	if(active){
	    	  commentEdit.setBackgroundResource(R.drawable.bottom_input_white_bg_press);
	    	  praiseHelper.hide();
	    	  inputActive=true;
	    	}else{
	    		commentEdit.setText("");
	    		commentEdit.setBackgroundResource(R.drawable.bottom_input_bg_normal);
	    		inputActive=false;
	    	}	
    	}
    }

	/**
	 * Callers pass shareCount as fansNum. For others' rooms a positive count is put into the toast
	 * text, for example 3 gives "已通知你的3位示例粉丝来围观"; otherwise the plain text is used.
	 */
	public void showSharedDialog(boolean isOthers,int fansNum,String content){
		LogUtils.e("tester", "fansnum="+fansNum);
		if(getChildFragmentManager()==null){
			return;
		}
		final FragmentTransaction ft=getChildFragmentManager().beginTransaction();
	    Fragment prev = getChildFragmentManager().findFragmentByTag("share");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    boolean youke = accountManager.getUserType().equals("youke");
	    String toastText="已通知你的示例粉丝来围观";
	    if(isOthers){
	    	if(fansNum<=0){
	    		toastText="已通知你的示例粉丝来围观";
	    	}else{
	    		toastText="已通知你的"+fansNum+"位示例粉丝来围观";
	    	}
	    }
	    Analytics.onEvent(MyApplication.getInstance(), "share_play_click_succ");
	    shareDialog = DialogShareFragment.newInstance("通过微博、微信来通知好友围观",toastText, String.valueOf(playInfo.liveId),1,content,youke);
	    shareDialog.show(ft, "share");
	}
	/**
	 * The text watcher shows the send text while the box has content and the send icon when it is
	 * empty; onClick reads which one is shown to decide between sending and opening the tools.
	 */
	public void initCommentAdapter(){
		commentAdapter=new CommentAdapter(commentList,commentMainLayout,getActivity());
	commentAdapter.setFragment(this);
	commentAdapter.setHandler(handler);
     commentEdit=(MyEditText)commentMainLayout.findViewById(R.id.edit);
     commentEdit.setHeightListener(this);
     commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					sendText.setVisibility(View.VISIBLE);
					sendIcon.setVisibility(View.GONE);
				}else{
					sendText.setVisibility(View.INVISIBLE);
					sendIcon.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        shareLayout=(RelativeLayout)commentMainLayout.findViewById(R.id.layout_share);
        shareLayout.setOnClickListener(this);
	}

	public void onFollowCount(int count) {
	}
	/**
	 * With a null view nothing is bound and praiseHelper stays null.
	 */
	void initPraise(View view){
		if(view!=null){
			praiseLayout=view.findViewById(R.id.layout_parise_tips);
			praiseText=(TextView)view.findViewById(R.id.praise_text);
			praiseHelper=new PraiseTipHelper(praiseLayout,praiseText);
		}
	}
	/**
	 * Comments whose uid is the host's are ignored. Others are appended and their author goes to
	 * addUserItem as a regular user with userType 0.
	 */
	public void removeComment(final StuCommentItem comment){
		if(!comment.uid.equals(playInfo.uid)){
			commentAdapter.addComment(comment);
			commentAdapter.notifyChanged();
			stuUserItem user=new stuUserItem();
			user.uid=comment.uid;
			user.userType=0;
			user.avatar=comment.avatar;
			user.nickname=comment.nickname;
			addUserItem(user);
		}
	}
	/**
	 * Result comes back through handler; onShareClick sets isForwarding just after calling this.
	 */
	public void forwardComment(String commentText){
		new ForwardTask(handler,getActivity(),playInfo.liveId,commentText).execute("post");
	}

	public void onUsersChanged(List<String> users) {
	}
	
	/**
	 * Any open login dialog is dismissed first, so at most one is tracked. isButton picks the
	 * praise type, otherwise the comment type.
	 */
	public void showLoginDialog(boolean isButton) {
		dismissLogin();
		loginDialog = new LoginDialog(context,isButton?LoginDialog.TYPE_PRAISE:LoginDialog.TYPE_COMMENT);
		loginDialog.setPraise(isButton);
		loginDialog.setFragmentListener(commentFragmentListener);
		loginDialog.show();
		loginDialog.setCancelable(true);
		loginDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * Acts only when the adapter reports the keyboard as shown, and uses the window token of the
	 * activity's focused view.
	 */
	public void hideKeyboardIfShown()
	{
		if(commentAdapter.isKeyboardShown()){
			InputMethodManager imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	  /**
	   * The STATE_RECORDING time stamp comes before the duplicate check, so repeated heartbeats
	   * keep lastLoadingTime fresh while the state stays the same. STATE_LOADING posts
	   * loadingRunnable 300 ms later; STATE_RECORDING posts readyRunnable at once.
	   */
	  public void setLoadState(int state){
		  if(state==STATE_RECORDING){
			  lastLoadingTime=System.currentTimeMillis();
		  }
		  if(state==loadState){
			  return;
		  }
		  switch (state) {
		  case STATE_LOADING:
			  loadingText.setVisibility(View.VISIBLE);
			  backgroundImage.setVisibility(View.VISIBLE);
			  handler.postDelayed(loadingRunnable, 300);
			  break;
		  case STATE_NORMAL:
			  loadingText.setVisibility(View.INVISIBLE);
			  backgroundImage.setVisibility(View.GONE);
			  hideLoading();
			  break;
		  case STATE_RECORDING:
			  loadingText.setVisibility(View.INVISIBLE);
			  backgroundImage.setVisibility(View.GONE);
			  hideLoading();
			  shareButton.setEnabled(true);
			   new AccountManager(context);
			  handler.post(readyRunnable);
			  break;
		  default:
			  break;
		  }
		  loadState=state;
	  }
	  /**
	   * Each button gets its own click listener holding this fragment, and resetShotButton leaves
	   * snapshot, record and share disabled until the stream starts.
	   */
	  void initButtons(View snapShotView){
		  recordTimeLayout=snapShotView.findViewById(R.id.ll_record_time);
		  recordTimeLayout.setVisibility(View.GONE);
		  recordTimeText=(TextView)snapShotView.findViewById(R.id.tv_record_time);
		  recordIcon=(ImageView)snapShotView.findViewById(R.id.iv_video_record_icon);
		  snapshotSplash=snapShotView.findViewById(R.id.snapshotSplash);
		  shotButton=(ButtonLayout)snapShotView.findViewById(R.id.btn_snap_ll);
		  shotButton.setOnClickListener(new SnapButtonClickListener(this));
		  recordButton=(ButtonLayout)snapShotView.findViewById(R.id.btn_record_ll);
		  recordButton.setOnClickListener(new RecordButtonClickListener(this));
		  recordToolsLayout=snapShotView.findViewById(R.id.layout_record_tools);
		  shareButton=(ButtonLayout)snapShotView.findViewById(R.id.btn_share_ll);
		  shareButton.setOnClickListener(new ShareButtonClickListener(this));
		  resetShotButton();
	  }

	/**
	 * The nickname is overwritten with "游客" before display, and the author joins the user list as
	 * userType 1 with no avatar or nickname. A null comment or uid is ignored.
	 */
	public void addGuestComment(StuCommentItem guestComment){
		if(guestComment==null||guestComment.uid==null){
			return;
		}
		guestComment.nickname="游客";
		commentAdapter.addComment(guestComment);
		commentAdapter.notifyChanged();
		stuUserItem user=new stuUserItem();
		user.uid=guestComment.uid;
		user.userType=1;
		user.avatar=null;
		user.nickname=null;
		addUserItem(user);

	}
	  
	  /**
	   * A guest always gets the share dialog. For other users the first share forwards the
	   * snapshot and sets isForwarding; further shares only show a toast while isForwarding is
	   * set, and once isShared is set they open the dialog with the share count.
	   */
	  public void onShareClick(String shotPath){
		  boolean youke=new AccountManager(context).getUserType().equals("youke");
		  if(youke){
			  showSharedDialog(false,shareCount,shotPath);
		  }else{
			  if(isForwarding){
				  ToastUtils.showToast(context, "正在转发");
				  return;
			  }
	    	    if(!isShared){
	    	    	forwardComment(shotPath);
	    	    	isForwarding=true;
	    	    }else{
	    	    	showSharedDialog(true,shareCount,shotPath);
	    	    }
		  }
	  }  
	  /**
	   * The dialog is kept in banDialog so that hideAll and bindPlayInfo can dismiss it.
	   */
	  final void showBanDialog(){
	    banDialog=new CameraDialog(context,R.style.CustomDialog,R.layout.dialog_ban);
	    banDialog.show();
	    banDialog.setListener(new BanDialogListener(this));
	  }
	  /**
	   * Focus is requested before the keyboard is toggled, so the keyboard opens for commentEdit.
	   */
	  public void showInputMethod(){
		  InputMethodManager imm=(InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		  commentEdit.requestFocus();
		  imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		  commentEdit.invalidate();
	  }
	  @Override
	  public void onKeyboardHeightChanged(int height){
	  }
	  /**
	   * Without play info, or with recordable other than 1, the record tools are hidden and
	   * disabled whatever enabled says. It does nothing before initButtons.
	   */
	  public void setRecordEnabled(boolean enabled){
		  if(recordToolsLayout==null){
			  return;
		  }
		  if(playInfo==null){
			  recordToolsLayout.setVisibility(View.GONE);
			  recordButton.setEnabled(false);
		  }else if(playInfo.recordable==1){
			  recordButton.setEnabled(enabled);
			  recordToolsLayout.setVisibility(View.VISIBLE);
		  }else{
			  recordToolsLayout.setVisibility(View.GONE);
			  recordButton.setEnabled(false);
		  }
	  }
	  /**
	   * Skipped before initButtons; afterwards it disables snapshot, record and share together.
	   */
	  private void resetShotButton(){
		  if(shotButton!=null){
			  setShotEnabled(false);
			  Logger.log("重置所有状态：false");
			  setRecordEnabled(false);
			  shareButton.setEnabled(false);
		  }
	  }
	  /**
	   * The file name is 14 digits of local time, then the current milliseconds mod 1000 (0 to
	   * 999), then "_" and the cleaned topic, with ".mp4" under the app's record directory.
	   */
	  public String buildRecordPath(String topic){
		  SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		  String fileName = dataFormat.format(new Date(System.currentTimeMillis()))
		        + System.currentTimeMillis() % 1000 + "_" +toFileNamePart(topic);
		  return AppInitializer.getInstance().getRecordDir() +"/"+  fileName + ".mp4";
	  }
	  /**
	   * Both slash kinds, the platform separator and NUL become '_', so "a/b" gives "a_b" and the
	   * topic cannot add a directory level.
	   */
	  private static String toFileNamePart(String text){
		  if(text==null){
			  return null;
		  }
		  return text.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_').replace('\0', '_');
	  }
	/**
	 * Registers this fragment with the recorder here; onDestroy removes it. The layout listener
	 * gets the status bar height measured at this point.
	 */
	@Override
	 public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle)
	 {
		recorder=RecordManager.getInstance();
		rootView=mInflater.inflate(R.layout.fragment_comment, mContainer, false);
		if(recorder!=null){
			recorder.addEventListener(this);
		}
		userLayout=(LinearLayout) rootView.findViewById(R.id.user_ll);
		int statusBarHeight = DisplayUtils.getStatusBarHeight(MyApplication.getInstance());
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutListener(this,statusBarHeight));
		return rootView;
	 }
	 /**
	  * Falls back to loading once no heartbeat came for 3000 ms: a stamp at 10000 and a check at
	  * 13000 gives 3000, which is enough.
	  */
	 public void checkLoading(){
		 if((System.currentTimeMillis()-lastLoadingTime)>=delayMs3000){
			 setLoadState(STATE_LOADING);
		 }
	 }
	 @Override
	 public void onDestroy(){
		 // Set before the listener is removed so other code can check it.
		 isDestroyed=true;
		 if(recorder!=null){
			 recorder.removeEventListener(this);
		 }
		 super.onDestroy();
	 }
	/**
	 * A count of 0 or less sends nothing.
	 */
	public void reportCount(int number){
		if(number>0){
    		new SendPraiseTask(handler,getActivity(),playInfo.liveId,number).execute("post");	
		}
	}

	/**
	 * restore, or play info that hasHasPlayInfo rejects, shows 0; otherwise the server count plus
	 * local taps and extras is shown: 9990 + 8 + 5 = 10003 gives "1.0w".
	 */
	public void updateCountText(boolean restore){
		if(praiseNumText!=null){
			if(restore){
				praiseNumText.setText(String.valueOf(0));
			}else if(!this.hasPlayInfo()){
				praiseNumText.setText(String.valueOf(0));
			}else{
				int count=playInfo.praiseCount+sentCount+extraCount;
				praiseNumText.setText(formatCount(count));
			}
		}
	}

	public CommentAdapter getCommentAdapter(){
		return commentAdapter;
	}

	/**
	 * The viewer is not counted, so 120 online gives 119; that figure is displayed only when more
	 * than 50 users are listed.
	 */
	public void setOnlineCount(int onlineCount){
		totalCount=onlineCount-1;
		if(displayUserIds.size()<=50){
			updateUserCount(displayUserIds.size());
		}else{
			updateUserCount(totalCount);
		}
	}

	public void setFpsStatus(String status){
		fpsStatusView.setLocation(status);
	}

	// Keeps only the first 20 users once the list grows to 500
	public void trimUsers(){
		// The kept users are the front of displayUsers, where new users go in, and the id list is
		// rebuilt from them so both lists hold the same uids.
		if(displayUserIds.size()>=500){
			ArrayList<stuUserItem> keptUsers=new ArrayList<stuUserItem>();
			ArrayList<String> keptIds=new ArrayList<String>();
			for(int i=0;i<20;i++){
				stuUserItem user=displayUsers.get(i);
				keptUsers.add(user);
				keptIds.add(user.uid);
			}
			displayUserIds.clear();
			displayUsers.clear();
			displayUsers.addAll(keptUsers);
			displayUserIds.addAll(keptIds);
		}
	}

	/**
	 * Posts a comment under the host's uid whose content is the count as text; 0 or less adds
	 * nothing.
	 */
	public void appendPraiseNotice(int count){
		if(count>0){
			StuCommentItem comment=new StuCommentItem();
			comment.roomId=playInfo.liveId;
			comment.uid=playInfo.uid;
			comment.content=String.valueOf(count);
			appendComment(comment);
		}
	}

	public void clearUsers(){
		pendingUsers.clear();
		displayUserIds.clear();
		displayUsers.clear();
	}

	public void onUserListReset(){
	}

	/**
	 * Same 50-user rule as onUsersLeft and setOnlineCount.
	 */
	public void updateUserCountView(){
		if(displayUserIds.size()<=50){
			updateUserCount(displayUserIds.size());
		}else{
			updateUserCount(totalCount);
		}
	}

	/**
	 * Guests are never listed. A logged-in user is put at the front once, with avatar and nickname
	 * from the account.
	 */
	public void addSelfUser(){
		if(!accountManager.getUserType().equals("youke")){
			String uid=accountManager.getUid();
			if(!displayUserIds.contains(uid)){
				stuUserItem self=new stuUserItem();
				self.uid=uid;
				self.avatar=accountManager.getAvatar();
				self.nickname=accountManager.getNickname();
				displayUsers.add(0,self);
				displayUserIds.add(uid);
			}
		}
	}

	/**
	 * Both tasks are started as threads and report to handler about playInfo's host uid.
	 */
	public void follow(){
		new FollowTask(getActivity(),handler,playInfo.uid).start();
	}

	public void unfollow(){
		new UnfollowTask(getActivity(),handler,playInfo.uid).start();
	}

	/**
	 * The thank-you toast is shown before the report is sent and does not depend on its result.
	 */
	public void report(){
		ToastUtils.showToast(context, "感谢您的举报，我们会尽快处理!");
		new ReportTask(handler,getActivity(),playInfo.liveId).execute("post");
	}

	/**
	 * Skipped when the view is not bound yet or the image URL is missing or shorter than 5
	 * characters.
	 */
	public void loadBackground(){
		if(backgroundImage!=null&&playInfo!=null&&playInfo.imageUrl!=null&&playInfo.imageUrl.length()>=5){
			ImageLoader.getInstance().load(playInfo.imageUrl, backgroundImage, null);
		}
	}

	@Override
	public void onClick(View view){
		// The send area sends the trimmed text when the send text shows, and otherwise opens the
		// tools panel when the icon shows. Guests get the login dialog instead, and empty or blank
		// text shows "评论不能为空". Every close button asks the listener to close, or finishes the
		// activity with a bottom-out animation when no listener is set.
		switch(view.getId()){
		case R.id.layout_send:
			if(sendText.isShown()){
				if(new AccountManager(context).getUserType().equals("youke")){
					hideKeyboardIfShown();
					showLoginDialog(false);
					break;
				}
				String comment=commentEdit.getText().toString();
				if(comment!=null&&comment.length()>0){
					comment=comment.trim();
					if(comment!=null&&comment.length()>0){
						commentEdit.setText("");
						sendComment(comment);
						hideKeyboardIfShown();
						break;
					}
					ToastUtils.showToast(context, "评论不能为空");
					break;
				}
				ToastUtils.showToast(context, "评论不能为空");
				break;
			}
			if(sendIcon.isShown()&&toolsLayout.getVisibility()!=View.VISIBLE){
				switchToolsPanel(false);
			}
			break;
		case R.id.layout_share:
			if(biubiuSession!=null&&recorder!=null){
				recorder.share();
			}
			break;
		case R.id.layout_Praise_num:
			sendPraise(false);
			break;
		case R.id.layout_close:
		case R.id.top_tv_close:
		case R.id.layout_loading_close:
		case R.id.top_tv_loading_close:
		case R.id.layout_loading_userclose:
		case R.id.top_tv_loading_userclose:
			if(commentFragmentListener!=null){
				commentFragmentListener.close(false);
				break;
			}
			getActivity().finish();
			getActivity().overridePendingTransition(0, R.anim.userinfo_bottom_out);
			break;
		default:
			break;
		}
	}

  @Override
  public void onViewCreated(View view,Bundle savedInstanceState){
	  // context must be set before initViews, which loads animations and builds helpers with it.
	  this.context=getActivity();
	  initViews(view);
	  super.onViewCreated(view, savedInstanceState);
  }
  /**
   * Passes the current play info to the host view before the panel appears.
   */
  public void showFpsPanel(){
	hostFocusView.setPlayInfo(playInfo);
    fpsStatusView.setVisibility(View.VISIBLE);
  }
  @Override
  public void onDetach() 
  {
      super.onDetach(); 
      // Clear the support library's child fragment manager by reflection
      try
      { 
          // A missing field or denied access throws RuntimeException instead of being ignored.
          Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
          childFragmentManager.setAccessible(true);  
          childFragmentManager.set(this,null); 
      } 
      catch(NoSuchFieldException e)
      { 
          throw new RuntimeException(e); 
      } 
      catch(IllegalAccessException e) 
      { 
          throw new RuntimeException(e); 
      } 
  } 
  
  /**
   * Clears every dialog reference after dismissing it, so later checks see them as closed.
   */
  public void hideAll(){
	hideInputMethod();
	if(shareDialog!=null){
		shareDialog.dismiss();
		shareDialog=null;
	}
	if(banDialog!=null){
		banDialog.dismiss();
		banDialog=null;
	}
	dismissLogin();
  }
  public void dismissLogin(){
	if(loginDialog!=null){
		loginDialog.dismiss();
		loginDialog=null;
	}
  }
  /**
   * Built once: a 500 ms fade from full to none without fill-after, so the view returns to full
   * opacity afterwards.
   */
  public void initSplashAnim(){
	  if(splashAnim==null){
		splashAnim=new AlphaAnimation(1f, 0f);
		splashAnim.setDuration(500);
		splashAnim.setFillAfter(false);
		splashAnim.setAnimationListener(new SplashAnimationListener(this));
	  }
  }

  /**
   * Recording is offered only while the stream counts as running, that is in STATE_RECORDING.
   */
  public void updateRecordButton(){
	  if(loadState==STATE_RECORDING){
		  setRecordEnabled(true);
	  }else{
	     setRecordEnabled(false);
	  }
  }
  /**
   * The image is first cleared and made invisible, so the check below always passes and the
   * animation restarts from the beginning; fill-after keeps its end frame.
   */
  public void showLips(){
	  if(lipsImage!=null){
		  lipsImage.clearAnimation();
		  lipsImage.setVisibility(View.INVISIBLE);
	  }
		 if(lipsImage.getVisibility()!=View.VISIBLE){
			 if(lipsAnimation==null){
				 lipsAnimation=AnimationUtils.loadAnimation(context, R.anim.lips_animation_alpha_scale);
				 lipsAnimation.setFillAfter(true);
				 lipsAnimation.setAnimationListener(new LipsAnimationListener(this));
			 }
			 lipsImage.startAnimation(lipsAnimation);
		 }
	  
  }
 /**
  * Adds to the count shown beside the praise button at once; negative numbers lower it.
  */
 public void addExtra(int number){
	 extraCount+=number;
	 updateCountText(false);
 }
 /**
  * Clears isLiveStarted, so the next stream start event enables snapshot and record again.
  */
 public void resetRecording(){
	 isLiveStarted=false;
	 recorder.reset();
	 setState(modeNormal);
 }
 /**
  * Asks the media scanner to index the file at AppConfig.configs[1] by broadcasting its file Uri.
  */
 public void scanRecordFile(){
	  String fileName=AppConfig.configs[1];
	 Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
     File file = new File(fileName);
     Uri contentUri = Uri.fromFile(file);
     mediaScanIntent.setData(contentUri);
     context.sendBroadcast(mediaScanIntent); 
 }
 /**
  * Calls capture with false; snapshot clicks use true.
  */
 public void stopRecord(){
	 if(biubiuSession!=null&&recorder!=null){
		recorder.capture(false);
	 }
 }
 /**
  * With a known nickname the host's avatar and "正在进入 … 的直播..." are shown; otherwise the generic
  * loading layout.
  */
 public void showLoadingUser(){
	 if(playInfo!=null&&playInfo.nickname!=null&&playInfo.nickname.length()>0){
		 loadingLayout.setVisibility(View.INVISIBLE);
		 loadingUserLayout.setVisibility(View.VISIBLE);
		 ImageLoader.getInstance().load(playInfo.avatarUrl, loadingUserImage, null);
		 loadingUserName.setText("正在进入 "+playInfo.nickname+" 的直播...");
	 }else{
		 loadingLayout.setVisibility(View.VISIBLE);
		 loadingUserLayout.setVisibility(View.INVISIBLE);
	 }
 }
public void hideLoading(){
	loadingLayout.setVisibility(View.INVISIBLE);
	loadingUserLayout.setVisibility(View.INVISIBLE);  
}

/**
 * The player that shows this panel's stream (null: none). While it plays, checkPlayer tells the
 * panel the stream runs.
 */
public void setPlayer(com.qihoo.biubiu.player.LivePlayer player){
	this.player=player;
}
/**
 * A heartbeat from the screen: a playing player counts as the stream's STATE_RECORDING call, so
 * the loading screen goes and checkLoading brings it back 3000 ms after the player stops.
 */
public void checkPlayer(){
	// The shareButton check keeps calls before initButtons from reaching STATE_RECORDING, which
	// enables shareButton.
	if(player!=null&&player.isPlaying()&&shareButton!=null){
		setLoadState(STATE_RECORDING);
	}
}
/**
 * The stream stopped: snapshot, record and share need it, so they are disabled until the next
 * start event enables them again.
 */
public void onPlayerStopped(){
	isLiveStarted=false;
	resetShotButton();
}
/**
 * The stream's picture size ("720X1280") shows on the speed/fps panel's status line.
 */
public void setVideoSize(String size){
	// Does nothing before initViews has bound the fps panel.
	if(fpsStatusView!=null){
		setFpsStatus(size);
	}
}
/**
 * The room's comment count, shown above the comment list in the format of the praise count.
 */
public void setCommentCount(int count){
	// Counts from 10000 use the same short form as the praise count, for example "1.2w".
	if(commentCountText!=null){
		commentCountText.setText(formatCount(count));
	}
}
}
