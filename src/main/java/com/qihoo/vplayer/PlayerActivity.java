/*
 * Plays a local file or an http stream in an SDL-based activity, and hands decoding, seeking,
 * pausing and snapshots to native methods. onCreate resolves the URI from the intent. initPlayer
 * then gives it to the native player, restores a saved start position, requests audio focus, binds
 * the overlay views, registers a connectivity and battery receiver, and creates the shared static
 * message handler last. Touch input goes through a gesture detector and handleTouchUp, which
 * commit volume, brightness or seek changes and toggle the control overlay. Delayed handler
 * messages hide the overlay and drive the buffering percentage loop, and onDestroy saves the
 * resume position only after a back-key exit.
 */
package com.qihoo.vplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.libsdl.app.SDLActivity;

import com.bralefen.R;
import com.bralefen.core.manager.AppLifecycleRegistry;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StorageUtils;
import com.bralefen.utils.ToastUtils;

/**
 * Most UI state lives in package-private fields, so the listener, receiver, timer and handler
 * helper classes built with this activity can read and change it.
 */
@SuppressLint("DefaultLocale")
public class PlayerActivity extends SDLActivity {
	
	/**
	 * Static so that sendMessage can post from a static context; it stays null until initPlayer
	 * assigns it as its last step, so sendMessage must not be called before then.
	 */
	static Handler messageHandler;
	
	private static final String TAG = "PlayerActivity";
	private static final int UNUSED_INT = 2;
	
	private String uri;
	private String fileName;
	private String filePath;
	View hideContainer;
	View operationContainer;
	private AnimationDrawable loadingAnimation;
	private AudioManager audioManager;
	private int maxVolume;
	private View progressContainer;
	private TextView progressInfo;
	private TextView subtitleView;
	private CheckBox subtitleCheck;
	private TextView videoTitleView;
	private TextView totalTimeView;

	private View backwardButton;
	private View forwardButton;
	private View playButton;
	private View fillScreenButton;
	private View lockButton;
	private View finishButton;
	private View snapshotButton;
	private ImageView operationBg;
	private ImageView operationPercent;
	private ImageView loadingImage;
	private TextView loadingInfo;
	private View loadingContainer;
	private View controlRow;

	private SDLActivity sdlActivity = null;
	private long unusedLong = 0;
	int duration = 0;
	SeekBar progressBar;
	TextView currentTimeView;
	TextView clockView;
	ProgressBar batteryBar;
	TextView batteryView;
	int startCount=0;

	/**
	 * Modes for the current gesture; handleTouchUp reads touchMode to decide whether to commit a
	 * seek, clear the volume or brightness overlay, or treat the touch as a tap.
	 */
	public final int modeNone = 0;
	public final int modeVolume = 1;
	public final int modeBrightness = 2;
	public final int modeSeek = 3;
	/**
	 * Seek position in milliseconds, computed by adjustSeekPosition and committed when the finger
	 * lifts.
	 */
	private int seekTarget = 0;
	int touchMode;
	ControlsTimer controlsTimer=null;

	private GestureDetector gestureDetector = null;
	private NetworkReceiver networkReceiver = null;
	
	public final int EVENT_PLAY = 1001;
	public final int EVENT_PAUSE = 1002;
	public final int EVENT_FORWARD = 1003;
	public final int EVENT_BACKWARD = 1004;
	public final int EVENT_FILL_SCREEN = 1005;
	/**
	 * Holds the number parsed from stringFromJNI in initPlayer; it stays -1 when parsing fails,
	 * which keeps the proxy reset from running.
	 */
	int status = -1;
	public static boolean sendMessage(int msg) {
		messageHandler.sendEmptyMessage(msg);
		return true;
	}
	/**
	 * MSG_LOADING_UPDATE and MSG_HIDE_CONTROLS are removed in setLoadingVisible,
	 * updateLoadingProgress and scheduleControlsHide before a new delayed copy is posted there.
	 */
	public final int MSG_LOADING_START = 2001;
	public final int MSG_BUFFER_CHECK = 2002;
	public final int MSG_CLEAR_OPERATION = 2003;
	public final int MSG_HIDE_CONTROLS = 2004;
	public final int MSG_LOADING_UPDATE = 2005;
	/**
	 * -1 means no volume or brightness drag is in progress; the first adjust call of a drag
	 * records the starting level here, and handleTouchUp puts -1 back.
	 */
	private int startVolume = -1;
	private float startBrightness = -1f;
	/**
	 * Set by onPrepared; before that, taps do not toggle the overlay and the back key finishes the
	 * activity directly.
	 */
	private boolean isPrepared = false;
	long lastPosition = 0;
	private int unusedCounter = 0;
	/**
	 * Cleared in onCreate when the URI does not start with http; local files then skip the loading
	 * animation and the network check.
	 */
	boolean isNetworkPlay = true;//用于判断是否为网络视频
	boolean networkDialogShown = false;//仅提示一次wifi无连接
	boolean unusedFlag = false;
	/**
	 * Set in onDestroy so that updateLoadingProgress stops reposting itself.
	 */
	boolean isDestroyed = false;
	boolean isLocked=false;//锁定控制
	/**
	 * Only the back key sets this, and onDestroy saves the resume position only when it is true.
	 */
	boolean isExiting=false;//是否主动退出播放

