/*
 * Static entry points that install the network layer and forward UI, text, crash and device-id
 * settings into the face SDK's singletons. initNetworkProxy plugs NetworkPresenter into
 * BizRequestProxy and then initialises the proxy with the configured network environment. The
 * customisation setters write into the ToygerConfig singleton, so they apply process-wide to later
 * verification sessions rather than to one call.
 */
package com.dratelix.livenessverify.api;

import android.content.Context;

import com.dratelix.livenessverify.network.NetworkPresenter;
import com.dtf.face.ToygerConfig;
import com.dtf.face.api.DTFacadeSec;
import com.dtf.face.api.IDTCrashCallback;
import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTLoadingFragment;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.APICallback;
import com.dtf.face.network.BizRequestProxy;
import com.dtf.face.utils.MultiLangUtils;
import com.dtf.face.utils.ProguardCheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 进行初始化
 */
public class DTFacadeExt {

    public static final String TOYGER_BIO_META_INFO = "7.1.5:393216,0";

    /**
     * 校验类是否混淆
     */
    public static String checkClass(){
        return ProguardCheckUtil.checkClass();
    }

    public static String validateSdk() {
        return "";
    }

    /**
     * Any Throwable from DTFacadeSec is swallowed and the empty string is returned, so callers get
     * "" both on failure and whenever the SDK itself yields nothing.
     */
    public static String initApdid(Context context, APICallback<String> mCallBack) {
        try {
            return DTFacadeSec.initApdid(context, mCallBack);
        }catch (Throwable e) {
            //ignore
        }
        return "";
    }

    public static void initNetwork(boolean status) {
    }

    public static void verifyInit() {
    }

    public static void initNetworkProxy(Context context) {
        // The proxy is installed before init runs, so BizRequestProxy already holds the
        // NetworkPresenter when it is initialised with the map.
        BizRequestProxy.getInstance().setNetworkProxy(new NetworkPresenter());
        Map<String, Object> map = new HashMap();
        //配置参数是 config 中 网络环境
        if (ToygerConfig.getInstance().getNetworkEnv() != null) {
            map.put("networkEnv", ToygerConfig.getInstance().getNetworkEnv());
        }
        BizRequestProxy.getInstance().init(context, map);
    }

    public static void reportCrash(String exception, IDTCrashCallback callback) {
        // The crash text is recorded as an event first, then reportCrash is started with the
        // caller's callback.
        RecordService.getInstance().recordEvent(2, "appCrash", "crashInfo", exception);
        RecordService.getInstance().reportCrash(callback);
    }

    /**
     * 修改多语言文案
     */
    public static String setCustomTxtConfig(int toygerAction, String content) {
        // Returns whatever MultiLangUtils reports for this action and content pair.
        return MultiLangUtils.setCustomText(toygerAction, content);
    }

    /**
     * 自定义Toast/UI 展示。
     */
    public static String setCustomUIConfig(int s, String value) {
        return ToygerConfig.getInstance().setCustomUIConfig(s, value);
    }

    public static void setCustomUIListener(IDTUIListener listener) {
        // The listener is kept on the ToygerConfig singleton; initCallBack in DTFacadeFaceExt
        // reads it back for the SMS step.
        ToygerConfig.getInstance().setUiCustomListener(listener);
    }

    public static void setCustomFragment(Class<? extends IDTFragment> fragmentClz ){
        ToygerConfig.getInstance().setCustomFragment(fragmentClz);
    }

    public static void setCustomLoadingFragment(Class<? extends IDTLoadingFragment> fragmentClz) {
        ToygerConfig.getInstance().setCustomLoadingFragment(fragmentClz);
    }

}
