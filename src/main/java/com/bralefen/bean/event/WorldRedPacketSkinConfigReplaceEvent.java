/*
 * File-name keys for world red packet skin images, each ending in the suffix kept in
 * FORMAT_IMAGE_PNG. Unlike SkinConfigReplaceEvent, this class has no fields or Parcelable support,
 * so it only supplies constants.
 */
package com.bralefen.bean.event;

public class WorldRedPacketSkinConfigReplaceEvent{

    /**
     * 二级目录中的具体图片key
     */
    public interface ImageFiles {

        // 世界红包 红包详情 顶部背景图
        String KEY_WORLD_REDPACKET_DETAIL_TOP_BG = "world_redpacket_detail_top_bg.png";

        // 世界红包 红包详情 分享按钮图
        String KEY_WORLD_REDPACKET_DETAIL_SHARE_BTN = "world_redpacket_detail_share_btn.png";

        // 世界红包 通知栏左侧小图标图片
        String KEY_WORLD_REDPACKET_NOTICE_LEFT = "world_redpacket_notice_left_icon.png";
        // 世界红包 通知栏中间居中背景图
        String KEY_WORLD_REDPACKET_NOTICE_CENTER = "world_redpacket_notice_center_bg.png";
        // 世界红包 通知栏右侧小图标图片
        String KEY_WORLD_REDPACKET_NOTICE_RIGHT = "world_redpacket_notice_right_icon.png";

        // 世界红包 世纪分割线旗正面背景
        String KEY_WORLD_REDPACKET_FLAG_BG = "world_redpacket_flag_bg.png";

        // 右下角悬浮窗
        String KEY_WORLD_REDPACKET_FLOAT_ICON = "world_redpacket_float_icon.png";

        // 8点领取弹窗无旗子背景
        String KEY_WORLD_REDPACKET_DIALOG_GAIZI_BG = "world_redpacket_dialog_gaizi_bg.png";

        // 8点领取弹窗有旗子背景
        String KEY_WORLD_REDPACKET_DIALOG_DAIZI_BG = "world_redpacket_dialog_daizi_bg.png";

    }


    /**
     * Same value as SkinConfigReplaceEvent.FORMAT_IMAGE_PNG, and the ending of every ImageFiles
     * key here.
     */
    public static final String FORMAT_IMAGE_PNG = ".png";


}
