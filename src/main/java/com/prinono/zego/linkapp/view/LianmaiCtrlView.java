/*
 * Controller for the link-mic control buttons: virtual avatar, virtual background, audio, camera
 * switch, beauty, FaceU and quit. initView finds the views, registers this as click listener and
 * sets the beauty and FaceU buttons enabled only when FaceU is supported. It then applies the
 * stored mode. onClick forwards each button to a LianmaiCtrlCallback and does nothing while none
 * is set. setMode picks which buttons are visible for "ar", "video" or "audio", and supportCamera
 * turns the camera-dependent buttons on or off. A mode set before initView is only stored and
 * takes effect when initView runs.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;

public class LianmaiCtrlView extends BaseViewController implements View.OnClickListener {

    /**
     * Handled values are "ar", "video" and "audio"; any other value leaves visibility as it was.
     */
    private String mode;// 连麦模式
    /**
     * Never changed by a click here; the owner updates it through setMute, and the audio click
     * reports the current value.
     */
    private boolean isMute = false;// 音频是否开启静音

    private LianmaiCtrlCallback mLianmaiCtrlCallback;


    private ViewGroup link_virtual;
    private ViewGroup link_virtual_bg;
    public ViewGroup link_audio;
    private ViewGroup link_switch_camera;
    private ImageView img_switch_camera;
    private ViewGroup link_meiyan_setting;
    private ImageView img_meiyan_setting;
    private ViewGroup link_faceu_setting;
    private ImageView img_faceu_setting;
    private ViewGroup link_quit_link;

    private TextView text_switch_camera;
    private TextView text_meiyan_setting;
    private TextView text_faceu_setting;

    /**
     * Fixed at construction; beauty and FaceU can only be enabled when this is true.
     */
    private boolean mSupportFaceU = false;

    public LianmaiCtrlView(boolean mSupportFaceU, String mode){
        this.mSupportFaceU = mSupportFaceU;
        this.mode = mode;
    }

    @Override
    public void initView() {
        super.initView();
        link_virtual = (ViewGroup) findViewById(R.id.link_virtual);
        link_virtual.setOnClickListener(this);

        link_virtual_bg = (ViewGroup) findViewById(R.id.link_virtual_bg);
        link_virtual_bg.setOnClickListener(this);

        link_audio = (ViewGroup) findViewById(R.id.link_audio);
        link_audio.setOnClickListener(this);

        link_switch_camera = (ViewGroup) findViewById(R.id.link_switch_camera);
        link_switch_camera.setOnClickListener(this);
        img_switch_camera = (ImageView) findViewById(R.id.img_switch_camera);

        link_meiyan_setting = (ViewGroup) findViewById(R.id.link_meiyan_setting);
        // Only the containers and icons are set here; the text views get their enabled state from
        // supportCamera, which setMode calls for video and audio but not for ar.
        link_meiyan_setting.setEnabled(mSupportFaceU);
        img_meiyan_setting = (ImageView) findViewById(R.id.img_meiyan_setting);
        img_meiyan_setting.setEnabled(mSupportFaceU);
        link_meiyan_setting.setOnClickListener(this);

        link_faceu_setting = (ViewGroup) findViewById(R.id.link_faceu_setting);
        link_faceu_setting.setEnabled(mSupportFaceU);
        img_faceu_setting = (ImageView) findViewById(R.id.img_faceu_setting);
        img_faceu_setting.setEnabled(mSupportFaceU);
        link_faceu_setting.setOnClickListener(this);

        link_quit_link = (ViewGroup) findViewById(R.id.link_quit_link);
        link_quit_link.setOnClickListener(this);

        text_switch_camera = (TextView) findViewById(R.id.text_switch_camera);
        text_meiyan_setting = (TextView) findViewById(R.id.text_meiyan_setting);
        text_faceu_setting = (TextView) findViewById(R.id.text_faceu_setting);
        // Runs last because setMode touches every button and only checks link_virtual before doing
        // so.
        setMode(this.mode);
    }
    @Override
    public void onClick(View v) {
        // Each branch returns early when no callback has been set yet, so clicks before
        // setLianmaiCtrlCallback are dropped.
        int id = v.getId();
        if (id == R.id.link_switch_camera) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onSwitchCameraClick();
        } else if (id == R.id.link_meiyan_setting) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onMeiyanClick();
        } else if (id == R.id.link_faceu_setting) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onFaceUClick();
        } else if (id == R.id.link_quit_link) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onQuitLianmaiClick();
        } else if (id == R.id.link_virtual) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onVirtualSelect();
        } else if (id == R.id.link_virtual_bg) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onVirtualBgSelect();
        } else if (id == R.id.link_audio) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            // Passes the stored value unchanged; toggling is left to the callback and setMute.
            mLianmaiCtrlCallback.onAudioClick(isMute);
        }
    }

    public void setLianmaiCtrlCallback(LianmaiCtrlCallback mLianmaiCtrlCallback) {
        this.mLianmaiCtrlCallback = mLianmaiCtrlCallback;
    }

    public void setMute(boolean flag) {
        this.isMute = flag;
    }

    /**
     * mode is stored before the null check so a call made before initView is applied later by
     * initView.
     */
    public void setMode(String mode) {
        this.mode = mode;
        if(link_virtual == null) return;
        // ar mode hides the camera, beauty and FaceU buttons without calling supportCamera, so
        // their enabled state stays as the previous mode left it.
        if(TextUtils.equals(mode, "ar")){
            link_virtual.setVisibility(View.VISIBLE);
            link_virtual_bg.setVisibility(View.VISIBLE);
            link_switch_camera.setVisibility(View.GONE);
            link_meiyan_setting.setVisibility(View.GONE);
            link_faceu_setting.setVisibility(View.GONE);

        }else if(TextUtils.equals(mode, "video")){
            link_virtual.setVisibility(View.GONE);
            link_virtual_bg.setVisibility(View.GONE);
            link_switch_camera.setVisibility(View.VISIBLE);
            link_meiyan_setting.setVisibility(View.VISIBLE);
            link_faceu_setting.setVisibility(View.VISIBLE);
            supportCamera(true);
        }else if(TextUtils.equals(mode, "audio")){
            link_virtual.setVisibility(View.GONE);
            link_virtual_bg.setVisibility(View.GONE);
            link_switch_camera.setVisibility(View.VISIBLE);
            link_meiyan_setting.setVisibility(View.VISIBLE);
            link_faceu_setting.setVisibility(View.VISIBLE);
            supportCamera(false);
        }
    }

    /**
     * Each view is null-checked, so a call before initView has no effect. Example: with
     * mSupportFaceU false and flag true, the camera switch is enabled while beauty and FaceU stay
     * disabled.
     */
    public void supportCamera(boolean flag){
        if(link_switch_camera != null) link_switch_camera.setEnabled(flag);
        if(img_switch_camera != null) img_switch_camera.setEnabled(flag);
        if(text_switch_camera != null) text_switch_camera.setEnabled(flag);

        if(link_meiyan_setting != null) link_meiyan_setting.setEnabled(mSupportFaceU && flag);
        if(img_meiyan_setting != null) img_meiyan_setting.setEnabled(mSupportFaceU && flag);
        if(text_meiyan_setting != null) text_meiyan_setting.setEnabled(mSupportFaceU && flag);

        if(link_faceu_setting != null) link_faceu_setting.setEnabled(mSupportFaceU && flag);
        if(img_faceu_setting != null) img_faceu_setting.setEnabled(mSupportFaceU && flag);
        if(text_faceu_setting != null) text_faceu_setting.setEnabled(mSupportFaceU && flag);
    }
}
