/*
 * Shows one group's members in a grid, in one of two modes picked by the "group_manager_type"
 * extra: "admin" lists members flagged as admins, and "banned" lists the members returned by the
 * banned-members query. Each load goes through a callback that posts to the main handler,
 * dismisses the loading dialog and gives the list, with an add item appended, to the adapter.
 * Removing a member goes through a confirmation dialog, then an internet check, then an agent call
 * whose shared callback reports the result. The group-change, quit and event-bus listeners
 * registered in onCreate trigger reloads or toasts, and onDestroy unregisters them.
 */
package com.qihoo.qchatkit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupAdminsManageAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupAdminsActivity extends BaseActivity implements View.OnClickListener, GroupAdminsManageAdapter.OnAdminManageListener {
    public static final String TAG = "GroupAdminsActivity";
    /**
     * Read from the "chat_id" extra, which defaults to 0 when absent; every agent call in this
     * activity is scoped to it.
     */
    private long mGroupId;
    /**
     * Compared with equals, so a null or unknown value matches neither mode: no title is set and
     * no list is loaded.
     */
    private String managerType;
    private GroupAdminsManageAdapter mAdapter;
    private ToastDialog loadingDialog;
    /**
     * Ignores notifications that arrive after destruction or whose map does not contain this
     * group, then reloads the list for the current mode on the UI thread.
     */
    private GroupInfoChangeListener groupInfoChangeListener = new GroupInfoChangeListener() {
        @Override
        public void onChange(final HashMap<Long, QHGroup> map) {
            if (onDestroy) {
                return;
            }
            if (!GroupUtils.containsGroup(mGroupId, map)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("admin".equals(managerType)) {
                        getGroupMembers();
                    } else if ("banned".equals(managerType)) {
                        getBannedMembers();
                    }
                }
            });
        }
    };

    /**
     * Reacts when a member leaves the group, but does not remove that member from the adapter
     * list. mLastUid drops a notification that repeats the uid just handled.
     */
    private QChatKitAgent.QuitGroupListener quitGroupListener = new QChatKitAgent.QuitGroupListener() {
        private String mLastUid = null;

        @Override
        public void onQuit(String uid) {
            if (mAdapter == null) {
                return;
            }
            if (!TextUtils.isEmpty(mLastUid) && TextUtils.equals(mLastUid, uid)) {
                return;
            }
            mLastUid = uid;
            List<QHGroupMember> members = mAdapter.getData();
            if (members == null || members.isEmpty()) {
                return;
            }
            for (QHGroupMember member : members) {
                if (member != null && TextUtils.equals(uid, String.valueOf(member.getUserId()))) {
                    // If the member who left is the one awaiting a delete confirmation, the open
                    // dialog no longer applies, so it is closed.
                    if (mToDeleteMember != null && TextUtils.equals(String.valueOf(mToDeleteMember.getUserId()), String.valueOf(uid))) {
                        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
                            deleteConfirmDialog.dismiss();
                        }
                    }

                    if ("admin".equals(managerType)) {
                        ToastUtils.showToast(GroupAdminsActivity.this, StringUtilsLite.getString(R.string.group_admin_quit_group, GroupUtils.nickName2DisplayName2(member.getNickname())));
                    } else if ("banned".equals(managerType)) {
                        ToastUtils.showToast(GroupAdminsActivity.this, StringUtilsLite.getString(R.string.group_quit_group, GroupUtils.nickName2DisplayName2(member.getNickname())));
                    }

                }
            }
        }
    };

    /**
     * Creates the loading dialog once and reuses it, so repeated loads show the same instance;
     * touching outside it does not dismiss it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ToastDialog(this, 57);
            loadingDialog.setImageView(R.drawable.chat_no_net_loading, 57);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so it can be called when nothing was ever shown.
     */
    private void dismissDialog() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The confirmation dialog and its target are kept as fields so the quit listener can close the
     * dialog when that member leaves.
     */
    private CustomDialogNew deleteConfirmDialog = null;
    private QHGroupMember mToDeleteMember = null;

    @Override
    public void onAdminDeleted(final QHGroupMember member) {
        mToDeleteMember = member;
        if (member == null) {
            return;
        }
        deleteConfirmDialog = new CustomDialogNew(this);
        deleteConfirmDialog.setTitleText("");

        if ("admin".equals(managerType)) {
            deleteConfirmDialog.setContent(StringUtilsLite.getString(R.string.group_delete_admin, GroupUtils.nickName2DisplayName2(member.getNickname())));
        } else if ("banned".equals(managerType)) {
            deleteConfirmDialog.setContent(StringUtilsLite.getString(R.string.group_delete_banned, GroupUtils.nickName2DisplayName2(member.getNickname())));
        }

        deleteConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                doDeleteAdmin(member);
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        deleteConfirmDialog.setCanceledOnTouchOutside(false);
        deleteConfirmDialog.show();
    }

    /**
     * Stops with a toast when offline. Admin mode calls recoverAdmin and banned mode calls
     * bannedMembers. Both share recoverAdminCallBack.
     */
    private void doDeleteAdmin(final QHGroupMember member) {
        if (member == null) {
            return;
        }

        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showToast(this, R.string.group_no_internet);
            return;
        }

        if ("admin".equals(managerType)) {
            QChatKitAgent.recoverAdmin(mGroupId, member.getUserId(), recoverAdminCallBack);
        } else if ("banned".equals(managerType)) {
            QChatKitAgent.bannedMembers(mGroupId, String.valueOf(member.getUserId()), 200, recoverAdminCallBack);
        }
    }

    /**
     * Reports the outcome of both removal calls, switching to the UI thread because the agent may
     * answer on another thread.
     */
    private QChatCallback recoverAdminCallBack = new QChatCallback() {
        @Override
        public void onError(final int i, final String s) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String tip = "";
                    if ("admin".equals(managerType)) {
                        tip = StringUtilsLite.getString(R.string.group_admins_remove_failure);
                    } else if ("banned".equals(managerType)) {
                        tip = StringUtilsLite.getString(R.string.group_banned_remove_failure);
                    }
                    // The server message wins when present; for example, an empty s in banned mode
                    // shows the group_banned_remove_failure text.
                    String error = TextUtils.isEmpty(s) ? tip : s;
                    ToastUtils.showToast(GroupAdminsActivity.this, error);
                }
            });
        }

        @Override
        public void onSuccess(Object o) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only banned mode reacts to success, with a toast and a reload; admin mode
                    // does nothing here.
                    if ("banned".equals(managerType)) {
                        ToastUtils.showToast(GroupAdminsActivity.this, "操作完成");
                        getBannedMembers();
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // The back button closes the loading dialog before finishing the activity.
        if (v.getId() == R.id.back_lin) {
            dismissDialog();
            GlobalUtils.finishActivity(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_admins);
        Intent intent = getIntent();
        // Without an intent there is no group id or mode, so the activity finishes before
        // registering anything.
        if (intent == null) {
            finish();
            return;
        }

        // The isRegistered check keeps EventBus from throwing on a second registration of the same
        // subscriber.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        mGroupId = intent.getLongExtra("chat_id", 0);
        managerType = intent.getStringExtra("group_manager_type");

        QChatKitAgent.registGroupInfoChangeListener(groupInfoChangeListener);
        QChatKitAgent.registQuitGroupListeners(quitGroupListener);

        TextView title = findViewById(R.id.txt_title);
        findViewById(R.id.back_lin).setOnClickListener(this);
        findViewById(R.id.title_right_rel).setVisibility(View.INVISIBLE);

        ImageView placeView = findViewById(R.id.img_avatar_place);
        TextView descView = findViewById(R.id.tv_admins_desc);

        RecyclerView mRecyclerView = findViewById(R.id.rv_admins);
        // The grid has five columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new GroupAdminsManageAdapter();
        mAdapter.setOnAdminManageListener(this);
        mRecyclerView.setAdapter(mAdapter);

        if ("admin".equals(managerType)) {
            Tools.setTitleContent(this, title, getResources().getString(R.string.group_admins));
            placeView.setImageResource(R.drawable.chat_icon_administrator);
            // The number passed to the description matches the admin limit checked in
            // onItemClicked.
            descView.setText(Html.fromHtml(StringUtilsLite.getString(R.string.group_admins_desc, 3), Html.FROM_HTML_MODE_COMPACT));
            getGroupMembers();
        } else if ("banned".equals(managerType)) {
            Tools.setTitleContent(this, title, getResources().getString(R.string.group_banned));
            placeView.setImageResource(R.drawable.ic_banned);
            descView.setText(Html.fromHtml(StringUtilsLite.getString(R.string.group_banned_desc)));
            getBannedMembers();
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes every registration made in onCreate so no listener keeps calling into a destroyed
        // activity.
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        dismissDialog();
        if (recoverAdminCallBack != null) recoverAdminCallBack = null;
        QChatKitAgent.unregistGroupInfoChangeListener(groupInfoChangeListener);
        QChatKitAgent.unregistQuitGroupListeners(quitGroupListener);
    }

    /**
     * Returns a new list of the non-null members whose isAdmin is true, leaving the input
     * unchanged. The input must not be null; the only caller passes a list it has already checked
     * as non-empty.
     */
    private List<QHGroupMember> getAdmins(List<QHGroupMember> members) {
        List<QHGroupMember> admins = new ArrayList<>();
        for (QHGroupMember member : members) {
            if (member != null && member.isAdmin()) {
                admins.add(member);
            }
        }
        return admins;
    }

    /**
     * Any QHGroupMember posted on the bus is delivered on the main thread. In banned mode it
     * reloads the list; otherwise it is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QHGroupMember event) {
        if (isDestroyed()) {
            return;
        }
        if ("banned".equals(managerType)) {
            getBannedMembers();
        }
    }

    /**
     * The request is started before the loading dialog is shown. The result is posted through the
     * handler, which then dismisses the dialog.
     */
    private void getGroupMembers() {
        QChatKitAgent.asyncGetGroupMembers(mGroupId, 0L, new GetGroupInfoCallback());
        showLoading();
    }

    /**
     * Loads the banned list. Results are dropped once the activity is destroyed or finishing.
     */
    private void getBannedMembers() {
        QChatKitAgent.asyncGetGroupBanneds(mGroupId, new QChatCallback<List<QHGroupMember>>() {
            @Override
            public void onSuccess(final List<QHGroupMember> members) {
                if (onDestroy || isFinishing()) {
                    return;
                }
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        List<QHGroupMember> data;
                        // A null or empty result becomes a fresh list, so the grid still shows the
                        // add item alone.
                        if (members != null && members.size() > 0) {
                            data = members;
                        } else {
                            data = new ArrayList<>();
                        }
                        // The add item is appended to the list the agent returned, and it always
                        // comes last.
                        data.add(GroupUtils.createAddItem());
                        mAdapter.setData(data);
                    }
                });
            }

            @Override
            public void onError(int code, final String errorInfor) {
                // Unlike onSuccess, the error path does not check whether the activity is
                // destroyed before posting its toast.
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        String error = TextUtils.isEmpty(errorInfor) ? StringUtilsLite.getString(R.string.request_failure_retry_again_later) : errorInfor;
                        ToastUtils.showToast(GroupAdminsActivity.this, error);
                    }
                });
            }
        });

        showLoading();
    }

    /**
     * Only the add item reacts to clicks; tapping a member tile does nothing here.
     */
    @Override
    public void onItemClicked(QHGroupMember itemData) {
        if (itemData.isAdd && mAdapter != null) {
            if ("admin".equals(managerType) || "banned".equals(managerType)) {
                if ("admin".equals(managerType)) {
                    // getItemCount includes the add item, hence the minus one. For example, with
                    // three admins the count is 4, 4 - 1 = 3 >= 3, so the limit toast shows and
                    // the chooser does not open.
                    if (mAdapter.getItemCount() - 1 >= 3) {
                        ToastUtils.showToast(this, StringUtilsLite.getString(R.string.group_admins_max_tip, 3));
                        return;
                    }
                } else if ("banned".equals(managerType)) {
                    // Same check for banned mode, with a limit of five: six items (five banned
                    // plus add) stops the click.
                    if (mAdapter.getItemCount() - 1 >= 5) {
                        ToastUtils.showToast(this, StringUtilsLite.getString(R.string.group_banned_max_tip, 5));
                        return;
                    }
                }
            }

            // Opens the member chooser for this group and mode.
            GroupUtils.gotoGroupChooseMemberActivity(this, mGroupId, managerType);
        }
    }

    /**
     * Handles the full member list for admin mode.
     */
    private class GetGroupInfoCallback extends QChatCallback<List<QHGroupMember>> {
        @Override
        public void onSuccess(final List<QHGroupMember> members) {
            if (onDestroy || isFinishing()) {
                return;
            }
            // A list with members but no admins still reaches the adapter and shows only the add
            // item.
            if (members != null && members.size() > 0) {
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        List<QHGroupMember> data = getAdmins(members);
                        data.add(GroupUtils.createAddItem());
                        mAdapter.setData(data);
                    }
                });
                return;
            }
            // A null or empty list is treated as an error with an empty message, so the default
            // retry text is shown.
            onError(-1, "");
        }

        @Override
        public void onError(int code, final String errorInfor) {
            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    String error = TextUtils.isEmpty(errorInfor) ? StringUtilsLite.getString(R.string.request_failure_retry_again_later) : errorInfor;
                    ToastUtils.showToast(GroupAdminsActivity.this, error);
                }
            });
        }
    }

    /**
     * Closes the loading dialog as the activity leaves after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissDialog();
        GlobalUtils.finishActivity(this);
    }
}
