package com.bralefen.bar.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.Users;
import com.bralefen.user.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar lobby's user pages: one page per entry, its holder chosen by the entry's type (1 online,
 * 2 offline, 4 banner, an entry with a voice post the follow page) and kept as the page's tag,
 * which BarUsersGroup reads. The pages share one voice player.
 */
public class BarUserAdapter extends PagerAdapter {
    private final BarUsersGroup usersGroup;
    private final BarUserViewPager viewPager;
    private final List<Users.Res> data = new ArrayList<>();
    private final BarVoicePlayer voicePlayer = new BarVoicePlayer(false);

    public BarUserAdapter(BarUsersGroup usersGroup, BarUserViewPager viewPager) {
        this.usersGroup = usersGroup;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.bar_user_page_item, container, false);
        Users.Res res = data.get(position);
        boolean focused = position == viewPager.getCurrentItem();
        BarBaseUserHolder holder;
        if (res.type == 1) {
            holder = new BarUserOnlineHolder(view, res, usersGroup, position, focused, voicePlayer);
        } else if (res.type == 2) {
            holder = new BarUserOfflineHolder(view, res, usersGroup, position, focused, voicePlayer);
            view.findViewById(R.id.bar_onffline_like).setVisibility(View.VISIBLE);
        } else if (res.type == 4) {
            holder = new BarUserBannerHolder(view, res, usersGroup, position, focused);
            view.findViewById(R.id.bar_user_banner).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bar_user_banner_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.talk_with_ta).setVisibility(View.GONE);
        } else if (res.JJInfo != null) {
            holder = new BarUserFollowHolder(view, res, usersGroup, position, focused, voicePlayer);
            view.findViewById(R.id.bar_user_follow).setVisibility(View.VISIBLE);
        } else {
            holder = new BarBaseUserHolder(view, res, usersGroup, position, focused);
        }
        view.setTag(holder);
        container.addView(view);
        // The pager builds pages ahead of the selection; near the end more users are asked for.
        usersGroup.checkLoadMore();
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view.getTag() instanceof BarBaseUserHolder) {
            ((BarBaseUserHolder) view.getTag()).onRecycled();
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Object tag = ((View) object).getTag();
        if (tag instanceof BarBaseUserHolder) {
            BarBaseUserHolder holder = (BarBaseUserHolder) tag;
            int position = holder.getPosition();
            if (position < data.size() && data.get(position) == holder.getRes() && !holder.getRes().needNotify) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    /** Entries after the selected page. */
    public int getRemainingCount() {
        return data.size() - 1 - viewPager.getCurrentItem();
    }

    public void setData(List<Users.Res> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /** A later load: known entries take the new values in place, new ones are added at the end. */
    public void updateData(List<Users.Res> list) {
        if (list == null) {
            return;
        }
        for (Users.Res res : list) {
            int index = data.indexOf(res);
            if (index >= 0) {
                data.get(index).updateRes(res);
            } else {
                data.add(res);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void release() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            Object tag = viewPager.getChildAt(i).getTag();
            if (tag instanceof BarBaseUserHolder) {
                ((BarBaseUserHolder) tag).onRecycled();
            }
        }
        voicePlayer.release();
    }

    /** The page of the selected entry, or null before it is built. */
    public View getCurrentView() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (child.getTag() instanceof BarBaseUserHolder
                    && ((BarBaseUserHolder) child.getTag()).getPosition() == viewPager.getCurrentItem()) {
                return child;
            }
        }
        return null;
    }

    /** A user followed elsewhere: every voice post of that user shows as followed. */
    public void updateFollowUser(UserBean userBean) {
        if (userBean == null) {
            return;
        }
        for (Users.Res res : data) {
            if (res.JJInfo != null && TextUtils.equals(res.JJInfo.uid, userBean.mUserId)) {
                res.JJInfo.followed = true;
            }
        }
    }
}
