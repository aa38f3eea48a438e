/*
 * Holds a Wi-Fi access point's BSSID together with a level from 1 to 3 derived from a JSON count,
 * and compares lists of these entries. parseList builds entries from each JSON item's "ap" and "c"
 * fields. hasActiveLevel reports whether any entry has a level from 1 to 3. matchLevel returns the
 * level of the first current entry whose BSSID also appears in the past list.
 */
package com.qihoo.activityrecog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiAp {
    private String bssid;
    private int level;

    public int getLevel() {
        return level;
    }

    /**
     * Only levels 1 to 3 count; level 0, left by an unmapped count, does not.
     */
    public static boolean isActiveLevel(int level) {
        if (level == 1 || level == 2 |level == 3)
            return true;
        else
            return false;
    }

    public static boolean hasActiveLevel(ArrayList<WifiAp> wifis) {
        if (wifis != null && !wifis.isEmpty()) {
            for (WifiAp wifi : wifis) {
                if (isActiveLevel(wifi.getLevel()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Example: current [A level 2, B level 3] and past [B] gives 3. The result is 0 when either
     * list is null or empty or no BSSID matches, and also when the matching entry has level 0.
     */
    public static int matchLevel(ArrayList<WifiAp> curWifis, ArrayList<WifiAp> pastWifis) {
        int match = 0;
        if (curWifis != null && pastWifis != null && !curWifis.isEmpty() && !pastWifis.isEmpty()) {
            for (WifiAp curWifi : curWifis) {
                for (WifiAp pastWifi : pastWifis) {
                    if (curWifi.getBssid().equals(pastWifi.getBssid())) {
                        match = curWifi.getLevel();
                        return match;
                    }
                }
            }
        }
        return match;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public static ArrayList<WifiAp> parseList(JSONArray wifiArray){
        ArrayList<WifiAp> wifis = new ArrayList<>();
        int count = 0;
        try{
            for (int i = 0; i < wifiArray.length(); i++){
                JSONObject data1 = (JSONObject)wifiArray.get(i);
                WifiAp wifi = new WifiAp();
                wifi.setBssid(data1.optString("ap"));
                count = data1.optInt("c");
                // Counts 10 and 30 map to 1, 20 and 40 to 2, 50 and 60 to 3; any other count,
                // including a missing "c", leaves level at 0.
                switch (count){
                    case 10:
                    case 30:
                        wifi.setLevel(1);
                        break;
                    case 20:
                    case 40:
                        wifi.setLevel(2);
                        break;
                    case 50:
                    case 60:
                        wifi.setLevel(3);
                        break;
                }
                wifis.add(wifi);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return wifis;
    }
}
