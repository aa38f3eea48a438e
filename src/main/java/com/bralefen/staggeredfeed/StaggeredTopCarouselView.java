/*
 * Shows one channel's dispatch items as an auto-advancing ViewPager2 carousel with a countdown
 * page indicator, the current live feed's hot degree and name, and a live player placed inside the
 * selected page. updateChannel loads a channel model into the adapter, rewinds the pager and picks
 * the first live feed. Each page selection then updates the current feed and the cover and play
 * container references. When both the auto-play controller and the parent list are set, a delayed
 * checkTopCarousel call follows. Player callbacks fade the page cover in or out. playLive2
 * attaches the given play view to the cached container and starts the live source.
 */
package com.bralefen.staggeredfeed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.engine.glide.GlideImageLoader;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.feeds.dispatch.AutoPlayHelper;
import com.bralefen.feeds.dispatch.CountDownViewPagerIndicator;
import com.bralefen.feeds.dispatch.recyclers.TopDispatchAdapter;
import com.bralefen.feeds.dispatch.recyclers.TopDispatchChannelModel;
import com.bralefen.feeds.dispatch.recyclers.TopDispatchItem;
import com.bralefen.main.FeedView;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.resources.utils.Resource;
import com.bralefen.staggeredfeed.sub.audio.LiveAutoPlayController;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserRemarkUtils;
import com.bralefen.utils.NumberUtils;

