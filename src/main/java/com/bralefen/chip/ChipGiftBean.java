package com.bralefen.chip;

import java.util.ArrayList;

/**
 * A chip gift of a room (chat type 144, or started by an H5 page): the boxes that fall over the
 * room, how many, how fast and how often, the limits of what a user may pick up, and where the
 * user touched a box (sent back when it is picked up).
 */
public class ChipGiftBean {
    public String uid;
    public String roomid;
    public String appid;
    public String ts_id;
    public String chip_icon;
    public int chip_icon_width;
    public int chip_icon_height;
    /** Seconds before the first box falls: a random value between these two. */
    public int delay_min;
    public int delay_max;
    public int daily_get_total;
    public int daily_get_anchor_total;
    public int daily_get_room_total;
    public FallingInfo falling_info;
    public boolean isRedPacket;
    /** The path the chip falls along. */
    public ChipGiftAnimation animation;
    /** The share red packet a falling red packet stands for (isRedPacket). */
    public com.bralefen.bean.RenqiRedPacketInfo renqiRedPacketInfo;
    public float touchPointX;
    public float touchPointY;
    public float iconWidth;
    public float iconHeight;

    @Override
    public String toString() {
        return "ChipGiftBean{uid=" + uid + ", roomid=" + roomid + ", appid=" + appid + ", ts_id=" + ts_id + '}';
    }

    /** How the boxes fall: how many, their images and size, and the times (ms) between and of the falls. */
    public static class FallingInfo {
        public int box_sum;
        public ArrayList<String> image_list;
        public int width;
        public int height;
        public long interval_time_min;
        public long interval_time_max;
        public long falling_time_min;
        public long falling_time_max;
        public String bg_url;
        public boolean show_time;

        public int getBox_sum() {
            return box_sum;
        }

        public ArrayList<String> getImage_list() {
            return image_list;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public long getInterval_time_min() {
            return interval_time_min;
        }

        public long getInterval_time_max() {
            return interval_time_max;
        }

        public long getFalling_time_min() {
            return falling_time_min;
        }

        public long getFalling_time_max() {
            return falling_time_max;
        }
    }
}
