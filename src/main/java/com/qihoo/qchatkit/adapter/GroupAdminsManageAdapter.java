package com.qihoo.qchatkit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.GroupUtils;

/**
 * Lists group admins as rows showing avatar, display name and a delete button. A member flagged
 * isAdd is drawn as an add icon instead, with the delete button hidden. Each holder keeps the
 * member it was last bound to. A tap on the row or on its delete button passes that member to the
 * listener set through setOnAdminManageListener, as onItemClicked or onAdminDeleted.
 */
public class GroupAdminsManageAdapter extends BaseRVAdapter<QHGroupMember> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.lay_group_admin_manage_item,
                        viewGroup,
                        false)
        );
    }

    /**
     * One holder listens to both the whole row and the delete icon, and onClick tells them apart
     * by view id.
     */
    private class ViewHolder extends BaseViewHolder<QHGroupMember> implements View.OnClickListener {

        private ImageView img_admin_avatar;

        private TextView tv_admin_nickname;

        private ImageView img_admin_delete;

        /**
         * Replaced on every bind, so a tap reports the member currently shown even after the row
         * is recycled.
         */
        private QHGroupMember mModel;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            img_admin_avatar = findViewById(R.id.img_admin_avatar);
            tv_admin_nickname = findViewById(R.id.tv_admin_nickname);
            img_admin_delete = findViewById(R.id.img_admin_delete);
            img_admin_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.img_admin_delete) {
                // With no listener set, the tap is ignored.
                if(mOnAdminManageListener == null) {
                    return;
                }
                mOnAdminManageListener.onAdminDeleted(mModel);
            } else {
                if(mOnAdminManageListener == null) {
                    return;
                }
                mOnAdminManageListener.onItemClicked(mModel);
            }
        }

        @Override
        public void setModel(QHGroupMember member, int position) {
            mModel = member;
            // A null member clears the stored model and returns before any view is touched, so the
            // views keep what the previous bind set.
            if(member == null) {
                return;
            }

            // 添加按钮
            if(member.isAdd) {
                GlideImageLoader.Companion.getInstance().loadResource(R.drawable.group_manager_add, img_admin_avatar);
            } else {
                GlideImageLoader.Companion.getInstance().loadImage(member.getAvatarUrl(), img_admin_avatar, R.drawable.default_head);
            }

            // INVISIBLE, unlike GONE, keeps the delete icon's space in the row layout.
            img_admin_delete.setVisibility(member.isAdd ? View.INVISIBLE : View.VISIBLE);
            // The nickname goes through GroupUtils.nickName2DisplayName before display, not shown
            // raw.
            tv_admin_nickname.setText(GroupUtils.nickName2DisplayName(member.getNickname()));
        }
    }

    private OnAdminManageListener mOnAdminManageListener;

    public interface OnAdminManageListener {
        public void onItemClicked(QHGroupMember member);
        public void onAdminDeleted(QHGroupMember member);
    }

    public void setOnAdminManageListener(OnAdminManageListener listener) {
        mOnAdminManageListener = listener;
    }
}
