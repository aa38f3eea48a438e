package com.bralefen.pk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bralefen.h5plugin.bean.JSBridgeBean;

import org.json.JSONObject;

/**
 * The room's multi-link messages from its H5 layer: a message whose path asks to show the link
 * apply or link-mic invitation view is posted to the matching LiveData, which the room observes.
 */
public class MultiViewModel extends ViewModel {
    public static final String PATH_SHOW_LINK_APPLY = "showLinkApply";
    public static final String PATH_SHOW_LINK_MIC_INVITATION = "showLinkMicInvitation";

    private final MutableLiveData<JSBridgeBean> showLinkApply = new MutableLiveData<>();
    private final MutableLiveData<JSBridgeBean> showLinkMicInvitation = new MutableLiveData<>();

    public MutableLiveData<JSBridgeBean> getShowLinkApply() {
        return showLinkApply;
    }

    public MutableLiveData<JSBridgeBean> getShowLinkMicInvitation() {
        return showLinkMicInvitation;
    }

    public void dispatch(String uid, String path, JSONObject msg) {
        if (PATH_SHOW_LINK_APPLY.equals(path)) {
            showLinkApply.postValue(bean(path, msg));
        } else if (PATH_SHOW_LINK_MIC_INVITATION.equals(path)) {
            showLinkMicInvitation.postValue(bean(path, msg));
        }
    }

    private static JSBridgeBean bean(String path, JSONObject msg) {
        JSBridgeBean bean = new JSBridgeBean(path, msg == null ? null : msg.optString("callback", null), msg);
        bean.setResult(msg);
        return bean;
    }
}
