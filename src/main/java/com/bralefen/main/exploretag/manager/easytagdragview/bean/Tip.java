package com.bralefen.main.exploretag.manager.easytagdragview.bean;

/**
 * One tile of the tag manager's drag grid. Its kinds (such as
 * ExploreTagManagerActivity.TitleCategoryBeanTip) carry what their tiles show.
 */
public class Tip {
}
