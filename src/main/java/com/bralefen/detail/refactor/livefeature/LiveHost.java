package com.bralefen.detail.refactor.livefeature;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;

/**
 * What a portrait room's feature ({@link LivePortVideo}) is hosted by: the screen, its room
 * layout, the render view that draws the live, the popup shown over the room and the bottom bar.
 */
public class LiveHost {
    private final FragmentActivity activity;
    private final View rootView;
    public IVideoRenderViewInterface renderView;
    public PopupWindow popupLayer;
    public LivePortPanel bottomPanel;

    public LiveHost(FragmentActivity activity, View rootView, IVideoRenderViewInterface renderView) {
        this.activity = activity;
        this.rootView = rootView;
        this.renderView = renderView;
        this.bottomPanel = new LivePortPanel(null);
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** A guest is sent to the login page. */
    public void showLogin() {
        ActivityJumpUtils.jumpLoginActivity(activity);
    }

    /** The room's bars come back after a feature hid them. */
    public void restoreViews() {
        bottomPanel.setShown(true);
    }
}
