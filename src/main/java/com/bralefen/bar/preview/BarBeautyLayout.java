/*
 * Hosts four DiscreteSeekBar sliders (nenfu, beauty, shoulian, dayan) and passes their positions
 * to a Handler that the owner supplies. Each slider's integer progress is divided by 100 and
 * posted as a Float under one of the MSG_ codes, so progress 40 arrives as 0.4f. Restoring runs
 * the other way: stored fractions are multiplied by 100. Nothing is forwarded until setHandler is
 * called, and setLockState swaps the slider area for a tip text.
 */
package com.bralefen.bar.preview;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bar.BarConstant;
import com.bralefen.baseui.R;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.manager.PreferenceManagerLite;

public class BarBeautyLayout extends ConstraintLayout implements DiscreteSeekBar.OnProgressChangeListener {

	/**
	 * These are the what codes the owner's Handler receives from onProgressChanged; the obj is the
	 * slider progress divided by 100, as a Float.
	 */
	public static final int MSG_NENFU = 555;
	public static final int MSG_BEAUTY = 556;
	public static final int MSG_DAYAN = 557;
	public static final int MSG_OTHER = 558;
	public static final int MSG_SHOULIAN = 559;

	protected DiscreteSeekBar nenfuSeekBar;
	protected DiscreteSeekBar beautySeekBar;
	RelativeLayout shoulianContainer;
	protected DiscreteSeekBar shoulianSeekBar;
	RelativeLayout dayanContainer;
	protected DiscreteSeekBar dayanSeekBar;
	Context context;

	/**
	 * Stays null until setHandler is called; while it is null, slider changes and touch releases
	 * are dropped.
	 */
	Handler messageHandler;

	private View scrollView;
	private TextView lockTip;

	public BarBeautyLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BarBeautyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public BarBeautyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	public void setHandler(Handler handler){
		messageHandler = handler;
	}

	/**
	 * Every constructor calls this. getLayoutId can be overridden to inflate another layout, but
	 * that layout must still hold these view ids, or the later setter calls fail on null views.
	 */
	protected void initViews() {
		inflate(context, getLayoutId(), this);
		scrollView = findViewById(R.id.beauty_scrollview);
		lockTip = (TextView) findViewById(R.id.bar_meiyan_lock_tip);
		nenfuSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_nenfu);
		beautySeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_beauty);
		shoulianSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar);
		dayanSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_dayan);

		// All four bars get the same colors and use this view as their one listener, so
		// onProgressChanged tells them apart by comparing the bar instances.
		nenfuSeekBar.setScrubberColor(0xFFFF80AA);
		nenfuSeekBar.setThumbColor(0xFFFF80AA, 0xFFFF80AA);
		nenfuSeekBar.setOnProgressChangeListener(this);

		beautySeekBar.setScrubberColor(0xFFFF80AA);
		beautySeekBar.setThumbColor(0xFFFF80AA, 0xFFFF80AA);
		beautySeekBar.setOnProgressChangeListener(this);

		shoulianSeekBar.setScrubberColor(0xFFFF80AA);
		shoulianSeekBar.setThumbColor(0xFFFF80AA, 0xFFFF80AA);
		shoulianSeekBar.setOnProgressChangeListener(this);

		dayanSeekBar.setScrubberColor(0xFFFF80AA);
		dayanSeekBar.setThumbColor(0xFFFF80AA, 0xFFFF80AA);
		dayanSeekBar.setOnProgressChangeListener(this);
	}

	/**
	 * Each value is stored as a fraction and scaled to progress; a missing key falls back to
	 * 0.25f, which gives progress 25. All four bars are reset before any progress is set.
	 */
	public void loadSavedProgress(){
		nenfuSeekBar.reset();
		beautySeekBar.reset();
		shoulianSeekBar.reset();
		dayanSeekBar.reset();

		shoulianSeekBar.setProgress((int)(100 * PreferenceManagerLite.getFloatPref("bar_save_shoulian_key",
				0.25F)));
		dayanSeekBar.setProgress((int)(100 * PreferenceManagerLite.getFloatPref("bar_save_dayan_key",
				0.25F)));
		beautySeekBar.setProgress((int)(100 * PreferenceManagerLite.getFloatPref("bar_save_beauty_key",
				0.25F)));
		nenfuSeekBar.setProgress((int)(100 * PreferenceManagerLite.getFloatPref("bar_save_nenfu_key",
				0.25F)));
	}

	/**
	 * Only changes the tip text; the tip becomes visible only through setLockState.
	 */
	public void showAlcoholTip(int value){
		lockTip.setText("醉酒值" + value + "以上，才可以设置哦");
	}

	/**
	 * Below Lollipop the locked flag is ignored: the sliders are hidden and the tip is replaced
	 * with the version notice. On 5.0 and later, a locked state shows the tip with whatever text
	 * was set last, for example by showAlcoholTip.
	 */
	public void setLockState(boolean locked){
		if(!BarConstant.isLollipopOrLater()){
			lockTip.setVisibility(View.VISIBLE);
			lockTip.setText("仅支持手机系统5.0以上使用，请尽快升级~");
			scrollView.setVisibility(View.GONE);
		}else{
			if(locked){
				lockTip.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}else {
				lockTip.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected int getLayoutId() {
		return R.layout.bar_choose_beauty_layout;
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
		if (messageHandler != null) {
			if (seekBar.equals(shoulianSeekBar)) {
				if(messageHandler != null){
					messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOULIAN, (float) value / 100));
				}
			}else if (seekBar.equals(beautySeekBar)) {
				messageHandler.sendMessage(messageHandler.obtainMessage(MSG_BEAUTY, (float) value / 100));
			}else if (seekBar.equals(nenfuSeekBar)) {
				messageHandler.sendMessage(messageHandler.obtainMessage(MSG_NENFU, (float) value / 100));
			}else if (seekBar.equals(dayanSeekBar)) {
				if(messageHandler != null){
					messageHandler.sendMessage(messageHandler.obtainMessage(MSG_DAYAN, (float) value / 100));
				}
			}
		}

	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
		if (messageHandler != null) {
			messageHandler.sendMessage(messageHandler.obtainMessage(9816, seekBar.getProgress()));
		}
	}

	/**
	 * Works like loadSavedProgress but takes explicit fractions; the int cast truncates, so 0.5f
	 * gives progress 50.
	 */
	public void setBeautyValues(float nenfuValue, float beautyValue, float shoulianValue, float dayanValue){
		nenfuSeekBar.reset();
		beautySeekBar.reset();
		shoulianSeekBar.reset();
		dayanSeekBar.reset();

		shoulianSeekBar.setProgress((int)(100 * shoulianValue));
		dayanSeekBar.setProgress((int)(100 * dayanValue));
		beautySeekBar.setProgress((int)(100 * beautyValue));
		nenfuSeekBar.setProgress((int)(100 * nenfuValue));
	}

}
