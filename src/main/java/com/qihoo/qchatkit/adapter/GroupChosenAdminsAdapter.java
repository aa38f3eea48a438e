package com.qihoo.qchatkit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;

/**
 * Shows chosen admins as avatars only. Each member's avatar is loaded through GlideImageLoader,
 * with the default head drawable passed alongside it.
 */
public class GroupChosenAdminsAdapter extends BaseRVAdapter<QHGroupMember> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.group_chosen_admins_item,
                        viewGroup,
                        false)
        );
    }

    private class ViewHolder extends BaseViewHolder<QHGroupMember> {

        private ImageView img_admin_avatar;

        private QHGroupMember mModel;

        public ViewHolder(View itemView) {
            super(itemView);

            img_admin_avatar = findViewById(R.id.img_admin_avatar);
        }

        @Override
        public void setModel(QHGroupMember member, int position) {
            mModel = member;
            // member must not be null here, because getAvatar is called on it directly.
            GlideImageLoader.Companion.getInstance().loadImage(member.getAvatar(), img_admin_avatar, R.drawable.default_head);
        }
    }
}
