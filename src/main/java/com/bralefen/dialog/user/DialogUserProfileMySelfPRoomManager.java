/*
 * Shows the logged-in user's own mini profile card as a dialog anchored to the bottom of the
 * screen inside a room. show() inflates a layout chosen by orientation, builds the Dialog, writes
 * placeholder values and then calls loadProfile, which starts up to four asynchronous loads: user
 * info, mini profile, the top-ranked entry of a rank list, and the achievement wall. Each load's
 * callback binds its result into the views. The beans userBean, miniProfile, rankUser/rankItem and
 * achievementWall stay cached on the instance across shows. show(false, ...) reuses any cached
 * bean instead of requesting it again, and show(true, ...) always requests. Taps reach onClick for
 * views registered in createView, and reach lambdas that bindUser sets once a user bean is bound.
 */
package com.bralefen.dialog.user;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.EncryptBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity;
import com.bralefen.knightgroup.activities.KnightGroupListActivity;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.HttpParseBean;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;
import com.bralefen.views.TitleCardView;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can show the card many times. Every show() inflates a fresh view tree and Dialog,
 * so the view fields always point at the most recent card, while the data beans persist between
 * shows.
 */
public class DialogUserProfileMySelfPRoomManager implements View.OnClickListener, IDialogUserProfileMySelfManager {
    /**
     * Used as the log tag for the achievement wall request.
     */
    private static final String TAG = DialogUserProfileMySelfPRoomManager.class.getSimpleName();
    /**
     * Replaced on every show(); a previous dialog that is still showing is dismissed first.
     */
    private Dialog dialog = null;
    private Activity activity = null;
    /**
     * Result of the user info request, kept for the next show(false) and read by the click
     * handlers, which the card wires up only after this is bound.
     */
    private AuchorBean userBean = null;
    /**
     * Sent as "rid" with the mini profile request, passed on to KnightGroupBelongsActivity, and
     * compared with playTid in openProfileOrRoom.
     */
    private String roomId = "";
    /**
     * Chooses the initial knight/fan club split in createView, is passed to getUserInfo, turns off
     * the avatar/name/nickname profile taps, and always hides the area controller icon.
     */
    private boolean isAnchorView = false;
    /**
     * Mini profile reply; it holds the gift totals, the area controller flag and the virtual image
     * info.
     */
    private MiniProfileBean miniProfile = null;
    /**
     * Root of the currently inflated card; it is set in createView and becomes the dialog's
     * content.
     */
    private View rootView;

    private SimpleDraweeView fanClubIcon;
    private TextView fanClubMembersText;

    private SimpleDraweeView knightIcon;
    private TextView knightMembersText;
    private RelativeLayout knightLayout;

    private RelativeLayout charmLayout;
    private RelativeLayout fanClubLayout;
    private RelativeLayout achievementLayout;
    private SimpleDraweeView charmIcon;
    private SimpleDraweeView achievementIcon;
    private TextView charmLevelText;
    private TextView achievementCountText;

    /**
     * Public tag slots; setTags fills at most tagView1 to tagView5, and tagView6 is hidden in
     * createView.
     */
    public TextView tagView1;
    public TextView tagView2;
    public TextView tagView3;
    public TextView tagView4;
    public TextView tagView5;
    public TextView tagView6;
    /**
     * Holds the tag views; setTags hides it when there are no tags and scrolls it to its right
     * end.
     */
    public HorizontalScrollView tagScrollView;
    private GoldBorderRoundedView avatarFrame;
    private TitleCardView titleCardView;
    private TextView channelVerifyText;
    private View makeFriendLayout;
    private TextView makeFriendText;
    private SimpleDraweeView makeFriendIcon;
    private TextView verifiedDescText;
    private View followingsLayout;
    private TextView followingsText;
    private ImageView nicknameIcon;
    private TextView nicknameText;
    private TextView nameText;
    private TextView locationText;
    private TextView fansText;
    public SimpleDraweeView virtualImage;
    private SexAgeView sexAgeView;
    private SimpleDraweeView nobleIcon;
    private RoundedImageView avatarView;
    private TextView sendTotalText;
    private TextView receiveTotalText;
    private TextView xsbText;
    /**
     * The hidden*View markers are made visible only by bindGiftTotals when display_config.self is
     * true and the matching hidden flag is set.
     */
    private TextView hiddenSenderView;
    private TextView hiddenReceiverView;
    private TextView hiddenXsbView;
    private ImageView areaControllerIcon;
    private View rankLayout;
    private View extraView;
    /**
     * First entry of the rank list and its user; the item's is_hide decides whether the rank row
     * can be tapped.
     */
    private AuchorBean rankUser;
    private RankGiftItemBean rankItem;
    private SimpleDraweeView miniCardImage;
    /**
     * Exactly one of these two is visible at a time; for VIP club users, taps flip between them
     * with flipView.
     */
    private RelativeLayout normalClubLayout;
    private RelativeLayout vipClubLayout;
    private SimpleDraweeView userLevelIcon;
    private SimpleDraweeView vipLevelIcon;
    private TextView userLevelText;
    private TextView vipLevelText;
    /**
     * Receives virtual image taps; with no listener set, the tap does nothing.
     */
    private DialogUserProfileManager.ClickVirtualListener virtualListener;
    /**
     * Compared with roomId to decide whether a profile tap opens ActivityJumpCenter or
     * PersonalActivity.
     */
    public String playTid;
    /**
     * Cached achievement wall reply; the achievement row is shown only when its count is above
     * zero.
     */
    private MiniAchievementWallBean achievementWall;
    /**
     * Only stores its arguments; no views exist until show() calls createView.
     */
    public DialogUserProfileMySelfPRoomManager(Activity activity,
                                               boolean isAnchorView) {
        this.activity = activity;
        this.isAnchorView = isAnchorView;
    }

