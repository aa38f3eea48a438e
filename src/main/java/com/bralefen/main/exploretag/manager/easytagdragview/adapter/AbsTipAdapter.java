package com.bralefen.main.exploretag.manager.easytagdragview.adapter;

import android.widget.BaseAdapter;

import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;

/**
 * Base of the drag grid's tip adapters.
 */
public abstract class AbsTipAdapter extends BaseAdapter {
    /** The shared empty tip: a tile bound to it keeps its place in the grid but is hidden. */
    public static final Tip EMPTY_TIP = new Tip();
}
