/*
 * Shows a one-column staggered list of PK feed entries for one category tab, fed by a
 * RecyclerListViewWrapper. onCreate reads the category and name source from the arguments.
 * onViewCreated builds the layout manager, adapter, loader, decoration and scroll listener once,
 * because it only does so while listWrapper is null. The adapter observer's onChanged sets
 * dataChanged, and the layout manager's onLayoutCompleted consumes that flag after a non-measuring
 * pass: it hides the page and restarts the live schedule, except on the first such pass. Feed taps
 * go through a tourist check in optimize mode before openFeed navigates and logs, while onResume
 * and setRefreshing scroll to the top and reload through the wrapper.
 */
package com.bralefen.main.exploretag.pk;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bralefen.R;
import com.bralefen.advertmanager.AdReportManager;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.exploretag.CategoryBeanWithCard;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;
import com.bralefen.network.NetWorkBean;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;

public class ExplorePkFragment extends BaseExploreFragment implements TabFragListener {
    /**
     * Read from the "category" argument; onViewCreated, openFeed and the feed listener dereference
     * it, so the bundle must carry it.
     */
    private TitleCategoryBean category;
    private View rootView;
    /**
     * Besides holding the list, a non-null value marks that onViewCreated has already wired
     * everything, and setRefreshing uses it as its readiness check.
     */
    private RecyclerListViewWrapper<CategoryBeanWithCard, CategoryBean> listWrapper;
    private RecyclerView recyclerView;
    private ExplorePkAdapter adapter;
    private ExplorePkDataLoader dataLoader;
    private StaggeredGridLayoutManager layoutManager;
    private LiveScheduleForRecyclerView scheduleListener;

    /**
     * Set by the adapter observer's onChanged and cleared in onLayoutCompleted once a
     * non-measuring layout pass handles it.
     */
    private boolean dataChanged;
    /**
     * Passed to ExplorePkDataLoader together with the category's card and rank names.
     */
    private String nameSource;
    /**
     * Stays true until the first data change has been laid out, so the initial load does not hide
     * the page or restart the schedule.
     */
    boolean firstLayout = true;

    public static ExplorePkFragment newInstance(Bundle bundle, int index) {
        // Delegates with an empty name source.
        return newInstance(bundle, index, "");
    }

