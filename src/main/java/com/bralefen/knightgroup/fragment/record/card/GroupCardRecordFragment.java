/*
 * Shows a pull-to-refresh list of group card records. onViewCreated passes the view to initView,
 * which finds the recycler wrapper in the layout and wires it with a card record data loader as
 * its refresh listener and a card record adapter; the wrapper then loads pages through them. Error
 * code 1308, from either the adapter's empty state or a head refresh, replaces the empty or error
 * text with a fixed message and hides the retry button. onResume starts a refresh whenever the
 * adapter holds no data.
 */
package com.bralefen.knightgroup.fragment.record.card;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.adapter.KnightGroupCardRecordAdapter;
import com.bralefen.knightgroup.bean.KnightCardRecord;
import com.bralefen.knightgroup.dataloader.KnightGroupCardRecordDataLoader;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.knightgroup.wrapper.KnightGroupBelongRecyclerViewWrapper;
import com.bralefen.main.RlwSwipeHandler;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;

public class GroupCardRecordFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {

    /**
     * Assigned in initView from the layout. onResume and the adapter callbacks use it without a
     * null check, so they depend on initView having run first.
     */
    protected KnightGroupBaseRecyclerViewWrapper<KnightCardRecord, KnightCardRecord> recyclerWrapper;
    protected RecyclerListViewWrapper.RefreshAdapter<KnightCardRecord, KnightCardRecord> refreshAdapter;
    protected RecyclerListViewWrapper.RefreshListener<KnightCardRecord, KnightCardRecord> refreshListener;
    private RecyclerView recyclerView;
    private View extraView;

    /**
     * The wrapper is set up once for each new view, when the view's wrapper is not yet
     * recyclerWrapper; otherwise only extraView is looked up again. The listener and adapter are
     * created before setup because setup takes both.
     */
    private void initView(View view) {
        KnightGroupBaseRecyclerViewWrapper<KnightCardRecord, KnightCardRecord> wrapper = createRecyclerWrapper(view);
        if (recyclerWrapper != wrapper) {
            recyclerWrapper = wrapper;
            // setHasFixedSize tells RecyclerView that adapter changes do not change its own size,
            // so it can skip a full layout pass on updates.
            recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setHasFixedSize(true);//设置固定大小
            recyclerWrapper.setListener(this);
            recyclerWrapper.getRefreshLayout().setBackgroundColor(Color.TRANSPARENT);
            refreshListener = createRefreshListener();
            // The layout manager is an inner class of the wrapper, so it is created with
            // recyclerWrapper.new and is bound to this wrapper instance.
            RecyclerListViewWrapper.CleverLoadingLinearLayoutManager manager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getContext());

            refreshAdapter = createAdapter();
            recyclerWrapper.setup(manager, refreshAdapter, refreshListener, null);
            recyclerWrapper.setSwipeHandler(new RlwSwipeHandler(recyclerWrapper.getRefreshLayout()));

        }

        extraView = view.findViewById(R.id.f1);
    }


    public static final GroupCardRecordFragment newInstance() {
        GroupCardRecordFragment groupRecordFragment = new GroupCardRecordFragment();

        return groupRecordFragment;
    }

    @Override
    public void onEmptyViewJumpClick(View view) {

    }

    /**
     * Besides building the adapter, this registers the head refresh callback on recyclerWrapper,
     * so it must run after recyclerWrapper is assigned, as it does in initView.
     */
    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        RecyclerListViewWrapper.RefreshAdapter<KnightCardRecord, KnightCardRecord> adapter = new KnightGroupCardRecordAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingView(View view, AdapterLoadingView adapterLoadingView, boolean b, boolean b1) {
                // Loading-view events go straight to the wrapper.
                recyclerWrapper.onLoadingView(view, adapterLoadingView, b, b1);
            }
        }, new KnightGroupCardRecordAdapter.EmptyErrorListener() {
            @Override
            public void onEmptyError(int errno) {
                // Only error code 1308 changes the empty view; any other code leaves its text as
                // it was.
                if (1308 == errno) {
                    recyclerWrapper.getEmptyView().setEmptyText("已不是团成员");
                }
            }
        }, getContext());
        recyclerWrapper.setOnRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<KnightCardRecord, KnightCardRecord>() {
            @Override
            public void onHeadRefreshCallback(KnightCardRecord presulttype, boolean b, boolean b1) {
                // A null head result is ignored. For 1308 the retry button becomes INVISIBLE, so
                // it keeps its space in the layout, and the error text gets the same message as
                // the empty view.
                if (presulttype != null) {
                    int errno = presulttype.errno;
                    if (errno == 1308) {
                        recyclerWrapper.getErrorView().retryView.setVisibility(View.INVISIBLE);
                        recyclerWrapper.getErrorView().setErrorText("已不是团成员");
                    }
                }
            }

            @Override
            public void onFootRefreshCallback(KnightCardRecord data, boolean b, boolean b1) {

            }
        });
        adapter.setLoadingEnabled(false);
        return adapter;
    }


    /**
     * The wrapper fetches pages through the returned loader; its raw type is assigned to the typed
     * refreshListener field without a check.
     */
    protected RecyclerListViewWrapper.RefreshListener createRefreshListener() {
        return new KnightGroupCardRecordDataLoader();
    }


    protected KnightGroupBaseRecyclerViewWrapper createRecyclerWrapper(View view) {
        // The cast requires the view with id F0 to be a KnightGroupBelongRecyclerViewWrapper, and
        // any other type throws ClassCastException; an absent view yields null.
        return (KnightGroupBelongRecyclerViewWrapper) view.findViewById(R.id.F0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it, since the fragment attaches the returned view;
        // the wiring waits for onViewCreated.
        View view = inflater.inflate(R.layout.I, container, false);
        return view;
    }

    @Override
    public void onErrorViewRefreshClick(View view) {
        // The null check makes the click do nothing while initView has not yet set
        // recyclerWrapper.
        if (recyclerWrapper != null) recyclerWrapper.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing only when the adapter is empty keeps loaded records when the user returns to
        // the fragment, while a first visit or an empty result starts a new load.
        int count = refreshAdapter.getDataCount();
        if (count == 0) {
            recyclerWrapper.refresh();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }
}
