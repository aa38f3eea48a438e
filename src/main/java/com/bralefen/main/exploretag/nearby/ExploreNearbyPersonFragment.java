/*
 * Shows a list of nearby people in a tab, with gender and time filters. onCreateView and
 * onViewCreated build the layout, list wrapper, adapter and data loader once and reuse them when
 * the view is recreated. onResume starts the first load while the adapter is empty. A filter
 * choice arrives in onFilterChanged, which passes the values to the loader and then either
 * refreshes now or marks a pending refresh if a load is running. showFilter turns the host
 * activity's snackbar off while the filter window is open, and onDismiss turns it back on.
 */
package com.bralefen.main.exploretag.nearby;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.NearbyPersonData;
import com.bralefen.main.nearby.NearbyFilterManager;
import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.FilterParamBean;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.Objects;

public class ExploreNearbyPersonFragment extends BaseFragment implements TabFragListener, NearbyFilterManager.OnFilterClickListener, FilterListener {
    private View rootView;
    private RecyclerListViewWrapper<NearbyPersonData, NearbyPersonData> listWrapper;
    private ExploreNearByPersonAdapter adapter;
    private ExploreNearbyPersonDataLoader dataLoader;
    /**
     * The starting filter values are read from NearbyFilterManager when the fragment is
     * constructed and are handed to the data loader when onViewCreated builds it.
     */
    private int genderFilter = NearbyFilterManager.getGender();
    private int timeDiffFilter = NearbyFilterManager.getTimeDiff();

    private LinearLayoutManager layoutManager;

    public static ExploreNearbyPersonFragment newInstance() {
        return new ExploreNearbyPersonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across view re-creation, so the layout is inflated only on the first
        // call and the same view is returned after that.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_explore_nearby, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This guard makes the setup run once per fragment instance; later onViewCreated calls
        // keep the existing wrapper, adapter and loader with their loaded data.
        if (listWrapper == null) {
            listWrapper = (RecyclerListViewWrapper) rootView.findViewById(R.id.list_view);
            listWrapper.getEmptyView().setEmptyIcon(2131167918);
            listWrapper.getEmptyView().setEmptyText(StringUtils.getString(2131297044, new Object[0]));
            // CleverLoadingLinearLayoutManager is an inner class bound to this wrapper instance,
            // so it is created through the wrapper.
            layoutManager = Objects.requireNonNull(listWrapper).new CleverLoadingLinearLayoutManager(getContext());
            adapter = new ExploreNearByPersonAdapter(listWrapper, getActivity());
            dataLoader = new ExploreNearbyPersonDataLoader(genderFilter, timeDiffFilter);
            listWrapper.setup(layoutManager, adapter, dataLoader, null);
            RecyclerView rv = listWrapper.getRecyclerView();
            // Keeps the current left, right and bottom padding and sets only the top padding to
            // 1dp converted to pixels.
            rv.setPadding(rv.getPaddingLeft(), DisplayUtils.dip2px(1f), rv.getPaddingRight(), rv.getPaddingBottom());
        }
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabLeave() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is loaded yet, so coming back to the fragment keeps the current
        // list; false marks the load as not a pull-down.
        if (adapter.getDataCount() == 0) {
            listWrapper.refresh(false);
        }
    }

    public void refresh() {
        refreshList(true);
    }

    /**
     * Returns 0 before onViewCreated has built the adapter.
     */
    public int getAdapterCount() {
        return (adapter != null ? adapter.getItemCount() : 0);
    }

    @Override
    public void onFilterChanged(FilterParamBean param) {
        // A value of -1 in gender or timediff means that filter was left unchanged, and the loader
        // keeps its current value; for example gender 1 with timediff -1 updates only the gender.
        if (param != null) {
            if (param.gender != -1) {
                if (dataLoader != null) {
                    dataLoader.setGender(param.gender);
                }
            }
            if (param.timediff != -1) {
                if (dataLoader != null) {
                    dataLoader.setTimeDiff(param.timediff);
                }
            }
            // While a load is running, the refresh is deferred by flagging the loader as pending
            // instead of starting a second request; otherwise the list refreshes at once from the
            // top.
            if (dataLoader != null && dataLoader.getLoading()) {
                dataLoader.setPending(true);
            } else {
                refresh();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Turns the snackbar back on after showFilter turned it off, but only when the host is a
        // SnackBarBaseFragmentActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof SnackBarBaseFragmentActivity) {
            ((SnackBarBaseFragmentActivity) activity).setSnackBarEnabled(true);
        }
    }

    public void setUserVisible(boolean visible) {

    }

    @Override
    public void showFilter() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SnackBarBaseFragmentActivity) {
            ((SnackBarBaseFragmentActivity) activity).setSnackBarEnabled(false);
        }
        EventAgentWrapper.onEvent(getContext(), "nearby_people_select_click");
        // This fragment is passed as the listener for the filter window.
        NearbyFilterManager.getInstance().showFilterWindow(getContext(), rootView, 3, this);
    }

    public void refreshList(boolean isPullDown) {
        if (listWrapper != null) {
            if (layoutManager != null) {
                // Jumps to the first item with zero offset before reloading, so new results are
                // shown from the top.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.refresh(isPullDown);
        }
    }

}
