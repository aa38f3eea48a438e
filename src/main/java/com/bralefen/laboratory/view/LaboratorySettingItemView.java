/*
 * Shows one experiment switch row with title, description, action button and state icon, filled by
 * bind from a SettingsBean.ListBean. A click on the button or the icon first compares the
 * installed version name with the item's min_version and opens an upgrade dialog if the app is
 * older. Otherwise the button reports the item to the IEvaluateClickListener. The icon instead
 * toggles one of two switches stored in PreferenceManager, chosen by the item's name. Clicks do
 * nothing until bind has set item.
 */
package com.bralefen.laboratory.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.env.AppEnvLite;
import com.bralefen.laboratory.IEvaluateClickListener;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.upgrade.Upgrade;

import java.util.HashMap;

// 实验性功能 列表 单项

public class LaboratorySettingItemView extends RelativeLayout {


	private final String logTag = "Laboratory-xyz";
	// 标示ImageView
	private ImageView iconView;
	// 布局中的默认图标
	private Drawable defaultIcon;
	// 标题TextView
	private TextView titleView;
	// 内容描述TextView
	private TextView descriptionView;
	// 操作按钮TextView
	private TextView actionButton;
	// 角标View
	private View tipView;

	// 列表项数据
	private LaboratoryMainInfo.SettingsBean.ListBean item = null;

	/**
	 * Set by bind together with item; the action button calls it whenever the version check
	 * passes.
	 */
	private IEvaluateClickListener clickListener = null;

	public LaboratorySettingItemView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public LaboratorySettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LaboratorySettingItemView(Context context) {
		this(context, null);
	}

	private void initView(final Context context) {
		View.inflate(context, R.layout.T9, this);

		iconView = (ImageView) findViewById(R.id.Vn);
		// Captured right after inflation, before setIconState can replace it, so refreshState can
		// restore the layout's own icon for items that have no stored switch.
		defaultIcon = iconView.getDrawable();
		titleView = (TextView) findViewById(R.id.gZ);
		descriptionView = (TextView) findViewById(R.id.VX);
		actionButton = (TextView) findViewById(R.id.FX);
		tipView = findViewById(R.id.rc0);

		//点击前检查版本号 当前已安装新版本
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null item does nothing. If the item's min_version is above the installed
				// version, the upgrade dialog appears instead of the report. Otherwise the
				// listener receives name, title and the value 1.
				if (item != null && checkVersionLower(AppEnvLite.getVersionName(),item.getMin_version())){
					showUpgradeDialog();
				}else {

					if (item != null) {
						clickListener.onEvaluateClick(item.getName(), item.getTitle(), 1);
					}
				}
			}
		});

		//点击前检查版本号 当前已安装新版本
		iconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (item == null) {
					return;
				}
				// The version check comes before the toggle, so the stored switch never changes
				// while the app is too old for the feature.
				if (checkVersionLower(AppEnvLite.getVersionName(),item.getMin_version())){
					showUpgradeDialog();
				}else {
					onIconClick();
				}
			}
		});
	}

	/**
	 * 判断当前版本是否低于最低支持版本
	 */
	private boolean checkVersionLower(String currentVersion,String minVersion){
		//当前版本小于支持版本
		return AppEnvLite.compareVersion(currentVersion,minVersion)<0;
	}

	private void showUpgradeDialog(){
		CustomDialogV2 customDialogV2 = new CustomDialogV2(getContext());
		customDialogV2.setTitleText("提示");
		customDialogV2.setContent("开启此功能需更新至最新版本，是否更新？");
		customDialogV2.setOkText("确认");
		customDialogV2.setCancelText("放弃");
		customDialogV2.setDismissListener(new CustomDialogV2.DismissListener(){

			@Override
			public void Trigger(Object result) {

			}

			@Override
			public void onCLickOk() {
				// The upgrade check needs an Activity; from any other context, OK starts no update
				// check.
				if (getContext() instanceof Activity){
					Upgrade upgrade = new Upgrade((Activity) getContext());
					upgrade.checkUpdate(false);
				}
			}

			@Override
			public void onClickCancel() {

			}
		});
		customDialogV2.show();
	}

	private void refreshState(){
		// The two known names show the on/off icon read from their stored switch. Any other name
		// gets the default icon back, so a row rebound from a switch item to another item does not
		// keep the old state.
		if(item.getName().equals("magiclightingeffect")){
            setIconState(PreferenceManager.isMagicLightingEffectOn());
        }else if(item.getName().equals("dancingeffect")){
            setIconState(PreferenceManager.isDancingEffectOn());
		}else{
			iconView.setImageDrawable(defaultIcon);
		}
	}

	/**
	 * item must be stored before refreshState, which reads its name; each bind replaces both item
	 * and clickListener.
	 */
	public void bind(LaboratoryMainInfo.SettingsBean.ListBean item, IEvaluateClickListener clickListener) {
		this.item = item;
		titleView.setText(item.getTitle());
		descriptionView.setText(this.item.getDescription());
		actionButton.setText(this.item.getButton_text());
		this.clickListener = clickListener;

		refreshState();

	}

	public void hideTip() {
		if (tipView != null) {
			// INVISIBLE hides the badge but keeps its space in the layout, so the other views in
			// the row don't shift.
			tipView.setVisibility(INVISIBLE);
		}
	}


	/**
	 * For the two known names, flips the stored preference and sets the icon to the new value; any
	 * other name changes neither.
	 */
	private void onIconClick() {
		HashMap<String, String> extra = new HashMap<>();
		if(item.getName().equals("magiclightingeffect")){  //魔法灯光 开关
            if(PreferenceManager.isMagicLightingEffectOn()){
                PreferenceManager.setMagicLightingEffectOn(false);
                setIconState(false);
                extra.put("name", "关");
            }else{
                PreferenceManager.setMagicLightingEffectOn(true);
                setIconState(true);
                extra.put("name", "开");
            }
        }else if(item.getName().equals("dancingeffect")){  //跳舞特效 开关
            if(PreferenceManager.isDancingEffectOn()){
                PreferenceManager.setDancingEffectOn(false);
                setIconState(false);
                extra.put("name", "关");
            }else{
                PreferenceManager.setDancingEffectOn(true);
                setIconState(true);
                extra.put("name", "开");
            }
        }
	}

	/**
	 * true 开  false 关
	 */
	public void setIconState(boolean state) {
		if (state) {
			iconView.setImageResource(R.drawable.k5);
		} else {
			iconView.setImageResource(R.drawable.j5);
		}
	}

}