    /**
     * With cacheMode false, each part uses its cached bean if it has one and requests only the
     * parts that are missing. With cacheMode true, every part is requested. For example, a second
     * show(false) after a full load binds userBean and miniProfile at once and sends no user or
     * mini profile request.
     */
    private void loadProfile(boolean cacheMode) {
        // Only onResponse acts. A failure leaves the placeholders from show() on screen, and
        // because userBean stays null the click listeners stay cleared.
        ModelRequestListener<AuchorBean> userRequest = new ModelRequestListener<AuchorBean>() {
            @Override
            public void onResponse(AuchorBean model) {
                if (isActivityGone()) {
                    return;
                }
                userBean = model;
                // A null model leaves the placeholders written in show() in place.
                if (userBean == null) {
                    return;
                }
                bindUser();
            }

            @Override
            public void onAsyncResponse(AuchorBean model) {

            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, AuchorBean bean) {

            }
        };
        // The cached path calls bindUser synchronously, which works because show() has already run
        // createView and written the placeholders.
        if (cacheMode == false && (userBean != null)) {
            bindUser();
        } else {
            // The lookup always uses the logged-in user's id, because this card shows only the
            // user's own profile.
            UserHttpManager.getInstance().getUserInfo(UserUtilsLite.getUserId(), isAnchorView,  userRequest);
        }
        // Captured before the request goes out, so both callbacks can compare it against the
        // current id when the reply arrives.
        String uid = UserUtilsLite.getUserId();
        ModelRequestListener<MiniProfileBean> profileRequest = new ModelRequestListener<MiniProfileBean>() {
            @Override
            public void onResponse(MiniProfileBean model) {
                if (isActivityGone()) {
                    return;
                }
                // uid was captured when the request was built; if UserUtilsLite.getUserId() has changed
                // since, the reply is dropped so a stale profile never binds into the card.
                if(!TextUtils.equals(uid,UserUtilsLite.getUserId())){
                    return;
                }
                if (model != null) {
                    miniProfile = model;
                    LivingLog.d("ywl",miniProfile.toString());
                    refreshMiniProfile();
                    // Loaded only when DialogUserProfileManager.isVirtualImageEnabled() is true, the same condition
                    // under which createView makes virtualImage visible.
                    if(DialogUserProfileManager.isVirtualImageEnabled()){
                        MiniGiftBean miniGiftBean = model.disRewardTotal;
                        if(miniGiftBean!=null){
                            VirtualHallImageInfo vimage = miniGiftBean.vimage;
                            if(vimage!=null&&vimage.getCurrent()!=null&&!TextUtils.isEmpty(model.disRewardTotal.vimage.getCurrent().getScreenShot())){
                                // The image info is stored as the view tag so the R.id.adl case in
                                // onClick can read it back with getTag. When no screenshot is
                                // loaded, the tag stays unset and the listener receives null.
                                virtualImage.setTag(model.disRewardTotal.vimage);
                                FrescoImageLoader.getInstance().loadImage(virtualImage,model.disRewardTotal.vimage.getCurrent().getScreenShot(),"xunixingxiang");
                            }
                        }
                    }
                } else {
                    // A null model takes the failure path with an empty message, which passes the
                    // guards and then logs nothing.
                    onFailure(null, -1, "", null);
                }
            }

            @Override
            public void onAsyncResponse(MiniProfileBean model) {

            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, MiniProfileBean bean) {
                if (isActivityGone()) {
                    return;
                }
                if(!TextUtils.equals(uid,UserUtilsLite.getUserId())){
                    return;
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    LivingLog.d("ywl",errorMsg);
                }
            }
        };
        if (cacheMode == false && (miniProfile != null)) {
            refreshMiniProfile();
        } else {
            //mini card
            ModelRequest request = new ModelRequest<>(1, HttpConstant.AreaController.e, profileRequest);
            request.addPostParameter("userid", UserUtilsLite.getUserId());
            request.addPostParameter("uid", uid);
            request.addPostParameter("rid", roomId);
            HttpClient.executeAsync(request);
        }

        //rank list top #1
        requestRankUser(cacheMode);
        loadAchievementWall(cacheMode);
    }


    /**
     * Guards every asynchronous callback and navigation helper. It checks only that activity is
     * null or finishing, while dismiss() also checks isDestroyed.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Wired only when the user is a VIP club member. A tap on the VIP side flips it away and
     * reveals the normal side.
     */
    private void onVipLayoutClick(View view) {
        flipView(vipClubLayout, normalClubLayout);
    }

    /**
     * The reverse flip, from the normal side back to the VIP side.
     */
    private void onNormalLayoutClick(View view) {
        flipView(normalClubLayout, vipClubLayout);
    }

    /**
     * The card is dismissed after the call in both cases, whether openFansGroup shows the fan
     * group dialog or opens the login screen.
     */
    private void onFansGroupClick(View view) {
        openFansGroup(userBean);
        dismiss();
    }

    /**
     * The in-app achievement page opens first, and then the card closes.
     */
    private void onAchievementClick(View view) {
        openAchievement();
        dismiss();
    }

    /**
     * Set only in bindUser, and only when knight_info has a non-empty clubId, so knight_info is
     * present when this runs. A logged-out user is sent to login and the card stays open.
     */
    private void onKnightClick(View view) {
        if (!UserUtilsLite.isLogin()) {
            requireLogin();
        } else {
            if (activity != null) {
                requestKnightGroup(userBean.knight_info.clubId);
                dismiss();
            }
        }
    }

