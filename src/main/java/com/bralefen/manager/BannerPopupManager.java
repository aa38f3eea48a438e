/*
 * Builds a new PushPopWindowBean on each call with fixed defaults: white background, one
 * action-view colour with white text, grey title and content text, a preset title and subtitle,
 * and a drawable image.
 */
package com.bralefen.manager;

import com.bralefen.R;
import com.bralefen.push.bean.PushPopWindowBean;

public class BannerPopupManager {

    public static PushPopWindowBean createDefaultBean() {
        PushPopWindowBean bean = new PushPopWindowBean();
        bean.setBgStartColor("#FFFFFF");
        bean.setBgEndColor("#FFFFFF");
        bean.setActionViewStartColor("#C791FF");
        bean.setActionViewEndColor("#C791FF");
        bean.actionViewTextColor = "#FFFFFF";
        bean.titleColor = "#333333";
        bean.contentColor = "#666666";
        bean.title = "站内PUSH横幅提醒功能";
        bean.subTitle = "关注我不会错过重要信息哦~向上滑可隐藏";
        bean.imageRes = R.drawable.bga;
        return bean;
    }
}
