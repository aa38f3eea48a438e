/*
 * Builds a static registry that maps each cloud-control key to the ControlProcessor that applies
 * that key's value. Many keys share one generic processor that stores the value with a typed
 * default. Custom anonymous processors instead pass the value string to one config singleton,
 * preference or file, and most of them first drop a null info, empty key or empty value. The
 * registry is filled once, in the static block: extraProcessors first, then processors, then
 * extraProcessors merged over processors, and finally XPackCloudControlConfig. Processor fields
 * sit above the static block because Java runs static initializers in textual order.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.hjy.http.download.PreDownloadPriority;
import com.bralefen.XpackConfig;
import com.bralefen.apmlibrary.config.ReportConfig;
import com.bralefen.base.rn.config.RNConfig;
import com.bralefen.bean.ImLabelBean;
import com.bralefen.beauty.manager.BeautyEffectManager;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.detail.LiveMoreConfig;
import com.bralefen.detail.WatchConfig;
import com.bralefen.detail.exitrecommend.ExitRecommendManager;
import com.bralefen.detail.refactor.WatchesListActivityHook;
import com.bralefen.dynamicloader.MediaModelCloudConfig;
import com.bralefen.dynamicloader.MediaModelManager;
import com.bralefen.dynamicloader.SupportedMediaModel;
import com.bralefen.dynamicpublish.config.MaxDurationConfig;
import com.bralefen.dynamicpublish.config.TopicConfig;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.h5plugin.utils.H5HostReplace;
import com.bralefen.hailiao.manager.HailiaoManager;
import com.bralefen.home.channels.hot.LiveAutoPlayManager;
import com.bralefen.im.IMUtils;
import com.bralefen.live.dance.DanceRecognitionCloudConfig;
import com.bralefen.live.hard.KtvCloudConfig;
import com.bralefen.live.hard.LinkConfig;
import com.bralefen.live.hard.LiveEncodeConfig;
import com.bralefen.live.hard.LiveTencentH265;
import com.bralefen.live.hard.RtmpControl;
import com.bralefen.live.info.LiveConfig;
import com.bralefen.live.manager.PrepareManager;
import com.bralefen.live.multimodal.MultimodalSingingCloudConfig;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.exploretag.nearby.NearByIconManager;
import com.bralefen.main.feed.SignIconManager;
import com.bralefen.main.manager.AppCloudTextsConfig;
import com.bralefen.main.manager.GiftPanelProgressRightConfig;
import com.bralefen.main.manager.JiaoerConfig;
import com.bralefen.main.message.ChatSettingManager;
import com.bralefen.manager.ApiControlManager;
import com.bralefen.manager.ApiSettingsConfig;
import com.bralefen.manager.BugReportControlManager;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.HideSettings;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PrepareDownloadManger;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.manager.UiSettings;
import com.bralefen.nearby.filter.NearbyPeopleFilterManger;
import com.bralefen.newuser.manager.NewUserManager;
import com.bralefen.pag.FontsConfig;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.snackbar.manager.InRoomManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.video_render.manager.AnchorConfig;
import com.bralefen.video_render.manager.HJMediaConfigManager;
import com.bralefen.virtuallive.manager.XiangXinConfig;
import com.dalvalor.config.ToffeeEncodeConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the first access to this class runs every field initializer and then the
 * registration block below before anything can read processors.
 */
public class ControlManageHelper {

    /**
     * Lookup table from control key to the processor that applies it. A later put for the same key
     * replaces the earlier entry, so the order of registration decides which processor wins.
     */
    public static final Map<String, ControlProcessor> processors = new HashMap<>();
    /**
     * Filled by registerExtraProcessors before processors and then copied into processors near the
     * end of the static block, so an entry here replaces any same-key entry made earlier in that
     * block.
     */
    public static final Map<String, ControlProcessor> extraProcessors = new HashMap<>();
    /**
     * One instance shared by many keys below, so any change to its behaviour affects every key
     * registered with it.
     */
    private static final ControlProcessor defaultProcessor = new DefaultControlProcessor();
    /**
     * Shared integer processor whose constructor argument is 0, registered under several
     * switch-style keys.
     */
    private static final ControlProcessor intZeroProcessor = new IntControlProcessor(0);
    /**
     * Shared float processor whose constructor argument is 0, used for the image-loading capacity
     * key.
     */
    private static final ControlProcessor floatZeroProcessor = new FloatControlProcessor(0);
    /**
     * Shared boolean processor registered under many on/off keys; keys that need a per-key default
     * get their own IntControlProcessor instead.
     */
    private static final ControlProcessor booleanProcessor = new BooleanControlProcessor();

    /**
     * Integer processor that also pushes the parsed switch value into the push layer as soon as it
     * arrives, so it does not wait for a later read.
     */
    private static final ControlProcessor pushPullSwitchProcessor = new IntControlProcessor(7) {
        @Override
        public void callback(ControlDBInfo info) {
            // The value is parsed with parseIntOr, using the inherited defaultValue as the
            // fallback. The result is handed straight to setPullMessageSwitch.
            BralefenPushUtils.setPullMessageSwitch(NumberUtils.parseIntOr(info.value, defaultValue));
        }
    };

    /**
     * Ignores the incoming value and only asks BralefenPushUtils to reload its pull configuration,
     * which reads its limits from wherever the integer processor keeps them.
     */
    private static final ControlProcessor pushPullMissMaxProcessor = new IntControlProcessor(0) {
        @Override
        public void callback(ControlDBInfo info) {
            BralefenPushUtils.refreshPullConfig();
            BralefenPushUtils.refreshPullConfig();
        }
    };

