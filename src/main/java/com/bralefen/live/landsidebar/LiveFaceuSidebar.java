package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.view.View;

import com.bralefen.base.WeakHandler;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.live.hd.ChooseFaceLayout;

/** The landscape form of the face-effect panel: the portrait panel's ChooseFaceLayout in a sidebar. */
public class LiveFaceuSidebar extends BaseSidebar {

    private ChooseFaceLayout faceLayout;

    public LiveFaceuSidebar(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected View getContentView(Activity activity) {
        faceLayout = new ChooseFaceLayout(activity);
        return faceLayout;
    }

    public void setPlayGameCallBack(PlayGameCallBack callBack) {
        faceLayout.setPlayGameCallBack(callBack);
    }

    public void setHandler(WeakHandler handler) {
        faceLayout.setMessageHandler(handler);
    }

    /** Shows the panel at the given height. */
    public void show(int height) {
        setHeight(height);
        show();
    }

    public void release() {
        faceLayout.release();
    }
}
