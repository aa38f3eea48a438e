/*
 * Wraps an inflated layout that holds a viewer-count label and a horizontal RecyclerView of users.
 * setUsers creates the adapter; resetScroll, pauseAdapter and scrollToPosition act on it and leave
 * it untouched until setUsers has been called. setUserCount formats the count into the label and
 * hides the label at zero.
 */
package com.bralefen.commentuser;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

import java.util.ArrayList;

public class UserHorizonlListLayout extends LinearLayout {

	private Context context;
	RecyclerView recyclerView;
	UserListAdapter adapter;
	TranslateAnimation hideAnimation;
	TranslateAnimation showAnimation;
	private TextView countView;

	
	public UserHorizonlListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// With a null root, the inflated view's own layout_* attributes are not applied, so it
		// gets default LinearLayout parameters.
		LinearLayout parent = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.user_horizonl_list_layout, null);
		addView(parent);
		countView = (TextView)parent.findViewById(R.id.user_num_tv);
		recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview_horizontal);
		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		countView.setOnClickListener(new UserCountClickListener(this));
	}
	
	public void resetScroll()
	{
		if(adapter != null)
			adapter.setScrollOffset(0);
		// The offset is reset whenever an adapter exists. The list itself is acted on only when a
		// first child is laid out.
		View view = recyclerView.getChildAt(0);
		if(view!=null)
		{
			recyclerView.scrollToPosition(0);
		}
	}

	public void setUserCount(int count) {
		String countString = "";
		// Negative counts also take this branch and are shown as they are.
		if ( count < 1000 ) {
			countString = String.valueOf(count);
		} else if ( count >= 1000 && count < 10000) {
			// Counts from 1000 show thousands with one decimal: 1234 gives "1.2k" and 2000 gives
			// "2k". From 10000 the same is done in ten-thousands: 25000 gives "2.5w" and 30000
			// gives "3w".
			countString = (String.valueOf(count / 1000)) + (  count % 1000/100 > 0 ? "." + (count % 1000 / 100)  : "" ) + "k";
		} else if(count >= 10000 ) {
			countString = (String.valueOf(count / 10000)) + (  count % 10000/1000 > 0 ? "." + (count % 10000 / 1000)  : "" ) + "w";
		}
		// At zero the label is hidden but keeps its old text.
		if(count == 0)
		{
			countView.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Counts of one to three replace the formatted number with a padded viewer label.
			if(count <= 3)
			{
				countString = "    "+ count + "位观众    ";
			}
			// isShown is also false while an ancestor is hidden; VISIBLE is then set again, which
			// changes nothing.
			if(!countView.isShown())
			{
				countView.setVisibility(View.VISIBLE);
			}
			countView.setText(countString);
		}
		
	}
	
	public void setUsers(FragmentActivity fragmentActivity,Handler handler, ArrayList<stuUserItem> users)
	{
		// Each call replaces the previous adapter, and this field is what the other methods act
		// on.
		adapter = new UserListAdapter(fragmentActivity,handler, users);
		recyclerView.setAdapter(adapter);
	}

	public void pauseAdapter()
	{
		if(adapter != null)
		{
			adapter.pause();
		}
	}
	/**
	 * Delegates to the adapter rather than to the RecyclerView.
	 */
	public void scrollToPosition(int position){
		if(adapter !=null){
			adapter.scrollToPosition(position);
		}
	}
}