    /**
     * Passes the raw value to RtmpControl through onUpdate. It does not override callback, so that
     * path keeps the DefaultControlProcessor behaviour.
     */
    private static final ControlProcessor rtmpPushPriorityProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            // Guard repeated by most custom processors in this class: a null info, empty key or
            // empty value returns early, so RtmpControl keeps whatever value it received last.
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            // RtmpControl receives the value string unparsed and does its own parsing.
            RtmpControl.INSTANCE.applyControl(info.value);
        }
    };

    /**
     * Passes the value string to HideSettings through onUpdate, after the same null/empty guard.
     */
    private static final ControlProcessor hideSettingsProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            HideSettings.INSTANCE.setControl(info.value);
        }
    };

    /**
     * Passes the value string to UiSettings.applyValue with false as its second argument.
     */
    private static final ControlProcessor uiSettingsProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            UiSettings.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Forwards the value to AnchorConfig.applyValue in the same way as the UI settings processor.
     */
    private static final ControlProcessor anchorConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            AnchorConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Registered under EchoMusic_Control and forwards that value to KtvCloudConfig.
     */
    private static final ControlProcessor ktvCloudProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            KtvCloudConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Overrides both callback and onUpdate so the report configuration is applied on either path.
     * The callback path still runs the base behaviour first.
     */
    private static final ControlProcessor reportConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            // Runs the DefaultControlProcessor callback before the guard, so the base handling
            // happens even when the value is empty and ReportConfig is skipped.
            super.callback(info);

            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            // The user id and version code are read at the moment of the call, not when the processor
            // is created.
            ReportConfig.INSTANCE.setControl(info.value, UserUtilsLite.getUserId(), AppEnvLite.getVersionCode());
        }

        @Override
        public void onUpdate(ControlDBInfo info) {
            // Same guard and same call as the callback path, so the two routes give ReportConfig
            // identical input.
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            ReportConfig.INSTANCE.setControl(info.value, UserUtilsLite.getUserId(), AppEnvLite.getVersionCode());
        }
    };

    /**
     * Forwards the value to FontsConfig.setControl.
     */
    private static final ControlProcessor fontsConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            FontsConfig.INSTANCE.setControl(info.value);
        }
    };

    /**
     * Registered under im_jiaoer and forwards the value to JiaoerConfig.applyValue.
     */
    private static final ControlProcessor jiaoerProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            JiaoerConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Forwards the value to GiftPanelProgressRightConfig.applyValue.
     */
    private static final ControlProcessor giftPanelProgressProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            GiftPanelProgressRightConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Forwards the value to ApiSettingsConfig.applyValue.
     */
    private static final ControlProcessor apiSettingsProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            ApiSettingsConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Forwards the value to AppCloudTextsConfig.applyValue.
     */
    private static final ControlProcessor appCloudTextsProcessor = new DefaultControlProcessor(){
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            AppCloudTextsConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Forwards the value to TopicConfig.applyConfig, which takes the string with no extra flag.
     */
    private static final ControlProcessor topicConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            TopicConfig.INSTANCE.applyConfig(info.value);
        }
    };

    /**
     * Forwards the value to HJMediaConfigManager.parseConfig with false as the second argument.
     */
    private static final ControlProcessor hjMediaConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            HJMediaConfigManager.INSTANCE.parseConfig(info.value, false);
        }
    };

    /**
     * Forwards the value to DotConfig.applyValue.
     */
    private static final ControlProcessor dotConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            DotConfig.INSTANCE.applyValue(info.value, false);
        }
    };

    /**
     * Registered under dynamic_upload_max_duration and forwards the value to
     * MaxDurationConfig.applyConfig.
     */
    private static final ControlProcessor dynamicUploadMaxDurationProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            MaxDurationConfig.INSTANCE.applyConfig(info.value);
        }
    };

    /**
     * Registered under outlineprovider_setpath and forwards the value to
     * ApiControlManager.setOutlineProviderControl.
     */
    private static final ControlProcessor outlineProviderProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            ApiControlManager.INSTANCE.setOutlineProviderControl(info.value);
        }
    };


    /**
     * Forwards the value to the static ChatSettingManager.updateControl, not to a singleton
     * instance.
     */
    private static final ControlProcessor privateChatSettingProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            ChatSettingManager.updateControl(info.value);
        }
    };


    /**
     * Forwards the value to LinkConfig through its instance field.
     */
    private static final ControlProcessor linkConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            LinkConfig.instance.setControl(info.value);
        }
    };

    /**
     * Forwards the value to LiveTencentH265.applyControl.
     */
    private static final ControlProcessor liveTencentH265Processor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            LiveTencentH265.INSTANCE.applyControl(info.value);
        }
    };

    /**
     * Forwards the value to LiveEncodeConfig.parseControl.
     */
    private static final ControlProcessor liveEncodeConfigProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            LiveEncodeConfig.INSTANCE.parseControl(info.value);
        }
    };

    /**
     * Turns the value into two boolean preferences instead of forwarding it to a config object.
     */
    private static final ControlProcessor adjustDatarateProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            // Any value other than "0" turns the main switch on, but only exactly "1" turns the
            // shipei switch on. So "0" gives false/false, "1" gives true/true, and "2" gives
            // true/false.
            if (info.value.equals("0")) {
                PreferenceManagerLite.putBooleanPref("adjust_datarate_switch", false);
            } else {
                PreferenceManagerLite.putBooleanPref("adjust_datarate_switch", true);
            }
            if (info.value.equals("1")) {
                PreferenceManagerLite.putBooleanPref("adjust_datarate_switch_shipei", true);
            } else {
                PreferenceManagerLite.putBooleanPref("adjust_datarate_switch_shipei", false);
            }
        }
    };

    /**
     * Forwards the value to BlackWhiteList.setEarFeedBackWhiteList. Unlike the other list
     * processors below, it also rejects an empty value.
     */
    private static final ControlProcessor earFeedBackWhiteListProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            BlackWhiteList.setEarFeedBackWhiteList(info.value);
        }
    };

    /**
     * Overrides callback without calling super and loads the privilege data from the value string
     * through PrivilegeManager.
     */
    private static final ControlProcessor userLevelPrivilegeProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            PrivilegeManager.getInstance().loadPrivilege(info.value);
        }
    };


    /**
     * Overrides callback without calling super and passes the value to BugReportControlManager.
     */
    private static final ControlProcessor bugReportProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            BugReportControlManager.setControl(info.value);
        }
    };

    /**
     * Ignores info entirely and only tells PreferenceManager to refresh the sunshine switch. This
     * relies on the value being readable from PreferenceManager's own storage.
     */
    public static final ControlProcessor userLevelSunshineProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            PreferenceManager.updateUserLevelSunshineSwitch();
        }
    };

    /**
     * Ignores info and only triggers PreferenceManager.updateLiveRoomTips.
     */
    public static final ControlProcessor liveRoomTipsProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            PreferenceManager.updateLiveRoomTips();
        }
    };

    /**
     * Ignores info and only asks ChatMessageLossManager to re-read its switch.
     */
    public static final ControlProcessor chatMessageLossProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            ChatMessageLossManager.refreshSwitch();
        }
    };

    /**
     * Registered under live_config and applies that value on top of the base onUpdate to two more
     * configs.
     */
    public static final ControlProcessor liveConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            // The base onUpdate runs only after the guard, so an empty value skips both the base
            // handling and the extra configs.
            super.onUpdate(info);

            // Each extra config has its own try block, so an exception in the dance recognition
            // config still lets the multimodal singing config update.
            try {
                DanceRecognitionCloudConfig.INSTANCE.applyValue(info.value, false);
            } catch (Exception e) {
                new StringBuilder().append("update dance recognition config failed:").append(e.getClass().getSimpleName());
            }
            try {
                MultimodalSingingCloudConfig.INSTANCE.applyValue(info.value, false);
            } catch (Exception e) {
                new StringBuilder().append("update multimodal singing config failed:").append(e.getClass().getSimpleName());
            }
        }
    };

    /**
     * Neither override calls super. Both route to one helper, so the model configuration is
     * applied the same way whichever path is used.
     */
    private static final ControlProcessor mediaModelDownloadProcessor = new DefaultControlProcessor() {
        private void handle(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            try {
                // The three models are refreshed only when applyConfig returns true; a false
                // result leaves MediaModelManager untouched.
                if (MediaModelCloudConfig.applyConfig(info.value)) {
                    MediaModelManager.getInstance().refreshConfig(SupportedMediaModel.SINGING);
                    MediaModelManager.getInstance().refreshConfig(SupportedMediaModel.DANCE);
                    MediaModelManager.getInstance().refreshConfig(SupportedMediaModel.MULTIMODAL_SINGING);
                }
            } catch (Exception e) {
                new StringBuilder().append("update media model config failed:").append(e.getClass().getSimpleName());
            }
        }

        @Override
        public void callback(ControlDBInfo info) {
            handle(info);
        }

        @Override
        protected void onUpdate(ControlDBInfo info) {
            handle(info);
        }
    };

    /**
     * Parses the value into LiveConfig and copies selected fields into integer preferences. Any
     * parse or write exception is swallowed.
     */
    public static final ControlProcessor hardwareConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            try {
                LiveConfig live = JSONUtils.fromJson(LiveConfig.class, info.value);
                if (live != null) {
                    // The first three fields are written only when positive and the last two only
                    // when zero or more. For example {"facescale":0,"showviewtype":0} stores
                    // hard_live_show_view_type = 0 but leaves hard_face_scale unchanged, and -1 in
                    // any field leaves that preference unchanged.
                    if (live.facescale > 0) {
                        PreferenceManagerLite.putIntPref("hard_face_scale", live.facescale);
                    }
                    if (live.livelowbit > 0) {
                        PreferenceManagerLite.putIntPref("hard_live_low_bit", live.livelowbit);
                    }
                    if (live.livelargebit > 0) {
                        PreferenceManagerLite.putIntPref("hard_live_large_bit", live.livelargebit);
                    }
                    if (live.showviewtype >= 0) {
                        PreferenceManagerLite.putIntPref("hard_live_show_view_type", live.showviewtype);
                    }
                    if (live.showpnggift >= 0) {
                        PreferenceManagerLite.putIntPref("hard_live_show_png_gift", live.showpnggift);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Forwards the value for start_live_change_image to PrepareLiveConfigManager.setConfig.
     */
    public static final ControlProcessor startLiveChangeImageProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            PrepareLiveConfigManager.setConfig(info.value);
        }
    };

    /**
     * Unlike the other forwarders, passes the key together with the value, so DefaultJSCall can
     * store it under the control key itself.
     */
    private static final ControlProcessor h5UpdateLiveRoomViewsProcessor = new DefaultControlProcessor() {
        @Override
        public void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            DefaultJSCall.setValue(info.key, info.value);
        }
    };

    /**
     * Callback-only processor with no guard, so the value goes to updateSelection even when it is
     * null or empty.
     */
    private static final ControlProcessor myHomeBralefenSelectionProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            MyHomeBralefenSelectionManager.updateSelection(info.value);
        }
    };

    /**
     * Split form of the stored live_zhunbei_wenan_pre preference. It stays null until
     * loadLiveZhunbeiWenanPrefixes finds a non-empty stored string.
     */
    public static String[] prepareLiveScripts = null;
    /**
     * Persists the value first and then rebuilds prepareLiveScripts from the preference, so the
     * array and the preference stay in step.
     */
    public static final ControlProcessor liveZhunbeiWenanProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            PreferenceManagerLite.putStringPref("live_zhunbei_wenan_pre", info.value);
            loadLiveZhunbeiWenanPrefixes();
        }
    };

    /**
     * Public so the array can be rebuilt from the stored preference without a new cloud update. An
     * empty preference leaves prepareLiveScripts as it was.
     */
    public static void loadLiveZhunbeiWenanPrefixes() {
        String pre = PreferenceManagerLite.getStringPref("live_zhunbei_wenan_pre");
        if (!TextUtils.isEmpty(pre)) {
            try {
                // String.split treats "/" as a regex, which here is a literal slash. For example
                // "a/b/c" becomes ["a","b","c"], and a trailing slash adds no empty element.
                prepareLiveScripts = pre.split("/");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * List processors from here on check only info and key, so an empty or null value still
     * reaches the BlackWhiteList setter.
     */
    public static final ControlProcessor blackListPbrProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setPbrBlackList(info.value);
        }
    };
    /**
     * Same key-only guard; the value goes to the camera plugin black list.
     */
    public static final ControlProcessor blackListCameraPluginProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setCameraPluginBlackList(info.value);
        }
    };
    /**
     * Registered under not_use_hw_black_list_config and forwards the value unchanged to
     * setNotUseHwBlackList.
     */
    public static final ControlProcessor notUseHwBlackListProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setNotUseHwBlackList(info.value);
        }

    };
    /**
     * Forwards the value to the video size-change white list with the key-only guard.
     */
    public static final ControlProcessor liveVideoSizeChangeWhiteListProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setSizeChangeWhiteList(info.value);
        }

    };
    /**
     * Forwards the value to the 720 encode black list with the key-only guard.
     */
    public static final ControlProcessor encode720BlackListProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setEncode720BlackList(info.value);
        }
    };

    /**
     * Forwards the value to the H265 encode white list. Its black-list counterpart follows.
     */
    public static final ControlProcessor encodeH265WhiteListProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setEncodeH265WhiteList(info.value);
        }
    };

    public static final ControlProcessor encodeH265BlackListProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setEncodeH265BlackList(info.value);
        }
    };

    /**
     * Registered under lowversion_white and forwards the value to setLowVersionWhiteList.
     */
    public static final ControlProcessor lowVersionWhiteProcessor = new DefaultControlProcessor(){
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setLowVersionWhiteList(info.value);
        }
    };

    /**
     * Forwards the value to BlackWhiteList.setIosPlayErrorList.
     */
    public static final ControlProcessor localVideoIosPlayErrorProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setIosPlayErrorList(info.value);
        }
    };


    /**
     * Writes the bitrate value as text to videobitrate.cfg in the app files directory and skips
     * the write when the content would not change. All exceptions are caught and printed.
     */
    public static final ControlProcessor videoBitrateProcessor = new DefaultControlProcessor(){
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            try {
                String dir = AppEnvLite.getContext().getFilesDir().getPath();
                // Adds a separator only when the directory path lacks a trailing one, so the file
                // name is never joined with a double separator.
                String path = dir + ((dir.endsWith(File.separator) ? "" : File.separator)) + "videobitrate.cfg";
                // The empty-value and same-content checks come after the key guard, so an empty
                // value here leaves the existing file in place.
                if (TextUtils.isEmpty(info.value) || TextUtils.equals(info.value, FileUtils.readFile(path))) {
                    return;
                }

                // The old file is deleted before the new value is parsed and written.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                // clamp the bitrate to the range 2..20, falling back to 8 when unparsable
                try {
                    // Out-of-range and unparsable values are rewritten on info itself, so the
                    // caller's ControlDBInfo holds the adjusted value afterwards. For example "25"
                    // becomes "8", "1" becomes "2", "12" stays "12", and "abc" becomes "8".
                    int value = Integer.parseInt(info.value);
                    if (value > 20) {
                        info.value = "8";
                    } else if (value < 2) {
                        info.value = "2";
                    }
                } catch (Exception e) {
                    info.value = "8";
                    e.printStackTrace();
                }

                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                try {
                    // The file is recreated and the value written with the platform default
                    // charset through a buffered stream.
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos);
                    bos.write(info.value.getBytes());
                    bos.close();
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards the value to ToffeeEncodeConfig, with the empty-value check inside the try. Any
     * exception from applyValue is printed.
     */
    public static final ControlProcessor localVideoEncodeProcessor = new DefaultControlProcessor(){
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            try {
                if (!TextUtils.isEmpty(info.value)) {
                    ToffeeEncodeConfig.INSTANCE.applyValue(info.value, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Key-only guard; forwards the value to the custom notification black list.
     */
    public static final ControlProcessor blackListCustomNotificationProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key)) {
                return;
            }
            BlackWhiteList.setCustomNotificationBlackList(info.value);
        }
    };



    /**
     * Parses the value as a JSON array of NearbyIconBean and hands the list to NearByIconManager.
     * A parse failure prints and leaves the icons unchanged.
     */
    public static final ControlProcessor nearbyShowIconProcessor = new CallbackOnlyProcessor() {

        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                // The anonymous TypeToken subclass keeps the generic element type at runtime,
                // which a plain List.class could not give the JSON parser.
                Type listType = new TypeToken<List<NearByIconManager.NearbyIconBean>>() {}.getType();
                List<NearByIconManager.NearbyIconBean> list = JSONUtils.fromJson(value, listType);
                NearByIconManager.getInstance().setIcons(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Same pattern as the nearby icons, with CityIconBean elements passed to setCityIcons.
     */
    public static final ControlProcessor cityIconsProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                Type listType = new TypeToken<List<CityIconManager.CityIconBean>>() {
                }.getType();
                List<CityIconManager.CityIconBean> list = JSONUtils.fromJson(value, listType);
                CityIconManager.getInstance().setCityIcons(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same pattern again, with SignBean elements passed to SignIconManager.setIcons.
     */
    public static final ControlProcessor sign2IconProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                Type listType = new TypeToken<List<SignIconManager.SignBean>>() {
                }.getType();
                List<SignIconManager.SignBean> list = JSONUtils.fromJson(value, listType);
                SignIconManager.getInstance().setIcons(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ignores info and only triggers PreferenceManager.updatePopNearbySwitch.
     */
    public static final ControlProcessor popNearbySwitchProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            PreferenceManager.updatePopNearbySwitch();
        }
    };

    /**
     * Reads four draw bounds as strings from a JSON object and stores them as floats.
     */
    public static final ControlProcessor liveGiftDrawProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                // A null or malformed value makes the constructor throw, so nothing is stored.
                JSONObject json = new JSONObject(value);
                String pdrawBegin = json.optString("pdraw_begin");
                String pdrawEnd = json.optString("pdraw_end");

                String ldrawBegin = json.optString("ldraw_begin");
                String ldrawEnd = json.optString("ldraw_end");

                // optString returns "" for a missing key, and Float.parseFloat("") throws. Setters
                // run in order, so if only pdraw_end is missing, pdrawBegin is saved and the
                // remaining three are skipped.
                PreferenceManager.setPdrawBegin(Float.parseFloat(pdrawBegin));
                PreferenceManager.setPdrawEnd(Float.parseFloat(pdrawEnd));

                PreferenceManager.setLdrawBegin(Float.parseFloat(ldrawBegin));
                PreferenceManager.setLdrawEnd(Float.parseFloat(ldrawEnd));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the gift-chain switch, icon and H5 link from a JSON object.
     */
    public static final ControlProcessor pkLiwujielongProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                int openType = json.optInt("open");

                String icon = json.optString("icon");
                String h5 = json.optString("h5");
                // optInt gives 0 for a missing or non-numeric open field, so the chain is enabled
                // only when open is exactly 1. A missing icon or h5 is stored as "".
                PreferenceManager.setPkGiftChainOpen(openType == 1);
                PreferenceManager.setPkGiftChainIcon(icon);
                PreferenceManager.setPkGiftChainH5(h5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private static final ControlProcessor byteEffectConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            ByteEffectConfig.setControl(info.value);
        }
    };

    private static final ControlProcessor byteEffectBlackListProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            BeautyEffectManager.Companion.getInstance().applyByteBlackJson(info.value);
        }
    };

    private static final ControlProcessor xiangxinFaceConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            XiangXinConfig.setConfig(info.value);
        }
    };

    private static final ControlProcessor quitFollowMinTimeProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            WatchesListActivityHook.setQuitFollowMinTime(info.value);
        }
    };

    private static final ControlProcessor proomInRoomConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            InRoomManager.setConfig(info.value);
        }
    };


    private static final ControlProcessor newUserLiaoConfigProcessor = new DefaultControlProcessor() {
        @Override
        protected void onUpdate(ControlDBInfo info) {
            if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
                return;
            }
            NewUserManager.Companion.getInstance().setLiaoConfig(info.value);
        }
    };

    /**
     * Calls the base callback first, then derives a preselected sex for the nearby filter from the
     * comma-separated value.
     */
    private static final ControlProcessor nearbySexChooseProcessor = new DefaultControlProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            super.callback(info);

            String sex = info.value;
            if (sex != null) {
                // preSelectedSex stays 0 whenever isInList returns false for the split value. When
                // it returns true, the result depends on the user's stored gender.
                int preSelectedSex = 0;
                boolean include = UserUtilsLite.isInList(sex.split(","));
                String gender = UserUtilsLite.getUserGender();
                if (include) {
                    if ("F".equals(gender)) {
                        preSelectedSex = 1;
                    } else {
                        "M".equals(gender);
                        preSelectedSex = 2;
                    }
                }

                // A null value skips the whole block, so the filter keeps its previous
                // preselection.
                NearbyPeopleFilterManger.instance.setPreSelectedSex(preSelectedSex);
            }
        }
    };

    /**
     * Stores the raw value under GIFT_ANIMS_ZIP with no parsing and no guard.
     */
    public static final ControlProcessor giftViewEffectAnimsProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            PreferenceManagerLite.putStringPref("GIFT_ANIMS_ZIP", info.value);
        }
    };

    /**
     * Stores two coupon texts from a JSON object; a missing key is saved as "".
     */
    public static final ControlProcessor paymentPayCouponProcessor = new CallbackOnlyProcessor(){
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                String couponTitleDescription = json.optString("coupon_title_description");
                String couponTips = json.optString("coupon_tips");

                PreferenceManager.setCouponTitleDescription(couponTitleDescription);
                PreferenceManager.setCouponTips(couponTips);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the guide button name and url from a JSON object; missing fields are saved as "".
     */
    public static final ControlProcessor equipmentPannelGuideProcessor = new CallbackOnlyProcessor(){
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                String name = json.optString("name");
                String url = json.optString("url");
                PreferenceManager.setEquipmentGuideName(name);
                PreferenceManager.setEquipmentGuideUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads three optional sections, group, background and dynamic, each with the same three
     * fields. A missing section leaves its preferences untouched.
     */
    public static final ControlProcessor editVideoControlProcessor = new CallbackOnlyProcessor(){
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                JSONObject groupObject = json.optJSONObject("group");
                if (groupObject != null) {
                    // Inside a present section, a missing max_duration is stored as 0 and a
                    // missing hide flag as false, because optInt and optBoolean supply those
                    // defaults.
                    int maxDurationGroup = groupObject.optInt("max_duration");
                    boolean hideSpecialGroup = groupObject.optBoolean("hide_special_effect_btn");
                    boolean hideGestureGroup = groupObject.optBoolean("hide_gesture_effect_btn");
                    PreferenceManager.setGroupMaxDuration(maxDurationGroup);
                    PreferenceManager.setGroupHideSpecialEffectBtn(hideSpecialGroup);
                    PreferenceManager.setGroupHideGestureEffectBtn(hideGestureGroup);
                }
                JSONObject backgroundObject = json.optJSONObject("background");
                if (backgroundObject != null) {
                    int maxDurationBackground = backgroundObject.optInt("max_duration");
                    boolean hideSpecialBackground = backgroundObject.optBoolean("hide_special_effect_btn");
                    boolean hideGestureBackground = backgroundObject.optBoolean("hide_gesture_effect_btn");
                    PreferenceManager.setBackgroundMaxDuration(maxDurationBackground);
                    PreferenceManager.setBackgroundHideSpecialEffectBtn(hideSpecialBackground);
                    PreferenceManager.setBackgroundHideGestureEffectBtn(hideGestureBackground);
                }
                JSONObject dynamicObject = json.optJSONObject("dynamic");
                if (dynamicObject != null) {
                    int maxDurationDynamic = dynamicObject.optInt("max_duration");
                    boolean hideSpecialDynamic = dynamicObject.optBoolean("hide_special_effect_btn");
                    boolean hideGestureDynamic = dynamicObject.optBoolean("hide_gesture_effect_btn");
                    PreferenceManager.setDynamicMaxDuration(maxDurationDynamic);
                    PreferenceManager.setDynamicHideSpecialEffectBtn(hideSpecialDynamic);
                    PreferenceManager.setDynamicHideGestureEffectBtn(hideGestureDynamic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the list array of the JSON object as its JSON text.
     */
    public static final ControlProcessor anchorProgramAmountProcessor = new CallbackOnlyProcessor(){
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                // A missing list gives null, and toString then throws into the catch, so no
                // options are stored.
                JSONArray arr = json.optJSONArray("list");
                PreferenceManager.setAnchorProgramAmountOptions(arr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns four integer fields into H5Utils switches, each on only when its field is exactly 1.
     */
    public static final ControlProcessor h5RenderProcessGoneProcessor = new CallbackOnlyProcessor(){
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                // An explicit default of 0 means a missing field turns that switch off.
                int dialog = json.optInt("dialog", 0);
                int activity = json.optInt("activity", 0);
                int liveroom = json.optInt("liveroom", 0);
                int other = json.optInt("other", 0);
                H5Utils.instance.setDialogSwitch(dialog == 1);
                H5Utils.instance.setActivitySwitch(activity == 1);
                H5Utils.instance.setLiveRoomSwitch(liveroom == 1);
                H5Utils.instance.setOtherSwitch(other == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies IM limits and label templates from a JSON object. Only JSONException is caught and
     * written to the IM_Setting log.
     */
    public static final ControlProcessor imSettingProcessor = new CallbackOnlyProcessor() {

        @Override
        public void callback(ControlDBInfo info) {
            final String value = info.value;
            try {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                JSONObject object = new JSONObject(value);
                // When the field is missing, the label limit defaults to 10, and the
                // recently-contacted cap below defaults to 500.
                int tipNum = object.optInt("individualTipsNum",10);
                //全局设置单个标签上限
                IMUtils.INSTANCE.setLabelLimit(tipNum);

                int maxRecentlyContactSize = object.optInt("maxRecentlyContactSize", 500);
                PreferenceManagerIM.setMaxRecentlyContactSize(maxRecentlyContactSize);

                JSONArray tags = object.optJSONArray("listTagTpl");
                // The limits are saved before this check, so a value without listTagTpl still
                // updates them but leaves the existing labels unchanged.
                if (tags == null || tags.length() == 0) {
                    return;
                }
                ArrayList<ImLabelBean> labels = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject tag = tags.optJSONObject(i);
                    // Non-object array entries and entries that JSONUtils cannot turn into
                    // ImLabelBean are skipped, so the label list can be shorter than the array.
                    if (tag != null) {
                        ImLabelBean label = JSONUtils.fromJson(ImLabelBean.class,tag.toString());
                        if (label != null){
                            labels.add(label);
                        }
                    }
                }
                // The labels are replaced as one new list, not merged with the previous labels.
                IMUtils.INSTANCE.setLabels(labels);


            }catch (JSONException e){
                LogManager.getInstance().writeLog("IM_Setting", "--parseIMSetting--imSetting:" + value + ",err:" + e.getMessage());
            }
        }
    };

    /**
     * Passes the raw value to HailiaoManager with no guard. It is registered under the key that
     * HailiaoManager itself supplies.
     */
    public static final ControlProcessor hailiaoProcessor = new CallbackOnlyProcessor() {

        @Override
        public void callback(ControlDBInfo info) {
            final String value = info.value;
            HailiaoManager.Companion.getInstance().setConfig(value);
        }
    };


    /**
     * Passes the raw value to LiveAutoPlayManager.setControl.
     */
    public static final ControlProcessor playVideoInListProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            final String value = info.value;
            LiveAutoPlayManager.Companion.getInstance().setControl(value);
        }
    };

    /**
     * Passes the raw value to WatchConfig.parseConfig.
     */
    public static final ControlProcessor watchConfigProcessor = new CallbackOnlyProcessor(){

        @Override
        public void callback(ControlDBInfo valueInfo) {
            WatchConfig.instance.parseConfig(valueInfo.value);
        }
    };

    /**
     * Passes the raw value to RNConfig.parseConfig.
     */
    public static final ControlProcessor rnConfigProcessor = new CallbackOnlyProcessor(){

        @Override
        public void callback(ControlDBInfo valueInfo) {
            RNConfig.INSTANCE.parseConfig(valueInfo.value);
        }
    };



    /**
     * Passes the raw value to LiveMoreConfig.parseConfig.
     */
    public static final ControlProcessor liveIconConfigProcessor = new CallbackOnlyProcessor(){

        @Override
        public void callback(ControlDBInfo valueInfo) {
            LiveMoreConfig.instance.parseConfig(valueInfo.value);
        }
    };



    /**
     * Passes the raw value to PrepareManager.setShareShowQQ.
     */
    public static final ControlProcessor startLiveShareShowQQProcessor = new CallbackOnlyProcessor(){

        @Override
        public void callback(ControlDBInfo valueInfo) {
            PrepareManager.instance.setShareShowQQ(valueInfo.value);
        }
    };
    /**
     * Passes the raw value to PreDownloadPriority.setDelayConfig with no guard.
     */
    public static final ControlProcessor predownloadDelayProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            PreDownloadPriority.setDelayConfig(value);
        }
    };


    /**
     * Stores a tips limit and an end time; both default to 0 when missing, and exceptions are
     * swallowed silently.
     */
    public static final ControlProcessor agoraGameGuideTipsProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject json = new JSONObject(value);
                int limit = json.optInt("limit");
                long endTime = json.optLong("endtime");
                PreferenceManagerLite.setAgoraGameGuideTipsLimit(limit);
                PreferenceManagerLite.setAgoraGameGuideTipsEndTime(endTime);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stores two badge visibility flags, each true only when its field equals 1. Failures are
     * logged under AUTHENTICATIONS.
     */
    public static final ControlProcessor authenticationsVisibilityProcessor = new CallbackOnlyProcessor(){

        @Override
        public void callback(ControlDBInfo valueInfo) {
            String value = valueInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                int showRoom = json.optInt("show_room");
                int publicRoom = json.optInt("public_room");
                PreferenceManagerLite.setAuthenticationsShowRoom(showRoom == 1);
                PreferenceManagerLite.setAuthenticationsPublicRoom(publicRoom == 1);
            } catch (Exception e) {
                LogManager.getInstance().writeLog("AUTHENTICATIONS", "--authentications_visibility_processor--value:" + value + ",err:" + e.getMessage());
            }
        }
    };

    public static final ControlProcessor jsbridgeCloseLiveSwitchProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo valueInfo) {
            String value = valueInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                int switchStatus = json.optInt("switch");
                int return_interval = json.optInt("return_Interval");
                PreferenceManagerLite.setJsbridgeCloseLiveSwitch(switchStatus == 1);
                PreferenceManagerLite.setJsbridgeCloseLiveReturnTimeout(return_interval);
            } catch (Exception e) {
                LogManager.getInstance().writeLog("AUTHENTICATIONS", "--jsbridge_close_live_switch_processor--value:" + value + ",err:" + e.getMessage());
            }
        }
    };

    /**
     * Same fields as the viewer switch, stored in the host-side preferences.
     */
    public static final ControlProcessor jsbridgeCloseLiveHostSwitchProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo valueInfo) {
            String value = valueInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                int switchStatus = json.optInt("switch");
                int return_interval = json.optInt("return_Interval");
                PreferenceManagerLite.setJsbridgeCloseLiveHostSwitch(switchStatus == 1);
                PreferenceManagerLite.setJsbridgeCloseLiveHostReturnTimeout(return_interval);
            } catch (Exception e) {
                LogManager.getInstance().writeLog("AUTHENTICATIONS", "--jsbridge_close_live_host_switch_processor--value:" + value + ",err:" + e.getMessage());
            }
        }
    };

    /**
     * support_h5 defaults to on when missing, while webReplace and intercept default to off.
     */
    public static final ControlProcessor supportH5ReplaceProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject object = new JSONObject(value);
                H5HostReplace.setSupportH5(object.optInt("support_h5", 1) == 1);
                H5HostReplace.setWebReplace(object.optInt("webReplace", 0) == 1);
                H5HostReplace.setIntercept(object.optInt("intercept", 0) == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Stores the upvote animation parameters, using the defaults written in each opt call for
     * missing fields.
     */
    public static final ControlProcessor upvoteSettingProcessor = new CallbackOnlyProcessor() {

        @Override
        public void callback(ControlDBInfo info) {
            final String value = info.value;
            try {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                JSONObject object = new JSONObject(value);

                PreferenceManager.setUpvoteBlock(object.optBoolean("upvote_block"));
                PreferenceManager.setUpvoteEndY(object.optInt("upvote_endY",300));
                // optDouble returns a double, so the 0.5 default and any cloud value are cast down
                // to float before storing.
                PreferenceManager.setUpvoteAcceleratedSpeed((float) object.optDouble("upvote_accelerated_speed",0.5f));
                PreferenceManager.setUpvoteSpeedMax(object.optInt("upvote_speed_max",6));
                PreferenceManager.setUpvoteAlphaOffset(object.optInt("upvote_alpha_offset",2));
                PreferenceManager.setUpvoteAlphaDisappear(object.optInt("upvote_alpha_disappear",0));
                PreferenceManager.setUpvoteTimeInterval(object.optInt("upvote_time_interval",400));
                PreferenceManager.setUpvoteMaxOnce(object.optInt("upvote_max_once", 10));
                PreferenceManager.setUpvoteAppearOnce(object.optInt("upvote_appear_once",2));

            }catch (JSONException e){
                LogManager.getInstance().writeLog("upvote", "--parseIMSetting--upvoteSetting:" + value + ",err:" + e.getMessage());
            }
        }
    };

    /**
     * Stores one boolean, im_file_encrypt, which is true only when the field equals 1. An empty
     * value returns without touching it.
     */
    public static final ControlProcessor featureSettingsProcessor = new CallbackOnlyProcessor() {

        @Override
        public void callback(ControlDBInfo info) {
            final String value = info.value;
            new StringBuilder().append("featureSettingProcessor--").append(value);
            try {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                JSONObject object = new JSONObject(value);
                boolean file_encrypt = object.optInt("im_file_encrypt") == 1;
                PreferenceManagerLite.putBooleanPref("im_file_encrypt",file_encrypt);

            }catch (JSONException e){
                LogManager.getInstance().writeLog("feature", "--featureSettingProcessor--upvoteSetting:" + value + ",err:" + e.getMessage());
            }
        }
    };


    /**
     * Passes a non-empty value to PrepareDownloadManger; any exception is logged under
     * cloud_control.
     */
    public static final ControlProcessor prepareDownloadGetProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo valueInfo) {
            final String value = valueInfo.value;
            try {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                PrepareDownloadManger.Companion.getInstance().setConfig(value);
            } catch (Exception e) {
                LogManager.getInstance().writeLog("cloud_control", "--newFunctionProcessor:" + value + ",err:" + e.getMessage());
            }
        }
    };

    /**
     * Applies the audit configuration twice: once from the wanControl sub-object and once from the
     * whole raw value.
     */
    public static final ControlProcessor auditSwitchForGiftProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            String value = info.value;
            try {
                JSONObject jsonObject = new JSONObject(value);
                jsonObject.optString("version");
                String channel = AppEnvLite.getChannel();
                String versionName = AppEnvLite.getVersionName();
                // optJSONObject returns null when wanControl is missing or not an object, and that
                // null is passed on unchanged.
                WanControlKt.applyAuditConfig(jsonObject.optJSONObject("wanControl"), channel, versionName);
                // The user id, version name and channel are read when this runs, not when the
                // processor is created.
                AuditControlKt.applyAuditControl(value, UserUtilsLite.getUserId(), versionName, channel);
            }catch (JSONException e){
                LogManager.getInstance().writeLog("audit", "--parseIMSetting--auditSwitch:" + value + ",err:" + e.getMessage());
            }
        }
    };

    /**
     * Stores newChat as the is_new_chat preference.
     */
    public static final ControlProcessor imChatSettingProcessor = new CallbackOnlyProcessor() {
        @Override
        public void callback(ControlDBInfo info) {
            final String value = info.value;
            try {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                JSONObject object = new JSONObject(value);
                // getBoolean throws when newChat is missing or is not a boolean or "true"/"false"
                // string. The catch then logs the error and the preference keeps its old value.
                PreferenceManagerLite.putBooleanPref("is_new_chat",object.getBoolean("newChat"));
            }catch (JSONException e){
                LogManager.getInstance().writeLog("chatSetting", "err:" + e.getMessage());
            }
        }
    };

    static {

        // Runs first so extraProcessors is filled before the putAll at the end of this block.
        registerExtraProcessors();

        // Keys that need a specific default get their own IntControlProcessor, not the shared zero
        // instance.
        processors.put("visitor_mode", new IntControlProcessor(1));
        processors.put("chat_pull_message_switch", pushPullSwitchProcessor);
        processors.put("chat_member_join_switch", defaultProcessor);
        processors.put("newcomer_located_declaration", defaultProcessor);
        processors.put("tuhao_rank_config", defaultProcessor);
        processors.put("fans_rank_config", defaultProcessor);
        processors.put("shouli_rank_config", defaultProcessor);
        processors.put("songli_rank_config", defaultProcessor);
        processors.put("user_default_signature_config", defaultProcessor);
        processors.put("host_rank_title_config", defaultProcessor);
        processors.put("media_setting_avg_bitrate_config", defaultProcessor);
        processors.put("media_setting_max_bitrate_config", defaultProcessor);
        processors.put("sixin_kefu_display", defaultProcessor);
        processors.put("chat_who_coming_merge_value_config", defaultProcessor);
        processors.put("hot_words_list_config", defaultProcessor);
        processors.put("gift_animation_durtion_config_1", defaultProcessor);
        processors.put("gift_animation_durtion_config_2", defaultProcessor);
        processors.put("gift_animation_durtion_config_3", defaultProcessor);
        // The list processors here check only the key, so the cloud can send an empty list for
        // these keys.
        processors.put("not_use_hw_black_list_config", notUseHwBlackListProcessor);//强制不用硬编解码的黑名单
        processors.put("livevideo_size_change_white_list", liveVideoSizeChangeWhiteListProcessor);
        processors.put("livevideo_encode_h265_white_list", encodeH265WhiteListProcessor);
        processors.put("livevideo_encode_h265_black_list", encodeH265BlackListProcessor);
        processors.put("livevideo_encode_720_black_list", encode720BlackListProcessor);
        processors.put("livevideo_encode_720_9", booleanProcessor);
        processors.put("link_stereo_off", booleanProcessor);
        processors.put("live_auto_eco", booleanProcessor);
        processors.put("link_config", linkConfigProcessor);
        processors.put("live_tencent_h265", liveTencentH265Processor);
        processors.put("live_encode_config", liveEncodeConfigProcessor);
        processors.put("live_config", liveConfigProcessor);
        processors.put("push_pull_miss_max_value_config", pushPullMissMaxProcessor);
        processors.put("real_time_log_upload_uids_config", defaultProcessor);
        // Integer key whose processor gets 1000 as its constructor argument.
        processors.put("chat_list_count_config", new IntControlProcessor(1000));
        processors.put("youke_mode_config_new", defaultProcessor);
        processors.put("find_app_channel_config", defaultProcessor);
        processors.put("display_subsidy_config", defaultProcessor);
        processors.put("live_new_share_click_invite_delay_config", defaultProcessor);

        processors.put("secret_live_switch_config", defaultProcessor);
        processors.put("oppo_push_config_new", defaultProcessor);
        processors.put("vivo_push_config_new", defaultProcessor);
        processors.put("oppo_qudao_inform_switch", defaultProcessor);
        processors.put("huawei_push_config", defaultProcessor);
        processors.put("xiaomi_push_config", defaultProcessor);

        processors.put("start_live_change_image", startLiveChangeImageProcessor);
        processors.put("live_zhunbei_wenan", liveZhunbeiWenanProcessor);

        processors.put("open_lianmai_switch_config", defaultProcessor);
        processors.put("link_mic_limit_apply_level", intZeroProcessor);
        processors.put("open_live_timer_count_switch_config", defaultProcessor);
        processors.put("zego_config_signkey", defaultProcessor);

        processors.put("sixin_sensitive_words_config", defaultProcessor);
        processors.put("sixin_sensitive_words_tips_config", defaultProcessor);

        //直播内部敏感词提示
        processors.put("str_live_safe_tip_config", defaultProcessor);

        processors.put("new_live_host_active_switch_config", defaultProcessor);

        processors.put("new_share_channel_switch_config", defaultProcessor);

        processors.put("EchoMusic_Control", ktvCloudProcessor);

        // Registers the processor that refreshes the singing, dance and multimodal singing models
        // after their config changes.
        processors.put("media_model_download", mediaModelDownloadProcessor);

        processors.put("hot_recommend", defaultProcessor);
        processors.put("bingbing_fullscreen_gift_anim_config", defaultProcessor);
        processors.put("bingbing_fullscreen_gift_anim_switch_config", defaultProcessor);

        processors.put("show_zuojia_dialog", defaultProcessor);

        // 实名认证开关
        processors.put("realname_ver_switch_config", defaultProcessor);

        // 是否开启隐藏协议开播
        processors.put("start_live_hidden_protocol", intZeroProcessor);

        // 强制开播实名配置
        processors.put("realname_force_ver_config", defaultProcessor);

        // 直播间内互动实名认证配置
        processors.put("realname_ver_living_Interaction_config", defaultProcessor);


        // 语音连线强制校验实名认证
        processors.put("groupchat_voice_realAuthentication", defaultProcessor);

        // 强制开播认证配置
        processors.put("realname_force_ver_living_Interaction_config", defaultProcessor);

        // 实名认证渠道类型
        processors.put("realname_ver_channel_type", defaultProcessor);

        // 微信充值单笔最大值控制
        processors.put("payment_weixin_max_value_new", new IntControlProcessor(3000));

        // 支付宝充值单笔最大值控制
        processors.put("payment_alipay_max_value_new", new IntControlProcessor(200000));

        // 花呗支付单笔最大值控制
        processors.put("payment_ali_huabeipay_max_value_new", new IntControlProcessor(200000));


        // percent评分开关
        processors.put("my_rate_switch", defaultProcessor);

        // percent评分框文案
        processors.put("my_rate_title", defaultProcessor);

        // percent评分框链接
        processors.put("my_rate_link", defaultProcessor);


        // percent评分开关
        processors.put("my_rate_second_switch", defaultProcessor);

        // percent评分框文案
        processors.put("my_rate_second_title", defaultProcessor);

        // percent评分框链接
        processors.put("my_rate_second_link", defaultProcessor);

        // 分享激励
        // 开关
        processors.put("share_encourage_switch", defaultProcessor);

        // 分享入口描述文案
        processors.put("share_encourage_title", defaultProcessor);

        // H5链接
        processors.put("share_encourage_link", defaultProcessor);

        // 个性化兴趣标签
        processors.put("individuation_interest", defaultProcessor);

        // maping打开控制
        processors.put("map_open_user_sufix", defaultProcessor);

        // Generic entry; the value is handled only by DefaultControlProcessor.
        processors.put("sv_effect_list_new", defaultProcessor);

        // 录屏最大时长 -单位秒
        processors.put("record_screen_interval_config", new IntControlProcessor(60));

        processors.put("video_share_hints", defaultProcessor);

        processors.put("lowversion_white", lowVersionWhiteProcessor);

        // 观看直播录屏分享是否开启
        processors.put("watch_record_screen_video_config", defaultProcessor);

        processors.put("watch_live_video_enhance_config", defaultProcessor);

        //黑名单不使用faceu功能
        processors.put("video_faceu_black_list_config", defaultProcessor);

        //直播捕获礼物金额(单位元)
        processors.put("capture_gift_min_amount_in_living_room", new IntControlProcessor(88));

        processors.put("near_by_reorder", booleanProcessor);

        processors.put("use_near_coming_text", booleanProcessor);

        processors.put("kmusic_singer_category", defaultProcessor);

        processors.put("kmusic_song_category", defaultProcessor);

        // Registered with -1, which sits outside the range of non-negative version numbers.
        processors.put("kmusic_version", new IntControlProcessor(-1));

        // The adjust datarate processor writes two preferences, so readers use those preference
        // names, not this key.
        processors.put("adjust_datarate_switch", adjustDatarateProcessor);

        processors.put("white_list_ear_feed_back", earFeedBackWhiteListProcessor);

        //分享控量
        processors.put("share_red_packet_limit_person_count_group", defaultProcessor);

        //用户等级权益
        processors.put("user_level_privilege", userLevelPrivilegeProcessor);

        //问题上报
        processors.put("bug_report", bugReportProcessor);

        //用户等级阳光开关
        processors.put("user_level_sunshine_switch", userLevelSunshineProcessor);

        processors.put("live_room_tips", liveRoomTipsProcessor);

        processors.put("chat_message_loss_switch", chatMessageLossProcessor);
        // Uses the shared float processor, not an integer one.
        processors.put("chat_message_advance_loadimage_capacity", floatZeroProcessor);

        processors.put("game_download", defaultProcessor);

        processors.put("pop_nearby_switch", popNearbySwitchProcessor);

        // Registers the processor that copies hardware fields from LiveConfig into preferences.
        processors.put("hardware_config", hardwareConfigProcessor);

        // The constructor argument is 1024 * 1024 = 1048576.
        processors.put("gif_max_file_size", new IntControlProcessor(1024 * 1024));

        processors.put("world_red_packet_switch", new IntControlProcessor(1));

        processors.put("world_red_packet_config", defaultProcessor);

        processors.put("chatgpt_res_config", defaultProcessor);

        //我的，任务情况
        processors.put("task_list_use_local", defaultProcessor);

        //首页搜索框热搜
        processors.put("search_hot_tags", defaultProcessor);

        processors.put("localvideo_defult_open_type", defaultProcessor);

        //节日管控滤镜
        processors.put("localvideo_festival_config", defaultProcessor);

        // FaceU最终使用那一个faceu是通过以下这行配置控制
        processors.put("localvideo_defult_open_faceu", defaultProcessor);

        // 短视频编码器配置
        processors.put("localvideo_encode_config", localVideoEncodeProcessor);

        // 短视频配音iOS播错黑名单
        processors.put("localvideo_ios_play_error_list", localVideoIosPlayErrorProcessor);

        // 视频码率
        processors.put("video_bitrate", videoBitrateProcessor);

        //连麦视频使用软编硬编
        processors.put("linkvideo_hard_code", defaultProcessor);

        //手势特效配置
        processors.put("gestures_effect_config", defaultProcessor);

        // Uses the long processor, with 0L as its constructor argument.
        processors.put("zego_config_appid", new LongControlProcessor(0L));
        processors.put("default_faceu_type", new IntControlProcessor(1));
        //不使用自定义通知栏权益下发
        processors.put("black_list_not_use_custom_notification", blackListCustomNotificationProcessor);

        //附近页面显示icon
        processors.put("nearby_show_icon", nearbyShowIconProcessor);
        processors.put("default_faceu_type", new IntControlProcessor(0));

        processors.put("city_icons_pic", cityIconsProcessor);

        //改名
        processors.put("change_name_period", defaultProcessor);


        //签到开关
        processors.put("checkin_popup_switch", new IntControlProcessor(1));
        processors.put("checkin_mycheck_switch", new IntControlProcessor(1));
        processors.put("checkin_mycheck_rules", defaultProcessor);

        processors.put("sign2icon", sign2IconProcessor);
        //ab统计
        processors.put("ab_numbers", defaultProcessor);

        //我的-任务-签到按钮开关
        processors.put("mytask_checkin_switch", new IntControlProcessor(1));
        //我的-任务-任务按钮开关
        processors.put("mytask_task_switch", new IntControlProcessor(1));

        //摄像头插件
        processors.put("enable_bralefen_camera_plugin", new IntControlProcessor(1));
        //摄像头插件-黑名单机型不支持
        processors.put("black_list_support_camera_plugin", blackListCameraPluginProcessor);

        //im相关
        processors.put("allow_save_cr_msg_log", new IntControlProcessor(-1));
        processors.put("new_consecutive_normal_switch", new IntControlProcessor(1));

        processors.put("changephonenumber_offlogged", new IntControlProcessor(0));

        processors.put("new_consecutive_pk_switch", new IntControlProcessor(0));

        processors.put("announce_forbidden_tips", defaultProcessor);

        //我的装备开关
        processors.put("my_equipment_switch", new IntControlProcessor(0));
        processors.put("my_equipment_title", defaultProcessor);

        processors.put("live_attention_people_quantity", defaultProcessor);

        //直播抽奖
        processors.put("live_gift_draw", liveGiftDrawProcessor);

        processors.put("public_room_open_key", defaultProcessor);

        //支付宝优惠弹窗控制
        processors.put("pay_alipay_favourable", new IntControlProcessor(0));

        //直播页抽奖
        processors.put("live_choujiang", new IntControlProcessor(0));

        processors.put("webview_black_white_schema_list", defaultProcessor);

        //直播间竞猜
        processors.put("switch_guessing_competition", new IntControlProcessor(1));

        processors.put("switch_dsp_center", new IntControlProcessor(0));

        // 手机号注册，登陆，服务条款同意勾选管控
        processors.put("switch_mobile_cert", new IntControlProcessor(1));

        // 极光快捷登陆功能管控点
        processors.put("switch_jg_mobile_quicklogin", new IntControlProcessor(1));

        // 等级列表
        processors.put("exp_level_list", defaultProcessor);

        processors.put("live_pk_punish_dialog_content_zhubo", defaultProcessor);
        processors.put("live_pk_punish_dialog_content_kanbo", defaultProcessor);

        // 虚拟形象开关
        processors.put("virtualImageEnable", new IntControlProcessor(1));
        processors.put("vd_show_permanent", new IntControlProcessor(0));

        //webview sonic开关
        processors.put("webview_sonic_switch", new IntControlProcessor(0));

        //h5是否使用硬件渲染
        processors.put("h5_layertype_hardware", new IntControlProcessor(0));
        processors.put("h5_layertype_hardware_list", defaultProcessor);

        //公开聊直播间举报摇锤选项开关
        processors.put("public_room_hammer_switch", new IntControlProcessor(0));

        //是否开启proom动画丢帧
        processors.put("proom_skip_frame", new IntControlProcessor(1));

        //关注列表-最少关注时长
        processors.put("quit_follow_min_time", quitFollowMinTimeProcessor);

        //是否开启浮窗
        processors.put("proom_in_room_config", proomInRoomConfigProcessor);

        // Uses a dedicated processor class, which is created here once per registration.
        processors.put("using_voice_room_audio_wave", new ProomAudioWaveControlProcessor());

        processors.put("public_room_name_edit_tips", defaultProcessor);

        //看播结束页推荐弹窗
        processors.put("live_tuijiantanchuang", new ExitRecommendManager.ExitRecommendCloudControlProcessor());

        processors.put("live_zuixiaohua_title", defaultProcessor);

        //弹幕引导话题
        processors.put("bar_danmu_topic", defaultProcessor);


        //直播播放硬解码
        processors.put("live_player_hard_decode", intZeroProcessor);
        //直播播放硬解码
        processors.put("live_player_hard_decode_7", booleanProcessor);
        //直播播放硬解码
        processors.put("live_player_hard_decode_8", booleanProcessor);


        processors.put("public_room_web_hardware", intZeroProcessor);
        processors.put("live_local_add_pic", booleanProcessor);

        //直播间pk榜礼物接龙
        processors.put("pk_liwujielong", pkLiwujielongProcessor);


        processors.put("search_box_hot_search_v2", defaultProcessor);

        // The same processor is registered under one of two keys depending on the build, so only
        // one key is live in a given build.
        if(XpackConfig.isXpack()){
            processors.put("xpack_byte_effect_config", byteEffectConfigProcessor);
        }else{
            processors.put("byte_effect_config", byteEffectConfigProcessor);
        }

        processors.put("byte_effect_black_list", byteEffectBlackListProcessor);

        processors.put("xiangxin_face_config", xiangxinFaceConfigProcessor);

        processors.put("live_two_floor", defaultProcessor);

        // Both keys come from IControlManager.VAR constants and use the shared default processor.
        processors.put(IControlManager.VAR.EXTRA_CONTROL_KEY, defaultProcessor);
        processors.put(IControlManager.VAR.CONTROL_KEY, defaultProcessor);

        processors.put("party_create_page_title", defaultProcessor);

        processors.put("nearby_default_tab", defaultProcessor);

        processors.put("new_user_liao_config", newUserLiaoConfigProcessor);

        //feed流 新人送礼tips弹框显示几秒
        processors.put("newuser_gift_tips_time", defaultProcessor);

        processors.put("push_auto_subscribe_max", defaultProcessor);

        // The device check picks which of the two IM messenger keys is registered; each gets its
        // own processor instance.
        if(DeviceUtils.isTargetDevice()){
            processors.put("IM_messenger_switch", new ImMessengerSwitchControlProcessor());
        }else {
            processors.put("IM_messenger_switch_all", new ImMessengerSwitchControlProcessor());
        }

        processors.put("text_response_concern", defaultProcessor);

        processors.put("black_list_support_pbr", blackListPbrProcessor);
        processors.put("mine_initialcontrol", new IntControlProcessor(-1));

        processors.put("auto_living_play_open_phone_num", defaultProcessor);

        //是否增加骑士团和群守护入口
        processors.put("group_management_entry_knights",intZeroProcessor);
        processors.put("group_management_entry_guard",intZeroProcessor);

        processors.put("group_management_entry_others",intZeroProcessor);

        //群管理入口控制
        processors.put("group_administrator_entrance",intZeroProcessor);

        //直播结束页卡顿上报
        processors.put("end_page_catonDot_upload",new IntControlProcessor(60));

        //直播结束页亮度上报
        processors.put("end_page_brightness_upload",new IntControlProcessor(60));

        processors.put("h5_url", defaultProcessor);

        processors.put("first_start_live_change_tips",defaultProcessor);

        //氛围UI
        processors.put("atmosphere_ui",defaultProcessor);

        processors.put("http_egp0",defaultProcessor);

        //充值优惠券
        processors.put("payment_pay_coupon", paymentPayCouponProcessor);

        //附近标签选择是我的对立性别
        processors.put("nearby_sex_choose_control_opposite", nearbySexChooseProcessor);


        processors.put("hj_gift_view_effect_anims", giftViewEffectAnimsProcessor);

        processors.put("group_extend", defaultProcessor);

        //直播页我的装备弹窗
        processors.put("my_equipment_pannel_guide_btn", equipmentPannelGuideProcessor);

        processors.put("sei_face_interval", new IntControlProcessor(15));

        // Registered with a dedicated LocalServerCacheBalance instance.
        processors.put("localServer_cache_balance", new LocalServerCacheBalance());

        processors.put("maixu_support_border_anim", booleanProcessor);

        //视频编辑
        processors.put("edit_video_control", editVideoControlProcessor);

        //发布主播节目单数量配置
        processors.put("anchor_program_amount_options", anchorProgramAmountProcessor);

        processors.put("PSR_DICE_GAME", defaultProcessor);

        //特效管控
        processors.put("living_effects_configuration", defaultProcessor);

        //h5渲染错误
        processors.put("h5_render_process_gone", h5RenderProcessGoneProcessor);

        //IM相关配置
        processors.put("im_setting", imSettingProcessor);

        //海聊配置
        processors.put(HailiaoManager.Companion.getControlKey(), hailiaoProcessor);

        //三维特征功能的资源
        processors.put("resources_for_3d_features", defaultProcessor);

        // Integer key whose processor gets 90 as its constructor argument.
        processors.put("exit_live_time", new IntControlProcessor(90));

        //皇帝Buff开关
        processors.put("emperor_buff_switch", booleanProcessor);

        //主播异常上报
        processors.put("host_exception_reprot", defaultProcessor);

        //实名认证 常规通道 异常通道 提示
        processors.put("certification_tips", defaultProcessor);

        // Registers the processor that passes the delay config to PreDownloadPriority.
        processors.put("predownload_delay", predownloadDelayProcessor);

        processors.put("gift_consumption_management", defaultProcessor);

        processors.put("playvideo_in_list", playVideoInListProcessor);

        //声网互动游戏引导提示次数
        processors.put("agora_game_guide_tips", agoraGameGuideTipsProcessor);

        //实名认证角标信息
        processors.put("authentications_visibility", authenticationsVisibilityProcessor);

        // Registers the processor for the three H5 host-replace switches.
        processors.put("support_h5_replace", supportH5ReplaceProcessor);

        processors.put("huoshan_finder_onoff", new IntControlProcessor(1));

        //MCN入口
        processors.put("mcn_switch", McnCloudConfig.switchProcessor);

        // The settings and report variants of the MCN switch use the shared boolean processor.
        processors.put("mcn_switch_setting", booleanProcessor);
        processors.put("mcn_switch_report", booleanProcessor);

        //微信绑定手机号检测
        processors.put("wxb_bind_mobile_check", new IntControlProcessor(1));

        processors.put("huoshan_apm_config", defaultProcessor);

        // 是否可以使用jsbridge关闭直播间
        processors.put("jsbridge_close_live_switch", jsbridgeCloseLiveSwitchProcessor);

        // 是否可以使用jsbridge关闭主播直播间
        processors.put("jsbridge_close_live_host_switch", jsbridgeCloseLiveHostSwitchProcessor);

        // 观看直播feed流记录的装备经验
        processors.put("watch_feed_record_exp", new IntControlProcessor(18000));

        // 主播换背景封面最大时长
        processors.put("background_max_duration", new IntControlProcessor(0));

        processors.put("k_fish_official_uid", defaultProcessor);

        // apm性能监控指标控制
        processors.put("apm_monitor_config", defaultProcessor);

        processors.put("project_gr", defaultProcessor);

        processors.put("talent_list_anthor_list", defaultProcessor);

        //看播配置
        processors.put("watch_config", watchConfigProcessor);

        //RN配置
        processors.put("rn_config", rnConfigProcessor);
        processors.put("dynamic_work_reset_noti_str", defaultProcessor);

        //直播间更多面板配置
        processors.put("live_icon_config", liveIconConfigProcessor);

        processors.put("start_live_share_showQQ", startLiveShareShowQQProcessor);

        processors.put("upvote_setting",upvoteSettingProcessor);

        processors.put("prepare_download_get",prepareDownloadGetProcessor);

        // audit control
        processors.put("audit_switch_for_gift", auditSwitchForGiftProcessor);

        // From here on, several keys map to processors that forward JSON-style values to config
        // singletons.
        processors.put("hide_settings", hideSettingsProcessor);

        processors.put("ui_settings", uiSettingsProcessor);

        processors.put("anchor_config", anchorConfigProcessor);

        // Registers the report processor that applies its value on both the callback and the
        // onUpdate path.
        processors.put("report_config", reportConfigProcessor);

        processors.put("fonts_config", fontsConfigProcessor);

        processors.put("app_cloud_texts", appCloudTextsProcessor);

        processors.put("im_jiaoer", jiaoerProcessor);

        processors.put("gift_panel_progress_right_btn", giftPanelProgressProcessor);

        processors.put("api_settings", apiSettingsProcessor);

        processors.put("topic_config", topicConfigProcessor);

        processors.put("hj_media_config", hjMediaConfigProcessor);

        processors.put("dot_config", dotConfigProcessor);

        processors.put("outlineprovider_setpath", outlineProviderProcessor);

        processors.put("private_chat_setting", privateChatSettingProcessor);

        processors.put("feature_settings", featureSettingsProcessor);

        processors.put("h5_update_live_room_views", h5UpdateLiveRoomViewsProcessor);

        processors.put("my_home_bralefen_selection", myHomeBralefenSelectionProcessor);

        // Two related keys, each with its own integer processor and default.
        processors.put("tourist_vivo_shiyan1", new IntControlProcessor(50));
        processors.put("tourist_vivo_shiyan2", new IntControlProcessor(1));

        //游戏技能审核
        processors.put("game_skills_auth_switch",defaultProcessor);

        //动态瀑布流，信息流中feed直播自动播放延迟时间
        processors.put("big_feed_auto_join_duration", defaultProcessor);
        //精选页音频管控
        processors.put("select_feed_audio_switch", defaultProcessor);

        // Registers the processor that sets is_new_chat, separate from private_chat_setting above.
        processors.put("chat_setting", imChatSettingProcessor);


        processors.put("key_minicard_confessionWall", defaultProcessor);

        processors.put("live_bottomBtn_config", defaultProcessor);

        // Registers the processor that forwards the upload duration limit to MaxDurationConfig.
        processors.put("dynamic_upload_max_duration", dynamicUploadMaxDurationProcessor);

        //未成年
        processors.put("child_mode_realnamed_dialog", new IntControlProcessor(0));

        processors.put("tourist_topchoice", new IntControlProcessor(1));

        //AI相册
        processors.put("ai_gallery_config", defaultProcessor);

        processors.put("qchat_address_config", defaultProcessor);

        processors.put("dynamic_notify_followers_switch_hidden", new IntControlProcessor(0));

        processors.put("hottab_auto_logindialog", defaultProcessor);

        // Integer key whose processor gets 10 as its constructor argument.
        processors.put("main_logindialog_delay", new IntControlProcessor(10));

        // Merged after every direct put, so an entry in extraProcessors replaces any same-key
        // entry registered above.
        processors.putAll(extraProcessors);

        // Runs last, so XPackCloudControlConfig can add entries to the finished map or replace any
        // of them.
        XPackCloudControlConfig.registerProcessors(processors);

    }

    /**
     * Must run before the putAll above, and the processors it registers must be declared above the
     * static block so they are not null when stored.
     */
    private static void registerExtraProcessors() {
        extraProcessors.put("rtmp_push_priority_switch", rtmpPushPriorityProcessor);
    }
}
