/*
 * Lets the group owner pick one member as the new owner, confirms the choice and sends the
 * transfer request. It plugs into GroupChooseMemberActivity by overriding its hooks: the current
 * owner is filtered out of the member list, only one member can be selected, and the title's right
 * button is enabled only while someone is selected. After OK in the confirmation dialog,
 * doTransferLord sends the request and shows a loading dialog. exchangeOwnerCallBack then closes
 * that dialog on the UI thread and either shows the error or opens the group manage screen.
 */
package com.qihoo.qchatkit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;

import java.util.List;

/**
 * @ClassName: GroupLordTransferActivity
 * @Description: 转让群主，选择新群主界面
 */
public class GroupLordTransferActivity extends GroupChooseMemberActivity {

    /**
     * The one chosen member, or null; its isSelected flag is kept in step so the list marks only
     * this member.
     */
    private QHGroupMember mSelectedMember = null;
    private LoadingDialog transferringDialog;

    /**
     * 转让群主回调
     */
    private QChatCallback exchangeOwnerCallBack = new QChatCallback() {

        // An empty server message falls back to the generic failure text.
        @Override
        public void onError(int errorCode, final String errmsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    String msg;
                    if (TextUtils.isEmpty(errmsg)) {
                        msg = StringUtilsLite.getString(R.string.group_change_lord_failure);
                    } else {
                        msg = errmsg;
                    }
                    ToastUtils.showToast(GroupLordTransferActivity.this, msg);
                }
            });
        }

        @Override
        public void onSuccess(Object o) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    GroupUtils.showCustomToast(GroupLordTransferActivity.this, StringUtilsLite.getString(R.string.group_transfer_lord_success));
                    GlobalUtils.finishActivity(GroupLordTransferActivity.this);

                    // CLEAR_TOP removes the activities above an existing instance of that screen
                    // in the task, so it is not stacked a second time.
                    Intent intent = new Intent().setClassName(getPackageName(), "com.qihoo.qchatkit.activity.GroupManageActivity");
                    intent.putExtra("chat_id", mGroupId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GlobalUtils.goActivity(GroupLordTransferActivity.this);
                }
            });
        }
    };

    /**
     * The field is read once into a local so the null check and the showing check look at the same
     * object.
     */
    private void dismissDialog() {
        Dialog transferringDialog = this.transferringDialog;
        if (transferringDialog != null && transferringDialog.isShowing()) {
            this.transferringDialog.dismiss();
        }
    }

    @Override
    protected boolean shouldBeFiltered(QHGroupMember member) {
        // 群主自己不显示
        return member.isLord();
    }

    @Override
    protected String getEmptyText() {
        return StringUtilsLite.getString(R.string.group_transfer_lord_empty);
    }

    @Override
    protected void onTopRightClicked() {

        // Does nothing until a member is chosen, matching refreshTitle, which disables the button
        // in that state.
        if (mSelectedMember == null) {
            return;
        }

        final CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setTitleText("");
        cdn.setContentText(StringUtilsLite.formatString(R.string.group_transfer_lord, GroupUtils.nickName2DisplayName2(mSelectedMember.getNickname())));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onCLickOk() {
                doTransferLord(mSelectedMember);
            }

            @Override
            public void onClickCancel() {

            }
        });
        // Touching outside cannot dismiss the confirmation; only OK sends the transfer.
        cdn.setCanceledOnTouchOutside(false);
        cdn.show();
    }

    @Override
    protected void refreshSelection(List<QHGroupMember> list) {

        // When the member list is reloaded without the chosen member, the selection is dropped and
        // the button is disabled again.
        if (!isMemberInList(mSelectedMember, list)) {
            mSelectedMember = null;
            refreshTitle();
        }
    }

    @Override
    public void onItemClicked(QHGroupMember member) {
        if (member == null) return;

        // Toggle with a single selection. For example, with A chosen, tapping B unmarks A and
        // marks B; tapping B again unmarks B and leaves nothing chosen.
        if (mSelectedMember != null) {
            mSelectedMember.isSelected = false;
        }
        if (mSelectedMember != member) {
            member.isSelected = true;
            mSelectedMember = member;
        } else {
            mSelectedMember = null;
        }
        refreshTitle();
        mMembersAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getRightText() {
        return StringUtilsLite.getString(R.string.finish);
    }

    @Override
    protected void refreshTitle() {
        boolean enabled = mSelectedMember != null;
        title_right_rel.setEnabled(enabled);
        txt_right.setTextColor(getResources().getColor(enabled ? com.bralefen.resources.R.color.text_enabled : com.bralefen.resources.R.color.text_disabled));
    }

    @Override
    protected String getTitleStr() {
        return StringUtilsLite.getString(R.string.group_choose_new_lord);
    }

    private void doTransferLord(QHGroupMember member) {
        // Without a connection nothing is sent and no loading dialog appears.
        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showToastById(this, R.string.group_no_internet);
            return;
        }

        // 转让群主
        QChatKitAgent.exchangeOwner(member.getGroupId(), member.getUserId(), exchangeOwnerCallBack);

        // Shown right after the request starts; the callback dismisses it on either outcome.
        showTransferringDialog();
    }

    private void showTransferringDialog() {
        if (transferringDialog == null) {
            transferringDialog = new LoadingDialog(this);
        }
        transferringDialog.setLoadingText(StringUtilsLite.getString(R.string.group_transferring));
        transferringDialog.show();
    }

    /**
     * Returns false while the transfer dialog is on screen, so the base class does not show its
     * own loading at the same time.
     */
    @Override
    protected boolean canShowLoading() {
        Dialog transferringDialog = this.transferringDialog;
        return transferringDialog == null || !transferringDialog.isShowing();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (exchangeOwnerCallBack != null) {
            exchangeOwnerCallBack = null;
        }
    }
}
