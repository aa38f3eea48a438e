package com.bralefen.giftnew.manager.authorlist.proom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.manager.authorlist.IGiftAuthorViewManager;
import com.bralefen.proom.bean.ProomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The party room's receiver row of the gift panel: one entry per user on a seat, and the whole
 * mic row ("全麦") entry. A tap on a user picks them alone and a second tap drops the pick; the
 * whole-row entry picks every user; a long press asks to follow the user. Each change goes to the
 * listener with the users picked.
 */
public class ProomGiftAuthorViewManager implements IGiftAuthorViewManager<ProomGiftAuthorData> {
    private final ProomGiftAuthorListener listener;
    private Context context;
    private LinearLayout row;
    private TextView allEntry;
    private final List<ProomUser> users = new ArrayList<>();
    private int selectedIndex = -1;
    private boolean selectAll;

    public ProomGiftAuthorViewManager(ProomGiftAuthorListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(Context context, ViewGroup parent) {
        this.context = context;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row);
        parent.addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void updateData(ProomGiftAuthorData data) {
        users.clear();
        int selected = -1;
        if (data != null && data.users != null) {
            int position = 0;
            for (ProomUser user : data.users) {
                if (user != null && user.getUserId() != null) {
                    if (position == data.selectedIndex) {
                        selected = users.size();
                    }
                    users.add(user);
                }
                position++;
            }
        }
        selectAll = false;
        selectedIndex = selected;
        show();
    }

    @Override
    public void updateStates(Map<String, Boolean> states) {
        if (states == null) {
            return;
        }
        for (ProomUser user : users) {
            Boolean followed = states.get(user.getUserId());
            if (followed != null) {
                user.getUser().followed = followed;
            }
        }
    }

    @Override
    public void refresh() {
        show();
    }

    @Override
    public void dismiss() {
        selectedIndex = -1;
        selectAll = false;
        show();
    }

    @Override
    public void destroy() {
        users.clear();
        if (row != null) {
            row.removeAllViews();
        }
        context = null;
    }

    private void show() {
        if (row == null || context == null) {
            return;
        }
        row.removeAllViews();
        allEntry = new TextView(context);
        allEntry.setText(R.string.gift_proom_all_mic);
        allEntry.setSelected(selectAll);
        allEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllClicked();
            }
        });
        row.addView(allEntry);
        for (int i = 0; i < users.size(); i++) {
            final int index = i;
            AuchorBean author = users.get(i).getUser();
            TextView entry = new TextView(context);
            entry.setText(author.nickname);
            entry.setSelected(selectAll || index == selectedIndex);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserClicked(index);
                }
            });
            entry.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onAuthorLongClicked(users.get(index).getUser());
                    }
                    return true;
                }
            });
            row.addView(entry);
        }
    }

    private void onUserClicked(int index) {
        AuchorBean author = users.get(index).getUser();
        if (!selectAll && index == selectedIndex) {
            selectedIndex = -1;
            show();
            if (listener != null) {
                listener.onAuthorDeselected(author, new ProomGiftAuthorSelectData(Collections.<ProomUser>emptyList(), false), true);
            }
            return;
        }
        selectAll = false;
        selectedIndex = index;
        show();
        if (listener != null) {
            listener.onAuthorSelected(author, new ProomGiftAuthorSelectData(Collections.singletonList(users.get(index)), false));
        }
    }

    private void onAllClicked() {
        if (users.isEmpty()) {
            return;
        }
        selectAll = !selectAll;
        selectedIndex = -1;
        show();
        if (listener != null) {
            listener.onAuthorSelectionChanged(users.get(0).getUser(),
                    new ProomGiftAuthorSelectData(selectAll ? users : Collections.<ProomUser>emptyList(), selectAll));
        }
    }
}
