/*
 * Builds one flat JSON object of device, SIM, build, display, CPU, settings, battery and package
 * attributes, in which only the keys switched on in the embedded field configuration are filled.
 * collectDeviceInfo runs ten group collectors in a fixed order, and all of them write into the
 * same JSONObject. Each collector first asks obtainFieldsByClassType for its group's enabled keys,
 * then switches over those keys and puts one value per key, handing the actual lookups to helper
 * utilities. A key that is missing from the configuration, or marked with a flag other than 1, is
 * simply absent from the result. Most failures are caught inside a group, so they drop only that
 * group's remaining keys.
 */
package com.qihoo.antispam.holmes.info;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qihoo.antispam.device.AdbStateInfo;
import com.qihoo.antispam.device.SystemInfoUtils;
import com.qihoo.antispam.device.SystemStateManager;
import com.qihoo.antispam.util.AppInfoUtils;
import com.qihoo.antispam.util.HardwareInfoUtils;
import com.qihoo.antispam.util.HashUtils;
import com.qihoo.antispam.util.LogUtils;
import com.qihoo.antispam.util.PackageInfoUtils;
import com.qihoo.antispam.util.SettingsInfoUtils;
import com.qihoo.antispam.util.TelephonyInfoUtils;
import com.qihoo.antispam.holmes.identifier.oaid.OaidFallbackProvider;
import com.qihoo.antispam.holmes.identity.DeviceIdentityInfo;
import com.qihoo.antispam.holmes.config.HolmesConfig2;
import com.qihoo.antispam.holmes.data.ConfigConstants;
import com.qihoo.antispam.holmes.data.ConfigProvider;
import com.qihoo.antispam.holmes.data.SystemPropertyReader;
import com.qihoo.antispam.holmes.runtime.RuntimeEnvInfo;
import com.qihoo.antispam.holmes.battery.BatteryInfoCollector;
import com.qihoo.antispam.holmes.info.qdasoaid.OAIDAIDLLoader;
import com.qihoo360.ld.sdk.LDSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no mutable state; every collector receives the output object as a
 * parameter and adds to it with JSONObject.put, which replaces any earlier value stored under the
 * same key.
 */
public class DeviceInfoCollector {

    /**
     * These constants are lookup keys into the field configuration. They cover a top-level array
     * name (class_field, commands, filescpu), the member that names a group inside that array
     * (class, command, path), and the group names themselves. They must match the configuration
     * text exactly, because obtainFieldsByClassType compares them with equals.
     */
    public static final String JSON_KEY_CLASS = "class";

    /**
     * Name of the array inside a matched group whose entries have the form key:flag, for example
     * nq6:1.
     */
    private static final String JSON_KEY_FIELDS = "fields";

    private static final String JSON_KEY_COMMAND = "command";

    private static final String JSON_KEY_PATH = "path";

    /**
     * Top-level array of groups identified by their class member; the telephony, package, build,
     * display, battery, system-settings and app-list lookups all use it.
     */
    public static final String JSON_FIELD_CLASS_FIELD = "class_field";

    /**
     * Top-level array of groups identified by their command member; the global-settings and
     * getprop collectors use it.
     */
    private static final String JSON_FIELD_COMMANDS = "commands";

    private static final String JSON_CLASS_PACKAGE_MANAGER = "PackageManager";

    public static final String JSON_CLASS_TELEPHONY_MANAGER = "TelephonyManager";

    private static final String JSON_CLASS_DISPLAY_METRICS = "DisplayMetrics";

    /**
     * Group name read only through collectAppListInfo, whose result does not depend on the
     * configuration it reads.
     */
    private static final String JSON_CLASS_APPLISTS = "applists";

    private static final String JSON_CLASS_BUILD = "Build";

    private static final String JSON_CLASS_SETTINGS_LIST_GLOBAL = "settings list global";

    private static final String JSON_CLASS_SYSTEM_SETTINGS = "Settings.System.getString";

    private static final String JSON_CLASS_BATTERY_MANAGER = "BatteryManager";

    /**
     * Top-level array of groups identified by their path member; the two CPU collectors use it.
     */
    private static final String JSON_FIELD_FILESCPU = "filescpu";

    private static final String JSON_CLASS_CPU = "/sys/devices/system/cpu/";

    private static final String JSON_CLASS_CPU_INFO = "/proc/cpuinfo";

    private static final String JSON_CLASS_GET_PROP = "getprop";

    private static final String JSON_CLASS_IntegralwallAPP = "IntegralwallAPP";

