/*
 * Runs the on-air screen of a live broadcast. It builds the controls, chat list and audience
 * strip, forwards button presses to the hosting LivingActivity, and turns live-room callbacks into
 * chat entries, gift and like items and audience-list changes. Events flow only after startLive
 * gets a nonzero room id, which creates a FocusManager and registers the LiveReceiver for the
 * actions it supplies. onCreateView must run first, because it creates the ChatManager and comment
 * adapter the callbacks write to, and it schedules the refresh and clock tasks on the shared
 * Timer. onDestroyView tears these down in turn.
 */
package com.bralefen.living;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.stats.Analytics;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.bezier.BezierAnimator;
import com.bralefen.comment.CommentAdapter;
import com.bralefen.comment.CommentListener;
import com.bralefen.comment.MyEditText;
import com.bralefen.comment.MyListenerRelativeLayout;
import com.bralefen.comment.StuCommentItem;
import com.bralefen.detail.CommentEventListener;
import com.bralefen.detail.FocusManager;
import com.bralefen.detail.SendCommentTask;
import com.bralefen.commentuser.UserHorizonlListLayout;
import com.bralefen.commentuser.stuUserItem;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LivingFragment extends Fragment implements View.OnClickListener, CommentListener,
        CommentEventListener,LivingCallback{

    /**
     * Bound to the looper of the thread that constructs the fragment. It posts the delayed
     * keyboard runnable and is handed to SendCommentTask and the audience strip.
     */
    Handler handler=new Handler();

    Button closeButton;
    RelativeLayout closeLayout;
    Button switchButton;
    Button flashButton;
    TextViewWithFont timeText;
    ListView chatList;
    RelativeLayout bezierLayout;
    
    BezierAnimator bezierAnimator;
    CommentAdapter commentAdapter;
    
    MyListenerRelativeLayout rootLayout;
    MyEditText editText;
    RelativeLayout sendLayout;
    View editHider;
    
    RelativeLayout hotLayout;
    RelativeLayout screenShotLayout;
    
    TranslateAnimation inAnimation;
    TranslateAnimation outAnimation;
    
    /**
     * Within this class it is only read, by getState and when it is passed to
     * LivingActivity.stopRecording.
     */
    int state=0;
    
    /**
     * One Timer runs both tasks below and is also given to the ChatManager. onDestroyView cancels
     * the tasks and then the Timer.
     */
    Timer timer=new Timer();
    TimerTask timeTask=new TimeTask(this);
    TimerTask refreshTask=new RefreshTask(this);
    ImageView volumeImage;
    RelativeLayout volumeLayout;
    RelativeLayout toolBar;
    ChatManager chatManager;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
    
    public int getState()
    {
    	return state;
    }
	public LivingFragment() {
	}
	
    public static LivingFragment newInstance() {
    	LivingFragment fragment = new LivingFragment();
        Bundle args = new Bundle();
        
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Cleared at the start of onCreateView and set at the start of onDestroyView.
     */
    boolean destroyed=false;
	int roomId=0;

	/**
	 * A room id of 0 is ignored, so no session or receiver is set up. The receiver is registered
	 * before start(), so broadcasts sent as soon as the session starts already reach it.
	 * onDestroyView unregisters it only when liveSession was created here.
	 */
	public void startLive(int rid)
	{
		if(rid==0)
		{
			return;
		}
		roomId=rid;
		liveSession=new FocusManager(getActivity(),this,roomId);
		IntentFilter filter=new IntentFilter();
		liveSession.addActions(filter);
		getActivity().registerReceiver(this.receiver, filter);
		liveSession.start();
	}
    
	/**
	 * Linear search with exact, case-sensitive uid matching. Returns the first matching position,
	 * or -1 when the uid is absent or the list is empty.
	 */
	private int indexOfUser(String uid,ArrayList<stuUserItem> ulist)
	{
		for(int i=0;i<ulist.size();i++)
		{
			if(ulist.get(i).uid.equals(uid))
			{
				return i;
			}
		}
		return -1;
	}
    
    private UserHorizonlListLayout userList;//用户horizonl列表
    
    int guestCount=0;
    /**
     * Adds the comment's author to the front of the audience list unless an entry with the same
     * uid, compared ignoring case, is already there. A uid of 18 or more characters marks a guest:
     * it gets userType 1 and no avatar or nickname is copied. Shorter uids get userType 0 plus
     * avatar and nickname. Example: a 20-character uid becomes a type-1 entry without profile
     * fields.
     */
    private void addCommentUser(StuCommentItem item)
    {
    	boolean addnew=true;
    	for(int i=0;i<users.size();i++)
    	{
    		if(item.uid.equalsIgnoreCase(users.get(i).uid))
    		{
    			addnew=false;
    			break;
    		}
    	}
    	if(addnew)//不在观众列表中，就加入
    	{
    		stuUserItem ui=new stuUserItem();
    		ui.uid=item.uid;
    		if(item.uid.length()>=18)//游客
    		{
    			ui.userType=1;
    		}
    		else
    		{
    			ui.userType=0;
    			ui.avatar=item.avatar;
    			ui.nickname=item.nickname;
    		}
    		// Inserting at index 0 shifts every existing entry, so the strip's scroll is reset
    		// afterwards.
    		users.add(0, ui);//新加入的放到最前面
    		if(null!=userList)
    		{
    			userList.resetScroll();
    		}
    	}
    }
    /**
     * For each uid the strip is scrolled to its position before the entry is removed. Uids not in
     * the list are skipped, and if a uid occurs twice only its first entry goes.
     */
    private void removeUsers(List<String> uids)
    {
    	int index=0;//观众列表索引
    	for(int i=0;i<uids.size();i++)
    	{
    		index=indexOfUser(uids.get(i),users);
    		if(-1!=index)
    		{
    			if(null!=userList)
    				userList.scrollToPosition(index);
    			users.remove(index);
    		}
    	}
    }
   
    ArrayList<stuUserItem> users=new ArrayList<stuUserItem>();//观众列表

	/**
	 * Heat never drops below zero. With heat 3 and count -5, the sum -2 is clamped to 0.
	 */
	private void addHeat(int count)
	{
		heat+=count;
		if(heat<0)
		{
			heat=0;
		}
	}
    
    /**
     * The shown count is the size of the local audience list, not the totals passed to the
     * callbacks.
     */
    private void refreshUserCount()//刷新观众人数
    {
    	int count=users.size();
    	if(null!=userList)
    	{
    		this.userList.setUserCount(count);
    	} 
    }
	BroadcastReceiver receiver=new LiveReceiver(this);	
	FocusManager liveSession;
    int heat=0;//热度
	
	@Override
	public void onUserCountChanged(int count,int total) {
		
	}

	/**
	 * The countdown's room, frame and second values are not used. Reaching the end stops recording
	 * through the activity and logs an event.
	 */
	@Override
	public void onCutdownFinished(int roomid,int syncFrame,int second) {
		LivingActivity activity=(LivingActivity)getActivity();
		activity.stopRecording(state);
		Analytics.onEvent(MyApplication.getInstance(), "record_cutdown");
	}

	/**
	 * Incoming comments are dropped when no user id is stored or when they carry the current
	 * user's own uid. All others go to the ChatManager with the flag false.
	 */
	@Override
	public void onCommentReceived(int code, StuCommentItem msg) {
		AccountManager am=new AccountManager(getActivity());
		String myuid=am.getUserId();
		if(myuid==null)
		{
			
		}
		else if(myuid.equals(msg.uid))
		{
			
		}
		else
		{
			chatManager.addComment(msg,false);
		}
	}

	/**
	 * One addGift call per unit: a count of 3 adds three gifts, and zero or a negative count adds
	 * none.
	 */
	@Override
	public void onGiftSent(int code, String id, int count) {
		for(int i=0;i<count;i++)
		{
			chatManager.addGift(id, code);
		}

	}

	/**
	 * The uids are copied before removal. The count is refreshed even when the list was empty, and
	 * total is not used.
	 */
	@Override
	public void onUsersLeft(int code, List<String> uids,int total) {
		List<String> ulidst=new ArrayList<String>();//left users
		for(int i=0;i<uids.size();i++)
		{
			ulidst.add(uids.get(i));
		}
		if(ulidst.size()>0)//至少有一个用户离开了
		{
			removeUsers(ulidst);
		}
		refreshUserCount();
	}

	/**
	 * Applies one change to the comment adapter and always notifies it afterwards. Added visible
	 * comments are copied into a fresh item, so the guest rewrite below never alters ce.comment.
	 * Hidden and removed ones pass ce.comment itself to the adapter.
	 */
	@Override
	public void onCommentEvent(CommentEvent ce) {
		if(ce.added)//add
		{
			if(ce.hidden)//hide
			{
				this.commentAdapter.hideComment(ce.comment);
			}
			else
			{//show
				StuCommentItem item=new StuCommentItem();
				item.extra=ce.comment.extra;
				item.time=ce.comment.time;
				item.level=ce.comment.level;
				item.roomId=ce.comment.roomId;
				item.type=ce.comment.type;
				item.uid=ce.comment.uid;
				item.content=ce.comment.content;
				item.avatar=ce.comment.avatar;
				item.nickname=ce.comment.nickname;
				// Guests, with uids of 18 or more characters, are shown with a fixed nickname and
				// a numeric uid taken from guestCount. The first guest gets "1" and the next "2";
				// within this class the counter is only incremented here.
				if(ce.comment.uid.length()>=18)//游客
				{
					item.nickname="游客";
					item.uid=String.valueOf(++guestCount);
				}
				this.commentAdapter.addComment(item);
			}
		}
		else//remove
		{
			this.commentAdapter.removeComment(ce.comment);
		}
		this.commentAdapter.notifyChanged();
	}

	@Override
	public void onShareEvent(ChangeEvent e) {
		this.bezierAnimator.addBezier(FontHelper.createText(e.type,e.value));
	}



	/**
	 * The like count becomes the text of a bare item, for example 5 becomes "5", and is posted
	 * with the three-argument addComment.
	 */
	@Override
	public void onLikeSent(int code, int count) {
		String ws=String.valueOf(count);
	    if(!TextUtils.isEmpty(ws))
		{
	    	StuCommentItem item=new StuCommentItem();
	    	item.content=ws;
			chatManager.addComment(item,true,true);
		}
	}
	/**
	 * Uses the same filter as onCommentReceived, but an accepted comment is posted with the flag
	 * true. Its author also joins the audience list, followed by a count refresh.
	 */
	@Override
	public void onCommentPosted(int code, StuCommentItem msg)
	{
		AccountManager am=new AccountManager(getActivity());
		String myuid=am.getUserId();
		if(myuid==null)
		{
			
		}
		else if(myuid.equals(msg.uid))
		{
			
		}
		else
		{
			chatManager.addComment(msg,true);
			addCommentUser(msg);
			refreshUserCount();
		}
	}

	@Override
	public void onToggle(int code, boolean bFrontCam) {

	}

	/**
	 * Needs the view to be created, since it uses editText's context and window token.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
	}
	
	@Override
	public void onAudienceChange(int audience, int total) {
		
	}

	/**
	 * Unlike the two comment callbacks above, no own-uid filter is applied here.
	 */
	@Override
	public void onCommentAdded(int code, StuCommentItem comment) {
		this.chatManager.addComment(comment,true);
		addCommentUser(comment);
		refreshUserCount();
	}

	@Override
	public void onHeatChange(int heat, int increment) {
	}
	  

	
	/**
	 * Both close views stop recording with the current state. The send layout only acts on
	 * non-empty text.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_close:
		case R.id.rl_close:
			LivingActivity activity=(LivingActivity)getActivity();
			activity.stopRecording(state);
			break;
		case R.id.btn_switch:
			((LivingActivity)getActivity()).switchCamera(this.flashButton);
			break;
		case R.id.btn_flash:
			((LivingActivity) getActivity()).toggleFlashButton(this.flashButton);
			break;
		case R.id.layout_send:
			{
				String comment=this.editText.getText().toString();
				if(!TextUtils.isEmpty(comment))
				{
					// The comment is sent asynchronously. Meanwhile a local copy built from the
					// stored account is added to the chat at once with the flag false, so it shows
					// without waiting for the task.
					SendCommentTask task = new SendCommentTask(handler,getActivity(),roomId,comment);
					task.execute("");
					AccountManager am=new AccountManager(getActivity());
					StuCommentItem item=new StuCommentItem();
					item.type=0;
					item.content=comment;
					item.roomId=this.roomId;
					item.uid=am.getUserId();
					item.nickname=am.getNickname();
					item.avatar=am.getAvatar();
					this.chatManager.addComment(item,false);
					this.editText.setText("");
		            this.hideKeyboard();
		            showToolbar();//还原toolbar状态
				}

				break;
			}
		case R.id.hot_rl:
			((LivingActivity) getActivity()).playKissAnimation();
			break;
		case R.id.edit_hidder:
			hideKeyboard();
			break;
		case R.id.screen_shot_rl:
			((LivingActivity) getActivity()).takeScreenshot();
			break;
		default:
			break;
		}
	}

	/**
	 * The inflated root is passed to the adapter as a MyListenerRelativeLayout, so the layout's
	 * root element must be of that type. refreshTask first runs after 200 ms and then every 200
	 * ms; timeTask runs every 1000 ms after a 1000 ms delay.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		destroyed=false;
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.living_ing_frag, container, false);
		closeButton=(Button)root.findViewById(R.id.btn_close);
		closeLayout=(RelativeLayout)root.findViewById(R.id.rl_close);
		switchButton=(Button)root.findViewById(R.id.btn_switch);
		flashButton=(Button)root.findViewById(R.id.btn_flash);
		closeButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		timeText=(TextViewWithFont)root.findViewById(R.id.living_time);
		chatList=(ListView)root.findViewById(R.id.chat_view);
		bezierLayout=(RelativeLayout)root.findViewById(R.id.bezier_view);
        volumeImage = (ImageView) root.findViewById(R.id.img_mike_volume);

		bezierAnimator=new BezierAnimator(bezierLayout);
	    commentAdapter=new CommentAdapter(chatList,(MyListenerRelativeLayout) root,getActivity());
	    editText=(MyEditText)root.findViewById(R.id.edit);
	    sendLayout=(RelativeLayout)root.findViewById(R.id.layout_send);
	    sendLayout.setOnClickListener(this);
	    rootLayout=(MyListenerRelativeLayout)root.findViewById(R.id.rl_all);
	    rootLayout.setKeyboardListener(this);
	    editHider=root.findViewById(R.id.edit_hidder);
	    editHider.setOnClickListener(this);
	    
	    hotLayout=(RelativeLayout)root.findViewById(R.id.hot_rl);
	    hotLayout.setOnClickListener(this);
	    
	    screenShotLayout=(RelativeLayout)root.findViewById(R.id.screen_shot_rl);
	    screenShotLayout.setOnClickListener(this);
	    
	    userList=(UserHorizonlListLayout)root.findViewById(R.id.user_horizonl_list_layout);
		// The audience list is a field, so entries collected earlier are counted and handed to the
		// new strip here.
		this.refreshUserCount();
		if(null!=userList)
		{
			this.userList.setUsers(getActivity(), this.handler, users);
		}

		volumeLayout = (RelativeLayout)root.findViewById(R.id.volume);
		toolBar = (RelativeLayout)root.findViewById(R.id.tool_bar);

		chatManager=new ChatManager(timer);
		chatManager.setListener(this);

        timer.schedule(refreshTask, 200L, 200L);
	    timer.schedule(timeTask, 1000, 1000);

		if(!((LivingActivity) getActivity()).isCameraAvailable())
		{
			this.switchButton.setVisibility(View.GONE);
		}

	    editText.addTextChangedListener(new InputWatcher(this));

		return root;
	}
	
	/**
	 * The session is stopped and the receiver unregistered only when startLive created a session.
	 * Both tasks and the shared Timer are then cancelled before the ChatManager is stopped.
	 */
	@Override
	public void onDestroyView() {
		destroyed=true;
		if(null!=this.liveSession)
		{
			this.liveSession.stop();
			getActivity().unregisterReceiver(receiver);
		}
		timeTask.cancel();
		refreshTask.cancel();
		timer.cancel();
		this.chatManager.stop();
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Returns the input to its idle style, hides the send and hider views and shows the toolbar.
	 * It is also called after a comment is sent.
	 */
	@Override
	public void showToolbar() {
        this.editText.setText("");
        this.editText.setHintTextColor(getResources().getColor(R.color.alpha60_white));
        this.editText.setBackgroundResource(R.drawable.bottom_input_bg_normal);
        this.sendLayout.setVisibility(View.GONE);
        this.editHider.setVisibility(View.GONE);

		this.toolBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches to typing mode: the toolbar is hidden, the input restyled, and the send and hider
	 * views shown. A keyboard runnable is posted on the handler 100 ms later.
	 */
	@Override
	public void hideToolbar() {
		this.toolBar.setVisibility(View.GONE);

		this.editText.setHintTextColor(0xFFB1B1B1);
		this.editText.setBackgroundResource(R.drawable.bottom_input_white_bg_press);

		this.sendLayout.setVisibility(View.VISIBLE);
		this.editHider.setVisibility(View.VISIBLE);
		
		//显示键盘
		handler.postDelayed(new ShowInputRunnable(this), 100);
	}
	
}
