/*
 * Shows the users that match a search keyword and fetches them from the user search endpoint when
 * needed. onKeywordChanged decides whether a new search must run, and searchUsers posts the
 * keyword and updates the list when the response arrives. The fragment keeps its own users list,
 * and the adapter copies that list through replaceUsers, so follow changes from updateFollowed
 * only touch the adapter's copy. The searchKeyword, firstSource, loading, needRefresh and
 * contentView values come from BaseSearchFragment and are shared with it.
 */
package com.bralefen.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreUserFragment extends BaseSearchFragment {
    private RecyclerView recyclerView;
    protected String logTag = MoreUserFragment.class.getSimpleName();
    private MoreUserAdapter adapter;
    private List<AuchorBean> users;

    /**
     * The adapter reads searchKeyword and firstSource once, at construction, so it starts with
     * whatever values the base class holds at that moment.
     */
    public MoreUserFragment() {
        users = new ArrayList<>();
        adapter = new MoreUserAdapter(searchKeyword);
        adapter.setSource(firstSource);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        // A new search runs when the keyword changed, or when there are no results and no request
        // is in flight, or when a refresh was asked for; otherwise the existing rows are only
        // rebound.
        if (!keyword.equals(this.searchKeyword) || (users.size() == 0 && !loading) || needRefresh) {
            startSearch(keyword);
            // The response handler drops results whose keyword differs from searchKeyword, so
            // searchKeyword must hold the new keyword by the time a response comes back.
            this.searchKeyword = keyword;
            // On a refresh the old rows are cleared right away, so they are not shown while the
            // new search loads.
            if (needRefresh) {
                users.clear();
                adapter.replaceUsers(users, keyword);
            }
            needRefresh = false;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_search_more_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        contentView = recyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The view can be created after a search has already finished, so the rows held so far are
        // pushed into the adapter before the loading or empty state is chosen.
        adapter.replaceUsers(users, searchKeyword);

        if (loading) {
            showLoading();
        } else if (users.size() == 0) {
            showEmpty();
        }
    }

    @Override
    public void updateFollowed(String uid, boolean followed) {
        if (adapter != null)
            adapter.setFollowed(uid, followed);
    }

    /**
     * Keeps its own list of users, filled only by replaceUsers, and binds each row with the
     * current keyword.
     */
    private static class MoreUserAdapter extends RecyclerView.Adapter<SearchUserViewHolder> {

        List<AuchorBean> users = new ArrayList<>();
        Set<String> uids = new HashSet<>();
        private String keyword;
        private String source = "";

        public MoreUserAdapter(String keyword) {
            this.keyword = keyword;
        }

        /**
         * The uids are trimmed before they are compared, and the follower count changes only when
         * the follow state actually flips, so repeated calls do not count twice; for example, 10
         * followers become 11 on a follow, and a second follow call leaves 11.
         */
        public void setFollowed(String uid, boolean followed) {
            for (AuchorBean user : users) {
                if (user != null && TextUtils.equals(user.uid.trim(), uid.trim())) {
                    if (user.followed != followed) {
                        user.followed = followed;
                        if (followed) {
                            user.followers++;
                        } else {
                            user.followers--;
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SearchUserViewHolder holder, int position) {

            AuchorBean bean = null;
            // Out-of-range positions and null entries are skipped, which leaves the holder
            // unbound.
            if (position >= 0 && position < users.size()) {
                bean = users.get(position);
            }
            if (bean != null) {
                holder.bind(bean, position, keyword);
            }

        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @NonNull
        @Override
        public SearchUserViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {

            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_more_list_itemview2,
                    parent, false);
            SearchUserViewHolder viewHolder = new SearchUserViewHolder(root);
            // The source tag is set only when a holder is created, so a later setSource call
            // affects only holders created after it.
            viewHolder.setSearchTag(source);
            return viewHolder;
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * Copies the entries into the adapter's own list, so it does not share storage with the
         * caller's list.
         */
        void replaceUsers(List<AuchorBean> users, String keyword) {
            this.keyword = keyword;
            this.users.clear();
            for (AuchorBean user : users) {
                uids.add(user.uid);
                this.users.add(user);
            }
            notifyDataSetChanged();
        }
    }

    private void startSearch(String keyword) {
        searchUsers(keyword);
    }

    public void searchUsers(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        showLoading();

        final ModelRequestListener<SearchInfo> listener = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {
            }

            @Override
            public void onResponse(SearchInfo infoResult) {
                // Responses for a keyword that is no longer current are ignored, so a slow earlier
                // request cannot overwrite newer results.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                hideLoading();
                hideEmpty();
                if (infoResult != null) {
                    if (infoResult.users != null && infoResult.users.size() > 0) {
                        // A non-empty result replaces the fragment's list and is copied into the
                        // adapter. An empty result shows the empty state, and a null result shows
                        // an error.
                        users = infoResult.users;
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                        }

                        // Uses the keyword this request was sent with.
                        adapter.replaceUsers(infoResult.users, keyword);
                    } else {
                        users.clear();
                        showEmpty();
                    }
                } else {
                    users.clear();
                    showError();
                }

                onSearchFinished();
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, SearchInfo response) {
                // Stale failures are ignored in the same way; a current failure clears the list
                // and shows the error state.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                users.clear();
                onSearchFinished();
                showError();
            }
        };

        // 1 is the request method passed to the request
        final ModelAdapterRequest<SearchInfo> request =
                new ModelAdapterRequest<>(1, HttpConstant.SEARCH.USER_SEARCH, listener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        request.addPostParameter("live", "0");
        HttpClient.executeAsync(request);
    }
}
