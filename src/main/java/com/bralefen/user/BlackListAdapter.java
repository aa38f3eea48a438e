package com.bralefen.user;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.me.UserBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.listener.ListActionListener;

import org.json.JSONObject;

import java.util.List;

/**
 * The rows of the blacklist: a line of text for the loading, empty and failed states, and for
 * each blocked user the nickname with a button that unblocks the user (USER/REMOVE_BLACK, uid);
 * once the server agrees, the screen loads the list again.
 */
class BlackListAdapter extends BaseAdapter {

	private final Context context;
	private final List<FocusItem> items;
	private ListActionListener listActionListener;

	BlackListAdapter(Context context, List<FocusItem> items) {
		this.context = context;
		this.items = items;
	}

	void setListActionListener(ListActionListener listener) {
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
			text.setText(item.type == FocusItem.TYPE_EMPTY ? R.string.black_list_empty
					: item.type == FocusItem.TYPE_LOADING ? R.string.black_list_failed : R.string.black_list_loading);
			return text;
		}
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_black_user, parent, false);
		final UserBean user = item.user;
		((TextView) row.findViewById(R.id.black_nickname)).setText(user.getNickname());
		row.findViewById(R.id.black_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unblock(user.getUid());
			}
		});
		return row;
	}

	private void unblock(int uid) {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.USER.REMOVE_BLACK, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject answer) {
				if (listActionListener != null) listActionListener.reloadList();
			}

			@Override
			public void onFailure(HttpError e, int errno, String msg, JSONObject answer) {
			}
		});
		request.addPostParameter("uid", String.valueOf(uid));
		HttpClient.executeAsync(request);
	}
}