	/**
	 * Counts buffering polls while progress stays below the threshold; it sets the poll delay and,
	 * after ten polls at 0%, makes the label show 1%.
	 */
	private int loadingCounter = 0;

    /**
     * Returns true only when the first two bytes are 0xFF 0xFE. The loop breaks on the first
     * mismatch and sets ret only on reaching index 1, so {0xFF, 0x00}, null and arrays shorter
     * than two bytes all give false.
     */
    public static boolean hasUtf16LeBom(byte[] data) {
    	boolean ret = false;
    	byte[] UTF_16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
        if (data != null && data.length >= UTF_16LE_BOM.length) {
        	int count = UTF_16LE_BOM.length;
        	for (int i = 0; i < count; i++) {
        		if (data[i] != UTF_16LE_BOM[i]) {
        			break;
        		}
        		if (i == count - 1) {
        			ret = true;
        		}				
        	}
        }
		return ret;
    }

    /**
     * Same check as hasUtf16LeBom for the three-byte sequence 0xEF 0xBB 0xBF; null or arrays
     * shorter than three bytes return false.
     */
    public static boolean hasUtf8Bom(byte[] data) {
    	boolean ret = false;
    	byte[] UTF_8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        if (data != null && data.length >= UTF_8_BOM.length) {
        	int count = UTF_8_BOM.length;
        	for (int i = 0; i < count; i++) {
        		if (data[i] != UTF_8_BOM[i]) {
        			break;
        		}
        		if (i == count - 1) {
        			ret = true;
        		}				
        	}
        }
		return ret;
    }
	
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
	View.OnClickListener clickListener = new ControlClickListener(this);
	SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekListener(this);
	/**
	 * Load percentage at which buffering counts as complete; it also caps loadingCounter.
	 */
	final int loadingThreshold=99;
	
	public native int PlayerSetURI(String uri);
	public native int PlayerSetBeginTime(int bt);
	public native int PlayerGetDuration();
	public native int PlayerGetCurrentPosition();
	public native int PlayerGetLoadProgress();
	public native int PlayerIsPlay();
	public native int PlayerSeekTo(int mesc);
	public native int PlayerPause();
	public native int PlayerFillScreen(int nFill);
	public native int PlayerScreenShot(String pic);
	public native int PlayerExit();
	public native int PlayerInstallExceptionHandler(String strPath);
	public native int PlayerUninstallExceptionHandler();
	public native int PlayerSetSubtitle(String filePath);
	public native int PlayerSetProxyInfo(String addr, String port);
    public native String stringFromJNI();
    public native String getFFmpegVersionI();
    public native String getPlayerVersionI();
	public static void showConfirmDialog(Context context,
			DialogInterface.OnClickListener listener){
	}
	/**
	 * 启动Activity
	 * 
	 */
	public static final void launchActivity(Context context,Intent intent) {
		// Starts a copy of the given intent; onCreate uses this to relaunch with the same data
		// before exiting the process.
		context.startActivity(new Intent(intent));
	}
    
