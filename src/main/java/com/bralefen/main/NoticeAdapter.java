package com.bralefen.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the notice list: the notice's title and, under it, its text. A long press on a row is
 * handed to the OnItemActionListener.
 */
public class NoticeAdapter extends BaseAdapter {

	/** Told when the user acts on a row (long press). */
	public interface OnItemActionListener {
		void onItemAction(int position, Object item);
	}

	private final Context context;
	private List<?> data = new ArrayList<>();
	private OnItemActionListener actionListener;

	public NoticeAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<?> data) {
		this.data = data == null ? new ArrayList<>() : data;
		notifyDataSetChanged();
	}

	public void setOnItemActionListener(OnItemActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final Object item = getItem(position);
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		TextView text = (TextView) view.findViewById(android.R.id.text2);
		if (item instanceof JSONObject) {
			JSONObject json = (JSONObject) item;
			title.setText(json.optString("title"));
			text.setText(json.optString("content"));
		} else {
			title.setText(String.valueOf(item));
			text.setText("");
		}
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (actionListener == null) {
					return false;
				}
				actionListener.onItemAction(position, item);
				return true;
			}
		});
		return view;
	}
}