    /**
     * Fills a fresh JSONObject by calling every group collector in turn and returns it even when
     * one of them throws. The collectors shown here write different keys, so their order does not
     * change any value. It only decides which groups are lost when an exception escapes: a throw
     * from collectBuildInfo, for example, keeps the telephony and battery keys and omits every
     * later group.
     */
    public static JSONObject collectDeviceInfo(Context context, HolmesConfig2 adNetworkInfo) {
        JSONObject mDeviceJSON = new JSONObject();

        // One catch covers all calls. Errors thrown before a collector enters its own try block,
        // such as non-JSON exceptions from obtainFieldsByClassType, land here and stop the
        // remaining collectors.
        try {
            collectTelephonyInfo(context, adNetworkInfo, mDeviceJSON);
            collectBatteryInfo(context, mDeviceJSON);
            collectBuildInfo(mDeviceJSON);
            collectCpuModelInfo(context, mDeviceJSON);
            collectCpuCoresInfo(mDeviceJSON);
            collectDisplayMetricsInfo(context, mDeviceJSON);
            collectGlobalSettingsInfo(context, mDeviceJSON);
            collectPropertiesInfo(mDeviceJSON);
            collectPackageInfo(context, mDeviceJSON);
            collectSystemSettingsInfo(context, mDeviceJSON);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.log(null, "%s", "collectDeviceInfo out");
        return mDeviceJSON;
    }

    /**
     * Handles the class_field group named TelephonyManager, which covers identifiers, SDK
     * configuration and state, process and event snapshots, sensors, ADB state and more. Keys are
     * handled in configuration order. One shared try wraps the whole loop, so an exception on one
     * key keeps the earlier keys written and skips every later key of this group. Unrecognised
     * keys reach the default branch and are ignored.
     */
    private static void collectTelephonyInfo(Context context, HolmesConfig2 adNetworkInfo, JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, JSON_CLASS_TELEPHONY_MANAGER);
        LogUtils.log(null, "collectTelephonyInfo attrs=%s", attrList.toString());
        // An empty list means the group has no key flagged 1, so nothing from this group is
        // written.
        if (attrList.size() > 0) {
            try {
                for (String attr : attrList) {
                    switch (attr) {
                        // $m2 builds one hash per entry of the settings id list, hashing the entry
                        // followed by the Android ID and the device ID. A device ID that is empty
                        // or equals unknown in any letter case is replaced by an empty string, so
                        // entry e1 with Android ID abc and device ID UNKNOWN hashes the input
                        // e1abc. With an empty id list the key is still written, holding an empty
                        // array.
                        case "$m2":
                            String androidId = HardwareInfoUtils.getAndroidId(context);
                            String deviceId = HardwareInfoUtils.getDeviceId(context);
                            String deviceIdForHash = "";
                            if (!TextUtils.isEmpty(deviceId) && !deviceId.equalsIgnoreCase("unknown")) {
                                deviceIdForHash = deviceId;
                            }
                            ArrayList<String> idList = SettingsInfoUtils.getIdList(context);
                            JSONArray idHashArray = new JSONArray();
                            for (String id : idList) {
                                idHashArray.put(HashUtils.hash(id + androidId + deviceIdForHash));
                            }
                            if (idHashArray.length() == 0) {
                                mDeviceJSON.put("$m2", idHashArray);
                            } else {
                                mDeviceJSON.put("$m2", idHashArray);
                            }
                            break;
                        case "qom2":
                            // qom2, nq86 and nq87 are always written as empty strings, so the key
                            // is present whenever it is enabled.
                            mDeviceJSON.put("qom2", "");
                            break;
                        case "nq86":
                            mDeviceJSON.put("nq86", "");
                            break;
                        case "nq87":
                            mDeviceJSON.put("nq87", "");
                            break;
                        case "nq85":
                            mDeviceJSON.put("nq85", HardwareInfoUtils.getSimSerial(context));
                            break;
                        case "nq88":
                            String sdkAppConfigStr = SystemPropertyReader.getAppConfigJson();
                            // The exact literal {""} from the reader becomes the empty object text
                            // {}. Any other text, valid JSON or not, is stored unchanged as a
                            // string value, not as a nested object.
                            if (sdkAppConfigStr.equals("{\"\"}")) {
                                sdkAppConfigStr = "{}";
                            }

                            mDeviceJSON.put("nq88", sdkAppConfigStr);
                            break;
                        case "nq89":
                            // Same normalisation as nq88, applied to the device configuration
                            // text.
                            String sdkDeviceConfigStr = SystemPropertyReader.getDeviceConfigJson();
                            if (sdkDeviceConfigStr.equals("{\"\"}")) {
                                sdkDeviceConfigStr = "{}";
                            }

                            mDeviceJSON.put("nq89", sdkDeviceConfigStr);
                            break;
                        case "nq90":
                            // The configuration flag is encoded as 1 or 0 rather than as a JSON
                            // boolean.
                            mDeviceJSON.put("nq90", adNetworkInfo.sdkUserConfigEnable ? 1 : 0);
                            break;
                        case "nq2":
                            mDeviceJSON.put("nq2", TelephonyInfoUtils.getImei(context));
                            break;
                        case "nq3":
                            mDeviceJSON.put("nq3", TelephonyInfoUtils.getImsi(context));
                            break;
                        case "nq4":
                            mDeviceJSON.put("nq4", TelephonyInfoUtils.getSimOperator(context));
                            break;
                        case "nq5":
                            mDeviceJSON.put("nq5", TelephonyInfoUtils.getNetworkOperator(context));
                            break;
                        case "nq21":
                            int phoneType = TelephonyInfoUtils.getPhoneType(context);
                            // A phone type equal to Integer.MAX_VALUE is reported as -1; every
                            // other value passes through unchanged.
                            if (phoneType == Integer.MAX_VALUE || phoneType == Long.MAX_VALUE || phoneType == Integer.MAX_VALUE) {
                                phoneType = -1;
                            }
                            mDeviceJSON.put("nq21", phoneType);
                            break;
                        case "nq22":
                            mDeviceJSON.put("nq22", TelephonyInfoUtils.getNetworkCountryIso(context));
                            break;
                        case "nq97":
                            // longValue() unboxes the helper's result, so the key holds a plain
                            // JSON number.
                            mDeviceJSON.put("nq97", TelephonyInfoUtils.getCellId(context).longValue());
                            break;
                        case "nq98":
                            mDeviceJSON.put("nq98", TelephonyInfoUtils.getLocationAreaCode(context));
                            break;
                        case "nq99":
                            mDeviceJSON.put("nq99", TelephonyInfoUtils.getNetworkOperatorName(context));
                            break;
                        case "nq100":
                            mDeviceJSON.put("nq100", TelephonyInfoUtils.getSimSerialNumber(context));
                            break;
                        case "nq101":
                            mDeviceJSON.put("nq101", HardwareInfoUtils.getNetworkType(context));
                            break;
                        case "nq104":
                            mDeviceJSON.put("nq104", isAppOnForeground(context));
                            break;
                        case "nq105":
                            mDeviceJSON.put("nq105", TelephonyInfoUtils.getDataState(context));
                            break;
                        case "nq115":
                            // The runtime environment is read and stored before refresh is called,
                            // so this output reflects the state as it was before the refresh.
                            String runtimeType = RuntimeEnvInfo.getRuntimeEnv(context);
                            mDeviceJSON.put("nq115", runtimeType);
                            RuntimeEnvInfo.refresh();
                            break;
                        case "nq117":
                            mDeviceJSON.put("nq117", LDSdk.getSdkVersion());
                            break;
                        case "nq118":
                            mDeviceJSON.put("nq118", LDSdk.isCloudConfigReady() ? 1 : 0);
                            break;
                        case "nq102":
                            mDeviceJSON.put("nq102", ConfigProvider.getInstance().getConfigJson());
                            break;
                        case "aid":
                            mDeviceJSON.put("aid", HardwareInfoUtils.getAndroidId(context));
                            break;
                        case "sid":
                            // sid and mid store hashes of the device ID and the machine ID,
                            // whereas aid above stores the Android ID in plain form.
                            mDeviceJSON.put("sid", HashUtils.hash(HardwareInfoUtils.getDeviceId(context)));
                            break;
                        case "mid":
                            mDeviceJSON.put("mid", HashUtils.hash(HardwareInfoUtils.getMachineId()));
                            break;
                        case "appcode":
                            mDeviceJSON.put("appcode", PackageInfoUtils.getAppCode(context));
                            break;
                        case "nq49":
                            LogUtils.log(null, "%s", "oadi nq49");
                            // Passes a six-second timeout to the synchronous OAID call. When the
                            // result is null or empty it falls back to OaidFallbackProvider, and
                            // when both are empty the key is written as an empty string.
                            String msoaid = OAIDAIDLLoader.getoaidSync(6, TimeUnit.SECONDS);
                            if (TextUtils.isEmpty(msoaid)) {
                                msoaid = OaidFallbackProvider.getFallbackOaid();
                            }
                            LogUtils.log(null, "msoaid =%s", msoaid);
                            if (!TextUtils.isEmpty(msoaid)) {
                                mDeviceJSON.put("nq49", msoaid);
                            } else {
                                mDeviceJSON.put("nq49", "");
                            }
                            break;
                        case "nq50":
                            // Copies the process monitor's task list into a JSON array element by
                            // element, keeping its order; an empty list still yields an empty
                            // array.
                            ArrayList<String> taskList = SystemStateManager.getInstance(context).getProcessMonitor().getTaskList();
                            JSONArray taskListArray = new JSONArray();
                            for (int i = 0; i < taskList.size(); i++) {
                                taskListArray.put(taskList.get(i));
                            }
                            if (taskListArray.length() == 0) {
                                mDeviceJSON.put("nq50", taskListArray);
                            } else {
                                mDeviceJSON.put("nq50", taskListArray);
                            }
                            break;
                        case "nq52":
                            // The event array from the event monitor is stored as returned, and
                            // the key is written whether or not it holds events.
                            JSONArray eventSource = SystemStateManager.getInstance(context).getEventMonitor().getEvents();
                            if (eventSource.length() == 0) {
                                mDeviceJSON.put("nq52", eventSource);
                            } else {
                                mDeviceJSON.put("nq52", eventSource);
                            }
                            break;
                        case "nq55":
                            mDeviceJSON.put("nq55", SystemStateManager.getInstance(context).getCpuUsage());
                            break;
                        case "jab":
                            JSONArray bluetoothAddressesArray = new JSONArray();
                            ArrayList<String> bluetoothAddresses = SystemInfoUtils.getBluetoothAddresses(context);
                            if (!bluetoothAddresses.isEmpty()) {
                                for (String address : bluetoothAddresses) {
                                    // Entries equal to 0 or 00000000 are dropped, so input [0,
                                    // AA:BB, 00000000] stores only [AA:BB]; an empty array is
                                    // still written.
                                    if (!address.equals("0") && !address.equals("00000000")) {
                                        bluetoothAddressesArray.put(address);
                                    }
                                }
                            }

                            if (bluetoothAddressesArray.length() == 0) {
                                mDeviceJSON.put("jab", bluetoothAddressesArray);
                            } else {
                                mDeviceJSON.put("jab", bluetoothAddressesArray);
                            }
                            break;
                        case "jda":
                            mDeviceJSON.put("jda", SystemInfoUtils.getWifiMacAddress(context));
                            break;
                        case "jae":
                            // jae stores, in plain form, the same device ID that sid hashes, with
                            // null or empty turned into an empty string.
                            String mac = HardwareInfoUtils.getDeviceId(context);
                            if (!TextUtils.isEmpty(mac)) {
                                mDeviceJSON.put("jae", mac);
                            } else {
                                mDeviceJSON.put("jae", "");
                            }
                            break;
                        case "nq57":
                            mDeviceJSON.put("nq57", SystemInfoUtils.getNetworkInfo(context));
                            break;
                        case "jaa":
                            Set<String> enabledListeners = SettingsInfoUtils.getEnabledListeners(context);
                            JSONArray listenersArray = new JSONArray();
                            // A null or empty listener set gives an empty array; element order
                            // follows the iteration order of the set returned by the helper.
                            if (enabledListeners != null && !enabledListeners.isEmpty()) {
                                for (String listener : enabledListeners) {
                                    listenersArray.put(listener);
                                }
                            }
                            if (listenersArray.length() == 0) {
                                mDeviceJSON.put("jaa", listenersArray);
                            } else {
                                mDeviceJSON.put("jaa", listenersArray);
                            }
                            break;
                        case "nq59":
                            mDeviceJSON.put("nq59", SystemStateManager.getInstance(context).getProcessMonitor().getRunningServices());
                            break;
                        case "nq60":
                            JSONArray ssArray = new JSONArray();
                            // Same null-tolerant copy as jaa, applied to the secure string set.
                            Set<String> ss = SettingsInfoUtils.getSecureStringSet(context);
                            if (ss != null && !ss.isEmpty()) {
                                for (String s : ss) {
                                    ssArray.put(s);
                                }
                            }
                            if (ssArray.length() == 0) {
                                mDeviceJSON.put("nq60", ssArray);
                            } else {
                                mDeviceJSON.put("nq60", ssArray);
                            }
                            break;
                        case "jap":
                            mDeviceJSON.put("jap", SystemInfoUtils.getSystemUptime(context));
                            break;
                        case "jde":
                            mDeviceJSON.put("jde", SystemInfoUtils.getUsbState(context));
                            break;
                        case "jai":
                            mDeviceJSON.put("jai", SystemInfoUtils.getSensorList(context));
                            break;
                        case "jeh":
                            mDeviceJSON.put("jeh", SystemInfoUtils.getAccountCount(context));
                            break;
                        case "nq65":
                            JSONArray cameraList = new JSONArray();
                            // The freshly created array is replaced by the helper's array, which
                            // is stored as returned.
                            cameraList = SystemInfoUtils.getCameraInfo(context);
                            if (cameraList.length() == 0) {
                                mDeviceJSON.put("nq65", cameraList);
                            } else {
                                mDeviceJSON.put("nq65", cameraList);
                            }
                            break;
                        case "nq68":
                            // nq68 to nq71 are always written as empty strings.
                            mDeviceJSON.put("nq68", "");
                            break;
                        case "nq69":
                            mDeviceJSON.put("nq69", "");
                            break;
                        case "nq70":
                            mDeviceJSON.put("nq70", "");
                            break;
                        case "nq71":
                            mDeviceJSON.put("nq71", "");
                            break;
                        case "nq74":
                            // The channel is resolved from the context together with the channel
                            // held in the supplied configuration. Besides nq90, this is the only
                            // telephony key that reads adNetworkInfo.
                            String channelId = AppInfoUtils.getAppChannel(context, adNetworkInfo.channel);
                            mDeviceJSON.put("nq74", channelId);
                            break;
                        case "nq119":
                            mDeviceJSON.put("nq119", DeviceIdentityInfo.getBuildSerial(context));
                            break;
                        case "nq120":
                            mDeviceJSON.put("nq120", DeviceIdentityInfo.getBuildBrand());
                            break;
                        case "nq121":
                            mDeviceJSON.put("nq121", DeviceIdentityInfo.getBuildModel());
                            break;
                        case "nq122":
                            mDeviceJSON.put("nq122", DeviceIdentityInfo.getBuildManufacturer());
                            break;
                        case "nq123":
                            mDeviceJSON.put("nq123", DeviceIdentityInfo.getBuildHardware());
                            break;
                        case "nq124":
                            mDeviceJSON.put("nq124", DeviceIdentityInfo.getBootId(context));
                            break;
                        case "nq125":
                            mDeviceJSON.put("nq125", DeviceIdentityInfo.getBootTime(context));
                            break;
                        case "nq126":
                            mDeviceJSON.put("nq126", DeviceIdentityInfo.getKernelName());
                            break;
                        case "nq129":
                            mDeviceJSON.put("nq129", SystemInfoUtils.getKernelVersion());
                            break;
                        case "nq131":
                            // nq131 and nq133 encode their booleans as 1 or 0, while nq132 stores
                            // the status code exactly as returned.
                            mDeviceJSON.put("nq131", AdbStateInfo.isAdbEnabled(context) ? 1 : 0);
                            break;
                        case "nq132":
                            mDeviceJSON.put("nq132", AdbStateInfo.getAdbStatusCode(context));
                            break;
                        case "nq133":
                            mDeviceJSON.put("nq133", AdbStateInfo.isUsbDebugging(context) ? 1 : 0);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns 0 and never reads the context, so nq104 is 0 on every device.
     */
    public static int isAppOnForeground(Context context) {
        return 0;
    }

    /**
     * Handles the PackageManager group: signature hash, UID list, installer, version fields,
     * install and update times, signature MD5 and the two app-list keys. As in the other
     * collectors, one try wraps the loop, so an exception stops only this group's remaining keys.
     */
    private static void collectPackageInfo(Context context, JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, JSON_CLASS_PACKAGE_MANAGER);
        if (attrList.size() > 0) {
            try {
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq15":
                            // Signatures are read for this context's own package name. When the
                            // helper returns null, nq15 is left out entirely instead of being
                            // written as empty.
                            Signature[] signatures = PackageInfoUtils.getSignatures(context, context.getPackageName());
                            if (signatures != null) {
                                // The hash input is the Arrays.toString rendering of the array,
                                // bracketed and comma-separated, so any change in element count or
                                // order changes the hash.
                                String signatureHash = HashUtils.hash(Arrays.toString(signatures));
                                mDeviceJSON.put("nq15", signatureHash);
                            }
                            break;
                        case "nq56":
                            ArrayList<Integer> uidList = new ArrayList<>();
                            // The empty list created on the previous line is discarded and the
                            // helper's list is copied instead; an empty result still writes an
                            // empty array.
                            uidList = SystemInfoUtils.getUidList(context);

                            JSONArray uidListArray = new JSONArray();
                            if (!uidList.isEmpty()) {
                                for (Integer u : uidList) {
                                    uidListArray.put(u);
                                }
                            }
                            if (uidListArray.length() == 0) {
                                mDeviceJSON.put("nq56", uidListArray);
                            } else {
                                mDeviceJSON.put("nq56", uidListArray);
                            }
                            break;
                        case "nq61":
                            mDeviceJSON.put("nq61", PackageInfoUtils.getInstallerPackage(context));
                            break;
                        case "nq62":
                            mDeviceJSON.put("nq62", PackageInfoUtils.getLastUpdateTime(context));
                            break;
                        case "nq63":
                            mDeviceJSON.put("nq63", PackageInfoUtils.getAppVersionCode(context));
                            break;
                        case "nq78":
                            mDeviceJSON.put("nq78", PackageInfoUtils.getAppVersionName(context));
                            break;
                        case "nq79":
                            mDeviceJSON.put("nq79", PackageInfoUtils.getFirstInstallTime(context));
                            break;
                        case "nq75":
                            JSONArray teleApplistsArray = new JSONArray();
                            // Both app-list keys go through collectAppListInfo, so nq75 and nq103
                            // are always empty arrays whenever they are enabled.
                            teleApplistsArray = collectAppListInfo(context, mDeviceJSON, JSON_CLASS_APPLISTS);
                            mDeviceJSON.put("nq75", teleApplistsArray);

                            break;
                        case "nq103":
                            JSONArray integralwallAppArray = new JSONArray();
                            integralwallAppArray = collectAppListInfo(context, mDeviceJSON, JSON_CLASS_IntegralwallAPP);
                            mDeviceJSON.put("nq103", integralwallAppArray);
                            break;
                        case "nq81":
                            mDeviceJSON.put("nq81", PackageInfoUtils.getAppSignatureMd5(context));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 读取对应的字段配置，但不收集应用列表，始终返回空数组
    private static JSONArray collectAppListInfo(Context context, JSONObject mDeviceJSON, String type) {
        // Neither context nor mDeviceJSON is touched, so this call never adds keys itself; the
        // caller stores the returned array. Exceptions from the lookup other than JSONException
        // propagate to the caller's catch.
        obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, type);
        return new JSONArray();
    }

    /**
     * Copies selected android.os.Build and Build.VERSION fields. Most are written exactly as the
     * platform provides them, with small normalisations for nq29, nq30 and nq31.
     */
    private static void collectBuildInfo(JSONObject mDeviceJSON) {

        //process build info
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, JSON_CLASS_BUILD);
        if (attrList.size() > 0) {
            try {
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq20":
                            mDeviceJSON.put("nq20", Build.DEVICE);
                            break;
                        case "nq25":
                            // nq25 and nq18 start from an empty string and keep it if reading the
                            // field throws, so the key is always written when enabled.
                            String buildType = "";

                            try {
                                buildType = Build.TYPE;
                            } catch (Exception e) {
                            }

                            mDeviceJSON.put("nq25", buildType);
                            break;
                        case "nq26":
                            mDeviceJSON.put("nq26", Build.TAGS);
                            break;
                        case "nq17":
                            String buildID = Build.ID;

                            mDeviceJSON.put("nq17", buildID);
                            break;
                        case "nq18":
                            String buildDisplay = "";

                            try {
                                buildDisplay = Build.DISPLAY;
                            } catch (Exception e) {
                                buildDisplay = "";
                            }

                            mDeviceJSON.put("nq18", buildDisplay);
                            break;
                        case "nq19":
                            mDeviceJSON.put("nq19", Build.PRODUCT);
                            break;
                        case "nq29":
                            String version = Build.VERSION.INCREMENTAL;
                            // An incremental version equal to unknown in any letter case is
                            // written as an empty string; for example UNKNOWN gives an empty
                            // value, while 12345 is kept.
                            mDeviceJSON.put("nq29", version.equalsIgnoreCase("unknown") ? "" : version);
                            break;
                        case "nq28":
                            mDeviceJSON.put("nq28", Build.VERSION.CODENAME);
                            break;
                        case "nq27":
                            mDeviceJSON.put("nq27", Build.HOST);

                            break;
                        case "nq30":

                            // SUPPORTED_ABIS exists only from API 21, so on older devices the key
                            // is an empty string. The array lists ABIs in preference order, so
                            // index 0 is the most preferred one.
                            if (Build.VERSION.SDK_INT >= 21) {
                                mDeviceJSON.put("nq30", Build.SUPPORTED_ABIS[0]);
                            } else {
                                mDeviceJSON.put("nq30", "");
                            }
                            break;
                        case "nq31":
                            String deviceType11 = "";
                            // The second ABI is read inside its own try. On a device listing only
                            // one ABI, index 1 is out of bounds, so nq31 stays empty instead of
                            // the rest of the group being lost.
                            try {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    deviceType11 = Build.SUPPORTED_ABIS[1];
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            mDeviceJSON.put("nq31", deviceType11);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the commands group named settings list global; both of its values come from
     * SettingsInfoUtils calls.
     */
    private static void collectGlobalSettingsInfo(Context context, JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_COMMANDS, JSON_KEY_COMMAND, JSON_CLASS_SETTINGS_LIST_GLOBAL);
        if (attrList.size() > 0) {
            try{
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq36":
                            // Settings.Global arrived in API 17, so on older devices nq36 is
                            // omitted rather than written as false.
                            if (Build.VERSION.SDK_INT >= 17) {
                                // Only a value of exactly 1 counts as enabled; 0 or any other
                                // integer gives false.
                                boolean adbEnabledBoolean = SettingsInfoUtils.getSettingsValue(context, Settings.Global.ADB_ENABLED) == 1;
                                mDeviceJSON.put("nq36", adbEnabledBoolean);
                            }
                            break;
                        case "nq37":
                            String stringBuilder = SettingsInfoUtils.getGlobalSettings(context);
                            mDeviceJSON.put("nq37", stringBuilder);
                            break;

                        default:
                            break;

                    }
                }
            } catch (JSONException jsonException) {
                Log.e("holmes", "collectGlobalSettingsInfo JSONException 异常");
                jsonException.printStackTrace();
            } catch (Exception e) {
                Log.e("holmes", "collectGlobalSettingsInfo 反射异常 = " + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads density figures from this context's resource DisplayMetrics and stores them as
     * numbers.
     */
    private static void collectDisplayMetricsInfo(Context context, JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, JSON_CLASS_DISPLAY_METRICS);
        if (attrList.size() > 0) {
            // Metrics are fetched once, before the loop, and only when some key is enabled. This
            // call sits outside the try, so a failure here propagates to collectDeviceInfo.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            try{
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq6":
                            mDeviceJSON.put("nq6", metrics.density);
                            break;
                        case "nq7":
                            mDeviceJSON.put("nq7", metrics.densityDpi);
                            break;
                        case "nq8":
                            mDeviceJSON.put("nq8", metrics.xdpi);
                            break;
                        case "nq9":
                            mDeviceJSON.put("nq9", metrics.ydpi);
                            break;
                        case "nq11":
                            mDeviceJSON.put("nq11", metrics.scaledDensity);
                            break;
                        default:
                            break;
                    }

                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Handles the commands group named getprop, where both values are derived from shell command
     * output.
     */
    private static void collectPropertiesInfo(JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_COMMANDS, JSON_KEY_COMMAND, JSON_CLASS_GET_PROP);
        if (attrList.size() > 0) {
            try{
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq82":
                            // nq82 runs getprop with no arguments, capturing every property, then
                            // extracts the single gsm.operator.isroaming entry from that text.
                            String result = SystemInfoUtils.executeCommand(JSON_CLASS_GET_PROP);
                            mDeviceJSON.put("nq82", HardwareInfoUtils.getProperty(result, "gsm.operator.isroaming"));
                            break;
                        case "nq84":
                            // nq84 stores the raw listing of /dev/socket as one string; the output
                            // is not split into entries.
                            String filePaths = SystemInfoUtils.executeCommand("ls /dev/socket");
                            mDeviceJSON.put("nq84", filePaths);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Battery keys are not switched here. The enabled list and the shared JSON object are handed
     * to BatteryInfoCollector, which writes into that same object.
     */
    private static void collectBatteryInfo(Context context, JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, JSON_CLASS_BATTERY_MANAGER);
        if(attrList.size() > 0){
            try {
                BatteryInfoCollector batteryInfoCollector = new BatteryInfoCollector(attrList, mDeviceJSON);
                batteryInfoCollector.collect(context);
            } catch (Throwable t) {
                // 捕获任何异常和错误，包括NoClassDefFoundError和LinkageError
                t.printStackTrace();
            }
        }
    }

    // CPU型号
    private static void collectCpuModelInfo(Context context, JSONObject mDeviceJSON) {
        // Uses the filescpu group whose path is /proc/cpuinfo; each value comes from a
        // HardwareInfoUtils call.
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_FILESCPU, JSON_KEY_PATH, JSON_CLASS_CPU_INFO);
        if (attrList.size() > 0) {
            try{
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq32":
                            String cpuModel = HardwareInfoUtils.getCpuModel();
                            // Null is turned into an empty string first, so the equalsIgnoreCase
                            // check below cannot throw. The marker unknownH, in any letter case,
                            // is then also written as empty.
                            cpuModel = TextUtils.isEmpty(cpuModel) ? "" : cpuModel;
                            mDeviceJSON.put("nq32", cpuModel.equalsIgnoreCase("unknownH") ? "" : cpuModel);
                            break;

                        case "nq95":
                            String deviceABI = HardwareInfoUtils.getCpuArchitecture();
                            mDeviceJSON.put("nq95", deviceABI);
                            break;

                        case "nq96":
                            String hardwareName = HardwareInfoUtils.getHardwareName(context);
                            mDeviceJSON.put("nq96", hardwareName);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    // CPU核心数
    private static void collectCpuCoresInfo(JSONObject mDeviceJSON) {
        // Uses the filescpu group whose path is /sys/devices/system/cpu/; its only recognised key
        // is nq33, the core count.
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_FILESCPU, JSON_KEY_PATH, JSON_CLASS_CPU);
        if (attrList.size() > 0) {
            try {
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq33":
                            mDeviceJSON.put("nq33", HardwareInfoUtils.getCpuCoreCount());
                            break;
                        default: break;
                    }
                }
            }catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Handles the class_field group named Settings.System.getString. Its keys read system
     * settings, one secure setting (nq47), input methods and the build display ID.
     */
    private static void collectSystemSettingsInfo(Context context, JSONObject mDeviceJSON) {
        List<String> attrList = obtainFieldsByClassType(JSON_FIELD_CLASS_FIELD, JSON_KEY_CLASS, JSON_CLASS_SYSTEM_SETTINGS);
        if (attrList.size() > 0) {
            try{
                for (String attr : attrList) {
                    switch (attr) {
                        case "nq10":
                            mDeviceJSON.put("nq10", SettingsInfoUtils.getSettingsValue(context, Settings.System.SCREEN_OFF_TIMEOUT));
                            break;
                        case "nq23":
                            // nq23 and nq47 turn the integer into a boolean that is true only for
                            // 1, while nq10, nq24 and nq83 store the integer unchanged.
                            boolean accelerometerRotationEnabledBoolean = SettingsInfoUtils.getSettingsValue(context, Settings.System.ACCELEROMETER_ROTATION) == 1;
                            mDeviceJSON.put("nq23", accelerometerRotationEnabledBoolean);
                            break;
                        case "nq24":
                            mDeviceJSON.put("nq24", SettingsInfoUtils.getSettingsValue(context, "lock_pattern_autolock"));
                            break;
                        case "nq47":
                            // The secure ACCESSIBILITY_ENABLED name is passed to the same helper
                            // as the system keys; which settings table it reads is decided inside
                            // that helper.
                            boolean settingsValues = SettingsInfoUtils.getSettingsValue(context, Settings.Secure.ACCESSIBILITY_ENABLED) == 1;
                            mDeviceJSON.put("nq47", settingsValues);
                            break;
                        case "nq67":
                            JSONArray acceptedInputMethodArray = new JSONArray();
                            ArrayList<String> acceptedInputMethods = SystemInfoUtils.getInputMethods(context);
                            // A non-empty input method list is copied in order; otherwise an empty
                            // array is written.
                            if (!acceptedInputMethods.isEmpty()) {
                                for (String s : acceptedInputMethods) {
                                    acceptedInputMethodArray.put(s);
                                }
                            }
                            if (acceptedInputMethodArray.length() == 0) {
                                mDeviceJSON.put("nq67", acceptedInputMethodArray);
                            } else {
                                mDeviceJSON.put("nq67", acceptedInputMethodArray);
                            }
                            break;
                        case "nq64":
                            String osVersionId = "";
                            try {
                                // First tries a settings lookup under the name
                                // ro.build.display.id. When that is null or empty, it uses the
                                // output of getprop ro.build.display.id, and if both are empty it
                                // writes an empty string.
                                osVersionId = Settings.System.getString(context.getContentResolver(), "ro.build.display.id");
                                if (TextUtils.isEmpty(osVersionId)) {
                                    String displayId = SystemInfoUtils.executeCommand("getprop ro.build.display.id");
                                    osVersionId = displayId;
                                }
                                osVersionId = TextUtils.isEmpty(osVersionId) ? "" : osVersionId;
                                mDeviceJSON.put("nq64", osVersionId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "nq83":
                            mDeviceJSON.put("nq83", SettingsInfoUtils.getSettingsValue(context, "usb_mass_storage_enabled"));
                            break;
                        default:
                            break;
                    }
                }
            }catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }
    /**
     * 获取json里相关的类或者命令下开启的字段
     */
    public static List<String> obtainFieldsByClassType(String Attr, String attrFlag, String attrValue) {
        // Returns the enabled keys of one group in configuration order. Attr picks the top-level
        // array, attrFlag the member that names a group, and attrValue the name to match. Example:
        // attrFlag class and attrValue DisplayMetrics with group {class: DisplayMetrics, fields:
        // [nq6:1, nq7:0, nq8:1]} give [nq6, nq8]. The configuration text is parsed again on every
        // call.
        List<String> fields = new ArrayList<String>();
        try {

            //这里可以直到获取的字符串就是Json字符串
            JSONObject cellInfo = new JSONObject(ConfigConstants.CONFIG_JSON);
            // 然后开始解析json字符串即可

            String strings = cellInfo.optString(Attr);

            // The top-level value is read with optString and parsed again, so both an array and
            // its string form work. A missing key gives an empty string, which fails to parse; the
            // JSONException catch then returns the empty list.
            JSONArray array_bands = new JSONArray(strings);

            JSONArray fieldJsonArray = null;
            for (int i = 0; i < array_bands.length(); i++) {
                //这里可以取出属性列表了
                JSONObject telecommunicationsArray = array_bands.getJSONObject(i);

                String TelecommunicationsNetworkString = telecommunicationsArray.optString(attrFlag);

                // Matching is exact and case-sensitive, and the first matching group wins, so
                // later groups with the same name are ignored.
                if (TelecommunicationsNetworkString.equals(attrValue)) {

                    fieldJsonArray = telecommunicationsArray.optJSONArray(JSON_KEY_FIELDS);

                    break;
                }
            }
            //这里可以对属性列表遍历
            for (int i = 0; i < fieldJsonArray.length(); i++) {
                // Each entry is split on colons: element 0 is the key and element 1 the flag. A
                // flag counts only when it is exactly 1, so nq6:1 adds nq6 while nq6:01 or
                // nq6:true add nothing. Duplicate entries are kept, so a key listed twice is
                // handled twice by the collector.
                String fieldKeyAndIndexStr = fieldJsonArray.getString(i);
                String[] fieldKeyArray = fieldKeyAndIndexStr.split(":");
                String index = fieldKeyArray[1];
                if (index.equals("1"))//只获取精确匹配为1的字段
                    fields.add(fieldKeyArray[0]);
            }
        } catch (JSONException jsonException) {
        }

        // If a JSONException occurs partway through the fields array, the keys gathered before it
        // are still returned.
        return fields;
    }
}
