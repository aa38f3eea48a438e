package com.qihoo.qchatkit.adapter;

import android.text.TextUtils;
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

/**
 * Lists group members for selection. Each row shows a check image from member.isSelected, the
 * avatar, the nickname and, outside search mode, a first-character header. The adapter only
 * displays isSelected; a tap just hands the member to the OnItemClickListener. For the check image
 * to change after isSelected changes, the rows must be rebound. setSearchMode turns the headers
 * off or on for every row by redrawing the whole list.
 */
public class GroupChooseMembersAdapter extends BaseRVAdapter<QHGroupMember> {

    /**
     * When true, the first-character header is hidden on every row.
     */
    private boolean mIsSearchMode = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.group_choose_members_item,
                        viewGroup,
                        false)
        );
    }

    private class ViewHolder extends BaseViewHolder<QHGroupMember> implements View.OnClickListener {

        private TextView tv_first_char;

        private ImageView img_selected;

        private ImageView img_member_avatar;

        private TextView tv_member_name;

        private QHGroupMember mModel;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            tv_first_char = findViewById(R.id.tv_first_char);
            img_selected = findViewById(R.id.img_selected);
            img_member_avatar = findViewById(R.id.img_member_avatar);
            tv_member_name = findViewById(R.id.tv_member_name);
        }

        @Override
        public void onClick(View view) {
            // A listener must be set before rows can be tapped. mModel is the member from the
            // latest bind.
            mOnItemClickListener.onItemClicked(mModel);
        }

        @Override
        public void setModel(QHGroupMember member, int position) {
            mModel = member;
            // The text is set even when the header ends up hidden, so it is correct once search
            // mode is left.
            tv_first_char.setText(member.firstChar);
            boolean isShow = false;
            // The header shows only outside search mode and only for a non-empty firstChar. For
            // example, in normal mode a member with an empty firstChar gets GONE, so the row takes
            // no header space.
            if(!mIsSearchMode && !TextUtils.isEmpty(member.firstChar)) {
                isShow = true;
            }
            tv_first_char.setVisibility(isShow?View.VISIBLE:View.GONE);
            GlideImageLoader.Companion.getInstance().loadImage(member.getAvatar(), img_member_avatar, R.drawable.default_head);
            img_selected.setImageResource(member.isSelected?R.drawable.group_box_selected:R.drawable.group_box_normal);
            tv_member_name.setText(member.getNickname());
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClicked(QHGroupMember member);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
        notifyDataSetChanged();
    }
}
