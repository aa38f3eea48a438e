package com.prinono.zego.lianmaipk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.search.bean.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a PK search (SearchPKResultView): the users found, then the public rooms, and a
 * loading row while a further page of a shown list loads. An answer for another keyword than the
 * one searched last is dropped.
 */
public class SearchPkResultAdapter extends BaseAdapter {

    private final List<AuchorBean> users = new ArrayList<>();
    private final List<AnchorProomBean> publicRooms = new ArrayList<>();
    private String keyword;
    private boolean loadingMore;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** A page for keyword is asked for: a shown list gets the loading row. */
    public void markLoadingFor(String keyword) {
        this.keyword = keyword;
        loadingMore = !users.isEmpty() || !publicRooms.isEmpty();
        notifyDataSetChanged();
    }

    /** The first page ("0") replaces the rows, a later one adds to them. */
    public void appendSearchResult(SearchInfo info, String keyword, String offset) {
        if (keyword == null || !keyword.equals(this.keyword)) {
            return;
        }
        if ("0".equals(offset)) {
            users.clear();
            publicRooms.clear();
        }
        if (info.users != null) {
            users.addAll(info.users);
        }
        if (info.publicrooms != null) {
            publicRooms.addAll(info.publicrooms);
        }
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void updateFollowState(String uid, boolean followed) {
        for (AuchorBean user : users) {
            if (uid != null && uid.equals(user.uid)) {
                user.followed = followed;
            }
        }
        notifyDataSetChanged();
    }

    public List<AnchorProomBean> getPublicRooms() {
        return publicRooms;
    }

    public List<AuchorBean> getUsers() {
        return users;
    }

    @Override
    public int getCount() {
        return users.size() + publicRooms.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (position < users.size()) {
            return users.get(position);
        }
        position -= users.size();
        return position < publicRooms.size() ? publicRooms.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        Object item = getItem(position);
        if (item instanceof AuchorBean) {
            row.setText(((AuchorBean) item).nickname);
        } else if (item instanceof AnchorProomBean) {
            row.setText(((AnchorProomBean) item).prname);
        } else {
            row.setText(R.string.search_pk_result_loading);
        }
        return row;
    }
}
