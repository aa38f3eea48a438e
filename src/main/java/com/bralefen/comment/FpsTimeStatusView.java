/*
 * Shows a live-session status bar with elapsed time, a speed and frame-rate readout, a location
 * label and a quality icon, plus a panel opened by tapping. Each updateSpeedAndFps call formats
 * the speed, stores the frame rate in fpsHistory and schedules fpsHandler messages.
 * updateStatusByFps maps a rate onto three levels and swaps the icon only when the level changes.
 * Tapping the top area toggles the panel, tapping the outside layer closes it, and each opening
 * posts a delayed panelHandler message.
 */
package com.bralefen.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.views.TextViewWithFont;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class FpsTimeStatusView extends RelativeLayout implements View.OnClickListener {
	/**
	 * 时间TextView
	 */
	private TextViewWithFont timeText;
	/**
	 * 帧率状态显示的图标
	 */
	private ImageView statusImage;
	/**
	 * 速度
	 */
	private TextViewWithFont speedText;
	/**
	 * 帧率
	 */
	private TextViewWithFont fpsText;
	/**
	 * android的LayoutInflater
	 */
	private LayoutInflater inflater;
	/**
	 * fps顶部的点击布局
	 */
	private RelativeLayout fpsTop;
	/**
	 * 地点显示
	 */
	private TextViewWithFont displayText;
	/**
	 * 直播间开启时间
	 */
	private long startTime;
	/**
	 * 时间格式化
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * 帧率数组
	 */
	List<Integer> fpsHistory = new ArrayList<Integer>();
	/**
	 * 帧率阈值
	 */
	private int[] thresholds = { 25, 10 };
	/**
	 * 当前帧率网络质量
	 */
	private FpsLevel status;
	/**
	 * 第一次报告
	 */
	private boolean firstReport = true;
	/**
	 * FPSSpeedDisplay布局
	 */
	private LinearLayout speedFpsDisplay;
	/**
	 * 地理位置
	 */
	private String location;
	/**
	 * 速度
	 */
	private String speed;
	/**
	 * 帧率
	 */
	private int fps;
	/**
	 * 面板外部的点击布局
	 */
	private FrameLayout outsideLayout;
	/**
	 * 是否点开
	 */
	private boolean expanded = false;
	/**
	 * 面板消息类
	 */
	private Handler panelHandler;
	/**
	 * 帧率按钮状态处理
	 */
	private Handler fpsHandler;

	public FpsTimeStatusView(Context context) {
		super(context);
		initView(context);
	}

	public FpsTimeStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public FpsTimeStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 添加帧率
	 * 
	 * @param fps
	 */
	private void addFpsSample(int fps) {
		// Every sample is kept; message 0 is sent at once for the very first sample and after that
		// only while more than three samples are stored.
		fpsHistory.add(fps);
		if (fpsHistory.size() > 3 || firstReport) {
			fpsHandler.sendEmptyMessage(0);
			firstReport = false;
		}
		// Removing and then re-posting message 1 makes it fire only after 2000 ms pass with no new
		// sample.
		fpsHandler.removeMessages(1);
		fpsHandler.sendEmptyMessageDelayed(1, 2000);
	}

	private void initView(Context context) {
		fpsHandler = new FpsStatusHandler(this);
		panelHandler = new PanelHideHandler(this);
		// Elapsed milliseconds are formatted as a time of day in GMT, so a zero offset reads
		// 00:00:00 whatever the device's zone.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00:00"));
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.comment_fps_time, this);
		timeText = (TextViewWithFont) findViewById(R.id.time);
		statusImage = (ImageView) findViewById(R.id.status);
		speedText = (TextViewWithFont) findViewById(R.id.speed);
		fpsText = (TextViewWithFont) findViewById(R.id.fps);
		displayText = (TextViewWithFont) findViewById(R.id.display);
		speedFpsDisplay = (LinearLayout) findViewById(R.id.speed_fps_display);
		fpsTop = (RelativeLayout) findViewById(R.id.fps_top);
		fpsTop.setOnClickListener(this);
		// 整个界面的屏幕点击事件
		outsideLayout = (FrameLayout) findViewById(R.id.outside);
		outsideLayout.setOnClickListener(this);
		// UNKNOW differs from every level, so the first updateStatus call always sets an icon.
		status = FpsLevel.UNKNOW;
	}

	/**
	 * 设置状态
	 * @param l
	 */
	private void updateStatus(FpsLevel l) {
		// Repeating the current level skips reloading the drawable.
		if (l != status) {
			status = l;
			switch (status) {
			case HIGH:
				statusImage.setBackgroundResource(R.drawable.fps_high);
				break;
			case MIDDLE:
				statusImage.setBackgroundResource(R.drawable.fps_middle);
				break;
			case LOW:
				statusImage.setBackgroundResource(R.drawable.fps_low);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 依照规则设置状态的高中低
	 * @param fps
	 */
	void updateStatusByFps(int fps) {
		// Above 25 is HIGH, 11 to 24 is MIDDLE, below 10 is LOW; exactly 25 or exactly 10 matches
		// no branch and the icon keeps its previous level.
		if (fps > thresholds[0]) {
			updateStatus(FpsLevel.HIGH);
		} else if (fps < thresholds[0] && fps > thresholds[1]) {
			updateStatus(FpsLevel.MIDDLE);
		} else if (fps < thresholds[1]) {
			updateStatus(FpsLevel.LOW);
		}
	}

	/**
	 * 隐藏面板
	 * @param duration
	 */
	final void hidePanel(long duration) {
		// Removes the delayed message 0 posted by showPanel so none stays pending after a manual
		// close.
		if (panelHandler.hasMessages(0)) {
			panelHandler.removeMessages(0);
		}
		ViewPropertyAnimator animator = speedFpsDisplay.animate();
		animator.setDuration(duration);
		animator.scaleX(0.7f).scaleY(0.7f).alpha(0);
		animator.start();
		// The outside layer is gone while closed, so it catches taps only while the panel is open.
		outsideLayout.setVisibility(View.GONE);
		expanded = false;
	}

	/**
	 * 显示面板
	 * @param duration
	 */
	private void showPanel(long duration) {
		if (panelHandler.hasMessages(0)) {
			panelHandler.removeMessages(0);
		}
		// hidePanel(0) also clears the pending message and the expanded flag before the opening
		// animation is set up.
		hidePanel(0);
		speedFpsDisplay.setVisibility(View.VISIBLE);
		ViewPropertyAnimator animator = speedFpsDisplay.animate();
		animator.setDuration(duration);
		animator.scaleX(1).scaleY(1).alpha(1);
		animator.start();
		outsideLayout.setVisibility(View.VISIBLE);
		expanded = true;
		// Message 0 fires 3000 ms after each opening unless a hidePanel call removes it first.
		panelHandler.sendEmptyMessageDelayed(0, 3000);
	}

	// fps与速度显示
	public void updateSpeedAndFps(int netSpeed, int fps) {
		// Values below 1024 show with a K suffix; others are divided by 1024 with two decimals, so
		// 512 gives "512K" and 1536 gives "1.50M".
		if (netSpeed < 1024) {
			speed = new StringBuilder(String.valueOf(netSpeed)).append("K").toString();
		} else {
			speed = new StringBuilder(String.valueOf(String.format("%.2f", netSpeed / 1024f))).append("M").toString();
		}
		if (TextUtils.isEmpty(speed)) {
			speed = "0K";
		}
		this.fps = fps;
		addFpsSample(fps);
		if (speedText != null) {
			speedText.setText(speed);
		}
		if (fpsText != null) {
			fpsText.setText(String.valueOf(fps));
		}
		// The location label is only overwritten with a non-empty value, so an empty location
		// leaves the current text.
		if (displayText != null && !TextUtils.isEmpty(location)) {
			displayText.setText(location);
		}
	}

	public void setStartTime(long startTime) {
		// Zero means no start time was supplied, so the current moment is used.
		if (startTime != 0) {
			this.startTime = startTime;
		} else {
			this.startTime = System.currentTimeMillis();
		}
	}

	public void setLocation(String uLocation) {
		location = uLocation;
		if (displayText != null) {
			displayText.setText(location);
		}
	}

	public void updateTimeText(long currentTime) {
		// Nothing is shown until a start time is set, and a current time at or before the start
		// leaves the text unchanged. Example: 3,723,000 ms after the start shows 01:02:03; only
		// hours of a day are formatted, so a day or more wraps.
		if (startTime != 0 && currentTime != 0) {
			long t = currentTime - startTime;
			if (t > 0) {
				timeText.setText("已直播" + timeFormat.format(t));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fps_top:
			if (expanded) {
				hidePanel(100);
			} else {
				showPanel(100);
			}
			break;
		case R.id.outside:
			hidePanel(100);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears both pending fpsHandler messages so none is delivered after the view leaves the
		// window.
		fpsHandler.removeMessages(0);
		fpsHandler.removeMessages(1);
	}
}