	/**
	 * 时间格式转换
	 * 
	 * @param totalSeconds
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String formatTime(long totalSeconds) {
		// The int cast binds to totalSeconds before each division. 3725 seconds gives hours 1,
		// minutes 2 and seconds 5, shown as "1:02:05".
		int hours = (int) totalSeconds / (60 * 60);
		int minutes = (int) (totalSeconds % (60 * 60)) / 60;
		int seconds = (int) totalSeconds % 60;
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

    /**
     * Must run after setContentView because it looks up the frame container and binds views; the
     * native URI is set before the begin time, and messageHandler is created last.
     */
    public void initPlayer() {
    	FrameLayout fl = (FrameLayout)findViewById(R.id.framecontainer);
    	FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                               FrameLayout.LayoutParams.FILL_PARENT,
                               FrameLayout.LayoutParams.FILL_PARENT);
    	params.gravity = Gravity.CENTER;
    	fl.addView(y);
    	PlayerSetURI(uri);
    	LogUtils.info("VideoPlayer", "onCreate(): mPlayerUri = " + uri);
        try {
        	// Non-numeric output throws and is caught, which leaves status at -1.
        	status = Integer.parseInt(stringFromJNI());
		} catch (Throwable e) {
			e.printStackTrace();
		}
        // When status is above 2002 and the intent carries no video_proxy extra, the proxy is
        // cleared with an empty address and port.
        if (status > 2002
        		&& getIntent().getStringExtra("video_proxy") == null) {
			PlayerSetProxyInfo("", "");
		}
        /**
         * Breakpoint
         */
        int breakposition = PlaybackPositionStore.getPosition(this, filePath);
        // Playback resumes only past 5000 ms; a stored value of 5000 or less starts from 0.
        // onDestroy uses the same 5 s bound when saving.
        if(breakposition > 5000){
        	PlayerSetBeginTime(breakposition);
        	LogUtils.info("SDL", "VideoPlayer onCreate() PlayerSetBeginTime:" + filePath + breakposition);
        }
        else{
        	PlayerSetBeginTime(0);
        }
        
        checkNetworkConnection();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus on the music stream; onDestroy abandons it with the same listener.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        bindViews();
        gestureDetector = new GestureDetector(this, new GestureListener(this));
        // Local files skip the animation because onCreate cleared isNetworkPlay.
        if(loadingContainer!=null&&isNetworkPlay){//网络视频才需要loading动画
        	loadingContainer.setVisibility(View.VISIBLE);

            loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vp_player_anmi);
        	if (loadingImage != null && loadingAnimation != null &&!loadingAnimation.isRunning()) {
        		loadingImage.setBackgroundDrawable(loadingAnimation);
        		loadingAnimation.start();
        	}
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        
        networkReceiver = new NetworkReceiver(this);
        // One receiver handles both connectivity and battery broadcasts; onDestroy unregisters it.
        registerReceiver(networkReceiver, filter);
        new Thread(new ProgressUpdater(this)).start();
        
        // Applies the level that adjustBrightness saved in an earlier session.
        restoreBrightness();
        
