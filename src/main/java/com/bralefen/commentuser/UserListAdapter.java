package com.bralefen.commentuser;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.image.ImageLoader;
import com.bralefen.views.CircleImageView;

import java.util.ArrayList;

/**
 * The audience row of the living screen: one round avatar per viewer of the list it is given
 * (guests show the default head). Paused, it loads no more avatars.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final FragmentActivity activity;
	private final Handler handler;
	private final ArrayList<stuUserItem> users;
	private RecyclerView recyclerView;
	private int scrollOffset;
	private boolean paused;

	public UserListAdapter(FragmentActivity activity, Handler handler, ArrayList<stuUserItem> users) {
		this.activity = activity;
		this.handler = handler;
		this.users = users;
	}

	public void setScrollOffset(int offset) {
		scrollOffset = offset;
	}

	public void pause() {
		paused = true;
	}

	public void scrollToPosition(int position) {
		if (recyclerView != null && position >= 0 && position < getItemCount()) {
			recyclerView.scrollToPosition(position);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int size = parent.getResources().getDimensionPixelSize(R.dimen.user_horizonl_avatar_size);
		CircleImageView avatar = new CircleImageView(activity, size);
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatar.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		return new RecyclerView.ViewHolder(avatar) { };
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageView avatar = (ImageView) holder.itemView;
		stuUserItem user = users.get(position);
		if (user.userType == 1 || user.avatar == null || user.avatar.isEmpty() || paused) {
			avatar.setImageResource(R.drawable.default_head);
		} else {
			ImageLoader.getInstance().displayImage(user.avatar, avatar, R.drawable.default_head);
		}
	}

	@Override
	public int getItemCount() {
		return users == null ? 0 : users.size();
	}
}
