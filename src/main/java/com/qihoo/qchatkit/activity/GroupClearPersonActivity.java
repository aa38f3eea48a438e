package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes members from the group ("chat_id"): the group's members but the owner ("owner_id") and
 * the signed-in user, any number picked; the top-right button removes them. The result holds the
 * removed members ("key_deleted_members") and their count ("key_intent_return_form_clear_person").
 */
public class GroupClearPersonActivity extends GroupChooseMemberActivity {

    private final ArrayList<QHGroupMember> mSelectedMembers = new ArrayList<>();

    @Override
    protected boolean shouldBeFiltered(QHGroupMember member) {
        return super.shouldBeFiltered(member) || member.isLord()
                || member.getUserId() == getIntent().getLongExtra("owner_id", 0);
    }

    @Override
    protected String getRightText() {
        return StringUtilsLite.getString(R.string.group_member_active_kick);
    }

    @Override
    protected void refreshSelection(List<QHGroupMember> list) {
        ArrayList<QHGroupMember> kept = new ArrayList<>();
        for (QHGroupMember member : list) {
            if (isMemberInList(member, mSelectedMembers)) {
                member.isSelected = true;
                kept.add(member);
            }
        }
        mSelectedMembers.clear();
        mSelectedMembers.addAll(kept);
        refreshTitle();
    }

    @Override
    public void onItemClicked(QHGroupMember member) {
        if (member == null) return;
        member.isSelected = !member.isSelected;
        if (member.isSelected) {
            mSelectedMembers.add(member);
        } else {
            mSelectedMembers.remove(member);
        }
        refreshTitle();
        mMembersAdapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshTitle() {
        boolean enabled = !mSelectedMembers.isEmpty();
        title_right_rel.setEnabled(enabled);
        txt_right.setTextColor(getResources().getColor(enabled ? com.bralefen.resources.R.color.text_enabled : com.bralefen.resources.R.color.text_disabled));
    }

    @Override
    protected void onTopRightClicked() {
        if (mSelectedMembers.isEmpty()) {
            return;
        }
        final ArrayList<QHGroupMember> removed = new ArrayList<>(mSelectedMembers);
        List<Long> uids = new ArrayList<>();
        for (QHGroupMember member : removed) {
            uids.add(member.getUserId());
        }
        QChatKitAgent.asyncKickGroup(mGroupId, uids, "", new QChatCallback() {
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(() -> {
                    ToastUtils.showToast(GroupClearPersonActivity.this, StringUtilsLite.getString(R.string.group_member_active_kick_success));
                    setResult(RESULT_OK, new Intent()
                            .putExtra("key_intent_return_form_clear_person", removed.size())
                            .putParcelableArrayListExtra("key_deleted_members", removed));
                    finish();
                });
            }

            @Override
            public void onError(int errno, final String errmsg) {
                runOnUiThread(() -> ToastUtils.showToast(GroupClearPersonActivity.this, TextUtils.isEmpty(errmsg)
                        ? StringUtilsLite.getString(R.string.request_failure_retry_again_later) : errmsg));
            }
        });
    }
}
