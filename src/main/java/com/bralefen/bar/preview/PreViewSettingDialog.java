/*
 * Builds a full-screen, bottom-anchored dialog with two modes and a switch between them. In one
 * mode the camera group is visible, with three tabbed pages holding the four beauty sliders, the
 * mengyan list and the effect list. In the other mode the virtual group is visible, paging through
 * preview images for the chosen virtual number. The tab layouts post edits to the shared
 * WeakHandler, and handleMessage stores each value and passes it to the OnPreViewSettingListener,
 * so the preview follows the user live. showWithSettings must open the dialog, because it records
 * the starting mode, number, category and position. On dismiss, closeResult decides between saving
 * the choices to preferences and going back to saved or default ones, before the working values
 * are cleared and onSettingsClosed reports the outcome.
 */
package com.bralefen.bar.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.constraint.Guideline;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.bar.widget.BarConfirmDialog;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtils;
import com.bralefen.live.audience.view.NoScrollViewPager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerIndicator;

public class PreViewSettingDialog extends Dialog implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Receives the dialog's changes as they happen, then one final onSettingsClosed call from
     * dismiss.
     */
    public interface OnPreViewSettingListener {

        void onVirtualModeChanged(boolean isVirtual);

        /**
         * reason is the dialog's closeResult: "1" after cancel or back, an empty string after OK.
         */
        void onSettingsClosed(String reason, boolean virtualMode, String selectedVirtualNumber);

        void onVirtualNumberChanged(String number);

        void onMengyanChanged(boolean enable, String mengyanId);

        void onEffectChanged(boolean enable, String effectId);

        void onBeautyChanged(float nenfu, float beauty, float shoulian, float dayan);
    }

    private TextView okButton;
    private TextView cancelButton;
    private ImageView modeSwitch;
    private TextView virtualTipView;

    private Group cameraGroup;
    private Group virtualGroup;
    private ImageView virtualBgView;
    private Guideline guideline;

    private BarVirtualRecycleView virtualList;
    private ViewPagerIndicator virtualIndicator;
    private VirtualViewPager virtualPager;

    private PagerSlidingTabStrip pagerTab;
    private NoScrollViewPager effectPager;
    private SettingAdapter settingAdapter;

    private BarConfirmDialog confirmDialog;

    /**
     * Snapshot taken by showWithSettings; when the dialog closes without OK, virtualNumber is set
     * back to this value.
     */
    private String defaultVirtualNumber;
    private String virtualCategory;
    /**
     * Position index shared by the virtual list, the pager's page selection and the title;
     * syncSelections replaces it.
     */
    private int virtualPosition;

    //用于保存初始状态，若当前默认虚拟化，则存的就是虚拟化
    private boolean initialVirtualMode = false;
    //界面上当前选择的状态，若为true,则表示当前为摄像头模式
    private boolean virtualMode = false;
    private String virtualNumber;

    /**
     * Handed to all three tab layouts, so their messages come back to handleMessage on this
     * dialog.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * "1" means leave without saving and is the value every show starts from; only the OK path
     * sets it to an empty string, and dismiss compares against "1".
     */
    private String closeResult = "1";

    /**
     * The four beauty values start from preferences with 0.25 as the default, change through
     * handler messages, are written back only on OK in camera mode, and are zeroed by dismiss
     * before showWithSettings reloads them.
     */
    private float nenfuValue = PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0.25f);
    private float beautyValue = PreferenceManagerLite.getFloatPref("bar_save_beauty_key", 0.25f);
    private float shoulianValue = PreferenceManagerLite.getFloatPref("bar_save_shoulian_key", 0.25f);
    private float dayanValue = PreferenceManagerLite.getFloatPref("bar_save_dayan_key", 0.25f);

    /**
     * An empty id means nothing is selected; syncSelections may replace an empty id with a default
     * when level is above 1.
     */
    private String mengyanId;
    private String effectId;

    private BarBeautyLayout beautyLayout;
    private BarChooseFaceLayout faceLayout;
    private BarChooseEffectLayout effectLayout;

    private OnPreViewSettingListener settingListener;

    /**
     * setContentView runs in the constructor rather than in onCreate, so every findViewById below
     * can already resolve its view.
     */
    public PreViewSettingDialog(@NonNull Context context) {
        super(context, R.style.imchatDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.bar_preview_setting);

        okButton = (TextView) findViewById(R.id.preview_setting_ok);
        okButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.preview_setting_cancel);
        cancelButton.setOnClickListener(this);

        modeSwitch = (ImageView) findViewById(R.id.preview_setting_mode_switch);
        updateModeSwitchIcon();
        modeSwitch.setOnClickListener(this);
        virtualTipView = (TextView) findViewById(R.id.preview_setting_virtual_tip);
        cameraGroup = (Group) findViewById(R.id.preview_setting_camera_group);
        // Each Group lists its views so that a single setVisibility call in setVirtualMode hides
        // or shows a whole mode; the camera group is the tab strip plus the settings pager.
        cameraGroup.setReferencedIds(new int[]{R.id.preview_setting_pagertab, R.id.preview_setting_effect});
        virtualGroup = (Group) findViewById(R.id.preview_setting_virtual_group);
        virtualGroup.setReferencedIds(new int[]{R.id.preview_setting_virtual_desc, R.id.preview_setting_virtual_list, R.id.preview_setting_virtual_tip, R.id.virtual_layout, R.id.preview_setting_virtual_imagepager_indicator});

        guideline = (Guideline) findViewById(R.id.preview_setting_guideline);
        virtualBgView = (ImageView) findViewById(R.id.preview_setting_virtual_bg);
        // The background loads only when the resource manager has a path, and a null bitmap from
        // the loader leaves the view as it was.
        String bg = BarResManager.getInstance().getResPath("bar_preview_virtual_bg");
        if (!TextUtils.isEmpty(bg)) {
            BarBitmapHelper.getInstance().loadBitmap(bg, new BarBitmapHelper.BarLoadBitmapTaskCallBack(virtualBgView, bg) {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        virtualBgView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        virtualPager = (VirtualViewPager) findViewById(R.id.preview_setting_virtual_imagepager);
        virtualPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                virtualTipView.setText(getVirtualTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        virtualList = (BarVirtualRecycleView) findViewById(R.id.preview_setting_virtual_list);
        virtualIndicator = (ViewPagerIndicator) findViewById(R.id.preview_setting_virtual_imagepager_indicator);
        virtualIndicator.setViewPager(virtualPager, 4);
        virtualList.setOnClickVirtualListener(new BarVirtualRecycleView.OnClickVirtualListener() {
            @Override
            public void onVirtualClick(BarConfig.Virtual item, View view) {
                // Choosing an item switches to that number and reloads the pager's images for the
                // current category and position.
                if (item != null) {
                    virtualNumber = item.number;
                    virtualPager.setData(virtualNumber, virtualCategory, virtualPosition);
                }
            }
        });

        pagerTab = (PagerSlidingTabStrip) findViewById(R.id.preview_setting_pagertab);
        pagerTab.setTextColorStateList(R.color.bar_preview_setting_pagertab);
        pagerTab.setTextSize(DisplayUtils.dip2px(12.0F));
        pagerTab.b(true);

        effectPager = (NoScrollViewPager) findViewById(R.id.preview_setting_effect);
        effectPager.setScrollable(false);

        // The adapter creates the tab layouts lazily and stores them in beautyLayout, faceLayout
        // and effectLayout, which stay null until the pager builds that page; that is why every
        // use of them is null-checked.
        settingAdapter = new SettingAdapter();
        effectPager.setAdapter(settingAdapter);
        pagerTab.setViewPager(effectPager);
    }

    /**
     * The selected state shows the downloaded "on" image and the unselected state shows the
     * bundled "off" drawable; setVirtualMode picks between them by calling setSelected on the
     * switch.
     */
    private void updateModeSwitchIcon() {
        Bitmap onBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_preview_swtich_on"));
        Bitmap offBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bar_preview_swtich_off);
        Drawable onDrawable = new BitmapDrawable(getContext().getResources(), onBitmap);
        Drawable offDrawable = new BitmapDrawable(getContext().getResources(), offBitmap);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, onDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, offDrawable);
        modeSwitch.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * The caller supplies the image matrix for the background and the pixel offset for the
     * guideline; either view may be skipped if it is null.
     */
    public void updateVirtualBackground(Matrix matrix, int line) {
        if (virtualBgView != null) {
            virtualBgView.setImageMatrix(matrix);
        }
        if (guideline != null) {
            guideline.setGuidelineBegin(line);
        }
    }

    /**
     * Adds a fixed suffix after a prefix chosen by position, so position 2 gives the third prefix
     * plus the suffix, and any position outside 0 to 3, such as 7, gives the suffix alone.
     */
    private String getVirtualTitle(int curPostion) {
        StringBuffer buffer = new StringBuffer();
        switch (curPostion) {
            case 0:
                buffer.append("清醒");
                break;
            case 1:
                buffer.append("微醺");
                break;
            case 2:
                buffer.append("酣畅");
                break;
            case 3:
                buffer.append("酩酊");
                break;
            default:
                break;

        }
        return buffer.append("虚拟形象").toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stretches the window to fill the screen, anchors it to the bottom, keeps the soft
        // keyboard hidden and pans instead of resizing.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel marks the close as unsaved before dismiss, so dismiss goes down the restore path.
        if (id == R.id.preview_setting_cancel) {
            closeResult = "1";
            dismiss();
        } else if (id == R.id.preview_setting_ok) {
            // With no network, OK shows a toast and the dialog stays open with its edits intact.
            if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
                ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                return;
            }
            closeResult = "";
            dismiss();
        } else if (id == R.id.preview_setting_mode_switch) {
            // Leaving the virtual view (virtualMode false) for the camera needs confirmation
            // first; going back to the virtual view toggles at once.
            if (!virtualMode) {
                showConfirmDialog();
            } else {
                toggleVirtualMode();
            }
        }
    }

    /**
     * The confirm dialog is built once and reused; its confirm button flips the mode and then
     * closes itself.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new BarConfirmDialog(getContext());
            confirmDialog.setTitleText("打开视频后对方将看到你");
            confirmDialog.setContentText("温馨提示您喝醉了之后会有不一样的体验哦。请注意穿着、文明诚信交友哦~");
            confirmDialog.confirmButton.setText("打开");
            confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleVirtualMode();
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Flips the mode but keeps the current number, then reports the new mode and sends the current
     * mengyan and effect ids again as enabled, even when an id is empty.
     */
    public void toggleVirtualMode() {
        setVirtualMode(!virtualMode, virtualNumber);
        if (settingListener != null) {
            settingListener.onVirtualModeChanged(virtualMode);
            settingListener.onMengyanChanged(true, mengyanId);
            settingListener.onEffectChanged(true, effectId);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super because super leads to dismiss, which reads closeResult to choose
        // between saving and restoring.
        closeResult = "1";
        super.onBackPressed();
    }

    /**
     * true shows the camera group; false reloads the pager for number with the stored category and
     * position and shows the virtual group and its title. Those two fields must already be set,
     * which is why showWithSettings assigns them before calling this.
     */
    public void setVirtualMode(boolean v, String number) {
        virtualMode = v;
        virtualNumber = number;
        if (virtualMode) {
            virtualGroup.setVisibility(View.GONE);
            cameraGroup.setVisibility(View.VISIBLE);
        } else {
            virtualPager.setData(number, virtualCategory, virtualPosition);
            virtualGroup.setVisibility(View.VISIBLE);
            cameraGroup.setVisibility(View.GONE);
            virtualTipView.setText(getVirtualTitle(virtualPosition));
        }
        // The switch is selected exactly when the camera group is visible, so the "on" image marks
        // camera mode.
        modeSwitch.setSelected(v);
    }

    public void showWithSettings(final boolean virtual, final String category, final String number, final int position) {
        // show comes first so that onCreate has applied the window layout before the views are
        // changed below.
        super.show();
        // Each opening starts as an unsaved close, so closing any way other than OK restores the
        // snapshot taken in the next lines.
        closeResult = "1";
        virtualPosition = position;
        initialVirtualMode = virtual;
        defaultVirtualNumber = number;
        virtualCategory = category;

        setVirtualMode(virtual, number);

        if (beautyLayout != null) {
            beautyLayout.loadSavedProgress();
        }
        virtualList.setVirtualData(number, category, position);
        virtualPager.selectPage(position);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
        if (settingListener != null) {
            settingListener.onVirtualModeChanged(virtual);
        }

        // dismiss zeroed these four values, so they are loaded again from preferences; pages built
        // after this point take their values from them.
        nenfuValue = PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0.25f);
        beautyValue = PreferenceManagerLite.getFloatPref("bar_save_beauty_key", 0.25f);
        shoulianValue = PreferenceManagerLite.getFloatPref("bar_save_shoulian_key", 0.25f);
        dayanValue = PreferenceManagerLite.getFloatPref("bar_save_dayan_key", 0.25f);
    }

    /**
     * Falls back to an empty string, meaning nothing selected, when no mengyan matches the wine
     * rate.
     */
    private String getDefaultMengyanId() {
        BarConfig.Mengyan mengyan = BarResManager.getInstance().pickMengyanByWineRate();
        return mengyan != null ? mengyan.id : "";
    }

    private String getDefaultEffectId() {
        BarConfig.Effect effect = BarResManager.getInstance().pickEffectByWineRate();
        return effect != null ? effect.id : "";
    }

    /**
     * Moves the dialog to newPosition and decides whether the current mengyan and effect must be
     * replaced by the default that matches the wine rate. Each reset is pushed to the listener and
     * to the matching tab if that tab has been built.
     */
    public void syncSelections(final int oldPosition, final int level, final int newPosition) {
        virtualPosition = newPosition;
        virtualList.setResourceVersion(newPosition);

        // The pager and title move only while the virtual group is visible; otherwise the new
        // position is used the next time setVirtualMode or showWithSettings fills the pager.
        if (!virtualMode) {
            virtualPager.selectPage(newPosition);
            virtualTipView.setText(getVirtualTitle(newPosition));
        }

        // Coming from position 0 skips the list reloads here and the lock refresh at the end.
        if (oldPosition != 0) {
            if (faceLayout != null) {
                faceLayout.loadData();
            }
            if (effectLayout != null) {
                effectLayout.loadEffects();
            }
        }

        boolean needResetMengyan = false;
        boolean needResetEffect = false;
        // Above level 1, an empty selection is filled with the default; a selection that is
        // already set stays unless a later rule resets it.
        if (level > 1) {
            needResetMengyan = TextUtils.isEmpty(mengyanId);
            needResetEffect = TextUtils.isEmpty(effectId);
        }

        // Coming from position 1 or 2, a selection that is itself marked as a default (isDef) is
        // swapped for the new default, since the default now depends on the new wine rate.
        if (oldPosition == 1 || oldPosition == 2) {
            BarConfig.Mengyan mengyan = BarResManager.getInstance().findDefaultMengyan(mengyanId);
            if (mengyan != null && mengyan.isDef) {
                needResetMengyan = true;
            }
            BarConfig.Effect effect = BarResManager.getInstance().findDefaultEffect(effectId);
            if (effect != null && effect.isDef) {
                needResetEffect = true;
            }
        }

        // These level and position pairs reset both ids whatever is selected; for example,
        // oldPosition 2 with level 3 replaces both the mengyan and the effect.
        if (level == 3 && oldPosition == 2) {
            needResetEffect = true;
            needResetMengyan = true;
        }
        if (level == 4 && oldPosition == 1) {
            needResetEffect = true;
            needResetMengyan = true;
        }

        // Coming from position 2, a lock reported for level 1 resets the mengyan and one for level
        // 2 resets the effect.
        if (BarStateManager.getInstance().updateLowLevel1() && oldPosition == 2) {
            needResetMengyan = true;
        }

        if (BarStateManager.getInstance().updateLowLevel2() && oldPosition == 2) {
            needResetEffect = true;
        }
        // Coming from position 3, both ids are always reset.
        if (oldPosition == 3) {
            needResetMengyan = true;
            needResetEffect = true;
        }

        if (needResetMengyan) {
            mengyanId = getDefaultMengyanId();
            if (settingListener != null) {
                settingListener.onMengyanChanged(true, mengyanId);
            }
            if (faceLayout != null) {
                faceLayout.setSelectedId(mengyanId);
            }
        }
        if (needResetEffect) {
            effectId = getDefaultEffectId();
            if (settingListener != null) {
                settingListener.onEffectChanged(true, effectId);
            }
            if (effectLayout != null) {
                effectLayout.setSelectedEffect(effectId);
            }
        }

        // Updates the face and effect lock tips to the new lock states so the tabs match the new
        // position.
        if (oldPosition != 0) {
            if (faceLayout != null) {
                faceLayout.showLockTip(BarStateManager.getInstance().updateLowLevel1());
            }
            if (effectLayout != null) {
                effectLayout.setLockState(BarStateManager.getInstance().updateLowLevel2());
            }
        }
    }

    /**
     * Sends the lock states to every tab that has been built. While level 0 is locked the listener
     * gets 0.25 for all four beauty values; the dialog's own values stay as they are and return
     * once it is unlocked.
     */
    public void refreshSelections() {
        if (beautyLayout != null) {
            beautyLayout.setLockState(BarStateManager.getInstance().updateLowLevel0());
        }
        if (faceLayout != null) {
            faceLayout.showLockTip(BarStateManager.getInstance().updateLowLevel1());
        }
        if (effectLayout != null) {
            effectLayout.setLockState(BarStateManager.getInstance().updateLowLevel2());
        }
        if (BarStateManager.getInstance().updateLowLevel0()) {
            if (settingListener != null) {
                settingListener.onBeautyChanged(0.25f, 0.25f, 0.25f, 0.25f);
            }
        } else {
            if (settingListener != null) {
                settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
            }
        }
    }

    /**
     * Called only from dismiss. true means the user pressed OK; false means cancel or back.
     */
    public void saveOrRestoreSettings(boolean virtualMode2Camera) {
        if (virtualMode2Camera) {
            //当前点击确定退出，保存数据并加载， 切到camera成功
            if (virtualMode) {
                PreferenceManagerLite.putFloatPref("bar_save_nenfu_key", nenfuValue);
                PreferenceManagerLite.putFloatPref("bar_save_beauty_key", beautyValue);
                PreferenceManagerLite.putFloatPref("bar_save_shoulian_key", shoulianValue);
                PreferenceManagerLite.putFloatPref("bar_save_dayan_key", dayanValue);

                if (!BarStateManager.getInstance().isWineEnough()) {
                    PreferenceManagerLite.setString("bar_select_faceu", mengyanId);
                    BarConfig.Mengyan mengyan = BarResManager.getInstance().pickMengyanByWineRate();
                    if (mengyan != null) {
                        PreferenceManagerLite.setString("bar_select_faceu_url", mengyan.resource);
                        PreferenceManagerLite.setString("bar_select_faceu_md5", mengyan.md5);
                    }
                    PreferenceManagerLite.setString("bar_select_effect", effectId);
                    BarConfig.Effect effect = BarResManager.getInstance().pickEffectByWineRate();
                    if (effect != null) {
                        PreferenceManagerLite.setString("bar_select_effect_url", effect.resource);
                        PreferenceManagerLite.setString("bar_select_effect_md5", effect.md5);
                    }
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_camera_vitual", "from", "1");
            } else {
                // OK while the virtual group is visible keeps nothing: the beauty values are
                // reloaded from preferences and the ids go back to the wine-rate defaults, and the
                // event records "0" instead of "1".
                nenfuValue = PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0.25f);
                beautyValue = PreferenceManagerLite.getFloatPref("bar_save_beauty_key", 0.25f);
                shoulianValue = PreferenceManagerLite.getFloatPref("bar_save_shoulian_key", 0.25f);
                dayanValue = PreferenceManagerLite.getFloatPref("bar_save_dayan_key", 0.25f);
                mengyanId = getDefaultMengyanId();
                effectId = getDefaultEffectId();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_camera_vitual", "from", "0");
            }
        } else {
            //点击X或者退出界面，强制退出， 切回到camera 失败，或者初始状就是camera
            nenfuValue = PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0.25f);
            beautyValue = PreferenceManagerLite.getFloatPref("bar_save_beauty_key", 0.25f);
            shoulianValue = PreferenceManagerLite.getFloatPref("bar_save_shoulian_key", 0.25f);
            dayanValue = PreferenceManagerLite.getFloatPref("bar_save_dayan_key", 0.25f);

            mengyanId = getDefaultMengyanId();
            effectId = getDefaultEffectId();

            virtualMode = initialVirtualMode;
            virtualNumber = defaultVirtualNumber;
        }
        // Whichever branch ran, the listener receives the final beauty values and ids so the
        // preview matches what was kept.
        if (settingListener != null) {
            settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
            settingListener.onMengyanChanged(true, mengyanId);
            settingListener.onEffectChanged(true, effectId);
        }
    }

    /**
     * super.dismiss runs first, then the confirm dialog closes so it does not stay on screen.
     * After saving or restoring, the working values are cleared so the next opening starts from
     * preferences, and onSettingsClosed reports the mode and number that may have been restored.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissConfirmDialog();
        if (!TextUtils.equals("1", closeResult)) {
            saveOrRestoreSettings(true);
        } else {
            saveOrRestoreSettings(false);
        }

        nenfuValue = 0;
        beautyValue = 0;
        shoulianValue = 0;
        dayanValue = 0;
        mengyanId = "";
        effectId = "";

        if (faceLayout != null) {
            faceLayout.reset();
        }
        if (effectLayout != null) {
            effectLayout.reset();
        }
        if (settingListener != null) {
            settingListener.onSettingsClosed(closeResult, virtualMode, virtualNumber);
        }
    }

    /**
     * Each beauty code replaces one value and sends all four again: 555 sets nenfu, 556 beauty,
     * 557 dayan and 559 shoulian. 9812 and 9822 select the mengyan or effect id carried in
     * msg.obj, and 9813 and 9823 clear it. An id changes only when a listener is set.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 555:
                // msg.obj must be a Float for the cast and unboxing to work; a null or another
                // type throws here.
                nenfuValue = (float) msg.obj;
                if (settingListener != null) {
                    settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
                }
                break;
            case 556:
                beautyValue = (float) msg.obj;
                if (settingListener != null) {
                    settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
                }
                break;
            case 557:
                dayanValue = (float) msg.obj;
                if (settingListener != null) {
                    settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
                }
                break;
            case 559:
                shoulianValue = (float) msg.obj;
                if (settingListener != null) {
                    settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
                }
                break;
            case 9812:
                String url = (String) msg.obj;
                if (settingListener != null) {
                    settingListener.onMengyanChanged(true, url);
                    mengyanId = url;
                }
                break;
            case 9813:
                if (settingListener != null) {
                    settingListener.onMengyanChanged(false, "");
                    mengyanId = "";
                }
                break;
            case 9822:
                String scene = (String) msg.obj;
                if (settingListener != null) {
                    settingListener.onEffectChanged(true, scene);
                    effectId = scene;
                }
                break;
            case 9823:
                if (settingListener != null) {
                    settingListener.onEffectChanged(false, "");
                    effectId = "";
                }
                break;
        }
    }

    /**
     * Type 1 is a mengyan, type 2 an effect and type 3 the virtual list; other types are ignored.
     * A locked item that is currently selected falls back to the default in its layout without a
     * listener call, and its list reloads either way.
     */
    public void onResourceLocked(BarResourceLock resource) {
        switch (resource.type) {
            case 1:
                if (TextUtils.equals(resource.resource_id, mengyanId)) {
                    mengyanId = getDefaultMengyanId();
                    if (faceLayout != null) {
                        faceLayout.setSelectedId(mengyanId);
                    }
                }
                if (faceLayout != null) {
                    faceLayout.loadData();
                }
                break;
            case 2:
                if (TextUtils.equals(resource.resource_id, effectId)) {
                    effectId = getDefaultEffectId();
                    if (effectLayout != null) {
                        effectLayout.setSelectedEffect(effectId);
                    }
                }
                if (effectLayout != null) {
                    effectLayout.loadEffects();
                }
                break;
            case 3:
                virtualList.setVirtualData(virtualNumber, virtualCategory, virtualPosition);
                break;
        }
    }

    /**
     * Three fixed pages. Each instantiateItem builds a new layout and overwrites the dialog's
     * field, so the fields always point at the latest page. The page takes its starting selection
     * and values from the dialog fields and its lock state from BarStateManager.
     */
    class SettingAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    beautyLayout = new BarBeautyLayout(getContext());
                    // The index passed to getUnlockLimit matches the page index: 0 for beauty, 1
                    // for faces, 2 for effects.
                    beautyLayout.showAlcoholTip(BarResManager.getInstance().getUnlockLimit(0));
                    beautyLayout.setBeautyValues(nenfuValue, beautyValue, shoulianValue, dayanValue);
                    beautyLayout.setLockState(BarStateManager.getInstance().updateLowLevel0());
                    beautyLayout.setHandler(handler);
                    container.addView(beautyLayout);
                    return beautyLayout;
                case 1:
                    faceLayout = new BarChooseFaceLayout(getContext());
                    faceLayout.showDrunkTip(BarResManager.getInstance().getUnlockLimit(1));
                    faceLayout.setSelectedId(mengyanId);
                    faceLayout.showLockTip(BarStateManager.getInstance().updateLowLevel1());
                    faceLayout.setOuterHandler(handler);
                    container.addView(faceLayout);
                    return faceLayout;
                case 2:
                    effectLayout = new BarChooseEffectLayout(getContext());
                    effectLayout.showAlcoholTip(BarResManager.getInstance().getUnlockLimit(2));
                    effectLayout.setSelectedEffect(effectId);
                    effectLayout.setLockState(BarStateManager.getInstance().updateLowLevel2());
                    effectLayout.setCallbackHandler(handler);
                    container.addView(effectLayout);
                    return effectLayout;
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles shown by the tab strip; any other position falls back to the base class.
            switch (position) {
                case 0:
                    return "美颜";
                case 1:
                    return "萌颜";
                case 2:
                    return "特效";
            }
            return super.getPageTitle(position);
        }

        /**
         * Also refreshes the face and effect lists when they exist; the beauty page is not
         * refreshed here and reloads through showWithSettings instead.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (faceLayout != null) {
                faceLayout.refreshAdapter();
            }
            if (effectLayout != null) {
                effectLayout.notifyDataChanged();
            }
        }

    }

    /**
     * true means the camera group is showing, as set by setVirtualMode.
     */
    public boolean isVirtualMode() {
        return virtualMode;
    }

    /**
     * Pushes all current values to the listener only while a listener is set and the camera group
     * is showing, and returns whether it did.
     */
    public boolean applyVirtualSettings() {
        if (settingListener != null && virtualMode) {
            settingListener.onBeautyChanged(nenfuValue, beautyValue, shoulianValue, dayanValue);
            settingListener.onMengyanChanged(virtualMode, mengyanId);
            settingListener.onEffectChanged(virtualMode, effectId);
            return true;
        }
        return false;
    }

    public void setSettingListener(OnPreViewSettingListener listener) {
        this.settingListener = listener;
    }
}
