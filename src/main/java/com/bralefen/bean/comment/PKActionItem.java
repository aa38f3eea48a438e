/*
 * Holds one PK action: its duration, names, a mirror flag, start and end progress snapshots, four
 * lists of split actions, and an optional description. The nested PKProgress is a plain holder
 * with no Parcelable support. PKSpliteAction and ActionDesc are small value types that declare
 * Parcelable.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PKActionItem implements Parcelable {
    public int duration;
    public String uniqueName;
    public String name;
    public int isMirror;

    public PKProgress startInfo;
    public PKProgress endInfo;
    /**
     * All four lists start as empty ArrayLists, so a fresh instance can be iterated without null
     * checks.
     */
    public List<PKSpliteAction> actionArray = new ArrayList<>();
    public List<PKSpliteAction> effectArray = new ArrayList<>();
    public List<PKSpliteAction> replaceActionArray = new ArrayList<>();
    public List<PKSpliteAction> replaceEffectArray = new ArrayList<>();
    public ActionDesc actionDesc;


    /**
     * Blood values are held as long and anger values as int; the two percent fields are stored,
     * not computed here.
     */
    public static class PKProgress {
        public long dropBlood;
        public int anger;
        public String uid;
        public long blood;
        public long blood_total;
        public int anger_total;
        public float booldPercent;
        public float angerPercent;
    }

    public static class PKSpliteAction implements Parcelable {
        /**
         * A type of 0 is the starting value for every new split action.
         */
        public int type = 0;
        public float time;
        public String image;
        public String unit;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public PKSpliteAction() {
            super();
        }

    }

    public static class ActionDesc implements Parcelable {
        public String actionType;
        public String actionName;
        public String actionEffect;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
