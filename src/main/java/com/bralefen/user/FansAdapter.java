package com.bralefen.user;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.me.UserBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.listener.ListActionListener;
import com.bralefen.user.net.UserNetHelper;

import java.util.List;

/**
 * The rows of the fans list: a line of text for the loading, empty and failed states, and for
 * each fan the nickname with a follow button ("follow" or "following"). A tap follows or
 * unfollows the fan through UserNetHelper and tells the screen's handler the answer
 * (FansHandler.MSG_FOCUS / MSG_UNFOCUS, arg1 1 when the server agreed, arg2 the uid).
 */
public class FansAdapter extends BaseAdapter {

	private final Context context;
	private final List<FocusItem> items;
	private final Handler handler;
	private ListActionListener listActionListener;

	public FansAdapter(Context context, List<FocusItem> items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
	}

	public void setListActionListener(ListActionListener listener) {
		this.listActionListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FocusItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FocusItem item = getItem(position);
		if (item.type != FocusItem.TYPE_USER) {
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (120 * context.getResources().getDisplayMetrics().density)));
			text.setText(item.type == FocusItem.TYPE_EMPTY ? R.string.user_list_empty
					: item.type == FocusItem.TYPE_LOADING ? R.string.black_list_failed : R.string.black_list_loading);
			return text;
		}
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_user_follow, parent, false);
		final UserBean user = item.user;
		((TextView) row.findViewById(R.id.user_nickname)).setText(user.getNickname());
		TextView follow = row.findViewById(R.id.user_follow);
		follow.setText(user.isFocusedByMe() ? R.string.user_following : R.string.user_follow);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFollow(user);
			}
		});
		return row;
	}

	void toggleFollow(UserBean user) {
		final int uid = user.getUid();
		final boolean follow = !user.isFocusedByMe();
		ModelRequestListener<com.bralefen.user.bean.UserBean> answer = new ModelRequestListener<com.bralefen.user.bean.UserBean>() {
			@Override
			public void onAsyncResponse(com.bralefen.user.bean.UserBean bean) {
			}

			@Override
			public void onFailure(HttpError e, int errno, String msg, com.bralefen.user.bean.UserBean bean) {
				handler.sendMessage(handler.obtainMessage(follow ? FansHandler.MSG_FOCUS : FansHandler.MSG_UNFOCUS, 0, uid));
			}

			@Override
			public void onResponse(com.bralefen.user.bean.UserBean bean) {
				handler.sendMessage(handler.obtainMessage(follow ? FansHandler.MSG_FOCUS : FansHandler.MSG_UNFOCUS, 1, uid));
			}
		};
		if (follow) {
			UserNetHelper.follow(String.valueOf(uid), null, null, answer);
		} else {
			UserNetHelper.unfollow(String.valueOf(uid), answer);
		}
	}
}
