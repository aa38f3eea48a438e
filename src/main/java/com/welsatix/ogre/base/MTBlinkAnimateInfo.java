/*
 * Models a blink-animation config held as JSON: a version and a loop interval, a totalMaterial
 * that groups submesh material entries under body, umbrella and scarf, and a blinkAnimateCtrl
 * holding lists of time entries. deserialInfo and serialInfo convert between this object tree and
 * text through MTJSONUtils. Both return null instead of throwing when the input is null or invalid
 * or the conversion fails.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTBlinkAnimateInfo {
    private static final String TAG = "MTBlinkAnimateInfo";

    // Attributes Begin
    public int version = 0; //config file version, start from 0
    public float loopInterval = 0.0f;

    public totalMaterial material;
    public blinkAnimateCtrl blinkAnimate;
    // Attributes End

    public static MTBlinkAnimateInfo deserialInfo(String info) {
        if (!MTUtils.isValidString(info)) {
            return null;
        }

        MTBlinkAnimateInfo gameInfo = null;

        try {
            gameInfo = MTJSONUtils.fromJson(info, MTBlinkAnimateInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogDebug.e(MTBlinkAnimateInfo.TAG, "deserialGameInfo failed");
        }

        return gameInfo;
    }

    /**
     * Returns null for a null object or when MTJSONUtils.toJson throws; the error is only printed
     * and logged.
     */
    public static String serialInfo(MTBlinkAnimateInfo gameInfo) {
        String info = null;

        if (gameInfo == null) {
            return info;
        }

        try {
            info = MTJSONUtils.toJson(gameInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogDebug.e(MTBlinkAnimateInfo.TAG, "serialGameInfo failed");
        }

        return info;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setLoopInterval(float loopInterval) {
        this.loopInterval = loopInterval;
    }

    public float getLoopInterval() {
        return this.loopInterval;
    }

    public void setMaterial(totalMaterial material) {
        this.material = material;
    }

    public totalMaterial getMaterial() {
        return this.material;
    }

    public void setBlinkAnimate(blinkAnimateCtrl blinkAnimate) {
        this.blinkAnimate = blinkAnimate;
    }

    public blinkAnimateCtrl getBlinkAnimate() {
        return this.blinkAnimate;
    }

    public static class timBlinkList {
        // time periods of materials
        public float time;
        public int parentIdx;
    }

// single time stamp list
    public static class subTimeList {
        /**
         * Lists start as empty ArrayLists, so a newly built object reads as empty rather than
         * null; a setter can still store null.
         */
        public List<timBlinkList> subList = new ArrayList<timBlinkList>();

        // list of time stamps
        public List<timBlinkList> getSubList() {
            // The getters in these nested classes return the live list, so adding or removing
            // through them changes this object.
            return this.subList;
        }

        public void setSubList(List<timBlinkList> list) {
            this.subList = list;
        }
    }

    public static class blinkAnimateCtrl {
        // material config for the materials:
        public List<subTimeList> blinkAnimateList = new ArrayList<subTimeList>();

        public List<subTimeList> getBlinkAnimateList() {
            return this.blinkAnimateList;
        }

        public void setBlinkAnimateList(List<subTimeList> list) {
            this.blinkAnimateList = list;
        }
    }

    // subMesh (one material per) info
    public static class subInfo {
        public String name; // material name
        /**
         * Starts at -1 on a newly built object, so an unset index differs from submesh 0.
         */
        public int subMeshIdx = -1;
    }

// materials for one parent node
    public static class ListInfo {
        public List<subInfo> List = new ArrayList<subInfo>();

        public List<subInfo> getList() {
            return List;
        }

        public void setList(List<subInfo> list) {
            this.List = list;
        }
    }

// materials in 3 parent nodes
    public static class totalMaterial {
        /**
         * Three fixed groups, each a list of ListInfo whose own list holds subInfo entries, giving
         * group, then node, then submesh material.
         */
        public List<ListInfo> body = new ArrayList<ListInfo>();
        public List<ListInfo> umbrella = new ArrayList<ListInfo>();
        public List<ListInfo> scarf = new ArrayList<ListInfo>();

        public List<ListInfo> getBody() {return this.body;}
        public List<ListInfo> getUmbrella() {return this.umbrella;}
        public List<ListInfo> getScarf() {return this.scarf;}

        public void setBody(List<ListInfo> list) { this.body = list; }
        public void setUmbrella(List<ListInfo> list) { this.umbrella = list; }
        public void setScarf(List<ListInfo> list) { this.scarf = list; }
    }
}
