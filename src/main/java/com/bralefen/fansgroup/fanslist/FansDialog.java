package com.bralefen.fansgroup.fanslist;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;

/**
 * The action sheet of a member of a fans group. Its mode is the member's row type of
 * FansMembersAdapter: 1, the anchor on a member (make leader, kick); 2, the leader on a member
 * (kick); 3, the anchor on the leader (cancel leader). Other modes have no action and show nothing.
 * The level handed on is the acting role: "1" for the anchor, "2" for the leader.
 */
public class FansDialog extends Dialog implements View.OnClickListener {
    private FansMemberCallback callback;
    private String anchorUid;
    private String clubId;
    private String uid;
    private int mode;

    public FansDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fans_member_action_dialog);
        findViewById(R.id.fans_action_set_leader).setOnClickListener(this);
        findViewById(R.id.fans_action_cancel_leader).setOnClickListener(this);
        findViewById(R.id.fans_action_kick).setOnClickListener(this);
        findViewById(R.id.fans_action_cancel).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setCallback(FansMemberCallback callback) {
        this.callback = callback;
    }

    public void setData(String anchorUid, String clubId, String uid) {
        this.anchorUid = anchorUid;
        this.clubId = clubId;
        this.uid = uid;
    }

    public void showWithMode(int mode) {
        this.mode = mode;
        if (mode != 1 && mode != 2 && mode != 3) {
            return;
        }
        findViewById(R.id.fans_action_set_leader).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.fans_action_kick).setVisibility(mode == 1 || mode == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.fans_action_cancel_leader).setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fans_action_set_leader) {
            callback.onSetLeader(clubId, uid, "1");
        } else if (id == R.id.fans_action_kick) {
            callback.onKickMember(clubId, uid, mode == 2 ? "2" : "1");
        } else if (id == R.id.fans_action_cancel_leader) {
            callback.onCancelLeader(clubId, uid);
        }
    }
}