    /**
     * Fetches the user's own club membership. When there is no reply or no clubInfo, it opens the
     * knight group list; otherwise it opens the group page with the tapped clubId, the roomId and
     * the fetched info. A failure only writes a log line.
     */
    private void requestKnightGroup(final String clubId) {
        NetManagerUtils.getMyClubInfo(new ModelRequestListener<KnightGroupMyClubInfo>() {
            @Override
            public void onResponse(KnightGroupMyClubInfo result) {
                if (result == null || result.clubInfo == null) {
                    KnightGroupListActivity.start(DialogUserProfileMySelfPRoomManager.this.activity);
                } else {
                    KnightGroupBelongsActivity.start(DialogUserProfileMySelfPRoomManager.this.activity, clubId, DialogUserProfileMySelfPRoomManager.this.roomId, result, false);
                }
            }

            @Override
            public void onAsyncResponse(KnightGroupMyClubInfo result) {
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, KnightGroupMyClubInfo result) {
                LivingLog.i("KnightGroupTag", String.format("LiveMoreMenuView getMyClubInfo msg:%s", errorMsg));
            }
        });
    }

    /**
     * Records the entrance event, then opens an in-app H5 page for the logged-in user id with the
     * given title bar and status bar colors.
     */
    private void openAchievement() {
        if (activity != null) {
            EventAgentWrapper.onEvent(activity, "MINICARD_chengjiu_entrance");
            JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.B);
            inner.setUid(UserUtilsLite.getUserId());
            inner.setTitleBarColor(R.color.kd);
            inner.setStatusBarColor(R.color.ti);
            inner.start(activity);
        }
    }

    /**
     * The activity is cast only when it is a FragmentActivity; otherwise null is passed to
     * FansGroupDialogFragment.show.
     */
    private void openFansGroup(AuchorBean bean) {
        if (activity == null) {
            return;
        }
        // When UserUtilsLite.isLogin() is false the login screen opens instead of the fan group dialog.
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
        } else {
            if (!(activity instanceof Activity)) {
                return;
            }

            boolean isLogUserClub = UserUtilsLite.getUserId().equals(bean.uid);
            FansGroupDialogFragment.show(activity instanceof FragmentActivity ? (FragmentActivity) activity : null, bean);
        }
    }

    /**
     * Must run before any binder, because every setter in this class dereferences the view fields
     * assigned here. Portrait uses R.layout.o2 and any other orientation uses R.layout.o3. The
     * view ids registered with this class are exactly the ones handled in onClick, except
     * rankLayout and virtualImage, which are handled there too.
     */
    private void createView() {
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int layoutId = isPortrait == true ? R.layout.o2 : R.layout.o3;

        rootView = LayoutInflater.from(activity).inflate(layoutId, null);


        avatarFrame = (GoldBorderRoundedView) rootView.findViewById(R.id.eqf);
        miniCardImage = (SimpleDraweeView) rootView.findViewById(R.id.kf);
        nameText = (TextView) rootView.findViewById(R.id.er1);
        verifiedDescText = (TextView) rootView.findViewById(R.id.dm8);
        locationText = (TextView) rootView.findViewById(R.id.b4y);
        followingsLayout = rootView.findViewById(R.id.at5);
        followingsText = (TextView) rootView.findViewById(R.id.e9z);
        fansText = (TextView) rootView.findViewById(R.id.aoa);
        extraView = rootView.findViewById(R.id.brb);
        rankLayout = rootView.findViewById(R.id.bq4);
        // Hidden until requestRankUser or the cached rank user supplies a top entry.
        rankLayout.setVisibility(View.GONE);


        avatarView = (RoundedImageView) rootView.findViewById(R.id.bbk);
        nicknameText = (TextView) rootView.findViewById(R.id.em6);
        nicknameIcon = (ImageView) rootView.findViewById(R.id.ebc);
        sexAgeView = (SexAgeView) rootView.findViewById(R.id.bdo);
        nobleIcon = (SimpleDraweeView) rootView.findViewById(R.id.dfk);


        sendTotalText = (TextView) rootView.findViewById(R.id.e_y);
        receiveTotalText = (TextView) rootView.findViewById(R.id.e_t);
        rootView.findViewById(R.id.b40).setVisibility(View.VISIBLE);
        xsbText = (TextView) rootView.findViewById(R.id.eaq);
        // Placeholder only; show() calls bindGiftTotals(null), which sets "0".
        xsbText.setText("--");


        areaControllerIcon = (ImageView) rootView.findViewById(R.id.b_b);

        titleCardView = (TitleCardView) rootView.findViewById(R.id.cx2);

        hiddenSenderView = (TextView) rootView.findViewById(R.id.e_z);
        hiddenReceiverView = (TextView) rootView.findViewById(R.id.e_u);
        hiddenXsbView = (TextView) rootView.findViewById(R.id.ear);

        // The R.id.dc7 view closes the card through the first case in onClick.
        rootView.findViewById(R.id.dc7).setOnClickListener(this);

        avatarFrame.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        nameText.setOnClickListener(this);

        tagScrollView = rootView.findViewById(R.id.dst);
        tagView1 = (TextView) rootView.findViewById(R.id.c_w);
        tagView2 = (TextView) rootView.findViewById(R.id.c_y);
        tagView3 = (TextView) rootView.findViewById(R.id.ca5);
        tagView4 = (TextView) rootView.findViewById(R.id.c_x);
        tagView5 = (TextView) rootView.findViewById(R.id.c_v);
        tagView6 = (TextView) rootView.findViewById(R.id.c_u);
        // Hidden because setTags fills only five slots.
        tagView6.setVisibility(View.GONE);

        // When Utils.isActivityFinishing(activity) is true the default-avatar path hides miniCardImage; otherwise an
        // empty URL also hides it.
        if (Utils.isActivityFinishing(activity)) {
            showDefaultAvatar();
        } else {
            setMiniCardImage("");
        }


        virtualImage = (SimpleDraweeView) rootView.findViewById(R.id.adl);


        virtualImage.setOnClickListener(this);
        // When the feature is off, the view keeps its layout-defined visibility, and loadProfile
        // never loads an image into it.
        if(DialogUserProfileManager.isVirtualImageEnabled()){
            virtualImage.setVisibility(View.VISIBLE);
        }

        channelVerifyText = rootView.findViewById(R.id.eme);
        makeFriendLayout = rootView.findViewById((R.id.c4x));
        makeFriendText = rootView.findViewById(R.id.emf);
        makeFriendIcon = rootView.findViewById(R.id.bm4);
        charmLayout = rootView.findViewById(R.id.da6);
        knightLayout = rootView.findViewById(R.id.dau);
        fanClubLayout = rootView.findViewById(R.id.dag);
        // This split is not final: show() hides knightLayout right after, and bindUser shows it only
        // when knight_info carries a clubId.
        if (isAnchorView) {
            knightLayout.setVisibility(View.GONE);
            fanClubLayout.setVisibility(View.VISIBLE);
        } else {
            knightLayout.setVisibility(View.VISIBLE);
            fanClubLayout.setVisibility(View.GONE);
        }
        achievementLayout = rootView.findViewById(R.id.da4);
        normalClubLayout = rootView.findViewById(R.id.dbs);
        userLevelIcon = rootView.findViewById(R.id.dfu);
        userLevelText = rootView.findViewById(R.id.em7);
        vipClubLayout = rootView.findViewById(R.id.dbt);
        vipLevelIcon = rootView.findViewById(R.id.dfv);
        vipLevelText = rootView.findViewById(R.id.ema);
        charmIcon = rootView.findViewById(R.id.dev);
        fanClubIcon = rootView.findViewById(R.id.df7);
        knightIcon = rootView.findViewById(R.id.dfh);
        achievementIcon = rootView.findViewById(R.id.deu);
        charmLevelText = rootView.findViewById(R.id.e5e);
        fanClubMembersText = rootView.findViewById(R.id.e9j);
        knightMembersText = rootView.findViewById(R.id.ec2);
        achievementCountText = rootView.findViewById(R.id.e4m);
        TextView hintText = rootView.findViewById(R.id.e4n);
        // The hint text is read from the application context's resources rather than from the
        // activity.
        hintText.setText(AppEnvLite.getContext().getResources().getString(R.string.blu));
        // All six numeric level and count texts share the typeface from GlobalFunctionsLite.
        userLevelText.setTypeface(GlobalFunctionsLite.getTypeface());
        vipLevelText.setTypeface(GlobalFunctionsLite.getTypeface());
        charmLevelText.setTypeface(GlobalFunctionsLite.getTypeface());
        fanClubMembersText.setTypeface(GlobalFunctionsLite.getTypeface());
        knightMembersText.setTypeface(GlobalFunctionsLite.getTypeface());
        achievementCountText.setTypeface(GlobalFunctionsLite.getTypeface());
        rootView.findViewById(R.id.c3_).setVisibility(View.GONE);

    }

    /**
     * Stores the listener that onClick calls for virtual image taps, after which the dialog is
     * dismissed.
     */
    @Override
    public void setClickVirtualListener(DialogUserProfileManager.ClickVirtualListener clickVirtualListener) {
        this.virtualListener = clickVirtualListener;
    }



    /**
     * Both interface callbacks are empty, so visibility and event notifications have no effect on
     * this card.
     */
    @Override
    public void e(boolean visible) {

    }

    @Override
    public void onEvent(int eventType) {

    }


    /**
     * Runs in this order: close any showing dialog, inflate fresh views, build and size the
     * dialog, mark the disturb state, show it, write placeholders, then load. Placeholders come
     * after createView because they target the new views, and loadProfile comes last so that
     * cached or network data overwrites them. refreshMode becomes loadProfile's cacheMode, and
     * haveTransition is not read.
     */
    @Override
    public void show(boolean refreshMode, boolean haveTransition) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        createView();

        dialog = new Dialog(activity, R.style.mp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);
        // Clears disturb state 3 when the dialog closes, which pairs with the
        // updateDisturbState(3, true) call made just before dialog.show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogDisturbWatcher.getInstance().updateDisturbState(3,false);

            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This width is overwritten in both branches below.
        lp.width = DisplayUtils.getScreenWidth();
        boolean isPortraitMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait spans the full width at the bottom. Landscape is fixed at 321dp wide, also at
        // the bottom, and both use a content-wrapped height.
        if (isPortraitMode) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = DisplayUtils.dip2px(321);
            lp.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(lp);
        DialogDisturbWatcher.getInstance().updateDisturbState(3,true);
        dialog.show();

        // An empty description makes setVerifiedDesc show the default signature until the user
        // bean arrives.
        setVerifiedDesc("");
        // Initial location text; bindUser later replaces it with the user's location or with the
        // R.string.cpj fallback.
        setLocation(StringUtils.getString(R.string.v3));

        followingsText.setText("0");
        if (followingsLayout != null) {
            followingsLayout.setOnClickListener(null);
        }
        // Zero is formatted through NumberUtils, the same way real follower counts are formatted.
        setFansCount(0);
        bindGiftTotals(null);
        sexAgeView.setVisibility(View.GONE);
        nobleIcon.setVisibility(View.GONE);
        areaControllerIcon.setVisibility(View.GONE);
        // An empty nickname shows R.string.uk followed by UserUtilsLite.getUserId() in grey with the icon
        // hidden.
        String nickName = UserUtilsLite.getUserNickname();
        if (TextUtils.isEmpty(nickName)) {
            nicknameText.setText(StringUtils.getString(R.string.uk) + UserUtilsLite.getUserId());
            nicknameText.setTextColor(Color.parseColor("#999999"));
            nicknameIcon.setVisibility(View.GONE);
        } else {
            nicknameIcon.setVisibility(View.VISIBLE);
            nicknameText.setText(UserUtilsLite.getUserNickname());
            nicknameText.setTextColor(Color.parseColor("#FF4C26"));
        }

        channelVerifyText.setVisibility(View.GONE);
        makeFriendLayout.setVisibility(View.GONE);
        // Overrides the anchor/viewer split made in createView. The knight row is shown only once
        // bindUser finds a club id.
        knightLayout.setVisibility(View.GONE);
        charmLayout.setVisibility(View.GONE);
        userLevelText.setText("0");
        charmLevelText.setText("0");
        fanClubMembersText.setText("0");
        knightMembersText.setText("0");
        achievementCountText.setText("0");
        // The row listeners stay cleared until bindUser sets them, so taps before the user bean
        // arrives do nothing and cannot reach a null userBean.
        knightLayout.setOnClickListener(null);
        fanClubLayout.setOnClickListener(null);
        achievementLayout.setOnClickListener(null);
        // Placeholders are already on screen, so any part that fails to load keeps showing them.
        loadProfile(refreshMode);
    }

    /**
     * When the activity is finishing or destroyed, the dialog is left as it is and not dismissed.
     */
    @Override
    public void dismiss() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * False before the first show() and after any dismissal.
     */
    @Override
    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void setPlayTid(String id) {
        this.playTid = id;
    }

    /**
     * Handles the views registered in createView. The avatar frame, name and nickname share one
     * case and are ignored in the anchor view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dc7:
                dismiss();
                break;
            case R.id.eqf:
            case R.id.er1:
            case R.id.em6:
                if (!isAnchorView) {
                    openProfileOrRoom(UserUtilsLite.getUserId());
                }
                break;
            case R.id.bq4:
                // A rank row disabled by onRankUser, which happens when is_hide is 1, does not
                // deliver this click.
                if (rankUser != null) {
                    openPersonalPage(rankUser.uid);
                }
                break;
            case R.id.adl:
                if (virtualListener != null) {
                    // The tag is the image info set in loadProfile, or null when no screenshot was
                    // loaded.
                    VirtualHallImageInfo virtualHall = (VirtualHallImageInfo) v.getTag();
                    virtualListener.onClickVirtual(UserUtilsLite.getUserId(), virtualHall);
                    if (dialog != null){
                        dialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * When playTid is set and differs from roomId, it opens ActivityJumpCenter with the "playtid"
     * extra, but only once userBean is loaded; otherwise it opens the personal page. For example,
     * roomId "100" with playTid "200" goes to the jump center, while playTid "" or "100" opens
     * PersonalActivity for uid.
     */
    private void openProfileOrRoom(String uid) {
        if (isActivityGone()) {
            return;
        }

        if (!TextUtils.isEmpty(playTid) && !TextUtils.equals(roomId, playTid)) {
            if (userBean != null && !TextUtils.isEmpty(playTid)) {
                Intent intent = new Intent(activity, ActivityJumpCenter.class);
                intent.putExtra("playtid", playTid);
                activity.startActivity(intent);
            }
        } else {
            PersonalActivity.start(activity, uid, "", 0);
        }
    }

    /**
     * Opens the personal page of the given uid; this is used for the top-ranked user.
     */
    private void openPersonalPage(String uid) {
        if (isActivityGone()) {
            return;
        }

        PersonalActivity.start(activity, uid, "", 0);
    }


    /**
     * Hides the mini card view and loads an empty URL into it under the "user_avatar" tag.
     */
    private void showDefaultAvatar() {
        miniCardImage.setVisibility(View.GONE);
        FrescoImageLoader.getInstance().loadImage(miniCardImage, "","user_avatar");
    }


    /**
     * Runs a two-stage 100 ms flip about the X axis. fromView rotates from 0 to 90 degrees; when
     * that ends, the two views swap visibility and toView rotates from -90 to 0, so the whole flip
     * takes about 200 ms.
     */
    private void flipView(View fromView, View toView) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(fromView, "rotationX", 0, 90);
        final ObjectAnimator animatorBack = ObjectAnimator.ofFloat(toView, "rotationX", -90, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                animatorBack.setDuration(100).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(100).start();
    }

    /**
     * Binds only the parts of the mini profile reply that this card shows: the gift totals and the
     * area controller icon.
     */
    private void refreshMiniProfile() {
        if (miniProfile == null) {
            return;
        }

        bindGiftTotals(miniProfile.disRewardTotal);

        // area-controller
        if (isAnchorView) {
            areaControllerIcon.setVisibility(View.GONE);
        } else {
            if (miniProfile.isMiniUserAreaController()) {
                areaControllerIcon.setVisibility(View.VISIBLE);
            } else {
                areaControllerIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The raw count is formatted with NumberUtils.formatCount before it is shown.
     */
    private void setFansCount(int count) {
        fansText.setText(NumberUtils.formatCount(count));
    }

    /**
     * Returns without change when the bean is null or the activity is null, which leaves the "0"
     * placeholder from show().
     */
    private void setFollowings(AuchorBean bean) {
        if (bean == null) {
            return;
        }
        if (followingsText == null || activity == null) {
            return;
        }
        // When UserUtils.isFollowingsHidden(bean) is true the count is masked as "***" and a tap shows a toast.
        // show() clears that listener on each show.
        if (UserUtils.isFollowingsHidden(bean)) {
            followingsText.setText("***");
            followingsText.setTextColor(AppEnvLite.getContext().getResources().getColor(R.color.kn));
            if (followingsLayout != null) {
                followingsLayout.setOnClickListener((v) -> {
                    ToastUtils.showToast(AppEnvLite.getContext(), R.string.akf);
                });
            }
        } else {
            // When the followings are not hidden, the real count is shown, formatted like the fan
            // count.
            followingsText.setText(NumberUtils.formatCount(bean.followings));
        }
    }

    /**
     * The top user's avatar goes into avatarView, while the user's own avatar is handled by
     * avatarFrame. A null user hides the rank row.
     */
    private void onRankUser(AuchorBean user) {
        rankUser = user;
        if (rankUser == null) {
            rankLayout.setVisibility(View.GONE);
        } else {
            rankLayout.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(avatarView, rankUser.avatar,"user_dialog");
            if (rankItem != null) {
                // An is_hide value of 1 disables the row so its tap is ignored, and any other
                // value enables it. With no rankItem, the enabled state is left unchanged.
                rankLayout.setEnabled(rankItem.is_hide != 1 ? true : false);
            }
        }
    }


    /**
     * Binds every user-info field in one pass and sets the row click listeners that show()
     * cleared. Because it can run synchronously on the cached path or later from a network reply,
     * each visibility is set explicitly in both branches.
     */
    private void bindUser() {
        if (userBean == null) {
            return;
        }

        sexAgeView.setSize(10);
        // Passes the gender with an age of 0.
        sexAgeView.setSexAge(userBean.gender, 0);
        if (userBean.noble != null && !TextUtils.isEmpty(userBean.noble.icon)) {
            nobleIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(nobleIcon, userBean.noble.icon,"user_dialog");
        } else {
            nobleIcon.setVisibility(View.GONE);
        }

        loadMiniCardImage();
        avatarFrame.setAuchor(userBean,true);
        nameText.setText(userBean.getVerifiedName());
        setVerifiedDesc(userBean.getVerifiedDes());
        setFollowings(userBean);
        setFansCount(userBean.followers);
        setLocation(userBean.location);
        // Runs after setVerifiedDesc because it styles the same text view. The gradient spans from
        // 0 to the view's width at the moment of this call.
        setSignatureStyle(userBean.signature_style);

        // Copying into a new list turns missing tags into an empty list, which makes setTags hide
        // the whole row.
        List<String> tags_arr = new ArrayList<String>();
        if (userBean.tags != null && userBean.tags.makings != null) {
            tags_arr.addAll(userBean.tags.makings);
        }
        setTags(tags_arr);

        bindTitleCard();

        String makeFriendVerifyText = userBean.make_friend_verify_text;

        // Make-friend text takes precedence; channel text is shown only when it is empty. Both
        // views were hidden in show(), so only the chosen one becomes visible.
        if (TextUtils.isEmpty(makeFriendVerifyText)) {
            String channelVerifyTextStr = userBean.channel_verify_text;
            if (TextUtils.isEmpty(channelVerifyTextStr)) {
                channelVerifyText.setVisibility(View.GONE);
            } else {
                channelVerifyText.setVisibility(View.VISIBLE);
                channelVerifyText.setText(channelVerifyTextStr);
            }
        } else {
            makeFriendLayout.setVisibility(View.VISIBLE);
            String makeFriendVerifyIcon = userBean.make_friend_verify_icon;
            makeFriendText.setText(makeFriendVerifyText);
            FrescoImageLoader.getInstance().loadImage(makeFriendIcon, makeFriendVerifyIcon,"user_dialog");
        }

        // VIP users start on the VIP side, with flip handlers on both layouts so that taps keep
        // alternating between them.
        if (userBean.isVIPClub()) {
            normalClubLayout.setVisibility(View.GONE);
            vipClubLayout.setVisibility(View.VISIBLE);
            vipLevelText.setText(String.valueOf(userBean.getVipClubLevel()));
            vipClubLayout.setOnClickListener((v) -> {onVipLayoutClick(v);});
            normalClubLayout.setOnClickListener((v) -> {onNormalLayoutClick(v);});

        } else {
            normalClubLayout.setVisibility(View.VISIBLE);
            vipClubLayout.setVisibility(View.GONE);
            // Non-VIP users see only the normal side, which does nothing when tapped.
            normalClubLayout.setOnClickListener(null);
        }

        // Each icon loads only from a non-empty URL; an empty one leaves the layout's default
        // image.
        if(userBean.level_icon!=null){
            if(!TextUtils.isEmpty(userBean.level_icon.vip)){
                FrescoImageLoader.getInstance().loadImage(vipLevelIcon,userBean.level_icon.vip,"user_dialog");

            }
            if(!TextUtils.isEmpty(userBean.level_icon.user)){
                FrescoImageLoader.getInstance().loadImage(userLevelIcon,userBean.level_icon.user,"user_dialog");

            }
            if(!TextUtils.isEmpty(userBean.level_icon.charm)){
                FrescoImageLoader.getInstance().loadImage(charmIcon,userBean.level_icon.charm,"user_dialog");

            }
        }
        if(userBean.fan_club!=null){
            if(!TextUtils.isEmpty(userBean.fan_club.icon)){
                FrescoImageLoader.getInstance().loadImage(fanClubIcon,userBean.fan_club.icon,"user_dialog");
            }
            // The member count is set even when the icon URL is empty, but only when fan_club is
            // present; otherwise the "0" placeholder stays.
            fanClubMembersText.setText(String.valueOf(userBean.fan_club.members));
        }

        // These two listeners are set on every bind, even when fan_club is null.
        fanClubLayout.setOnClickListener((v) -> {onFansGroupClick(v);});
        achievementLayout.setOnClickListener((v) -> {onAchievementClick(v);});


        if (userBean.knight_info != null && !TextUtils.isEmpty(userBean.knight_info.clubId)) {
            knightLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userBean.knight_info.icon)) {
                FrescoImageLoader.getInstance().loadImage(knightIcon, userBean.knight_info.icon,"user_dialog");
            }
            knightMembersText.setText(String.valueOf(userBean.knight_info.clubMembers));
            knightLayout.setOnClickListener((v) -> {onKnightClick(v);});
        } else {
            knightLayout.setVisibility(View.GONE);
        }

        userLevelText.setText(String.valueOf(userBean.level));
        // A charm level below 1 hides the row. For example, charmlevel 0 hides it and 3 shows "3".
        if (userBean.charmlevel < 1) {
            charmLayout.setVisibility(View.GONE);
        } else {
            charmLayout.setVisibility(View.VISIBLE);
            charmLevelText.setText(String.valueOf(userBean.charmlevel));
        }
    }

    private void setXsbText(String xsbStr) {
        xsbText.setText(xsbStr);
    }

    /**
     * An empty URL hides the view instead of loading an image into it.
     */
    private void setMiniCardImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            miniCardImage.setVisibility(View.GONE);
        } else {
            miniCardImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(miniCardImage, imageUrl,"user_avatar");
        }
    }

    /**
     * An empty location falls back to R.string.cpj.
     */
    private void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            locationText.setText(StringUtils.getString(R.string.cpj));
        } else {
            locationText.setText(location);
        }
    }

    /**
     * A non-empty display_uid takes precedence over isPink and paints the text with a horizontal
     * two-color gradient. The other branches clear the shader because a paint shader overrides the
     * text color that setTextColor sets.
     */
    private void setSignatureStyle(boolean isPink) {
        if (userBean != null && !TextUtils.isEmpty(userBean.display_uid)) {
            LinearGradient linearGradient = new LinearGradient(0, 0, verifiedDescText.getWidth(), 0,
                    Color.parseColor("#FFFF2398"), Color.parseColor("#FFFF962A"),
                    Shader.TileMode.CLAMP);
            verifiedDescText.getPaint().setShader(linearGradient);
        } else if (isPink) {
            verifiedDescText.getPaint().setShader(null);
            verifiedDescText.setTextColor(Color.parseColor("#FFFF51AE"));
        } else {
            verifiedDescText.getPaint().setShader(null);
            verifiedDescText.setTextColor(Color.parseColor("#FF999999"));
        }
    }

    /**
     * An empty description falls back to PreferenceManager.getDefaultSignature().
     */
    private void setVerifiedDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            verifiedDescText.setText(PreferenceManager.getDefaultSignature());
        } else {
            verifiedDescText.setText(desc);
        }
    }

    /**
     * The title card shows only when userBean is present and its title card is valid; otherwise it
     * is hidden.
     */
    private void bindTitleCard() {
        if (userBean != null && userBean.isTitleCardValid()) {
            titleCardView.setVisibility(View.VISIBLE);
            titleCardView.setTitleCard(userBean.getTitleCardBean());
        } else {
            titleCardView.setVisibility(View.GONE);
        }
    }

    /**
     * A null bean writes "0" into all three totals. A null display_config leaves the texts as they
     * are. When display_config.self is true, every total is formatted and each hidden marker
     * follows its flag. Otherwise a flagged total is shown as the raw string and an unflagged one
     * is formatted, with all markers hidden; for example, hidden_sender true with
     * display_totalsend "abc" shows "abc".
     */
    public void bindGiftTotals(MiniGiftBean giftBean) {
        if (giftBean == null) {
            sendTotalText.setText("0");
            receiveTotalText.setText("0");
            setXsbText("0");
        } else{
            DisplayConfigBean displayConfig = giftBean.display_config;
            if (displayConfig != null) {
                if (displayConfig.self == true) {
                    sendTotalText.setText(NumberUtils.formatStringCount(giftBean.display_totalsend));
                    hiddenSenderView.setVisibility(displayConfig.hidden_sender == true ? View.VISIBLE : View.GONE);
                    receiveTotalText.setText(NumberUtils.formatStringCount(giftBean.display_totalreceive));
                    hiddenReceiverView.setVisibility(displayConfig.hidden_receiver == true ? View.VISIBLE : View.GONE);
                    xsbText.setText(NumberUtils.formatStringCount(giftBean.display_totalxsb));
                    hiddenXsbView.setVisibility(displayConfig.hidden_receiver_xsb == true ? View.VISIBLE : View.GONE);
                } else {
                    sendTotalText.setText(displayConfig.hidden_sender == true ? giftBean.display_totalsend : NumberUtils.formatStringCount(giftBean.display_totalsend));
                    receiveTotalText.setText(displayConfig.hidden_receiver == true ? giftBean.display_totalreceive : NumberUtils.formatStringCount(giftBean.display_totalreceive));
                    xsbText.setText(displayConfig.hidden_receiver_xsb == true ? giftBean.display_totalxsb : NumberUtils.formatStringCount(giftBean.display_totalxsb));
                    hiddenSenderView.setVisibility(View.GONE);
                    hiddenReceiverView.setVisibility(View.GONE);
                    hiddenXsbView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Requires achievementWall to be non-null; both callers call this only when its count is above
     * zero.
     */
    private void showAchievement() {
        achievementLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(achievementWall.icon)) {
            FrescoImageLoader.getInstance().loadImage(achievementIcon, achievementWall.icon,"user_dialog");

        }
        achievementCountText.setText(String.valueOf(achievementWall.count));
    }

    /**
     * Opens the login screen unless the activity is null or finishing.
     */
    private void requireLogin() {
        if (isActivityGone()) {
            return;
        }
        ActivityJumpUtils.jumpLoginActivity(activity);
    }

    /**
     * Every slot is hidden first, so tags from an earlier bind never linger, and then up to five
     * tags are shown in list order. For example, three tags show tagView1 to tagView3, and seven
     * tags show only the first five.
     */
    private void setTags(List<String> makings) {
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        tagView4.setVisibility(View.GONE);
        tagView5.setVisibility(View.GONE);
        tagScrollView.setVisibility(View.GONE);

        if (makings != null && makings.size() > 0) {
            tagScrollView.setVisibility(View.VISIBLE);

            int len = makings.size();

            for(int i = 0; i < 5; ++i ) {
                if (i >= len) {
                    break;
                }
                String tag = makings.get(i);
                if (i == 0) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView1.setText(tag);
                } else if (i == 1) {
                    tagView2.setVisibility(View.VISIBLE);
                    tagView2.setText(tag);
                } else if (i == 2) {
                    tagView3.setVisibility(View.VISIBLE);
                    tagView3.setText(tag);
                } else if (i == 3) {
                    tagView4.setVisibility(View.VISIBLE);
                    tagView4.setText(tag);
                } else if (i == 4) {
                    tagView5.setVisibility(View.VISIBLE);
                    tagView5.setText(tag);
                }
            }
        }
        // The 200 ms delay gives the row time to lay out before it scrolls to its right end. This
        // runs even when the row is hidden.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null) {
                    tagScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    /**
     * Mirrors createView: the Utils.isActivityFinishing(activity) path shows no mini card image, else the user's
     * mini card URL is used, which may be empty.
     */
    private void loadMiniCardImage() {
        if (Utils.isActivityFinishing(activity)) {
            showDefaultAvatar();
        } else {
            setMiniCardImage(userBean.getMiniCardUrl());
        }
    }

    /**
     * With cacheMode false and a cached wall, no request is sent: a count above zero shows the
     * row, and a count of zero leaves it as it is.
     */
    private void loadAchievementWall(boolean cacheMode) {
        if (!cacheMode && achievementWall != null) {
            if (achievementWall.count > 0) {
                showAchievement();
            }
            return;
        }

        String uid = UserUtilsLite.getUserId();
        JsonRequestListener request = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.equals(uid, UserUtilsLite.getUserId())) {
                    return;
                }
                if (response != null) {
                    // The parsed reply replaces the cached wall. A null parse or a count of zero
                    // falls through to onFailure with an empty message, which logs nothing.
                    achievementWall = HttpParseBean.INSTANCE.parseBaseBean(response.toString(), MiniAchievementWallBean.class);
                    LivingLog.d(TAG, "===getAchievementWall===response:" + response.toString());
                    if (achievementWall != null && achievementWall.count > 0) {
                        showAchievement();
                        return;
                    }
                }

                onFailure(null, -1, "", response);
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, JSONObject response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.equals(uid, UserUtilsLite.getUserId())) {
                    return;
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    LivingLog.e(TAG, "===getAchievementWall===error:", errorMsg);
                }
            }
        };
        // The JSON body carries only the uid captured above.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.executeAsync(new JsonPostRequest(HttpConstant.AchievementWall.a, request, params.toString()));
    }

    /**
     * Asks for the first page of a rank list keyed by the logged-in user and keeps its first
     * entry. A reply that cannot be parsed, an empty rank list, a null item or a null user hides
     * the rank row. A failure also hides it.
     */
    private void requestRankUser(boolean cacheMode) {
        JsonRequestListener request = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isActivityGone()) {
                    return;
                }
                // The reply is decoded through EncryptBean into RankGiftDataBean before any field
                // is read.
                RankGiftDataBean model = new EncryptBean<RankGiftDataBean>().parseString(response, RankGiftDataBean.class);
                if (model != null) {
                    ArrayList<RankGiftItemBean> rank = model.rank;
                    if (rank != null && rank.size() > 0) {
                        RankGiftItemBean item = rank.get(0);
                        // rankItem is stored as soon as an item exists, even when its user turns
                        // out to be null.
                        rankItem = item;
                        if (item != null) {
                            AuchorBean user = item.user;
                            if (user != null) {
                                onRankUser(user);
                                return;
                            }
                        }
                    }
                }

                rankLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, JSONObject response) {
                if (isActivityGone()) {
                    return;
                }
                rankLayout.setVisibility(View.GONE);
            }
        };


        // The cached path re-runs onRankUser on the new views with the previous rankItem, so the
        // row's enabled state follows the earlier reply.
        if (cacheMode == false && rankUser != null) {
            onRankUser(rankUser);
        } else {
            Map<String, String> params = new HashMap<>();
            // The "f" value from XpackConfig is appended as a query parameter rather than sent in
            // the secure body.
            params.put("f", XpackConfig.a());
            String url = HttpUtils.appendParams(HttpConstant.RANK.a, params);
            HttpRequest req = new SecurityPostJsonRequest(url, request);
            req.addSecurityPostParameter("offset", 0);
            // parseLongOr falls back to 0L when the user id is not a number, so feed_uid and uid
            // are then sent as 0.
            req.addSecurityPostParameter("feed_uid", NumberUtils.parseLongOr(UserUtilsLite.getUserId(), 0L));
            req.addSecurityPostParameter("uid", NumberUtils.parseLongOr(UserUtilsLite.getUserId(), 0L));
            HttpClient.executeAsync(req);
        }
    }

}
