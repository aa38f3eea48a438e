package com.bralefen.main.exploretag.manager;

import android.app.Activity;

import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;

/**
 * The explore tag manager screen. Nothing starts it or hands it tags yet; its tip kind is what
 * the drag grid's tiles show.
 */
public class ExploreTagManagerActivity extends Activity {

    /** A tip for one title category: its tile shows the category's name. */
    public static class TitleCategoryBeanTip extends Tip {
        public String name;
    }
}