        messageHandler = new MessageHandler(this);
    }
    
    
	/**
	 * 锁定屏幕
	 * 
	 * @param view
	 */
	void toggleLock(View view){
		// The cast throws for a view that is not an ImageView, so lockButton must be one; a null
		// view returns without changing isLocked.
		ImageView img=(ImageView)view;
		if (img==null) {
			return;
		}
		if(isLocked){
			img.setImageResource(R.drawable.vp_btn_unlock);
			isLocked=false;
		}else{
			img.setImageResource(R.drawable.vp_btn_lock);
			isLocked=true;
		}
		// While locked, updateLockState hides the control row and disables the seek bar.
		updateLockState();
	}

	
	void setLoadingVisible(boolean visible) {
		// Clearing pending updates first keeps a single polling loop alive; hiding stops the loop
		// because nothing is reposted.
		messageHandler.removeMessages(MSG_LOADING_UPDATE);
		if (visible) {
			messageHandler.sendEmptyMessageDelayed(MSG_LOADING_UPDATE, 500);
			if (loadingContainer != null) {
				loadingCounter = 0;
				// Only an INVISIBLE container is switched back and reset to 0%; one that is
				// already visible keeps its current text.
				if(loadingContainer.getVisibility() == View.INVISIBLE) {
					loadingContainer.setVisibility(View.VISIBLE);
					updateLoadingText(0);
				}
			}
		} else {
			loadingCounter = 0;
			if (loadingContainer != null)
				if (loadingContainer.getVisibility() == View.VISIBLE) {
					loadingContainer.setVisibility(View.INVISIBLE);
				}
		}
	}
	
	
	public void onPrepared(){
		isPrepared = true;
		// Duration is in milliseconds and is divided by 1000 for the label.
		duration = PlayerGetDuration();
		totalTimeView.setText(formatTime(duration / 1000));//视频时长
        // The timer is created only on the first prepare, and later calls reuse it.
        if(controlsTimer==null){
        	controlsTimer = new ControlsTimer(this);
        	controlsTimer.updateStatus();
        }

        if (hideContainer != null) {
        	hideContainer.setVisibility(View.VISIBLE);
		}
        // Controls shown on prepare hide again after 3 s.
        scheduleControlsHide();
	}
	

	/********************player Text**************************/
	/**
	 * 更新缓冲进度显示百分比
	 * 
	 * @param progress
	 */
	void updateLoadingText(int progress) {
		if (loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE) { 
			if (loadingInfo != null) {
				String text = String.format("正在加载%d%%", progress);
				// Trailing spaces keep the text the same length: 5% gets two, 42% gets one and
				// 100% gets none.
				if (progress < 10) {
					text += "  ";
				}else if (progress < 100){
					text += " ";
				}	
				loadingInfo.setText(text);
			}
		}
	}
    
    /**
     * Called from initPlayer after setContentView; the button views must exist in the layout,
     * because setOnClickListener is called on them without null checks.
     */
    public void bindViews() {
    	progressBar = (SeekBar) findViewById(R.id.progressbar);
    	currentTimeView = (TextView) findViewById(R.id.currenttime);
    	totalTimeView = (TextView) findViewById(R.id.totaltime);

    	playButton = (View) findViewById(R.id.img_vp_play);
    	// All buttons share clickListener, which receives the clicked view.
    	playButton.setOnClickListener(clickListener);

    	forwardButton = (View) findViewById(R.id.img_vp_forward);
    	forwardButton.setOnClickListener(clickListener);

    	backwardButton = (View) findViewById(R.id.img_vp_backward);
    	backwardButton.setOnClickListener(clickListener);

    	fillScreenButton = (View)findViewById(R.id.img_vp_fill_sreeen);
    	fillScreenButton.setOnClickListener(clickListener);

    	lockButton = (View)findViewById(R.id.img_vp_lock);
    	lockButton.setOnClickListener(clickListener);

    	findViewById(R.id.btnSubtitle).setOnClickListener(clickListener);

    	snapshotButton = (View)findViewById(R.id.img_vp_snapshot);
    	snapshotButton.setOnClickListener(clickListener);
    	
    	finishButton = (View)findViewById(R.id.img_vp_finish);
    	finishButton.setOnClickListener(clickListener);
    	
    	progressBar.setOnSeekBarChangeListener(seekBarListener);
    	progressBar.setProgress(0);

    	hideContainer = findViewById(R.id.hidecontainer);
    	// Controls stay hidden until onPrepared shows them.
    	hideContainer.setVisibility(View.INVISIBLE);
    	operationContainer = findViewById(R.id.operation_volume_brightness);
    	loadingContainer=findViewById(R.id.player_loading);
    	operationBg = (ImageView) findViewById(R.id.operation_bg);
    	operationPercent = (ImageView) findViewById(R.id.operation_percent);
    	loadingImage = (ImageView) findViewById(R.id.player_loading_image);
    	loadingInfo = (TextView) findViewById(R.id.player_loading_info);
    	clockView = (TextView) findViewById(R.id.phone_time);
    	batteryView = (TextView) findViewById(R.id.phone_battery);
    	batteryBar = (ProgressBar) findViewById(R.id.progressBar_battery);
    	progressContainer = findViewById(R.id.player_progress_container);
    	progressInfo = (TextView) findViewById(R.id.player_progress_info);
    	controlRow = findViewById(R.id.tableRow2);
    	
    	videoTitleView = (TextView) findViewById(R.id.videoTitle);  //视频标题
    	if( videoTitleView != null )
    	{
    		// fileName is already set by onCreate before this runs.
    		videoTitleView.setText(fileName);
    	}
    	
 		subtitleCheck = (CheckBox) findViewById(R.id.check_show_subtitle);
 		subtitleView = (TextView) findViewById(R.id.show_subtitle);
    }


	/**
	 * 锁屏 状态更新
	 */
	void updateLockState() {
		// Locking hides the button row and disables dragging the seek bar. The top-left tap in
		// handleTouchUp still works while locked, so the user can unlock.
		if(isLocked == true) {
			if (controlRow != null)
				controlRow.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setEnabled(false);
		} else {
			if (controlRow != null)
				controlRow.setVisibility(View.VISIBLE);
			if (progressBar != null)
				progressBar.setEnabled(true);
		}
	}

	/**
	 * 截图
	 */
	void takeScreenshot() {

		// The yyyyMMddHHmmss pattern names the file, so two shots taken within the same second get
		// the same name.
		long dateTaken = System.currentTimeMillis();
		Date date = new Date(dateTaken);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String picName = format.format(date) + ".jpg";

		// mkdir creates one level only, so appDir's parent must already exist, and Screenshots is
		// created after appDir.
		if (!StorageUtils.appDir.exists()) {
			StorageUtils.appDir.mkdir();
		}
		
		File dir = new File(StorageUtils.appDir, "Screenshots");
		if (!dir.exists()) {
			dir.mkdir();
		}

		String SnapshotPath = new File(dir, picName).getAbsolutePath();

		// The native call returns 1 on success; only then is the path shown and passed to the
		// media scanner.
		if (PlayerScreenShot(SnapshotPath) == 1) {
			Toast.makeText(this, "截图存放在:" + SnapshotPath,Toast.LENGTH_LONG).show();
			ConnectivityHelper.scanMediaFile(this, SnapshotPath);
		}
	}
	
    //////////////////////lifecycle/////////////////////////
	private AppLifecycleRegistry prefsManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	prefsManager = AppLifecycleRegistry.getInstance();
    	
    	// When SDLActivity.x is non-null, it is finished, the same intent is started again and the
    	// process exits before super.onCreate runs.
    	if (SDLActivity.x != null)
    	{
    		PlayerActivity mSDLActivity = (PlayerActivity)SDLActivity.x;
    		if(mSDLActivity != null)
    			mSDLActivity.finish();
    		PlayerActivity.launchActivity(this, getIntent());
			System.exit(0);
			return;
		}

    	Uri data = getIntent().getData();
   
    	// Intent data takes priority over the PATH extra.
    	if (data != null) {
    		uri = data.toString();
		} else {		
			Bundle bundle = getIntent().getExtras();
			if (null != bundle) {
				uri = bundle.getString("PATH");					
			}
		}
    	
    	if (filePath == null) {
    		filePath = "";
    	}
    	
    	if(uri != null && uri.length() != 0){
    		int size = uri.length() < 4 ? uri.length() : 4;
    		String httpstr = uri.substring(0, size);
    		//非http地址按本地文件处理，路径需要解码
    		if( httpstr.compareToIgnoreCase("http") != 0 )
    		{
    			isNetworkPlay = false;
    			LogUtils.info("Test", "mNetworkPlay = false ");
     	        try {
     	        	uri = URLDecoder.decode(uri, "UTF8");
     	        } catch (UnsupportedEncodingException e) {
     	        }
    		}
    		
    		//文件名
    		if( isNetworkPlay == false )
    		{
    			// For local files the name is everything after the last slash, such as "a b.mp4",
    			// and the decoded URI also serves as the resume-position key.
    			int pos = uri.lastIndexOf("/");
    			fileName = uri.substring(pos+1, uri.length());
    			filePath = uri;
    		}
    		else
    		{
    			// For network URIs filePath is still empty here, so fileName is empty and
    			// onDestroy skips saving a position.
    			int pos = filePath.lastIndexOf("/");
    			fileName = filePath.substring(pos+1, filePath.length());
        		uri = StorageUtils.resolvePlayUri(uri);
    		}
    	} else {
			// Without a URI the process exits before any view is created.
			System.exit(0);		
			return;
		}
    	
    	// super.onCreate comes after URI parsing, so the exit paths above return before the SDL
    	// setup.
    	super.onCreate(savedInstanceState);
    	v = ToastUtils.isEnabled(this) || !isNetworkPlay;
    	
		LogUtils.info("SDL", "VideoPlayer onCreate():" + SDLActivity.x);
		// Keeps the display awake during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.vplayer);
		initPlayer();
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	LogUtils.info("Test", "onDestroy");
    	isDestroyed = true;
        /**音频焦点*/
    	if(audioManager!=null){
    		audioManager.abandonAudioFocus(audioFocusListener);
    	}
		/**保存断点*/
		if (isExiting) {
			// A position is saved only after a back-key exit, only for a local path, and only when
			// it is over 5 s and below 95% of duration. With a 600000 ms duration, 580000 exceeds
			// 570000, so no new position is saved.
			if (filePath.length() > 0) {// 仅主动退出播放的时候才记录断点
				int position = PlayerGetCurrentPosition();
				int time = PlayerGetDuration();
				if (position < (int) (time * 0.95) && position > 5000) {
					PlaybackPositionStore.savePosition(this, filePath, position);
					LogUtils.info("SDL", "VideoPlayer onDestroy() PlayerSaveBeginTime:"+ position);
				}
			}
		}
		
    	if(controlsTimer!=null) {
    		// Stops the overlay timer before the native player exits.
    		controlsTimer.cancel();
    	}

    	// Errors from the native exit are swallowed, so the receiver is still unregistered.
    	try {
			PlayerExit();
		} catch (Throwable e) {
		}
    	LogUtils.info("SDL", "VideoPlayer onDestroy() native PlayerExit()");
    	
    	if(networkReceiver != null ){
    		unregisterReceiver(networkReceiver);
    	}
    	
		LogUtils.info("Test", "onDestroy end");
		
    }
    
    @Override
    protected void onPause() {
    	// Only a playing stream is paused, and its button switches to the play image.
    	if(PlayerIsPlay()==1){
    		ImageView img=(ImageView)playButton;
    		if (img!=null) {
				img.setImageResource(R.drawable.vp_btn_play);
			}
    		PlayerPause();
       		LogUtils.debug("Test", "PlayerPause pause");
    	}
        super.onPause();
    }
    @Override
    protected void onResume() {
    	LogUtils.debug("Test", "onResume");
		super.onResume();
    	// When the native player reports not playing, the icon is set to the pause image and
    	// PlayerPause is called.
    	if(PlayerIsPlay()==0){
    		((ImageView)playButton).setImageResource(R.drawable.vp_btn_pause);
    		PlayerPause();
       		LogUtils.debug("Test", "PlayerPause to resume");
    	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
    	int keyCode = event.getKeyCode();
    	int action = event.getAction();
    	// Back is consumed on both down and up; only the up event acts, and it does nothing while
    	// locked.
    	if (KeyEvent.KEYCODE_BACK ==  keyCode) {
    		if(action == KeyEvent.ACTION_UP){
    			if (isLocked == false) {
    				// Marks a user exit so that onDestroy saves the position.
    				isExiting=true;
    				PlayerExit();
    				// Before prepare, finish is called directly in addition to PlayerExit.
    				if (!isPrepared) {
    					this.finish();
					}
				}
    			return ret;
    		}
    	} else {
			ret = super.dispatchKeyEvent(event);
		}
        return ret;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures the detector consumes skip the lift handling.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
		// The lift ends the drag and commits or clears whatever the gesture changed.
		case MotionEvent.ACTION_UP:
			handleTouchUp(ev);
			break;
		default:
			break;
		}
        return super.onTouchEvent(ev);
    }
    
    
    /**
     * 处理触摸抬起事件
     * 
     * @param ev
     */
    private void handleTouchUp(MotionEvent ev) {
		if (touchMode == modeNone) {		
			// A tap inside the top-left 100 by 100 pixel area while the controls are visible
			// toggles the lock instead of the overlay.
			if(touchMode==modeNone 
					&&hideContainer.getVisibility()==View.VISIBLE
					&&ev.getX()<100&&ev.getY()<100){//left top
				toggleLock(lockButton);
				return  ;
			}
			
			// Taps before prepare do nothing. After prepare they alternate between showing the
			// overlay with a 5 s auto-hide and hiding it with the timer cancelled.
			if (isPrepared) {
				if(hideContainer.getVisibility() == View.GONE || hideContainer.getVisibility() == View.INVISIBLE){
					if(controlsTimer!=null) {
						controlsTimer.updateStatus();
						controlsTimer.schedule();
					}
					hideContainer.setVisibility(View.VISIBLE);
					messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);//5s后隐藏掉按钮栏
				} else {
					hideContainer.setVisibility(View.INVISIBLE);
					if(controlsTimer!=null) {
						controlsTimer.cancel();
					}
				}
			}
		} else if (touchMode == modeSeek) {
			int length = PlayerGetDuration();
			// The target must lie in [0, length). Progress is computed on a 0 to 1000 scale, so
			// length 120000 and target 30000 set 250. A target clamped to exactly the duration
			// fails this test, and no seek is issued.
			if (seekTarget >= 0 && length > 0 && seekTarget < length) {
				PlayerSeekTo(seekTarget);
				int progress = (int) (((double) seekTarget / (double) length) * 1000.0);
				progressBar.setProgress(progress);
			}
			if(progressContainer != null)
				progressContainer.setVisibility(View.INVISIBLE);
		} else {
			// After a volume or brightness drag, the starting levels go back to -1 and the overlay
			// hides 1.5 s later.
			if(-1 != startVolume || -1 != startBrightness){
				startVolume = -1;
				startBrightness = -1;
				messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_OPERATION, 1500);
			}
		}
		// Every lift returns to modeNone, so the next gesture picks its mode anew.
		touchMode = modeNone;
    }
    
    /**
     * Removes any pending hide first, so repeated calls push the hide to 3 s after the latest
     * call.
     */
    void scheduleControlsHide() {
		if (messageHandler != null) {
			messageHandler.removeMessages(MSG_HIDE_CONTROLS);
			messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000);
		}
	}
    
    /********************UI*******************************/
    void updateLoadingProgress() {
    	// Polls the native load percentage and reposts itself, every 50 ms by default.
    	messageHandler.removeMessages(MSG_LOADING_UPDATE);
    	int loadprogress = PlayerGetLoadProgress();
    	int delay=50;
    	// While progress stays 0, polls 41 to 50 wait 500 ms, 51 to 60 wait 800 ms, and later ones
    	// 1000 ms. Once the counter reaches 99, neither branch runs and the delay falls back to 50
    	// ms.
    	if(loadprogress<loadingThreshold&&loadingCounter<loadingThreshold){
    		loadingCounter++;
        	if(loadprogress==0){
        		if(loadingCounter>60){
        			delay=1000;
        		}else if(loadingCounter>50){
        			delay=800;
        		}else if(loadingCounter>40){
        			delay=500;
        		}
        	}
    	}else if(loadprogress>=loadingThreshold){
    		loadingCounter=loadprogress;
    	}
    	// Rescheduling stops after onDestroy.
    	if (!isDestroyed) {
    		messageHandler.sendEmptyMessageDelayed(MSG_LOADING_UPDATE,delay);
		}
    	// After more than ten polls at 0%, the label shows 1% instead.
    	if(loadingCounter>10&&loadprogress==0){
    		loadprogress=1;
    	}
    	updateLoadingText(loadprogress);
    }
    
    /**
     * check connections
     */
	void checkNetworkConnection() {
		// Only network playback is checked. Mobile data without Wi-Fi shows a prompt, and no
		// connection at all exits the native player.
		if (isNetworkPlay) {
			if (ConnectivityHelper.isWifiConnected(this) == false
					&& ConnectivityHelper.isMobileConnected(this) == true) {
				LogUtils.info("Test", "wifi not connected mobile network connected");
				showMobileDataDialog();
			} else if (ConnectivityHelper.isWifiConnected(this) == false
					&& ConnectivityHelper.isMobileConnected(this) == false) {
				LogUtils.info("Test", "wifi not connected mobile network not connected");				
				PlayerExit();
			}
		}
	}
	
	/**
	 * 显示网络播放提示
	 */
	void showMobileDataDialog() {
		// networkDialogShown makes the prompt appear at most once per activity.
		if (networkDialogShown == false) {
			networkDialogShown = true;
			showConfirmDialog(this,
					new ExitDialogListener(this));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.info("test", "onConfigurationChanged");
	}
	
	/*
	 * 恢复上次设置的亮度
	 */
	void restoreBrightness() {
		// Stored as a whole percentage, so 37 becomes 0.37. The default 0 gives 0.0, which fails
		// the 0.009 lower bound, so the window keeps the system brightness.
		long brightness = PlayerSettings.getLong( "player_brightness", 0 );
		float fBrightness = brightness / 100.f;
		if(fBrightness >= 0.009 && fBrightness <= 1.0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = fBrightness;
			getWindow().setAttributes(lp);
		}
	}

	private void adjustSeekPosition(float percent){
		int position = PlayerGetCurrentPosition();
		int duration = PlayerGetDuration();
		
		// percent is scaled by a tenth of the duration. With 600000 ms and percent 0.5, the target
		// moves 30000 ms past the current position, then is clamped to [0, duration].
		seekTarget = position + (int)(duration*percent/10);
		if(seekTarget > duration)
			seekTarget = duration;
		else if(seekTarget<0)
			seekTarget = 0;
		if(progressContainer != null) {
			progressContainer.setVisibility(View.VISIBLE);
			if(progressInfo!=null) {
				// The label shows the target in seconds.
				progressInfo.setText(formatTime(seekTarget/1000));
			}
		}	
	}
	
	private void adjustVolume(float percent){
		// The first call of a drag records the starting volume and shows the volume overlay in
		// place of the controls; later calls add to that fixed start.
		if(-1 == startVolume){
			startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(startVolume < 0)
				startVolume = 0;
			operationBg.setImageResource(R.drawable.vp_video_volumn_bg);	
			operationContainer.setVisibility(View.VISIBLE);
			if(hideContainer.getVisibility() == View.VISIBLE) {
				hideContainer.setVisibility(View.INVISIBLE);
			}
		}
		
		// The offset is relative to the starting volume: maxVolume 15, start 5 and percent 0.2
		// give 3 + 5 = 8, clamped to [0, maxVolume].
		int index = (int) (maxVolume * percent) + startVolume;
		if(index > maxVolume)
			index = maxVolume;
		else if (index < 0)
			index = 0;

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		// Bar width scales with index over maxVolume; with a 200 px full bar, 8 of 15 gives 106.
		lp.width = index * findViewById(R.id.operation_full).getLayoutParams().width / maxVolume;
		operationPercent.setLayoutParams(lp);
	}

	/**
	 * 调节屏幕亮度
	 * 
	 * @param percent
	 */
	private void adjustBrightness(float percent){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// On the first call of a drag, the window brightness is used if it lies in [0, 1].
		// Otherwise the system value on its 0 to 255 scale is read when not in automatic mode, or
		// 128 is used, which is about 0.50.
		if(startBrightness < 0){
			if(params.screenBrightness >= 0.0f && params.screenBrightness <= 1.0f)
				startBrightness = params.screenBrightness;
			else{
				int value = 128;
				try
				{
					int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
					if(mode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
						value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					}
				}
				catch (Exception e )
				{
				}
				startBrightness = (float)value * (1.0F / 255.0F);
			}
			
			// A zero start becomes 0.5, so the 0.01 floor that follows only lifts tiny positive
			// values.
			if(startBrightness <= 0f)
				startBrightness = 0.5f;
			
			if(startBrightness < 0.01f)
				startBrightness = 0.01f;

    			operationBg.setImageResource(R.drawable.vp_video_brightness_bg);	
    			operationContainer.setVisibility(View.VISIBLE);
    			if(hideContainer.getVisibility() == View.VISIBLE) {
    				hideContainer.setVisibility(View.INVISIBLE);
    			}
		}
		// Adds the drag offset to the fixed start and clamps the result to [0.01, 1.0].
		params.screenBrightness = startBrightness + percent;

		if (params.screenBrightness > 1.0f)
			params.screenBrightness = 1.0f;
		else if (params.screenBrightness < 0.01f)
			params.screenBrightness = 0.01f;

		getWindow().setAttributes(params);
		// Saved as a truncated whole percentage for restoreBrightness, so 0.376 is stored as 37.
		PlayerSettings.putInt( "player_brightness", (int)(params.screenBrightness * 100) );
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * params.screenBrightness);
		operationPercent.setLayoutParams(lp);
	}
	
}