    public static ExplorePkFragment newInstance(Bundle bundle, int index, String nameSource) {
        ExplorePkFragment fragment = new ExplorePkFragment();
        if (bundle != null) {
            // 每个tab位置
            bundle.putInt("tagPosition", index + 1);
            bundle.putString("name_source", nameSource);
            fragment.setArguments(bundle);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            category = arg.getParcelable("category");
            nameSource = arg.getString("name_source", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached, so a recreated view returns the same root and onViewCreated
        // then skips rewiring because listWrapper is already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_tag_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listWrapper == null) {
            listWrapper = view.findViewById(R.id.recycler_view_wrapper);
            recyclerView = listWrapper.getRecyclerView();

            // One vertical span, so items stack in a single column while still using the staggered
            // manager.
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    // Predictive item animations are turned off for this list.
                    return false;
                }

                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);

                    // dataChanged is set only by the observer's onChanged() below. It is
                    // cleared only when state.isMeasuring() is false; otherwise it stays set for a later
                    // pass.
                    if (dataChanged) {
                        if (!state.isMeasuring()) {
                            // 首次布局完成时不触发调度
                            if (firstLayout) {
                                // The first handled change only clears the first-layout mark;
                                // later changes hide the page and restart the schedule.
                                firstLayout = false;
                            } else {
                                if (adapter != null) {
                                    adapter.onPageHidden();
                                }

                                // Posting makes startSchedule run after onLayoutCompleted has
                                // returned, not inside the layout pass.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scheduleListener.startSchedule();
                                    }
                                });
                            }
                            dataChanged = false;
                        }
                    }
                }
            };
            // The category's rank name is the source tag for the adapter, the feed listener, the
            // click statistics and the loader.
            adapter = new ExplorePkAdapter(listWrapper, getActivity(), category.rank_name);
            StaggeredFeedViewListenerImpl feedViewListener = new StaggeredFeedViewListenerImpl(getActivity(),
                    category.rank_name, "squarechannel_" + category.name) {
                @Override
                public void onFeedClick(final View view, final BaseFocusFeed item) {
                    if (OptimizeService.isOptimizeVersion() && OptimizeService.isTouristMode()) { //优化版下
                        final FragmentActivity activity = getActivity();
                        OptimizeService optimizeService = new OptimizeService(activity);
                        // Author uid and relate id are stored on OptimizeService before the
                        // tourist check runs.
                        OptimizeService.setAuthorUid(item.author.getUid());
                        OptimizeService.setRelateId(item.relateid);
                        // Both callbacks open the feed, so the check never stops navigation; it
                        // only runs first.
                        optimizeService.checkTourist(new OptimizeService.TouristCallBack() {
                            @Override
                            public void onSkip() {
                                openFeed(view, item);
                            }

                            @Override
                            public void onResult(boolean bConfim) {
                                openFeed(view, item);
                            }
                        });
                    } else {
                        openFeed(view, item);
                    }
                }
            };
            adapter.setFeedViewListener(feedViewListener);
            adapter.setActivityListener(activityListener);
            // Only onChanged sets dataChanged; range inserts, removals, moves and changes just
            // call super and never trigger a schedule restart.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    ExplorePkFragment.this.dataChanged = true;
                    super.onChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
            });

            String source = category.rank_name;
            String name = category.card_name;
            dataLoader = new ExplorePkDataLoader(name, source, nameSource);

            int topSpace = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            // The decoration is an inner class of the adapter instance, with horizontal spacing 0,
            // vertical spacing topSpace and the span count (1).
            ExplorePkAdapter.ItemDecoration itemDecoration = adapter.new ItemDecoration(0, topSpace, layoutManager.getSpanCount());
            listWrapper.setup(layoutManager, adapter, dataLoader, itemDecoration);

            RecyclerView recyclerView = listWrapper.getRecyclerView();
            // The top padding equals topSpace and the other three sides are kept, so the first row
            // gets the same gap as the rows between items.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), topSpace, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());

            ScheduleHelperImpl scheduleHelper = new ScheduleHelperImpl(layoutManager, adapter) {
                @Override
                public NetWorkBean getNetWorkBean() {
                    FragmentActivity activity = getActivity();
                    // The network state comes from the host activity only when it implements
                    // NetWorkObserver; otherwise null is returned.
                    if (activity != null && activity instanceof NetWorkBean.NetWorkObserver) {
                        return ((NetWorkBean.NetWorkObserver) activity).getCurrentNetWorkBean();
                    } else {
                        return null;
                    }
                }
            };

            // The current user id is passed as the schedule listener's flag.
            scheduleListener = new RecyclerScrollListener(scheduleHelper, UserUtils.getUserId());
            recyclerView.addOnScrollListener(scheduleListener);
        }
    }

    /**
     * Navigates first, then logs the tap only if the view is still bound to an adapter position,
     * and records a watch only for feeds whose type is 1.
     */
    private void openFeed(View view, BaseFocusFeed feed) {
        ActivityJumpUtils.jumpFocuse(feed, getActivity(), "squarechannel_" + category.name, category.rank_name, -1, "local");

        int position = recyclerView.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            EventAgentWrapper.onLiveTabClick(getActivity(), position, category.rank_name);
        }

        if (feed != null && feed.type == 1) {
            WatchEventHelper.getInstance().recordWatch(feed);
        }
    }

    @Override
    public void onFragSelected2() {
        super.onFragSelected2();
        LivingLog.e("BaseFragment", "onFragSelected() called");

        if (adapter != null) {
            // Marks the adapter as belonging to the selected tab.
            adapter.setFragSelected(true);
        }
    }

    /**
     * True when last lies less than 30 000 ms before now; last = now - 20 000 gives true, and last
     * = now - 30 000 gives false.
     */
    private boolean isRecent(long last) {
        return (System.currentTimeMillis() - last < 30 * 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is dereferenced without a null check, so this relies on onViewCreated having
        // run. A list with no data rows (the footer row aside) gets a reload with refreshing set
        // to false.
        if (adapter.getDataCount() == 0) {
            if (layoutManager != null) {
                // The list is scrolled to the top first, so reloaded rows start from position 0.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.refresh(false);
        }
    }

    @Override
    public void setInPager(boolean isInPager) {
    }

    @Override
    public void onTabReselected() {
    }

    @Override
    public void refresh() {
        // Same path as setRefreshing with the refreshing flag on.
        setRefreshing(true);
    }

    @Override
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // Does nothing before the view is set up. Otherwise it scrolls to the top, then
        // reloads.
        if (listWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.refresh(isRefreshing);
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null && listWrapper != null) {
            // Passes the current visibility and the RecyclerView to the adapter before the
            // fragment is destroyed.
            adapter.onVisibilityChanged(isFragVisible(), listWrapper.getRecyclerView());
        }
        super.onDestroy();
    }

    private ActivityView.Listener activityListener = new ActivityView.Listener() {
        @Override
        public void onCardShow(CardInfo info, int position) {
            // Reports an ad impression only when the card has both a target and an ad_param; the
            // user id is sent only when logged in, otherwise null.
            if (!TextUtils.isEmpty(info.target) && !TextUtils.isEmpty(info.ad_param)) {
                AdReportManager.getInstance().report("channel_banner_pk", position, UserUtils.isLogin() ? UserUtils.getUserId() : null, info.ad_param);
            }
        }

        @Override
        public void onCardChange(CardInfo oldInfo, int oldPosition, CardInfo newInfo, int newPosition) {
        }
    };

    /**
     * Extends the live schedule scroll listener so Fresco stops fetching images during scrolls and
     * drags and resumes when the list settles.
     */
    class RecyclerScrollListener extends LiveScheduleForRecyclerView {

        public RecyclerScrollListener(ScheduleHelper scheduleHelper, String flag) {
            super(scheduleHelper, flag);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // super runs first so the schedule logic sees every state change before the image
            // pipeline is toggled.
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Fresco.getImagePipeline().resume();
            } else {
                Fresco.getImagePipeline().pause();
            }
        }
    }
}
