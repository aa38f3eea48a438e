/*
 * A header view for a fan-club card that binds club, rank and membership data, then runs two
 * asynchronous requests: one for the rank list, whose first three avatars it shows, and one for
 * the anchor's chat group, which sets the group button's state. Taps on the group button require
 * login and a finished group request. State 1 then opens the group chat, and state 2 sends a join
 * application. The fields `clubInfo`, `authorGroup` and `liveStatus` are shared by the requests
 * and the click handler, so `bindData` must run before the button does anything.
 */
package com.bralefen.fansgroup.view;

import com.bralefen.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubCardData.ClubRank;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.MineJoinInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansGroupContentTopView extends LinearLayout {

    /**
     * Receives the club details, rank avatars, club name and every click listener forwarded by the
     * setters below.
     */
    private FansGroupInformationView informationView;
    /**
     * Visible only when `mineJoinInfo.joined` is 1 or 2.
     */
    private View memberStatusView;
    /**
     * Its state decides what a tap does: 1 opens the chat, 2 applies to join, and 3 (applied
     * today) does nothing.
     */
    FansGroupGroupView groupView;

    private ClubRank clubRank;
    private MineJoinInfo mineJoinInfo;
    /**
     * Supplies `anchor_uid` and `club_id` to every request here; it keeps its previous value when
     * `bindData` gets null.
     */
    ClubInfo clubInfo;
    String liveStatus;
    /**
     * First group from the `getAuthorGroup` response; null until that response arrives.
     */
    AuthorGroupBean authorGroup;

    private View.OnClickListener groupClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Redirecting to login casts the context to Activity, so this view must sit inside an
            // Activity.
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                return;
            }
            // Ignores taps until the group request has answered or failed, so the state and
            // `authorGroup` read below are not left over from before.
            if (!responded) {
                return;
            }
            // The view is always `groupView`, because `initView` attaches this listener only
            // there.
            int state = ((FansGroupGroupView) view).getState();
            switch (state) {
                // already in the group
                case 1:
                    openGroupChat();
                    break;

                // not joined yet
                case 2:
                    applyToJoin();
                    break;

                default:
                    break;
            }
        }

        // Checks connectivity first, then posts the application with the anchor uid and a fresh
        // trace id.
        private void applyToJoin() {
            if (!com.bralefen.network.HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297147, new Object[0]));
                return;
            }
            JsonRequest request = new JsonRequest(
                    0, "http://" + HttpConstant.GROUP_HOST + "/group/applyJoin", new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject object) {
                    // Moving to state 3 makes any later tap fall into the default branch, so the
                    // user cannot apply twice.
                    if (groupView != null) {
                        // applied
                        groupView.setState(3);
                    }
                    if (getContext() != null) {
                        Toast.makeText(getContext(), StringUtils.getString(2131297074, new Object[0]), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String error_desc, JSONObject obj) {
                    // Shows the server text with its code, e.g. "full" with errno 5 becomes
                    // "full(5)"; an empty description shows nothing.
                    if (getContext() != null && !TextUtils.isEmpty(error_desc)) {
                        Toast.makeText(getContext(), error_desc + "(" + errno + ")", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            request.addParam("author", clubInfo.anchor_uid);
            request.addParam("traceid", CommonUtils.genTraceId());
            HttpClient.executeAsync(request);
        }

        // While the anchor is live, the chat opens through FansGroupManager; otherwise a chat
        // Activity starts with the group id as "chat_id".
        private void openGroupChat() {
            Context context = getContext();
            if (TextUtils.equals(liveStatus, "living")) {
                FansGroupManager.getInstance().showGroupChat(authorGroup.getGid());
            } else {
                Intent intent = new Intent(context, PepperGroupChatActivity.class);
                intent.putExtra("chat_id", authorGroup.getGid());
                context.startActivity(intent);
            }
        }
    };

    /**
     * Each of the three constructors ends in `initView`, so the child views exist however the view
     * is created.
     */
    public FansGroupContentTopView(Context context) {
        super(context);
        initView(context);
    }

    public FansGroupContentTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FansGroupContentTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as the parent attaches the children, so the `findViewById`
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.fans_group_content_top_view, this);
        informationView = (FansGroupInformationView) findViewById(R.id.fans_group_information_view);
        memberStatusView = findViewById(R.id.fans_group_member_status);
        groupView = (FansGroupGroupView) findViewById(R.id.fans_group_group_view);
        groupView.setOnClickListener(groupClickListener);
    }

    /**
     * Read only at tap time, so it can change after binding and still choose between the live and
     * activity chat paths.
     */
    public void setLiveStatus(String status) {
        this.liveStatus = status;
    }

    /**
     * Each setter below forwards to a differently named setter on `informationView`; keep each
     * pairing as written when the layout changes.
     */
    public void setInformationClickListener(OnClickListener listener) {
        informationView.setLogoClickListener(listener);
    }

    public void setNoticeClickListener(OnClickListener listener) {
        informationView.setHeaderClickListener(listener);
    }

    public void setFundClickListener(OnClickListener listener) {
        informationView.setMembersClickListener(listener);
    }

    public void setRankClickListener(OnClickListener listener) {
        informationView.setNameClickListener(listener);
    }

    public void setMemberClickListener(OnClickListener listener) {
        informationView.setDescriptionClickListener(listener);
    }

    public void setFeedClickListener(OnClickListener listener) {
        informationView.setScoreClickListener(listener);
    }

    /**
     * Null data keeps the earlier club, rank and membership values and still re-binds the
     * information view.
     */
    public void bindData(ClubCardData data) {
        if (data != null) {
            this.mineJoinInfo = data.mine;
            this.clubRank = data.club_rank;
            this.clubInfo = data.club;
        }
        // A null `mineJoinInfo` leaves the member-status visibility as it was.
        if (mineJoinInfo != null) {
            if (mineJoinInfo.joined == 1 || mineJoinInfo.joined == 2) {
                // 有成员状态界面
                memberStatusView.setVisibility(VISIBLE);
            } else {
                // 无成员状态界面
                memberStatusView.setVisibility(GONE);
            }

        }
        informationView.bindClub(clubRank, clubInfo);

        // Without a club there is no anchor uid or club id, so neither request is sent.
        if (clubInfo == null) {
            return;
        }
        requestClubRank();
        requestAuthorGroup();
    }

    /**
     * Asks for the club's rank list for the current user; a failure is ignored and the avatars
     * already shown stay.
     */
    private void requestClubRank() {
        FansGroupManager.getInstance().getClubRankList(
                UserUtils.getUserId(), clubInfo.anchor_uid, "0", clubInfo.club_id, 2, new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            RankGiftDataBean data = JSONUtils.fromJson(
                                    RankGiftDataBean.class, response.optJSONObject("data").toString()
                                                       );
                            // An empty or missing rank list leaves the avatars unchanged, rather
                            // than clearing them.
                            if (data != null && data.rank != null && !data.rank.isEmpty()) {
                                loadRankList(data.rank);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int status, String result, JSONObject response) {

                    }
                }
                                  );
    }

    /**
     * Takes at most the first three entries and skips those without a user or avatar; e.g. five
     * entries with an empty avatar at index 1 yield the avatars at indexes 0 and 2.
     */
    private void loadRankList(List<RankGiftItemBean> rank) {
        if (rank == null || rank.isEmpty()) {
            return;
        }
        int size = rank.size();
        List<String> avatars = new ArrayList<>();
        for (int i = 0; i < size && i < 3; i++) {
            RankGiftItemBean bean = rank.get(i);
            if (bean != null && bean.user != null && !TextUtils.isEmpty(bean.user.avatar)) {
                avatars.add(bean.user.avatar);
            }
        }
        setAvatars(avatars);
    }

    public void setAvatars(List<String> avatars) {
        informationView.setAvatars(avatars);
    }

    /**
     * False while `getAuthorGroup` is pending; set true by its response or its failure.
     */
    boolean responded = false;

    public void requestAuthorGroup() {
        if (clubInfo == null) {
            return;
        }
        // Reset on every call, so taps wait again until the new answer arrives.
        responded = false;
        JsonRequest request = new JsonRequest(
                0, "http://" + HttpConstant.GROUP_HOST + "/group/getAuthorGroup", new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // When the Activity is gone, this returns before setting `responded`, so taps stay
                // ignored.
                if (Utils.isActivityDestroyed(getContext())) {
                    return;
                }
                responded = true;
                JSONObject json = response.optJSONObject("data");
                try {
                    Gson gson = new Gson();
                    String data = json.getString("groups");
                    // Parses the "groups" array with Gson; only the first group is used.
                    List<AuthorGroupBean> groups = gson.fromJson(data, new TypeToken<List<AuthorGroupBean>>() {
                    }.getType());
                    if (groups != null && groups.size() > 0) {
                        authorGroup = groups.get(0);
                        if (authorGroup == null) {
                            return;
                        }
                        groupView.setAuthorGroup(authorGroup);

                        // When the viewer is the club's anchor and the group id is 0, the group
                        // counts as joined and the button is hidden.
                        if (TextUtils.equals(UserUtils.getUserId(), clubInfo.anchor_uid) && authorGroup.getGid() == 0) {
                            authorGroup.setIn(true);
                            groupView.setVisibility(GONE);
                        } else {
                            groupView.setVisibility(VISIBLE);
                        }

                        // 1: in group, 3: applied today, 2: not joined
                        if (authorGroup.isIn()) {
                            groupView.setState(1);
                        } else if (authorGroup.isApplied_today()) {
                            groupView.setState(3);
                        } else {
                            groupView.setState(2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpError error, int status, String result, JSONObject response) {
                responded = true;
            }
        }
                                                    );
        request.addParam("author", clubInfo.anchor_uid);
        HttpClient.executeAsync(request);
    }


    boolean detached = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set once the view leaves its window; nothing here resets it.
        detached = true;
    }

    /** The uid the card is shown for; kept with the header. */
    String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Shows the given text as the club name on the information view.
     */
    public void setInformationText(String anchorNick) {
        informationView.setClubName(anchorNick);
    }
}
