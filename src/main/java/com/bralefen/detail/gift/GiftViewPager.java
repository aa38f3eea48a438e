/*
 * Shows gift pages in a pager and reuses page views. In portrait, each category covers a range of
 * pages from startIndex to endIndex, and each page shows one entry of giftPortModels. In
 * landscape, each category is one scrolling page. Pages that are destroyed go into a queue, and
 * instantiateItem reuses them. The primary page, set by the adapter, is the target of dismiss,
 * reset, setCurrentLoading and refreshCurrentView. setLandScape must run first, because it is the
 * only place the adapter is attached.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.os.Build;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftItemRecycleView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class GiftViewPager extends GiftBaseViewPager {
	/**
	 * Holds page views taken out of the pager, so instantiateItem can reuse them instead of
	 * inflating new ones.
	 */
	private Queue<GiftItemRecycleView> recycledViews = new ArrayDeque<GiftItemRecycleView>();
	private List<Category> categories = new ArrayList<>();
	private AuchorBean liveAuchorBean;
	private com.bralefen.detail.gift.GiftPagerView.OnGiftSelectListener giftSelectListener = null;
	private Context context;
	private boolean landScape;
	private GiftItemRecycleView currentView;
	private int platform;
	
	/**
	 * Built when the field is initialised and attached only by setLandScape.
	 */
	private PagerAdapter adapter = new PagerAdapter() {
		// Counts how many getItemPosition calls still have to answer POSITION_NONE after the last
		// notifyDataSetChanged.
		private int pendingCount =0;
		
		// Portrait count comes from the last category's endIndex. For example, categories spanning
		// pages 0..2 and 3..4 give 5 pages. A null last category gives 0.
		@Override
		public int getCount() {
			if(categories == null){
				return 0;
			}
			if(landScape){
				return categories.size();
			}
			int categorySize = categories.size();
			if(categorySize == 0){
				return categorySize;
			}
			Category category = categories.get(categorySize-1);
			if(category != null){
				return category.endIndex + 1;
			}
			return 0;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Must be set before super notifies, because the ViewPager then calls getItemPosition
			// for each existing page.
			pendingCount = getCount();
			super.notifyDataSetChanged();
		}
		
		// Answers POSITION_NONE for the first pendingCount pages, so the ViewPager destroys and
		// rebuilds them with the new category data instead of keeping stale views.
		@Override
		public int getItemPosition(Object object) {
			if(pendingCount > 0){
				pendingCount--;
				return POSITION_NONE;
			}else{
				return super.getItemPosition(object);
			}
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			GiftItemRecycleView itemView = (GiftItemRecycleView) object;
			GiftBaseViewPager gvPager = (GiftBaseViewPager) container;
			gvPager.removeView(itemView);
			// The view keeps its loading and error state while in the queue, and instantiateItem
			// may not reset it.
			recycledViews.add(itemView);			
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			GiftItemRecycleView itemView;
			// A new view gets MATCH_PARENT in both directions, and a reused view keeps the layout
			// params it already has.
			if (recycledViews.isEmpty()) {
				itemView = new GiftItemRecycleView(context);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				itemView = recycledViews.poll();
			}
			itemView.setLandScape(landScape);
			if(liveAuchorBean != null){
				itemView.setLiveAuchorBean(liveAuchorBean);
			}
			itemView.setPlatform(platform);
			// The tag records the adapter position the view was built for.
			itemView.setTag(position);
			int categoryPosition = getCategoryPosition(position);
			if (categories != null && categoryPosition < categories.size()) {
				Category category = categories.get(categoryPosition);
				// A null category leaves the view's list and loading state as they were, which can
				// be a reused view's old content.
				if(category != null){
					if(TextUtils.equals(category.categoryName, "WelfareData")){
						// refresh 0 shows loading, 1 shows content, and 2 shows the error view
						// with the retry listener. Any other value leaves the view's previous
						// state untouched.
						switch (category.refresh) {
						case 0:
							itemView.setLoading(true);
							break;
						case 1:
							itemView.setLoading(false);
							itemView.setError(false);
							break;
						case 2:
							itemView.setLoading(false);
							itemView.setError(true);
							itemView.setErrorRefresh(errorClickListener);
							break;
						default:
							break;
						}
					}else{
						itemView.setLoading(false);
						itemView.setError(false);
					}
					if(landScape){
						itemView.setCanScroll(true);
						// In landscape, getCategoryPosition returns the position unchanged, so
						// indexing by position reaches the same category.
						itemView.setList(categories.get(position).giftModels);
					}else{
						itemView.setCanScroll(false);
						// Turns the pager position into an offset inside this category. For
						// example, page 4 in a category starting at 3 takes giftPortModels.get(1).
						// Offsets out of range leave the list unset.
						int tempPosition = position - category.startIndex;
						if(tempPosition < category.giftPortModels.size() && tempPosition >= 0){
							itemView.setList(category.giftPortModels.get(tempPosition));
						}
					}
				}
			}
			itemView.setGiftPagerCallBack(giftSelectListener);
			GiftBaseViewPager gvPager = (GiftBaseViewPager) container;
			gvPager.addView(itemView);
			return itemView;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes categories by page position, which matches a category only in landscape.
			if(categories != null && categories.size() > position){
				return categories.get(position).name;
			}
			return "";
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Runs whenever the shown page changes. It is the only place currentView is set.
			currentView = (GiftItemRecycleView) object;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public View getPrimaryView(){
			return currentView;
		}
	};

	public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener listener) {
		this.giftSelectListener = listener;
	}

	public GiftViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GiftViewPager(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Turns off the overscroll glow on platform levels above 9.
		if(Build.VERSION.SDK_INT > 9){  
	        this.setOverScrollMode(View.OVER_SCROLL_NEVER);  
	    }  
	}
	
	public void setLandScape(boolean isLandScape){
		this.landScape = isLandScape;
		// Reattaching the adapter makes the pager rebuild its pages under the new orientation.
		setAdapter(adapter);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void setCategories(List<Category> categories) {
		// A null list clears the recycled views and the held list. A non-null list is kept by
		// reference, so later changes by the caller show up after the next notify.
		if(categories == null){
			recycledViews.clear();
			if(this.categories != null){
				this.categories.clear();
			}
		}else{
			this.categories = categories;
		}
		// Detaches every current page before the adapter is notified.
		this.removeAllViews();
		adapter.notifyDataSetChanged();
	}
	
	public void setLiveAuchorBean(AuchorBean auchor){
		this.liveAuchorBean = auchor;
	}
	
	public void dismiss(boolean gone){
		if(currentView != null){
			currentView.setRefreshState(gone);
		}
		if(giftSelectListener != null){
			giftSelectListener.onGiftSend();
		}
	}
	
	/**
	 * Setting categories to null makes getCount return 0, so the notify below empties the pager.
	 */
	public void reset(){
		dismiss(false);
		if(recycledViews != null){
			recycledViews.clear();
		}
		if(currentView != null){
			currentView.scrollToTop();
		}
		liveAuchorBean = null;
		categories = null;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Ignores touches when getPageCount is zero and there are no child views, so an empty
		// pager does not consume gestures.
		if(getPageCount()==0 && getChildCount() == 0){
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(getPageCount() == 0 && getChildCount() == 0){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Shows or hides the loading view of the page on screen. */
	public void setCurrentLoading(boolean show) {
		if (currentView != null) {
			currentView.setLoading(show);
		}
	}

	public GiftBaseItemView getCurrentGiftItemView() {
		if (currentView != null) {
			return currentView.getItemView();
		}
		return null;
	}
	
	/**
	 * In portrait, returns the position field of the first category whose range holds the page.
	 * For example, with ranges 0..2 and 3..4, page 4 gives the second category's position. A page
	 * outside every range falls back to the last index, or to 0 when the list is empty. In
	 * landscape, the page is the category index.
	 */
	public int getCategoryPosition(int position){
		if(!landScape && categories != null){
			for (Category category : categories) {
				if(category != null && position <= category.endIndex && position >= category.startIndex){
					return category.position;
				}
			}
			if(categories.size() > 0){
				return categories.size() - 1;
			}
			return 0;
		}
		return position;
	}
	
	private OnClickListener errorClickListener;
	public void setErrorClickListener(OnClickListener listener){
		errorClickListener = listener;
	}

	public void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}

	public void refreshCurrentView() {
		if (currentView != null) {
			currentView.refreshList();
		}
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
}
