/*
 * Shows nearby focus feeds in a two-column staggered grid with a city icon strip, wiring an
 * ExploreNearByAdapter, a click listener and an ExploreNearbyDataLoader into a
 * RecyclerListViewWrapper. The inflated view and the wrapper setup are created once and reused if
 * the view is recreated; onCreate must have read a non-null category from the arguments before
 * onViewCreated uses it. A data observer and the layout manager work as a pair: a full data change
 * sets needScrollReset, and the next real layout restarts adapter statistics, except after the
 * very first change. Refresh entry points scroll to the top and ask the wrapper to reload, and the
 * filter dialog changes the loader's gender and refreshes while the snackbar is disabled.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.exploretag.HotOptionMenu;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.nearby.NearbyFilterManager;
import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.FilterParamBean;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.topic.twocoloum.TwoColumnFeedActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video.utils.VideoUtil;

import java.util.List;
import java.util.Objects;

public class ExploreNearbyFragment extends BaseExploreFragment implements NearbyFilterManager.OnFilterClickListener, FilterListener {
    public static final String TAG = "ExploreNearbyFragment";

    /**
     * Kept across view recreation so onCreateView returns the same inflated hierarchy.
     */
    private View contentView;
    private RecyclerListViewWrapper<ExploreNearbyDataLoader.FocusWithPengpeng, FocusData> listWrapper;
    ExploreNearByAdapter adapter;
    private ExploreNearbyDataLoader dataLoader;
    private StaggeredGridLayoutManager layoutManager;

    private StaggeredFeedViewListenerImpl feedListener;

    /**
     * Read once when the fragment is constructed and handed to the loader; later filter changes go
     * straight to the loader.
     */
    private int gender = NearbyFilterManager.getGender();
    private TitleCategoryBean category;

    /**
     * The all-cities button opens AllCityActivity with the currently matched city, which may be
     * null; a city tap logs the title and opens a two-column feed for that city's name and title,
     * and a null bean is ignored.
     */
    private CityIconHorizonView.Listener cityListener = new CityIconHorizonView.Listener() {
        @Override
        public void onAllCityClick(View view) {
            Intent intent = new Intent(getActivity(), AllCityActivity.class);
            intent.putExtra("selectedCity", selectedCity);
            getActivity().startActivity(intent);
        }

        @Override
        public void onCityClick(CityIconManager.CityIconBean data, View view) {
            if (data != null){
                String feedTitle = data.title;
                String feedName = data.name;
                EventAgentWrapper.onEvent(getActivity(), "local_city_enter", "city",feedTitle);
                Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
                intent.putExtra("feedName", feedName);
                intent.putExtra("feedTitle", feedTitle);
                getActivity().startActivity(intent);
            }

        }
    };
    /**
     * Matched from the current location in onViewCreated; stays null when no icon or region
     * fallback fits.
     */
    CityIconManager.CityIconBean selectedCity;
    String categoryName;
    private int tagPosition;
    /**
     * Set by the adapter observer on a full data change and cleared by the layout manager once a
     * real layout has completed.
     */
    boolean needScrollReset = false;
    /**
     * Makes the first full data change skip starting statistics; only later changes start them.
     */
    boolean firstLoad = true;

    /**
     * Stores tag plus one, so tag 0 becomes tagPosition 1; with a null bundle no arguments are set
     * at all.
     */
    public static ExploreNearbyFragment newInstance(Bundle bundle, int tag) {
        ExploreNearbyFragment fragment = new ExploreNearbyFragment();
        if (bundle != null) {
            bundle.putInt("tagPosition", tag + 1);
            fragment.setArguments(bundle);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that category and categoryName exist before onViewCreated
        // builds the adapter and listener.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category");
            if (category != null) {
                categoryName = category.rank_name;
            }
            tagPosition = bundle.getInt("tagPosition");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, as the fragment framework adds the returned
        // view itself.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_explore_nearby, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All list wiring happens only on the first view creation; a recreated view reuses the
        // existing wrapper and adapter.
        if (null == listWrapper) {
            listWrapper = contentView.findViewById(R.id.list_view);
            // Two columns laid out vertically; the span count is also given to the item decoration
            // below.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL){
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // Returns early unless a full data change is pending, or during a pre-layout.
                    if (!needScrollReset || state.isPreLayout()){
                        return;
                    }

                    // The first full data change only clears firstLoad; each later one starts
                    // statistics on the adapter.
                    if (firstLoad){
                        firstLoad = false;
                    }else {
                        if (adapter != null) {
                            adapter.startStatistics();
                        }
                    }

                    // Cleared so statistics start once per full change, not on every following
                    // layout pass.
                    needScrollReset = false;
                }
            };
            feedListener = new StaggeredFeedViewListenerImpl(getActivity(), category.rank_name) {
                @Override
                public void onFeedClick(View view, BaseFocusFeed feed) {
                    if (feed == null) {
                        return;
                    }

                    // Real type 3 opens the picture detail and 4 opens the video player, both with
                    // the adapter's whole feed list so the viewer can move between items; every
                    // other type jumps to the focus page.
                    switch (feed.getRealType()) {
                        case 3:
                            PictureUtil.openPictureDetail(getActivity(), feed, adapter.getFeeds());
                            break;
                        case 4:
                            VideoUtil.openVideo(getActivity(), feed, categoryName, null, adapter.getFeeds(), null);
                            break;
                        default:
                            // A feed with a positive distance is tagged as nearby, otherwise as
                            // personal; for example distance 0 yields
                            // EXPLORE_LOCAL_NEARBY_PERSONAL.
                            String from = feed.distance > 0 ? Events.VideoFrom.EXPLORE_LOCAL_NEARBY.toString() : Events.VideoFrom.EXPLORE_LOCAL_NEARBY_PERSONAL.toString();
                            ActivityJumpUtils.jumpFocuse(feed, getActivity(),
                                    from, categoryName, -1, "local");
                            // A watch is recorded only for feeds whose type is 1, after the jump
                            // has been started.
                            if (feed.type == 1) {
                                WatchEventHelper.getInstance().recordWatch(feed);
                            }
                            break;
                    }
                }
            };

            // The first icon whose title appears inside the province-plus-city string wins, so the
            // order of the icon list decides between overlapping titles.
            List<CityIconManager.CityIconBean> cityIconBeanArrayList = CityIconManager.getInstance().getCityIcons();
            String location = Location.getProvince() + Location.getCity();
            for (CityIconManager.CityIconBean data : cityIconBeanArrayList){
                if (data != null && location.contains(data.title)){
                    selectedCity = data;
                    break;
                }
            }


            // With no direct match, falls back to the overseas or the Hong Kong, Macau and Taiwan
            // icon; any other location leaves selectedCity null.
            if (selectedCity == null){
                boolean isHongKongMacauTaiwan = HotOptionMenu.isHongKongMacauTaiwan(location);
                boolean isOverseas = HotOptionMenu.isOverseas(location);
                if (isOverseas){
                    selectedCity = CityIconManager.findOverseasBean(cityIconBeanArrayList);
                }else if (isHongKongMacauTaiwan){
                    selectedCity = CityIconManager.findHongKongMacauTaiwanBean(cityIconBeanArrayList);
                }

            }

            adapter = new ExploreNearByAdapter(listWrapper, getActivity(), cityListener, feedListener, category.rank_name, false);
            // Only onChanged has an effect; the range callbacks just forward to the base class, so
            // partial updates never trigger the statistics restart.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    needScrollReset = true;
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int fromPosition, int toPosition) {
                    super.onItemRangeInserted(fromPosition, toPosition);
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
            // Statistics start paused; onLayoutCompleted restarts them after a later full data
            // change.
            adapter.onPauseStatistics();
            // The loader receives the gender captured at construction and the category's red
            // packet flag.
            dataLoader = new ExploreNearbyDataLoader(gender, category.showRedPacket());

            // paddingTop serves both the item decoration and the recycler's own top padding.
            int paddingTop = getResources().getDimensionPixelOffset(2131100391);
            int spaceSize = getResources().getDimensionPixelOffset(2131100390);
            // ItemDecoration is an inner class of the adapter, so it is created through the
            // adapter instance.
            ExploreNearByAdapter.ItemDecoration itemDecoration = Objects.requireNonNull(adapter).new ItemDecoration(spaceSize, paddingTop, layoutManager.getSpanCount());
            listWrapper.setup(layoutManager, adapter, dataLoader, itemDecoration);
            RecyclerView recyclerView = listWrapper.getRecyclerView();
            // Overrides only the top padding and keeps the other three sides.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(),recyclerView.getPaddingBottom());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports display statistics with the flag true for the list as it stands when the
        // fragment is destroyed.
        if (adapter != null && listWrapper != null) {
            adapter.reportDisplayStatistics(true, listWrapper.getRecyclerView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads automatically only when the adapter holds no data, and with the flag false unlike
        // refresh; this relies on onViewCreated having created the adapter.
        if (adapter.getDataCount() == 0) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }

            listWrapper.refresh(false);
        }
    }

    @Override
    public void refresh() {
        if (listWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }

            // Passes true, while onResume's automatic load passes false.
            listWrapper.refresh(true);
        }
    }

    @Override
    public void setRefreshing(boolean switchLiveState) {
        if (listWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }

            // The caller's switchLiveState is passed straight through as the wrapper's refresh
            // flag.
            listWrapper.refresh(switchLiveState);
        }
    }

    @Override
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }

        // Before the list is set up there are no items to count.
        return 0;
    }

    public void onExposedChanged(boolean exposed) {

    }


    @Override
    public void onFilterSelected(FilterParamBean filterParamBean) {
        if (filterParamBean != null && filterParamBean.gender != -1 && dataLoader != null) {
            dataLoader.setGender(filterParamBean.gender);
            refresh();
        }
    }

    @Override
    public void onDismiss() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SnackBarBaseFragmentActivity) {
            ((SnackBarBaseFragmentActivity) activity).setSnackBarEnabled(true);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFilterClick() {

        // The snackbar is turned off before the dialog opens and turned back on in onDismiss.
        FragmentActivity activity = getActivity();
        if (activity instanceof SnackBarBaseFragmentActivity) {
            ((SnackBarBaseFragmentActivity) activity).setSnackBarEnabled(false);
        }

        // Passes this fragment as the listener, so selections come back through onFilterSelected
        // and onDismiss.
        NearbyFilterManager.getInstance().showFilterDialog(getContext(), contentView, 1, ExploreNearbyFragment.this);
    }
}
