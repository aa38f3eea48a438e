/*
 * A ListView that acts as its own scroll listener and passes each scroll's first visible position
 * on to one optional ScrollListener.
 */
package com.bralefen.commentuser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewCommentUser extends ListView implements android.widget.AbsListView.OnScrollListener
{

	private ScrollListener listener;
	
	public ListViewCommentUser(Context context)
	{
		super(context);
		initScrollListener();
	}

	public ListViewCommentUser(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initScrollListener();
	}

	public ListViewCommentUser(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initScrollListener();
	}

	public void initScrollListener()
	{
		// Any other setOnScrollListener call on this view would replace this one and stop the
		// forwarding.
		this.setOnScrollListener(this);
	}
	
	public void setScrollListener(ScrollListener l)
	{
		listener = l;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Without a listener, scroll events are dropped; only the first visible index is passed
		// on.
		if(listener != null)
			listener.onScrolled(firstVisibleItem);
	}

}
