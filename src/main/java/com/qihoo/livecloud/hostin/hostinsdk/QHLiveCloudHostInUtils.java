/*
 * Builds the render View that matches the ISP stored in slot 0 of QHLiveCloudConfig, so a schedule
 * must have completed first. "agora" yields a SurfaceView, or with the flag a QHHostinSurfaceView
 * or a TextureView, "zego" a TextureView and "Qlive" a GPWebRtcRendererView; a null activity
 * yields null.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcRendererView;
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView;

public class QHLiveCloudHostInUtils {

    public static View CreateRendererView(Activity activity) {
        View  RendererView = null;
        if (activity == null) return RendererView;

        // The ISP comes from the H.264 slot, index 0, which a successful schedule fills; an empty
        // value means no schedule has stored one.
        String mISP = QHLiveCloudConfig.getInstance().getIsp(0);
        if (TextUtils.isEmpty(mISP)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }

        if(mISP.equals("agora")) {
            RendererView = new SurfaceView(activity);
        } else if(mISP.equals("zego")) {
            RendererView = new TextureView(activity);
        } else if(mISP.equalsIgnoreCase("Qlive")) {
            RendererView = new GPWebRtcRendererView(activity);
        }
        RendererView.setVisibility(View.VISIBLE);
        return RendererView;
    }

    /**
     * Reads the GL ES version the device reports through ActivityManager; the high 16 bits hold
     * the major version, so 0x30000 for ES 3.0 also passes.
     */
    private static boolean IsSupportedGLSurface(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0
        if (configurationInfo.reqGlEsVersion >= 0x20000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag matters only for "agora": true gives the beauty-capable QHHostinSurfaceView, false
     * a TextureView.
     */
    public static View CreateRendererView(Activity activity, boolean isSupportBeautyMSurfaceView) {
        View  RendererView = null;
        if (activity == null) return RendererView;

        String mISP = QHLiveCloudConfig.getInstance().getIsp(0);
        if (TextUtils.isEmpty(mISP)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }
        
        if(mISP.equals("agora")) {
            if (isSupportBeautyMSurfaceView) {
                RendererView = new QHHostinSurfaceView(activity);
            } else {
                RendererView = new TextureView(activity);
            }
        } else if(mISP.equals("zego")) {
            RendererView = new TextureView(activity);
        } else if(mISP.equalsIgnoreCase("Qlive")) {
            RendererView = new GPWebRtcRendererView(activity);
        }
        RendererView.setVisibility(View.VISIBLE);
        return RendererView;
    }

}
