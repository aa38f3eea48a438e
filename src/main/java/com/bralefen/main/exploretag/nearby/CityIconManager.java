/*
 * Keeps one shared list of city icon entries and looks entries up by city name, by fixed region
 * titles or by exact title. findCityIcon first takes the first entry whose title occurs inside the
 * city name. If no entry matches, it asks HotOptionMenu whether the name is overseas or Hong
 * Kong/Macau/Taiwan and returns that region's entry. CityIconBean is the parcelable entry (title,
 * name, icon, hot flag). ChangeCityIconBean wraps one chosen entry.
 */
package com.bralefen.main.exploretag.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.main.exploretag.HotOptionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityIconManager {
    /**
     * The field is public and not final, so getInstance returns whatever object is assigned here
     * at the time of the call.
     */
    public static CityIconManager INSTANCE = new CityIconManager();

    public static CityIconManager getInstance() {
        return INSTANCE;
    }

    private static final String HK_MACAU_TAIWAN_TITLE = "港澳台";
    private static final String OVERSEAS_TITLE = "海外";
    /**
     * Starts empty, so lookups made before setCityIcons find nothing. findCityIcon,
     * findBeijingBean and containsCity iterate it directly, so it must not be set to null.
     */
    private List<CityIconBean> cityIcons = new ArrayList<>();

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in every
     * lookup here.
     */
    public void setCityIcons(List<CityIconBean> cityIcons) {
        this.cityIcons = cityIcons;
    }

    public List<CityIconBean> getCityIcons() {
        return cityIcons;
    }

    /**
     * Matches the title exactly, not by substring. Returns the first match, or null for a null
     * list or no match; entries must be non-null.
     */
    public static CityIconBean findOverseasBean(List<CityIconBean> cityIcons) {
        if (cityIcons == null) {
            return null;
        }
        for (CityIconBean bean : cityIcons) {
            if (OVERSEAS_TITLE.equals(bean.title)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * The same exact-title search as findOverseasBean, with the same null and no-match results,
     * for HK_MACAU_TAIWAN_TITLE.
     */
    public static CityIconBean findHongKongMacauTaiwanBean(List<CityIconBean> cityIcons) {
        if (cityIcons == null) {
            return null;
        }
        for (CityIconBean bean : cityIcons) {
            if (HK_MACAU_TAIWAN_TITLE.equals(bean.title)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 查找标题被城市名包含的条目
     * 未找到时按地区回退到海外或港澳台条目
     */
    public CityIconBean findCityIcon(String cityName) {
        // cityName and every entry title must be non-null, because String.contains throws on null.
        // An empty title would match any name. For example, an entry titled "北京" matches "北京市",
        // and because of the break the earliest such entry in list order wins.
        CityIconBean bean = null;
        for (CityIconBean cityBean : cityIcons) {
            //城市名包含条目标题即视为匹配
            if (cityBean != null && cityName.contains(cityBean.title)) {
                bean = cityBean;
                break;
            }
        }
        // The overseas check runs before the Hong Kong/Macau/Taiwan one, so a name that
        // HotOptionMenu reports as both gets the overseas entry. If neither applies, or the list
        // has no such entry, null is returned.
        if (bean == null) {
            boolean isHongKongMacauTaiwan = HotOptionMenu.isHongKongMacauTaiwan(cityName);
            if (HotOptionMenu.isOverseas(cityName)) {
                bean = findOverseasBean(cityIcons);
            } else if (isHongKongMacauTaiwan) {
                bean = findHongKongMacauTaiwanBean(cityIcons);
            }
        }
        return bean;
    }

    /**
     * This is a substring match on the Chinese title literal. Entries and their titles must be
     * non-null.
     */
    public CityIconBean findBeijingBean() {
        // Returns the first entry in list order whose title contains the literal, so a title such
        // as "北京市" also matches.
        for (CityIconBean bean : cityIcons) {
            if (bean.title.contains("北京")) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Builds a new entry on each call with an empty icon and is_hot false, so callers never share
     * an instance.
     */
    public static CityIconBean createBeijingBean() {
        return new CityIconBean("北京", "local_北京市", "");
    }

    /**
     * Compares only the title, by exact equality; name and icon are ignored here. A null argument
     * or null title gives false, and list entries must be non-null.
     */
    public boolean containsCity(CityIconBean cityIcon) {
        if (cityIcon != null && cityIcon.title != null) {
            String title = cityIcon.title;
            for (CityIconBean city : cityIcons) {
                if (title.equals(city.title)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Posted on the event bus when the user picks another city.
     */
    public static class ChangeCityIconBean {
        public final CityIconBean cityIconBean;

        public ChangeCityIconBean(CityIconBean cityIconBean) {
            this.cityIconBean = cityIconBean;
        }
    }

    /**
     * equals and hashCode cover title, name and icon but not is_hot, so two entries that differ
     * only in the hot flag are equal and hash alike.
     */
    public static class CityIconBean implements Parcelable {
        public static final String SELECT_CITY_PREFERENCE_KEY = "select_city_preference_key";
        public String title;
        public String name;
        public String icon;
        public boolean is_hot;

        private static final String ALL_NAME = "location_all";
        private static final String ALL_TITLE = "更多";
        private static final String ALL_ICON = "location_all";
        /**
         * A single static instance whose fields are public and mutable, so a change to it is seen
         * everywhere it is used.
         */
        public static final CityIconBean ALL_CITY = new CityIconBean(ALL_TITLE, ALL_NAME, ALL_ICON);

        public CityIconBean() {
        }

        public CityIconBean(String title, String name, String icon) {
            this(title, name, icon, false);
        }

        public CityIconBean(String title, String name, String icon, boolean is_hot) {
            this.title = title;
            this.name = name;
            this.icon = icon;
            this.is_hot = is_hot;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CityIconBean that = (CityIconBean) o;
            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return icon != null ? icon.equals(that.icon) : that.icon == null;
        }

        @Override
        public int hashCode() {
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (icon != null ? icon.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeByte(this.is_hot ? (byte) 1 : (byte) 0);
        }

        protected CityIconBean(Parcel in) {
            this.title = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            // Any nonzero byte reads back as true.
            this.is_hot = in.readByte() != 0;
        }

        public static final Creator<CityIconBean> CREATOR = new Creator<CityIconBean>() {
            @Override
            public CityIconBean createFromParcel(Parcel source) {
                return new CityIconBean(source);
            }

            @Override
            public CityIconBean[] newArray(int size) {
                return new CityIconBean[size];
            }
        };

        /**
         * Builds a new map with one key per field, named after the field; null fields are stored
         * as null values and is_hot is boxed to Boolean.
         */
        public Object toMap() {
            HashMap<String, Object> builder = new HashMap<>();
            builder.put("title", title);
            builder.put("name", name);
            builder.put("icon", icon);
            builder.put("is_hot", is_hot);
            return builder;
        }
    }
}
