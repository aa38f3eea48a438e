/*
 * Builds the host-in engine for the provider named by the isp in QHLiveCloudConfig slot 0 and
 * keeps it in a singleton for the process. It also hands out the matching video source and the
 * underlying engine. Slot 0 must hold an isp and an app id before createHostInEngine runs, or that
 * method returns null. Each successful create replaces the stored engine. getCurrVideoSource,
 * getAgoraEngine and getZegoEngine then read whatever the last create stored, and
 * getCurrVideoSource branches on the isp read from the config at call time.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudUse360;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudVideoSourceForWebrtc;
import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZego;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;
import com.zego.zegoavkit2.ZegoAVKit;

import io.agora.rtc2.RtcEngineEx;

import java.util.HashMap;

public class QHLiveCloudEngine {

    private static final String VERSION = "3.5.7.23120502";

    /**
     * Set only for ISP_AGORA when user video capture is on. It is reset to null by each ISP_AGORA
     * create.
     */
    private QHLiveCloudVideoSourceEvent mAgoraVideoSource;
    /**
     * Refreshed from the ISP_ZEGO engine on each getCurrVideoSource call.
     */
    private QHLiveCloudVideoSourceEvent mZegoVideoSource;
    private QHLiveCloudHostInEngine mHostInEngine;
    private boolean mUserVideoCapture;
    private boolean mUseExternalRender = false;


    private QHLiveCloudEngine() {
    }

    public static QHLiveCloudEngine getInstance() {
        return QHLiveCloudEngineHolder.instance;
    }

    private static class QHLiveCloudEngineHolder {
        private static QHLiveCloudEngine instance = new QHLiveCloudEngine();
    }

    /**
     * The capture and render flags are stored even when the method returns null. It returns null
     * when slot 0 lacks an isp or an app id, before any engine is built. An isp matching none of
     * the three names leaves mHostInEngine unchanged, so the earlier engine, or null, is returned.
     * Only the ISP_ZEGO branch also reads the token from slot 0.
     */
    public QHLiveCloudHostInEngine createHostInEngine(final Context context, boolean userVideoCapture, boolean useExternalRender, QHLiveCloudEngineEventHandler handler, HashMap<String, Object> hostinOptions) {
        mUserVideoCapture = userVideoCapture;
        mUseExternalRender = useExternalRender;
        Version.check("2.0.1.0");
        ModuleVersion.setHostinVersion(getVersion());
        String isp = QHLiveCloudConfig.getInstance().getIsp(0);
        String appId = QHLiveCloudConfig.getInstance().getAppid(0);
        if (TextUtils.isEmpty(isp)) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "Error! isp is null, maybe you invoke schedule first!");
            return null;
        }
        if (TextUtils.isEmpty(appId)) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "Error! appId is null when create HostInEngine, maybe you invoke schedule first!");
            return null;
        }

        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            mHostInEngine = new QHLiveCloudUseAgora(context, appId, mUseExternalRender, handler, hostinOptions);
            // Cleared first, so an ISP_AGORA create without user capture does not keep the source
            // from an earlier create.
            mAgoraVideoSource = null;
            if (userVideoCapture) {
                mAgoraVideoSource = new QHLiveCloudVideoSourceForAgora((QHLiveCloudUseAgora) mHostInEngine);
            }
            HostinLogger.i(QHLiveCloudConstant.TAG, "Used agora isp!!");

        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            HostinLogger.i(QHLiveCloudConstant.TAG, "Used 360LiveCloud isp!!");
            mHostInEngine = new QHLiveCloudUse360(context, userVideoCapture, handler);
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            String token = QHLiveCloudConfig.getInstance().getToken(0);
            mHostInEngine = new QHLiveCloudUseZego(context, appId, token, userVideoCapture, mUseExternalRender, handler, hostinOptions);
            HostinLogger.i(QHLiveCloudConstant.TAG, "Used zego isp!!");
        }
        return mHostInEngine;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Reads the isp again instead of checking the engine's type, so changing slot 0 after create
     * changes which branch runs. The ISP_ZEGO branch throws when no engine was created. The
     * ISP_360LIVECLOUD branch builds a new source on every call. Any other isp returns
     * mAgoraVideoSource.
     */
    public QHLiveCloudVideoSourceEvent getCurrVideoSource() {
        String isp = QHLiveCloudConfig.getInstance().getIsp(0);
        if (TextUtils.isEmpty(isp)) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "Error! createVideoSource fail, isp is null, maybe you invoke schedule first!");
            return null;
        }
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            return mAgoraVideoSource;
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            if (mHostInEngine == null) {
                throw new NullPointerException("Error! createVideoSource failed, QHLiveCloudHostInEngine is null, please createHostInEngine first!");
            }
            mZegoVideoSource = ((QHLiveCloudUseZego) mHostInEngine).getVideoSource();
            return mZegoVideoSource;
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            return new QHLiveCloudVideoSourceForWebrtc((QHLiveCloudUse360) mHostInEngine);
        } else {
            return mAgoraVideoSource;
        }
    }

    public RtcEngineEx getAgoraEngine() {
        // Returns null unless the last create built an ISP_AGORA engine.
        if (mHostInEngine != null && mHostInEngine instanceof QHLiveCloudUseAgora) {
            return ((QHLiveCloudUseAgora) mHostInEngine).getRtcEngine();
        } else {
            return null;
        }
    }

    public ZegoAVKit getZegoEngine() {
        // Returns null unless the last create built an ISP_ZEGO engine.
        if (mHostInEngine != null && mHostInEngine instanceof QHLiveCloudUseZego) {
            return ((QHLiveCloudUseZego) mHostInEngine).getRtcEngine();
        } else {
            return null;
        }
    }
}
