package com.bralefen.redpacket;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.NobleInvisibleHelper;

/**
 * Opens the send red packet sheet for a room's anchor and tells its callback when the sheet is
 * gone.
 */
public class RedPacketManager {

    public interface RedPacketSendCallBack {
        void onDismiss();
    }

    private static final String TAG = "SendRedPacketDialogFragment";

    private final FragmentActivity activity;
    private final String feedId;
    private final String publicRoomId;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private String extra;
    private RedPacketSendCallBack sendCallBack;

    public RedPacketManager(FragmentActivity activity, String feedId, String publicRoomId) {
        this.activity = activity;
        this.feedId = feedId;
        this.publicRoomId = publicRoomId;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSendCallBack(RedPacketSendCallBack callBack) {
        this.sendCallBack = callBack;
    }

    /** The sheet for the anchor in this room; the callback hears when it is destroyed. */
    public void showSendDialog(AuchorBean author, String uid, int count) {
        if (activity.isFinishing()) {
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        final SendRedPacketDialogFragment dialog = SendRedPacketDialogFragment.newInstance(author, feedId);
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager manager, @NonNull Fragment f) {
                if (f == dialog) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    if (sendCallBack != null) {
                        sendCallBack.onDismiss();
                    }
                }
            }
        }, false);
        dialog.show(fm, TAG);
    }
}
