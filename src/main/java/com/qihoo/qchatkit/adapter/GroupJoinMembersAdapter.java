package com.qihoo.qchatkit.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;

/**
 * The row of member avatars on the group join page; each item is an avatar address.
 */
public class GroupJoinMembersAdapter extends BaseRVAdapter<String> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        int size = viewGroup.getResources().getDimensionPixelSize(R.dimen.group_join_member_height);
        ImageView avatar = new ImageView(viewGroup.getContext());
        avatar.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(avatar);
    }

    private static class ViewHolder extends BaseViewHolder<String> {

        ViewHolder(ImageView itemView) {
            super(itemView);
        }

        @Override
        public void setModel(String avatar, int position) {
            ImageUtils.showAvator(avatar, (ImageView) contentView);
        }
    }
}
