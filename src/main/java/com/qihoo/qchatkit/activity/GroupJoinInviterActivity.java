/*
 * A smaller invitation page that takes the same intent extras, using GroupJoinActivity's keys, and
 * finishes when the page bean is missing. Otherwise it shows only the group avatar and name. Its
 * btn_back2_chat button sends the same GroupUtils.inviteJoin request under a loading dialog. A
 * successful response always opens the group chat, while a failure opens the chat only for
 * GroupJoinActivity.ERRNO_IN_GROUP and otherwise shows a toast.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.bean.GroupJoinPageBean;
import com.qihoo.qchatkit.bean.GroupJoinResultBean;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;

/**
 *  群邀请落地页
 */
public class GroupJoinInviterActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "GroupJoinInviterActivity";

    private ToastDialog toastDialog;

    private ImageView img_group_avatar;
    private TextView tv_group_name;

    private long mGroupId;
    private String mTraceId = "";
    private String mUserId;
    private String mInviteId = "";
    private String mInviteUid = "";

    /**
     * Page bean from the intent; when it is null, onCreate finishes the activity before binding
     * any view.
     */
    private GroupJoinPageBean mData = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_inviter);

        Intent args = getIntent();
        if (null != args) {
            mGroupId = args.getLongExtra("chat_id", 0);
            mTraceId = args.getStringExtra(GroupJoinActivity.KEY_TRACEID);
            mUserId = args.getStringExtra(GroupJoinActivity.KEY_USERID);
            mInviteId = args.getStringExtra(GroupJoinActivity.KEY_INVITEID);
            mInviteUid = args.getStringExtra(GroupJoinActivity.KEY_INVITE_UID);

            // Uses the same extra key as GroupJoinActivity, so one launching intent can feed
            // either page.
            mData = (GroupJoinPageBean) args.getParcelableExtra(GroupJoinActivity.KEY_JOIN_PAGE_DATA);
        }

        if (null == mData) {
            finish();
            return;
        }

        findViewById(R.id.back_lin).setOnClickListener(this);
        findViewById(R.id.button_refresh).setOnClickListener(this);
        findViewById(R.id.btn_back2_chat).setOnClickListener(this);

        img_group_avatar = (ImageView) findViewById(R.id.img_group_avatar);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);

        setData(mData);
    }

    private void dismissDialog() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog while the activity is being destroyed.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_lin) {
            dismissDialog();
            GlobalUtils.finishActivity(GroupJoinInviterActivity.this);
        } else if (id == R.id.btn_back2_chat) {
            // No request is sent without page data.
            if (null == mData) {
                return;
            }
            doJoinGroup(mGroupId, mUserId, mInviteId, mTraceId);
        }
    }

    private void doJoinGroup(final long groupId, String userId, String inviteId, String traceId) {
        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showToast(this, R.string.network_unavailable);
            return;
        }

        GroupUtils.inviteJoin(groupId, userId, inviteId, traceId, new ModelRequestListener<GroupJoinResultBean>() {
            @Override
            public void onAsyncResponse(GroupJoinResultBean groupJoinResultBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GroupJoinResultBean result) {
                // The request can finish after the page has closed, so UI work is skipped once the
                // inherited onDestroy flag is set or the activity is finishing.
                if (onDestroy || isFinishing()) {
                    return;
                }

                dismissDialog();

                if (errno == GroupJoinActivity.ERRNO_IN_GROUP) {
                    // 已经在群里了，则跳转到
                    GroupUtils.gotoGroupChatActivity(GroupJoinInviterActivity.this, mGroupId);
                } else {
                    // Uses the server message when it has one, and the local failure string
                    // otherwise.
                    String errmsg = TextUtils.isEmpty(msg) ? StringUtilsLite.getString(R.string.group_join_failure) : msg;
                    ToastUtils.showToast(GroupJoinInviterActivity.this, errmsg);
                }
            }

            @Override
            public void onResponse(GroupJoinResultBean data) {
                // Unlike GroupJoinActivity, join_check and membership are not checked here: every
                // successful response opens the chat for the groupId argument.
                if (onDestroy || isFinishing()) {
                    return;
                }

                dismissDialog();

                // 直接回到群的聊天页
                GroupUtils.gotoGroupChatActivity(GroupJoinInviterActivity.this, groupId);

            }
        });

        showToastDialog();
    }

    private void setData(GroupJoinPageBean data) {
        // Runs first so the buttons become visible even if the early return below skips the avatar
        // and name.
        showNormal();

        // When the application context is null, the avatar and name are left unset.
        if (null == PepperGroupChatApplication.getContext()) {
            return;
        }

        ImageUtils.showAvator(data.avatar, img_group_avatar);
        tv_group_name.setText(data.gname);
    }

    /**
     * 显示加载中 view
     */
    private void showLoading() {
        showToastDialog();

        // Hides the back and action buttons while the dialog shows, and keeps the no-network panel
        // hidden.
        findViewById(R.id.back_lin).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back2_chat).setVisibility(View.INVISIBLE);
        findViewById(R.id.group_no_internet_lin).setVisibility(View.GONE);
    }

    /**
     * 显示加载失败 view
     */
    private void showLoadingError() {
        // Keeps the back button visible so the user can leave from the error state.
        findViewById(R.id.back_lin).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back2_chat).setVisibility(View.INVISIBLE);
        findViewById(R.id.group_no_internet_lin).setVisibility(View.VISIBLE);
    }
    /**
     * 显示正常的 view
     */
    private void showNormal() {
        dismissDialog();

        findViewById(R.id.back_lin).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back2_chat).setVisibility(View.VISIBLE);
        findViewById(R.id.group_no_internet_lin).setVisibility(View.GONE);
    }

    /**
     * 显示加载对话框
     */
    private void showToastDialog() {
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this, 57);
            toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
            // The loading dialog cannot be closed by touching outside it, so it stays up until a
            // callback or navigation dismisses it.
            toastDialog.setCanceledOnTouchOutside(false);
        }
        toastDialog.show();
    }
}
