/*
 * Reads screen-recording limits from a JSON string stored in preferences. loadConfig parses it on
 * first use and keeps it in a static field, and each getter falls back to a fixed default when
 * nothing is stored or the JSON does not parse. The blacklist and cool-time table are built once
 * from that object and cached for the life of the process. Once parsing has succeeded, later
 * preference changes are not picked up.
 */
package com.bralefen.cloudcontrol.config;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "record_min_time":12 // int   录制时长最小值
 * "record_max_time":32,// int   录制时长最大值
 * "record_width":640,  // int  视频宽
 * "open":0,   //  int 是否开启内录  1是 0否
 * "black_list":"FRD-AL00;a0001;a0002", // String  规则：以;分隔字符串
 * "cool_time":"WAS-AL00:2,3;All:1,2;DUA-AL00:3,4",// String  规则：以;分隔字符，:左边为model,右边为数组　右边：以，分隔，左：冷却次数，右：冷却时间间隔。都是int
 */
public class RecordScreenConfig {

    /**
     * Stays null while the preference is empty or invalid, so every call retries parsing until it
     * succeeds.
     */
    private static JSONObject config = null;
    private static List<String> blackList = null;  //黑名单和cool time 计算一次后缓存
    private static Map<String, int[]> coolTimeMap = null;

    private static boolean loadConfig() {
        if (config == null) {
            String value = PreferenceManagerLite.getString("watch_record_screen_video_config");
            if (TextUtils.isEmpty(value)) return false;
            try {
                config = new JSONObject(value);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "WAS-AL00:2,3;All:1,2" gives {2,3} on a WAS-AL00 device and {1,2} on any other.
     * With no "All" entry and no exact Build.MODEL match, or no config, the result is {1,1}.
     */
    public static int[] getCoolTime() {
        //获取录制冷却时间，int[0]:录制次数 int[1]:前后两次录制间隔
        int[] temp = {1, 1};
        if (loadConfig()) {
            if (coolTimeMap == null) {
                coolTimeMap = new HashMap<>();
                String value = config.optString("cool_time");
                String[] array = value.split(";");
                for (String item : array) {
                    try {
                        if (!TextUtils.isEmpty(item)) {
                            String[] mDts = item.split(":");
                            if (mDts.length == 2 && !TextUtils.isEmpty(mDts[0]) && !TextUtils.isEmpty(mDts[1])) {
                                String model = mDts[0].trim();
                                String[] timeArr = mDts[1].trim().split(",");
                                if (timeArr.length == 2 && !TextUtils.isEmpty(timeArr[0]) && !TextUtils.isEmpty(timeArr[1])) {
                                    // A later entry for the same model replaces an earlier one. A
                                    // non-number throws, and the catch skips just that entry.
                                    int[] times = {Integer.valueOf(timeArr[0].trim()), Integer.valueOf(timeArr[1].trim())};
                                    coolTimeMap.put(model, times);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            int[] times = coolTimeMap.get(Build.MODEL);
            if (times == null) {
                //取不到设备信息就取All的没有就直接返回
                times = coolTimeMap.get("All");
            }
            if (times != null) {
                // The cached array itself is returned, so callers share it with the map.
                temp = times;
            }
        }
        return temp;
    }

    public static int getMaxTime() {
        //获取最大录制时间
        int temp = 60;
        if (loadConfig()) {
            // optInt keeps the default 60 when the key is missing or not numeric; getMinTime does
            // the same with 5.
            temp = config.optInt("record_max_time", temp);
        }
        return temp;
    }

    public static int getMinTime() {
        //获取最小录制时间
        int temp = 5;
        if (loadConfig()) {
            temp = config.optInt("record_min_time", temp);
        }
        return temp;
    }

    public static boolean isOpen() {
        //是否开启内录
        int temp = 1;
        if (loadConfig()) {
            // Only the value 1 means open; with no config the default leaves recording on.
            temp = config.optInt("open", temp);
        }
        return temp == 1;
    }

    public static int getRecordWidth() {
        //录屏视频宽度(单位px)
        int temp = 480;
        if (loadConfig()) {
            temp = config.optInt("record_width", temp);
            // Example: 641 becomes 640. The default 480 used without config is returned without
            // this adjustment.
            if (temp % 2 == 0)
                return temp;
            else
                return temp - 1; //奇数宽度减一取偶数
        }
        return temp;
    }

    /**
     * Matches by substring, so an entry "a0001" blacklists any model containing it, such as
     * "xa0001y". Empty segments from doubled or trailing ";" are dropped, and without config the
     * result is false.
     */
    public static boolean isInBlackList() {
        //判断是否在黑名单，true在
        boolean flag = false;
        if (loadConfig()) {
            if (blackList == null) {
                blackList = new ArrayList<>();
                String value = config.optString("black_list");
                String[] array = value.split(";");
                if (array.length > 0) {
                    for (String item : array) {
                        if (!TextUtils.isEmpty(item)) {
                            blackList.add(item.trim());
                        }
                    }
                }
            }

            for (String item : blackList) {
                if (Build.MODEL.contains(item)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