public class StaggeredTopCarouselView extends FrameLayout
		implements View.OnClickListener, BralefenPlayView.OnPlayStateListener, FeedView {

	/**
	 * Milliseconds used for every cover fade; it is also passed to the AutoPlayHelper constructor.
	 */
	private int fadeDuration = 300;

	/**
	 * The 1800 here matches the indicator countdown in setupIndicator, and updateChannel overrides
	 * both with the channel's duration.
	 */
	private AutoPlayHelper autoPlayHelper = new AutoPlayHelper(1800L, fadeDuration);

	/**
	 * Live feed of the selected page; null after updateChannel loads a channel with no live feeds.
	 */
	private LiveFeed feed;

	/**
	 * Number of dispatch items in the channel; a value of one or less hides the background, texts,
	 * icon and indicator.
	 */
	private int itemCount = 0;

	private ViewPager2 viewPager;

	/**
	 * ViewPager2's first child, used to find a page's item view by adapter position.
	 */
	private RecyclerView innerRecycler;

	/**
	 * Outer list handed to checkTopCarousel; without it no auto-play check is scheduled.
	 */
	private RecyclerView parentRecycler;

	private CountDownViewPagerIndicator indicator;

	private TextView hotDegreeText;

	private ImageView degreeIcon;

	private TextView nameText;

	private ImageView backgroundImage;

	/**
	 * Cover image of the selected page, faded out on the first video frame and back in when
	 * playback stops.
	 */
	private ImageView cover;

	int channelIndex;

	/**
	 * Set on every page selection and cleared by updateChannel, so the delayed single-feed check
	 * is skipped once a page has been selected.
	 */
	private boolean userSelected = false;

	private RelativeLayout playContainer;

	private BralefenPlayView playView;

	private LiveAutoPlayController autoPlayController;

	/**
	 * Clicks report the channel model and this view's current live feed rather than the clicked
	 * dispatch feed.
	 */
	private TopDispatchAdapter adapter = new TopDispatchAdapter(new TopDispatchAdapter.Listener() {
		@Override
		public void onItemClick(@NonNull View view, @NonNull TopDispatchItem.TopDispatchFeed feed, int position) {
			action.onItemClick(view, channelModel, position, StaggeredTopCarouselView.this.feed);
		}
	});

	private TopDispatchChannelModel channelModel;

	private Action action;

	/**
	 * Starts at -1 so the first selection is always handled; a repeated selection of the same
	 * position is ignored.
	 */
	private int selectedPage = -1;

	public StaggeredTopCarouselView(Context context) {
		super(context);
		initViews();
	}

	public StaggeredTopCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public StaggeredTopCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Returns null for a missing model or feed list and for an index at or beyond the list size.
	 */
	private TopDispatchItem getDispatchItem(int index) {
		if (channelModel == null) {
			return null;
		}
		if (channelModel.getFeeds() == null) {
			return null;
		}
		if (channelModel.getFeeds().size() > 0 && index < channelModel.getFeeds().size()) {
			return channelModel.getFeeds().get(index);
		}
		return null;
	}

	/**
	 * Maps a pager position onto the item list by modulo, e.g. position 7 with 3 feeds gives index
	 * 1; an empty or missing list returns the position unchanged.
	 */
	private int wrapIndex(int index) {
		if (channelModel == null) {
			return index;
		}
		if (channelModel.getFeeds() == null) {
			return index;
		}
		if (channelModel.getFeeds().size() > 0) {
			return index % channelModel.getFeeds().size();
		} else {
			return index;
		}
	}

	/**
	 * Inflates the layout and wires the indicator, adapter and auto-play helper to the pager
	 * before the page callback is registered.
	 */
	private void initViews() {
		View.inflate(getContext(), R.layout.staggered_top_carousel_view, this);
		viewPager = this.findViewById(R.id.view_pager);
		hotDegreeText = this.findViewById(R.id.hot_degree);
		nameText = this.findViewById(R.id.name);
		indicator = this.findViewById(R.id.indicator);
		degreeIcon = this.findViewById(R.id.hot_degree_icon);
		setupIndicator();
		viewPager.setAdapter(adapter);
		// Swiping is disabled, so pages change only through the auto-play helper or
		// setCurrentItem.
		viewPager.setUserInputEnabled(false);
		indicator.setCountDownEnabled(true);
		indicator.attachViewPager(viewPager, RecyclerView.NO_POSITION);
		autoPlayHelper.bindViewPager(viewPager);
		if (viewPager.getChildCount() > 0 && (viewPager.getChildAt(0) instanceof RecyclerView)) {
			innerRecycler = (RecyclerView) viewPager.getChildAt(0);
		}
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				userSelected = true;
				if (selectedPage == position) {
					return;
				}
				selectedPage = position;

				final int itemIndex = wrapIndex(position);
				TopDispatchItem item = getDispatchItem(itemIndex);
				if (item == null) {
					return;
				}
				if (action == null) {
					return;
				}
				// Dispatch items beyond the end of the live feed list leave the current feed and
				// name unchanged.
				if (itemIndex < channelModel.getLiveFeeds().size()) {
					feed = channelModel.getLiveFeeds().get(itemIndex);
					action.onItemShow(channelIndex, itemIndex, StaggeredTopCarouselView.this.feed, item);

					final View itemView;
					// The page may not be laid out yet, so this lookup can return null and keep
					// the previous cover and container.
					itemView = innerRecycler.getLayoutManager().findViewByPosition(position);
					if (itemView != null) {
						cover = itemView.findViewById(com.bralefen.feeds.R.id.cover);
						playContainer = itemView.findViewById(R.id.play_container);
					}
					refreshFeedInfo(StaggeredTopCarouselView.this.feed);
					// Marks the feed for carousel playback; onBufferingStart clears the flag
					// again.
					feed.playInTopCarousel = true;
					if (autoPlayController != null && parentRecycler != null) {
						// After 100 ms the page is looked up again, but only if the first lookup
						// failed, and then the controller is asked to check the carousel.
						ThreadUtils.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 页面可能尚未布局，延迟后再查找
								if (itemView == null) {
									View itemViewTemp = innerRecycler.getLayoutManager().findViewByPosition(position);
									if (itemViewTemp != null) {
										cover = itemViewTemp.findViewById(com.bralefen.feeds.R.id.cover);
										playContainer = itemViewTemp.findViewById(R.id.play_container);
									}
								}
								autoPlayController.checkTopCarousel(parentRecycler);
							}
						}, 100);
					}
				}
			}
		});
		backgroundImage = this.findViewById(R.id.background);
	}

	/**
	 * 处理页指示器
	 */
	private void setupIndicator() {
		// Indicator bars are 20 dp wide and 2 dp high with 3 dp spacing; normal and track share
		// one colour while progress is white.
		indicator.setIndicatorHeight(Resource.INSTANCE.dpToPx(2));
		indicator.setIndicatorSpacing(Resource.INSTANCE.dpToPx(3));
		indicator.setIndicatorWidth(Resource.INSTANCE.dpToPx(20));
		indicator.setCountDownDuration(1800.0F);
		indicator.setNormalColor(ResourcesCompat.getColor(getResources(), com.bralefen.resources.R.color.indicator_color, null));
		indicator.setTrackColor(ResourcesCompat.getColor(getResources(), com.bralefen.resources.R.color.indicator_color, null));
		indicator.setProgressColor(Color.WHITE);
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * 是否自动播放
	 * @param isAutoPlay 是否自动播放
	 */
	public void setAutoPlay(boolean isAutoPlay) {
		autoPlayHelper.setAutoPlay(isAutoPlay);
		if (isAutoPlay) {
			// Enabling auto-play empties the countdown bar so it restarts from zero.
			indicator.setProgress(0);
		}
	}

	public void setAutoPlayController(LiveAutoPlayController autoPlayController) {
		this.autoPlayController = autoPlayController;
	}

	public void setParentRecycler(RecyclerView parentRecycler) {
		this.parentRecycler = parentRecycler;
	}

	public LiveFeed getCurrentFeed() {
		return feed;
	}

	public boolean isPlaying() {
		return playView != null && playView.isPlaying();
	}

	public void resetPlayer() {
		releasePlayer(true);
	}

	/**
	 * Stops and detaches the play view but keeps the reference, unlike removePlayView. The cover
	 * is then made opaque over 10 ms for either argument.
	 */
	public void releasePlayer(boolean showCover) {
		if (playView != null) {
			playView.stopPlay();
			ViewParent parent = playView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(playView);
			}
		}
		if (cover != null) {
			cover.animate().alpha(1f).setDuration(10).start();
		}
	}

	/**
	 * Prefers the user's remark over the verified name unless the author is in mystery-online
	 * mode. The name stays empty when the author or nickname is missing. The degree icon is loaded
	 * only when a URL is present; otherwise the previous image stays.
	 */
	private void refreshFeedInfo(LiveFeed feed) {
		if (feed == null) {
			return;
		}
		// 设置热力
		if (feed.left_hot_degree_icon != null) {
			GlideImageLoader.Companion.getInstance().loadImage(feed.left_hot_degree_icon, degreeIcon);
		}
		hotDegreeText.setText(NumberUtils.formatYi(feed.hot_degree));
		String showName = "";
		if (feed.author != null && feed.author.nickname != null) {
			showName = feed.author.getVerifiedName();
		}
		String remarkName = feed.author != null ? UserRemarkUtils.getRemark(feed.author.uid) : null;
		if (feed.author != null && feed.author.isMysteryOnline()) {
			nameText.setText(showName);
		} else {
			if (!TextUtils.isEmpty(remarkName)) {
				nameText.setText(remarkName);
			} else {
				nameText.setText(showName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.play_container) {
			releasePlayer(false);
		}
	}

	/**
	 * Expects a non-null model with a non-null feed list. The adapter gets the model before the
	 * pager is rewound to page 0, and any player from the previous channel is released.
	 */
	public void updateChannel(int channelIndex, TopDispatchChannelModel channelModel) {
		this.channelIndex = channelIndex;
		this.channelModel = channelModel;
		// 设置页指示器页数
		itemCount = channelModel.getFeeds().size();
		indicator.setCount(itemCount);
		// 设置轮播时长
		long duration = channelModel.getDuration() * 1000;
		indicator.setCountDownDuration(duration);
		autoPlayHelper.setInterval(duration);
		adapter.setModel(channelModel);
		autoPlayHelper.restart();
		viewPager.setCurrentItem(0, false);
		// 加载背景图
		if (channelModel.getMaskUrl() != null) {
			GlideImageLoader.Companion.getInstance().loadImage(channelModel.getMaskUrl(), backgroundImage);
		}

		resetPlayer();
		if (channelModel.getLiveFeeds().size() > 0) {
			feed = channelModel.getLiveFeeds().get(0);
			userSelected = false;
			// With exactly one live feed, this method marks it for play itself. After 500 ms it
			// runs the carousel check, unless a page was selected meanwhile or the pager has no
			// laid-out children.
			if (channelModel.getLiveFeeds().size() == 1) {
				feed.playInTopCarousel = true;
				if (autoPlayController != null && parentRecycler != null) {
					ThreadUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (userSelected) {
								return;
							}
							if (innerRecycler != null && innerRecycler.getLayoutManager() != null && innerRecycler.getLayoutManager().getChildCount() > 0) {
								View itemView = innerRecycler.getLayoutManager().findViewByPosition(0);
								if (itemView != null) {
									cover = itemView.findViewById(com.bralefen.feeds.R.id.cover);
									playContainer = itemView.findViewById(R.id.play_container);
								}
								autoPlayController.checkTopCarousel(parentRecycler);
							}
						}
					}, 500);
				}
			}
			refreshFeedInfo(feed);
		} else {
			feed = null;
			hotDegreeText.setText("");
			nameText.setText("");
		}
		// 只有一项时隐藏背景、热度、名称和指示器
		if (itemCount <= 1) {
			backgroundImage.setVisibility(GONE);
			hotDegreeText.setVisibility(GONE);
			nameText.setVisibility(GONE);
			indicator.setVisibility(GONE);
			degreeIcon.setVisibility(GONE);
		} else {
			backgroundImage.setVisibility(VISIBLE);
			hotDegreeText.setVisibility(VISIBLE);
			nameText.setVisibility(VISIBLE);
			indicator.setVisibility(VISIBLE);
			degreeIcon.setVisibility(VISIBLE);
		}
	}

	@Override
	public BaseFeed getFeed() {
		return feed;
	}

	@Override
	public void onBufferingStart() {
		if (feed != null) {
			feed.playInTopCarousel = false;
		}
		pausePlayer();
		removePlayView();
		if (cover != null) {
			cover.animate().alpha(1f).setDuration(fadeDuration).start();
		}
	}

	@Override
	public void onBufferingStop() {

	}

	@Override
	public void onPlayFirstFrame() {
		if (cover != null) {
			cover.animate().alpha(0f).setDuration(fadeDuration).start();
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {

	}

	@Override
	public void onError(int what, int extra) {
		// Removal is posted through ThreadUtils instead of running inside the player callback.
		ThreadUtils.post(new Runnable() {
			@Override
			public void run() {
				removePlayView();
			}
		});
	}

	/**
	 * Detaches the play view and drops the reference without stopping it.
	 */
	public void removePlayView() {
		if (playView == null) {
			return;
		}
		if (playView.getParent() instanceof ViewGroup) {
			((ViewGroup)playView.getParent()).removeView(playView);
		}
		playView = null;
	}

	@Override
	public void onProgress(int progress, int buffer) {

	}

	/**
	 * Stops only a playing view and keeps the reference for a later release or removal.
	 */
	public void pausePlayer() {
		if (playView == null) {
			return;
		}
		if (playView.isPlaying()) {
			playView.stopPlay();
		}
	}

	@Override
	public void onPlayCompelete() {

	}

	@Override
	public void onSeekCompelete() {

	}

	/**
	 * Does nothing while the current view is playing. Otherwise it adopts the given view and
	 * places it at index 0 of the container, so later children draw above it. The view is attached
	 * only when a container has been found, and the source is taken from the current feed.
	 */
	public void playLive2(int position, BralefenPlayView playView) {
		if (this.playView != null && this.playView.isPlaying()) {
			return;
		}
		this.playView = playView;
		FrameLayout.LayoutParams count = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (playContainer != null) {
			playContainer.addView(playView, 0, count);
		}

		this.playView.setLiveSource(feed.getSn(), feed.relay.getUsign(), feed.getPull_url(), feed.getEncode());
		this.playView.startPlay();
	}

}
