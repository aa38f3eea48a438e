/*
 * Parcelable event carrying a folder path and a colors JSON string, plus nested interfaces of key
 * constants. The color keys are plain names, while the image and JSON keys are file names ending
 * in the .png and .json suffixes also held in FORMAT_IMAGE_PNG and FORMAT_IMAGE_JSON. Only the two
 * fields travel through a Parcel, written and read in the same order.
 */
package com.bralefen.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinConfigReplaceEvent implements Parcelable {

    // 一级目录 是解压好的文件夹目录地址
    public String folderPath;
    // 二级目录 颜色是json字串
    public String colorsJson;

    public SkinConfigReplaceEvent(String folderPath, String colorsJson) {
        this.folderPath = folderPath;
        this.colorsJson = colorsJson;
    }

    /**
     * 二级目录中的具体颜色值key
     */
    public interface MainColors {
        // 直播列表顶部tab文字颜色
        String KEY_MAIN_TOP_TAB_TEXT_UNSELECT_COLOR = "main_top_tab_text_unselect_color";
        /**
         * Selected-state counterpart of the unselected key above; color keys carry no file
         * extension, unlike the ImageFiles keys.
         */
        String KEY_MAIN_TOP_TAB_TEXT_SELECTED_COLOR = "main_top_tab_text_selected_color";
        String KEY_MAIN_TOP_TAB_BOTTOM_INDICATOR_COLOR = "main_top_tab_bottom_indicator_color";
        // 底部Tab文字颜色
        String KEY_MAIN_BOTTOM_TAB_TEXT_COLOR = "main_bottom_tab_text_color";
    }

    /**
     * 二级目录中的具体图片key
     */
    public interface ImageFiles {
        // 整个主框架 整体背景图
        String KEY_MAIN_BG = "main_bg.png";

        // 直播列表
        // 1.顶部头像右上角消息按钮
        String KEY_MAIN_HOME_TOP_MESSAGE_ICON = "main_home_top_message_icon.png";
        // 2.顶部头像右上角 今日观看数据按钮
        String KEY_MAIN_HOME_TOP_WATCHED_ICON = "main_home_top_watched_icon.png";
        // 3.底部
        String KEY_MAIN_BOTTOM_TAB_BG = "main_bottom_tab_bg.png";

        /**
         * Each bottom tab has a normal and a selected file, paired by the _normal and _selected
         * suffixes; the play entry has a single file.
         */
        String KEY_MAIN_BOTTOM_TAB_ICON_HOME_NORMAL = "main_bottom_tab_icon_home_normal.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_HOME_SELECTED = "main_bottom_tab_icon_home_selected.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_NEAR_NORMAL = "main_bottom_tab_icon_near_normal.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_NEAR_SELECTED = "main_bottom_tab_icon_near_selected.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_FOCUS_NORMAL = "main_bottom_tab_icon_focus_normal.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_FOCUS_SELECTED = "main_bottom_tab_icon_focus_selected.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_MINE_NORMAL = "main_bottom_tab_icon_mine_normal.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_MINE_SELECTED = "main_bottom_tab_icon_mine_selected.png";
        String KEY_MAIN_BOTTOM_TAB_ICON_PLAY = "main_bottom_tab_icon_play.png";
    }

    /**
     * Repeats only the selected-state base names from ImageFiles with .json instead of .png. For
     * example, main_bottom_tab_icon_home_selected exists as both a .png and a .json key.
     */
    public interface JsonFiles {
        String KEY_MAIN_BOTTOM_TAB_ICON_HOME_SELECTED = "main_bottom_tab_icon_home_selected.json";
        String KEY_MAIN_BOTTOM_TAB_ICON_NEAR_SELECTED = "main_bottom_tab_icon_near_selected.json";
        String KEY_MAIN_BOTTOM_TAB_ICON_FOCUS_SELECTED = "main_bottom_tab_icon_focus_selected.json";
        String KEY_MAIN_BOTTOM_TAB_ICON_MINE_SELECTED = "main_bottom_tab_icon_mine_selected.json";
    }



    /**
     * Must read in the same order as writeToParcel, the same as the Parcel constructor does.
     */
    public void readFromParcel(Parcel in) {
        this.folderPath = in.readString();
        this.colorsJson = in.readString();
    }

    /**
     * These match the file-extension endings of the ImageFiles and JsonFiles keys.
     */
    public static final String FORMAT_IMAGE_PNG = ".png";
    public static final String FORMAT_IMAGE_JSON = ".json";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // folderPath is written before colorsJson. Both readers depend on this order, and swapping
        // it would swap the two values on the receiving side.
        dest.writeString(this.folderPath);
        dest.writeString(this.colorsJson);
    }

    protected SkinConfigReplaceEvent(Parcel in) {
        this.folderPath = in.readString();
        this.colorsJson = in.readString();
    }

    public static final Creator<SkinConfigReplaceEvent> CREATOR = new Creator<SkinConfigReplaceEvent>() {
        @Override
        public SkinConfigReplaceEvent createFromParcel(Parcel source) {
            return new SkinConfigReplaceEvent(source);
        }

        @Override
        public SkinConfigReplaceEvent[] newArray(int size) {
            return new SkinConfigReplaceEvent[size];
        }
    };



}
