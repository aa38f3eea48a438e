/*
 * Parses and carries per-key avatar configuration from a JSON object, turning each member into a
 * GenderBean stored in commonMap under its key. parseCommon fills the map in one pass. In a second
 * pass it gives each type-4 entry the default wear list of the entry named by its gender field.
 * The F, L, M and R getters read from commonMap, while the matching setters write separate fields
 * that only the parcel code reads. The whole tree is Parcelable, down to the action timing beans,
 * and each class must read its fields back in the order it writes them.
 */
package com.bralefen.virtualimage.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCommonBean implements Parcelable {
    /**
     * Filled by parseCommon and by the Parcel constructor. Every getter below looks up here.
     */
    public HashMap<String, GenderBean> commonMap = new HashMap<>();
    /**
     * Written by the setters and by the parcel code. The getters never read these fields.
     */
    private GenderBean F;
    private GenderBean L;
    private GenderBean M;
    private GenderBean R;

    public VirtualCommonBean() {
    }

    /**
     * Returns null for empty input or malformed JSON. Members whose value is not a JSON object are
     * skipped, so the map may hold fewer entries than the input has keys.
     */
    public static VirtualCommonBean parseCommon(String ret) {
        if (TextUtils.isEmpty(ret)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(ret);
            VirtualCommonBean virtualCommonBean = new VirtualCommonBean();
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject objectPer = obj.optJSONObject(key);
                if (objectPer != null) {
                    GenderBean value = JSONUtils.fromJson(GenderBean.class, objectPer.toString());
                    virtualCommonBean.commonMap.put(key, value);
                }
            }

            // type为4的条目沿用gender所指条目的默认穿戴
            for (Map.Entry<String, GenderBean> entry : virtualCommonBean.commonMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                // This lookup runs only after the map is complete, so a type-4 entry may name a
                // key that appears later in the JSON. For example, entry A with type 4 and gender
                // F ends up holding the same list object as entry F, and later changes to that
                // list show in both. If gender names no key, the entry keeps its own list.
                GenderBean genderBean = entry.getValue();
                if (genderBean.type == 4) {
                    String gy = genderBean.gender;
                    GenderBean bean = virtualCommonBean.commonMap.get(gy);
                    if (bean == null) {
                        continue;
                    }
                    // This replaces rather than merges, so any default list the type-4 entry
                    // carried itself is dropped.
                    GenderBean.assignDefaultWears(genderBean, GenderBean.peekDefaultWears(bean));
                }
            }

            return virtualCommonBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the F entry of the map, not the field set by setF. The L, M and R getters work the
     * same way.
     */
    public GenderBean getF() {
        return commonMap.get("F");
    }

    public GenderBean getL() {
        return commonMap.get("L");
    }

    public GenderBean getM() {
        return commonMap.get("M");
    }

    public GenderBean getR() {
        return commonMap.get("R");
    }

    /**
     * Null when the key was absent or its value was not a JSON object.
     */
    public GenderBean getVirtualBeanByKey(String key) {
        return commonMap.get(key);
    }

    public void setF(GenderBean f) {
        F = f;
    }

    public void setL(GenderBean l) {
        L = l;
    }

    public void setM(GenderBean m) {
        M = m;
    }

    public void setR(GenderBean r) {
        R = r;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The F and M fields are written, then the commonMap entries, in that order. The Parcel
     * constructor must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.F, flags);
        dest.writeParcelable(this.M, flags);
        // The count goes first so the reader knows how many key and bean pairs follow. L and R are
        // not written, so they are null after unparcelling.
        dest.writeInt(commonMap.size());
        for (Map.Entry<String, GenderBean> entry : commonMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * Mirrors writeToParcel: two nullable beans, then a count and that many pairs. Changing only
     * one side misaligns every later read.
     */
    protected VirtualCommonBean(Parcel in) {
        this.F = in.readParcelable(GenderBean.class.getClassLoader());
        this.M = in.readParcelable(GenderBean.class.getClassLoader());
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            GenderBean value = in.readParcelable(GenderBean.class.getClassLoader());
            commonMap.put(key, value);
        }
    }

    public static final Parcelable.Creator<VirtualCommonBean> CREATOR = new Parcelable.Creator<VirtualCommonBean>() {
        @Override
        public VirtualCommonBean createFromParcel(Parcel source) {
            return new VirtualCommonBean(source);
        }

        @Override
        public VirtualCommonBean[] newArray(int size) {
            return new VirtualCommonBean[size];
        }
    };

    /**
     * One configuration entry. type and gender drive the default-wear inheritance in parseCommon.
     * The other fields are ids, screenshot references, action timings and a default wear list.
     */
    public static class GenderBean implements Parcelable {

        /**
         * The value 4 marks an entry that takes its default wears from the entry keyed by gender.
         */
        public int type;
        public String gender;
        public List<ActionBeans.ActionBean> action_guajian, animate_guajian1, animate_guajian2, animate_guajian3;
        private String dollID;
        private String screenshot;
        private String screenShotBack;
        private String screenShotRight;
        private String screenShotLeft;
        private String senceID;
        private String senceID3;
        private ActionBeans action;
        /**
         * Mapped from the JSON name default through the Gson annotation, because default is a Java
         * keyword.
         */
        @SerializedName("default")
        private List<String> defaultWears;

        /**
         * Accessors used by parseCommon. The list is passed by reference and not copied.
         */
        static List peekDefaultWears(GenderBean bean) {
            return bean.defaultWears;
        }

        static void assignDefaultWears(GenderBean bean, List<String> list) {
            bean.defaultWears = list;
        }

        public GenderBean() {
        }

        public String getDollID() {
            return dollID;
        }

        public void setDollID(String dollID) {
            this.dollID = dollID;
        }

        public String getScreenshot() {
            return screenshot;
        }

        public void setScreenshot(String screenshot) {
            this.screenshot = screenshot;
        }

        public String getScreenShotBack() {
            return screenShotBack;
        }

        public void setScreenShotBack(String screenShotBack) {
            this.screenShotBack = screenShotBack;
        }

        public String getScreenShotRight() {
            return screenShotRight;
        }

        public void setScreenShotRight(String screenShotRight) {
            this.screenShotRight = screenShotRight;
        }

        public String getScreenShotLeft() {
            return screenShotLeft;
        }

        public void setScreenShotLeft(String screenShotLeft) {
            this.screenShotLeft = screenShotLeft;
        }

        public String getSenceID() {
            return senceID;
        }

        public void setSenceID(String senceID) {
            this.senceID = senceID;
        }

        public String getSenceID3() {
            return senceID3;
        }

        public ActionBeans getAction() {
            return action;
        }

        public void setAction(ActionBeans action) {
            this.action = action;
        }

        public List<String> getDefaultWears() {
            return defaultWears;
        }

        public void setDefaultWears(List<String> defaultWears) {
            this.defaultWears = defaultWears;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes eight fields in a fixed order that the Parcel constructor follows; Left is
         * written before Right, unlike the declaration order. type, gender, senceID3 and the
         * guajian lists are not written, so they come back as 0 or null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dollID);
            dest.writeString(this.screenshot);
            dest.writeString(this.screenShotBack);
            dest.writeString(this.screenShotLeft);
            dest.writeString(this.screenShotRight);
            dest.writeString(this.senceID);
            dest.writeParcelable(this.action, flags);
            dest.writeStringList(this.defaultWears);
        }

        /**
         * Reads in the same order as writeToParcel. createStringArrayList yields null when a null
         * list was written.
         */
        protected GenderBean(Parcel in) {
            this.dollID = in.readString();
            this.screenshot = in.readString();
            this.screenShotBack = in.readString();
            this.screenShotLeft = in.readString();
            this.screenShotRight = in.readString();
            this.senceID = in.readString();
            this.action = in.readParcelable(ActionBeans.class.getClassLoader());
            this.defaultWears = in.createStringArrayList();
        }

        public static final Parcelable.Creator<GenderBean> CREATOR = new Parcelable.Creator<GenderBean>() {
            @Override
            public GenderBean createFromParcel(Parcel source) {
                return new GenderBean(source);
            }

            @Override
            public GenderBean[] newArray(int size) {
                return new GenderBean[size];
            }
        };

        /**
         * Timing for four named actions. Each may be null and is written as a nullable parcelable.
         */
        public static class ActionBeans implements Parcelable {

            private ActionBean action_huanzhuang;
            private ActionBean action_daiji;
            private ActionBean action_hudong;
            private ActionBean action_xuanyao;

            public ActionBeans() {
            }

            public ActionBean getAction_huanzhuang() {
                return action_huanzhuang;
            }

            public void setAction_huanzhuang(ActionBean action_huanzhuang) {
                this.action_huanzhuang = action_huanzhuang;
            }

            public ActionBean getAction_daiji() {
                return action_daiji;
            }

            public void setAction_daiji(ActionBean action_daiji) {
                this.action_daiji = action_daiji;
            }

            public ActionBean getAction_hudong() {
                return action_hudong;
            }

            public void setAction_hudong(ActionBean action_hudong) {
                this.action_hudong = action_hudong;
            }

            public ActionBean getAction_xuanyao() {
                return action_xuanyao;
            }

            public void setAction_xuanyao(ActionBean action_xuanyao) {
                this.action_xuanyao = action_xuanyao;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * This order must match the reads in the constructor below.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(this.action_huanzhuang, flags);
                dest.writeParcelable(this.action_daiji, flags);
                dest.writeParcelable(this.action_hudong, flags);
                dest.writeParcelable(this.action_xuanyao, flags);
            }

            protected ActionBeans(Parcel in) {
                this.action_huanzhuang = in.readParcelable(ActionBean.class.getClassLoader());
                this.action_daiji = in.readParcelable(ActionBean.class.getClassLoader());
                this.action_hudong = in.readParcelable(ActionBean.class.getClassLoader());
                this.action_xuanyao = in.readParcelable(ActionBean.class.getClassLoader());
            }

            public static final Creator<ActionBeans> CREATOR = new Creator<ActionBeans>() {
                @Override
                public ActionBeans createFromParcel(Parcel source) {
                    return new ActionBeans(source);
                }

                @Override
                public ActionBeans[] newArray(int size) {
                    return new ActionBeans[size];
                }
            };

            /**
             * A duration paired with a unit string. The unit is stored as given and not
             * interpreted here.
             */
            public static class ActionBean implements Parcelable {

                private long duration;
                private String unit;

                public ActionBean() {
                }

                public long getDuration() {
                    return duration;
                }

                /**
                 * Takes an int that is widened into the long field, so this setter cannot set
                 * values above the int range.
                 */
                public void setDuration(int duration) {
                    this.duration = duration;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Writes the long and then the string, the order the constructor reads them.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeLong(this.duration);
                    dest.writeString(this.unit);
                }

                protected ActionBean(Parcel in) {
                    this.duration = in.readLong();
                    this.unit = in.readString();
                }

                public static final Creator<ActionBean> CREATOR = new Creator<ActionBean>() {
                    @Override
                    public ActionBean createFromParcel(Parcel source) {
                        return new ActionBean(source);
                    }

                    @Override
                    public ActionBean[] newArray(int size) {
                        return new ActionBean[size];
                    }
                };
            }
        }
    }
}
