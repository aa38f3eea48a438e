/*
 * Compound view that inflates its own layout, then attaches a TopicUserAdapter to a horizontal
 * RecyclerView and forwards user lists to it.
 */
package com.bralefen.main.hotfeedslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;

import java.util.List;

public class TopicUserView extends RelativeLayout {

    private Context context;
    List<TopicUserInfo> users;
    private TopicUserAdapter adapter;

    public TopicUserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Passing true attaches the inflated layout to this view, so findViewById in
        // initRecyclerView can find the list.
        LayoutInflater.from(context).inflate(R.layout.Kf, this, true);

        initRecyclerView();
    }

    protected void initRecyclerView() {
        adapter = new TopicUserAdapter(context);

        RecyclerView recyclerView = findViewById(R.id.wR);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getContext());
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }


    public void setUsers(List<TopicUserInfo> users) {
        // Null or empty lists are ignored, keeping the previous users; because the adapter
        // appends, calling this twice shows both lists together.
        if (users != null && users.size() != 0) {
            this.users = users;
            if (adapter != null) {
                adapter.setData(users);
            }
        }
    }
}
