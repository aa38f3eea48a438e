/*
 * Adapter for a list of ranked users in which each row shows the user and an icon that turns that
 * user's hidden state on or off. Rows enter through setData, and getView reuses row views through
 * Holder before bindHolder fills them. Tapping the icon sends a secure POST request. The row's
 * is_hide changes only after the server answers with errno 0, and then the host activity, which
 * must be a NobilityGiftRankHiddenListActivity, is told about it. Tapping the rest of the row
 * opens the user's live room when the feed type is "living", or the user's personal page
 * otherwise.
 */
package com.bralefen.me.nobilitysetting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NobilityGiftRankHiddenListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Screen width minus 220dp caps the name's width so the row keeps room for its other parts.
     * For example, a 1080px screen at density 3 gives 1080 - 660 = 420px. The cap is used only
     * when the result is positive.
     */
    private int maxNameWidth;
    private int fallbackMaxWidth;
    /**
     * getRankInfos returns this same list, so changes a caller makes show up in the adapter.
     */
    private List<RankInfoBean> rankList = new ArrayList<>();

    public NobilityGiftRankHiddenListAdapter(Activity context) {
        this.activity = context;
        inflater = LayoutInflater.from(context.getApplicationContext());
        maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220f);
        fallbackMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(110f);
    }

    // 返回-1未找到
    private int indexOfUid(String uid) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(rankList.get(i).uid, uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * hideType 1 asks the server to hide the user and 0 to show them. Nothing in the list changes
     * here; the change waits for a successful response.
     */
    private void setHidden(RankInfoBean bean, int hideType) {
        if (bean == null) {
            return;
        }
        // The user is captured so that its uid can serve both as the request's relateid and to
        // find the row again when the response arrives.
        final AuchorBean user = bean.user;
        if (user == null) {
            return;
        }
        final int hide = hideType;
        final JsonAsyncRequestListener requestListener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncResponse(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(HttpError httpError, int rspCode, String errString, JSONObject rspJsonData) {
                if (!TextUtils.isEmpty(errString)) {
                    ToastUtils.showTextToast(BaseApplication.getContext(), errString);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Drops the response once the host activity is gone or finishing, so no list or
                // view is touched after that.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (jsonObject == null) {
                    return;
                }
                try {
                    int status = jsonObject.getInt(
                            "errno");
                    if (status == 0) {
                        // 1.修改数据，更新界面
                        int i = indexOfUid(user.getUid());
                        if (i < 0 || i >= getCount()) {
                            return;
                        }
                        rankList.get(i).is_hide = hide;
                        ((NobilityGiftRankHiddenListActivity)activity).onHideStateChanged(rankList.get(i));
                        notifyDataSetChanged();
                    } else {
                        // A nonzero errno means the server refused the change. Its errmsg is shown
                        // only when it is not empty.
                        String errString = jsonObject.optString("errmsg");
                        if (!TextUtils.isEmpty(errString)) {
                            ToastUtils.showTextToast(BaseApplication.getContext(), errString);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        // The flavor goes in the URL query, while relateid, is_hide and type travel as secure post
        // parameters.
        params.put("f", XpackConfig.getFlavor());
        String serverUrl = HttpUtils.buildUrl(HttpConstant.LASHOU.RANK_HIDE_URL, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(serverUrl, requestListener);
        request.addSecurityPostParameter("relateid", user.getUid());
        request.addSecurityPostParameter("is_hide", String.valueOf(hide)); // 隐身设置，1是隐身，0是不隐身
        request.addSecurityPostParameter("type", "1");
        HttpClient.executeAsync(request);
    }

    public void setData(ArrayList<RankInfoBean> list, boolean clearData) {
        // A null or empty list is ignored even when clearData is true, so this method cannot empty
        // the adapter. Otherwise the rows are appended, or they replace the old rows when
        // clearData is true.
        if (list == null || list.size() <= 0) {
            return;
        }
        if (clearData) {
            rankList.clear();
        }
        rankList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RankInfoBean getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= rankList.size()) {
            return null;
        }
        return rankList.get(position);
    }

    public List<RankInfoBean> getRankInfos() {
        return rankList;
    }

    /**
     * Reads the row's bean from the tag set in bindHolder. It checks the network first, then flips
     * the state: is_hide 1 sends 0, and any other value sends 1.
     */
    private View.OnClickListener hideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RankInfoBean rankInfo = (RankInfoBean) v.getTag();
            if (rankInfo != null) {
                if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showResToast(BaseApplication.getContext(), com.bralefen.baseui.R.string.P2);
                    return;
                }
                if (rankInfo.is_hide == 1) {
                    setHidden(rankInfo, 0);
                } else {
                    setHidden(rankInfo, 1);
                }
            }

        }
    };

    /**
     * A live feed opens ActivityJumpCenter with the feed's resid as "playtid". Otherwise the
     * personal page opens with request code 1001.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RankInfoBean rankInfo = (RankInfoBean) v.getTag();
            if (rankInfo == null) {
                return;
            }
            AuchorBean tmp = rankInfo.user;
            if (tmp == null) {
                return;
            }
            if (tmp.feed != null && TextUtils.equals(tmp.feed.type, "living")) {
                Intent intent = new Intent(activity, ActivityJumpCenter.class);
                intent.putExtra("playtid", tmp.feed.resid);
                activity.startActivity(intent);
            } else {
                PersonalActivity.openPersonalPage(activity, tmp.uid, 1001);
            }
        }
    };

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when rows are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Holder holder;
        View view;
        // A new view gets a Holder stored as its tag. A recycled view reuses its Holder, so
        // findViewById runs only once per view.
        if (convertView == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.Fd, null);
            holder.container = view.findViewById(R.id.Lv);
            holder.avatar = (GoldBorderRoundedView) view.findViewById(R.id.xp);
            holder.nameView = (TextViewWithFont) view.findViewById(R.id.Y50);
            holder.liveTag = (TextView) view.findViewById(R.id.Xt);
            holder.genderIcon = (ImageView) view.findViewById(R.id.I70);
            holder.hideIcon = (ImageView) view.findViewById(R.id.BG);
            holder.rankDivider = view.findViewById(R.id.g10);
            // The width cap is set only when the view is created, because the Holder and its views
            // are reused after that.
            if (maxNameWidth > 0) {
                holder.nameView.setMaxWidth(maxNameWidth);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        // Both branches set visibility because a recycled row may carry the divider from position
        // 0.
        if (position == 0) {
            holder.rankDivider.setVisibility(View.VISIBLE);
        } else {
            holder.rankDivider.setVisibility(View.GONE);
        }
        bindHolder(holder, getItem(position), position);
        return view;
    }


    /**
     * rankInfo is dereferenced straight away, so the position must be in range. When user is null,
     * only the hide icon is updated, and the avatar, name and click listeners keep whatever the
     * recycled row last showed.
     */
    private void bindHolder(Holder holder, RankInfoBean rankInfo, int position) {
        AuchorBean user = rankInfo.user;
        if (user != null) {
            holder.avatar.setAvatarInfo(null, user.avatar, user.getVerifiedType(), user.getGradeCode());
            holder.nameView.setText(user.getVerifiedName());

            // Gender is compared without regard to case. Any value other than F or M hides the
            // gender icon.
            if ("F".equalsIgnoreCase(user.gender)) {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.V2);
            } else if ("M".equalsIgnoreCase(user.gender)) {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.W2);
            } else {
                holder.genderIcon.setVisibility(View.GONE);
            }

            // Each bind sets the tags again so that a recycled view's listeners act on the current
            // row's bean, not an earlier one.
            holder.hideIcon.setTag(rankInfo);
            holder.hideIcon.setOnClickListener(hideClickListener);
            // The row position is also stored on the hide icon under its own view id as the key.
            holder.hideIcon.setTag(R.id.BG, position);
            holder.container.setTag(rankInfo);
            holder.container.setOnClickListener(userClickListener);
            if (user.feed != null && TextUtils.equals(user.feed.type, "living")) {
                holder.liveTag.setVisibility(View.VISIBLE);
            } else {
                holder.liveTag.setVisibility(View.GONE);
            }
        }

        String temp = String.valueOf(rankInfo.score);

        // The icon shows the hidden image only when is_hide is exactly 1.
        if (rankInfo.is_hide == 1) {
            holder.hideIcon.setImageResource(com.bralefen.baseui.R.drawable.z2);
        } else {
            holder.hideIcon.setImageResource(com.bralefen.baseui.R.drawable.y2);
        }
    }

    /**
     * Caches a row's child views, and it is kept in the row view's tag.
     */
    private class Holder {
        View container;
        GoldBorderRoundedView avatar;
        TextViewWithFont nameView;
        TextView liveTag;
        ImageView genderIcon;
        ImageView hideIcon;
        View rankDivider;// 仅第一行显示的分割线
    }

}
