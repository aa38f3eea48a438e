/*
 * Adapts the shared live-room screen of LiveBase to a room with linked mic seats. It hides the
 * regular widgets, shows the tai view, collect button, notice button and link controls, and keeps
 * them in step with the room's seat layout. setRootLayout binds views and groups and then calls
 * setupLayout; initData binds the live id, registers dataChangeListener on liveState and fetches
 * this user's permission asynchronously. Seat data arrives as dataChangeListener pushes, as
 * dispatchOtherChat messages and as link_mic sync pulls, and all three feed updateLayout,
 * checkFollowState, linkMicGroup and the H5 plugin. permission, standardMode, selectedAuchor and
 * the last versioned income, rank and game beans are shared by these paths; releaseRoom and
 * onDestroy clear them and undo the in-room flags.
 */
package com.bralefen.detail.refactor.livefeature;

import java.io.File;
import com.bralefen.utils.StringUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.HttpClient;
import com.bralefen.detail.refactor.livefeature.proom.bean.UploadImageResultBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRRoomMicRemoveBean;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.bean.chat.ChatPRoomBroadcastBean;
import com.bralefen.bean.chat.ChatPRoomH5GameBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.ChatPRoomUseRankBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.gift.GiftView;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayProomAction;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.ProomSmallGiftManager;
import com.bralefen.detail.refactor.livefeature.proom.ProomWatchGroup;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomChooseBackgroundListener;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomNormalListDialog;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomNoticeDialog;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomSettingDialog;
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.DownloadBackgroundTask;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicStreamController;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftCenter;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftContainer;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.view.PRoomTaiView;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.layout.LiveLayoutPortalPublicRoom;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.layout.bean.PRommH5GameBean;
import com.bralefen.live.layout.bean.PRoomUseRankBean;
import com.bralefen.live.tips.ProomLinkTips;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.emojiedit.EditInputView;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.SyncPullBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Besides extending LiveBase it plays four roles. IPlayProomAction receives bottom-bar actions
 * through bottomActionManager.setProomAction. ProomSmallGiftInterceptor lets giftGroup hand small
 * gifts to interceptSmallGift. PRoomChooseBackgroundListener receives background picks from the
 * settings dialog. IProomSmallGiftCenter supplies ProomSmallGiftManager with the container, the
 * seat covers and the gift root height.
 */
public class LivePRoomBase extends LiveBase implements IPlayProomAction, GiftGroup.ProomSmallGiftInterceptor, PRoomChooseBackgroundListener, IProomSmallGiftCenter {

    public static final String TAG = "LivePRoomBase";
    /**
     * Picked once, when the class is loaded, from HttpConstant.IS_TEST, so switching the test flag
     * later does not change it. openNoticePage opens this page with the anchor uid and live id as
     * parameters.
     */
    public static String NOTICE_URL = HttpConstant.IS_TEST ? "https://activity.test.liveapp.example/web/share/" +
            "banner/2019/publicRoomPK/notice.html" :
            "https://activity.liveapp.example/web/share/banner/2019/publicRoomPK/notice.html";

    /**
     * These three groups come from playView in setRootLayout. updateActionBar, showGiftPanel,
     * onFollowResult and several message handlers dereference linkMicGroup without a null check,
     * so setRootLayout must have run before any of them is reached.
     */
    ProomWatchGroup watchGroup;
    LinkMicGroup linkMicGroup;
    PRoomTaiView taiView;
    private TextView collectView;
    private PRoomNormalListDialog normalListDialog;
    private RelativeLayout linkButtonLayout;
    private ImageView cornerImage;
    private TextView announcementView;
    /**
     * 公告
     */
    private PRoomNoticeDialog noticeDialog;
    /**
     * Holds the latest settings response from showSettingDialog; it is what settingDialog.showData
     * receives.
     */
    private PRoomListBean roomListBean;
    private LiveAnnouncement announcement;
    /**
     * Set by updateLayout from the current seat layout and cleared by resetLayout; while it is
     * true, updateAnnouncementView keeps the notice button hidden whatever the announcement says.
     */
    private boolean standardMode;
    /**
     * These three hold the last accepted versioned messages of types 209, 225 and 228.
     * dispatchOtherChat drops any incoming one whose version is lower than the stored one. Only
     * incomeBean is cleared by releaseRoom.
     */
    private ChatPRoomInComeBean incomeBean;
    private ChatPRoomUseRankBean rankBean;
    private ChatPRoomH5GameBean h5GameBean;
    /**
     * Stays null until getMyPermission answers. setupLayout and releaseRoom set it back to null.
     * Readers pass it on as it is, so PRoomPermission.canEditSetting, hasLinkManagePermission,
     * showMiniCard and the dialogs may receive null.
     */
    private PRoomPermission permission;
    private long lastTime;
    private ProomSmallGiftManager smallGiftManager;
    private IProomSmallGiftContainer smallGiftContainer;
    /**
     * The URL of the last load that loadBackground accepted, recorded before the bitmap arrives.
     * Together with backgroundApplied it stops the same image from being applied twice.
     */
    private String lastBackgroundUrl;
    /**
     * The seat user currently outlined in linkMicGroup. It is chosen in the message popup and
     * cleared when that user leaves the seats.
     */
    private AuchorBean selectedAuchor;
    /**
     * Created lazily by showSettingDialog. The cover and avatar upload callbacks and
     * updateBackground only touch it when it exists.
     */
    PRoomSettingDialog settingDialog;
    /**
     * Set by releaseRoom and cleared by initData; showSettingDialog's response drops its data
     * while it is set.
     */
    private boolean roomClosed;

    /**
     * 连麦回调
     */
    private WatchMoreDialog.LinkCallback linkCallback = new WatchMoreDialog.LinkCallback() {
        @Override
        public int getLinkState() {
            return linkMicGroup == null
                    ? 0
                    : linkMicGroup.isLinkManagerBusy()
                    ? 1
                    : linkMicGroup.isLinkActive() || linkMicGroup.isLinkRequestPending()
                    ? 2
                    : 0;
        }
    };

    /**
     * backgroundApplied becomes true only once a bitmap is actually put on the surface, and
     * resetBackground clears it. lastBackgroundTime stays -1 until the first accepted load;
     * loadBackground uses it for a 500 ms throttle.
     */
    private AtomicBoolean backgroundApplied = new AtomicBoolean(false);
    private long lastBackgroundTime = -1;

    @Override
    public void setRootLayout(View view) {
        // bottomActionManager and playView are read only after the base binding has run, because
        // the lines below take their child views from playView.
        super.setRootLayout(view);
        if (bottomActionManager != null)
            bottomActionManager.setLinkCallback(linkCallback);

        announcementView = playView.noticeButton;
        announcementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNoticePage();
            }
        });

        taiView = playView.proomTaiView;
        // The tai view, collect button and link button all click into this class's onClick, which
        // tells them apart by view id. The notice button above has its own listener.
        taiView.setOnClickListener(this);

        collectView = playView.collectButton;
        collectView.setOnClickListener(this);
        linkButtonLayout = playView.linkButtonLayout;
        linkButtonLayout.setOnClickListener(this);
        cornerImage = playView.linkRedDot;

        // The link group is attached only once; later setRootLayout calls keep the existing one and its
        // listener.
        if (linkMicGroup == null) {
            linkMicGroup = playView.linkMicGroup;
            linkMicGroup.initLinkMic(playView);
            linkMicGroup.setGroupListener(linkMicGroupListener);
        }
        if (watchGroup == null) {
            watchGroup = playView.watchGroup;
        }
        // watchGroup is attached only once, but its listener is set again on every call.
        watchGroup.setGroupListener(watchGroupListener);
        playView.setIsPRoom(true);
        // The in-room flag is set here and again in initData; only onDestroy and releaseRoom clear
        // it.
        ProomStateGetter.getInstance().setInProom(true);

        // The container view must implement IProomSmallGiftContainer, or the cast fails.
        // getSmallGiftContainer hands it to the small-gift manager.
        smallGiftContainer = (IProomSmallGiftContainer) view.findViewById(R.id.proom_smallgift_container);
        // setupLayout runs last because it reads the views bound above: taiView, collectView,
        // linkMicGroup and bottomActionManager's link callback.
        setupLayout();
    }

    /**
     * roomClosed is cleared so settings responses are handled again after a rebind. The same data
     * listener is set again in updateData.
     */
    @Override
    public void initData(LiveStateBean bean) {
        super.initData(bean);
        roomClosed = false;
        if (watchGroup != null) {
            // Both groups get the new liveId that super.initData has set. updateData repeats this
            // for later rebinds.
            watchGroup.setLiveId(liveId);
        }
        if (linkMicGroup != null) {
            linkMicGroup.setLiveId(liveId);
        }
        if (liveState != null) {
            liveState.setOnPRoomDataChangeListener(dataChangeListener);
            // The permission is fetched asynchronously. Until it arrives, permission stays null
            // (setupLayout cleared it), and dialogs opened in the meantime receive null.
            requestPermission(bean);
            if (giftView != null)
                giftView.setProomId(bean.getProomId(), liveState.getProomId());
        }
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null) {
            // setupLayout clears this callback, so initData must run after setupLayout for H5
            // mini-card and gift requests to reach showMiniCard and showGiftPanel. releaseRoom
            // clears the callback again.
            playView.h5WatchGroup.getH5PluginManager().setProomActionCallback(new H5PluginManager.ProomActionCallback() {
                @Override
                public void openMiniCard(AuchorBean bean) {
                    LivingLog.e("PROOM6", String.format("h5 open minicard uid:%s", bean.uid));
                    showMiniCard(bean.uid, bean.display_uid, bean.getVerifiedName(), "", bean);
                }

                @Override
                public void openGift() {
                    showGiftPanel();
                }
            });
            // The plugin is switched on only when the preference allows it; onDestroy switches it
            // off.
            if (PreferenceManager.isProomH5Enabled()) {
                playView.h5WatchGroup.getH5PluginManager().setProomPluginOn(true);
            }
        }
        // Screenshot listening also restarts in onExitBackground.
        ScreenShotListenManager.getInstance().startListen();
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null) {
            playView.h5WatchGroup.getH5PluginManager().setInProom(true);
        }
        ProomStateGetter.getInstance().setInProom(true);
        // The shared manager is bound to this room as its center. onDestroy releases it and sets
        // the field to null, which turns interceptSmallGift into a no-op.
        smallGiftManager = ProomSmallGiftManager.getInstance();
        smallGiftManager.setCenter(this);
        // From here on, small gifts reach interceptSmallGift instead of the default gift path.
        // onDestroy removes the interceptor.
        if (giftGroup != null)
            giftGroup.setSmallGiftInterceptor(this);
    }

    /**
     * The settings dialog always gets the new background URL. While it shows a preview, the
     * surface is left alone so the user's preview is not replaced by the room's current
     * background. Only onSyncPull calls this, and it never forces the load.
     */
    private void updateBackground(String background) {
        if (settingDialog != null) {
            settingDialog.setBackgroundImage(background);
            if (settingDialog.isPreviewing())
                return;
        }
        loadBackground(background, false);
    }

    private void loadBackground(String background, boolean force) {
        // Unless forced, a load within 500 ms of the last accepted one is dropped. Example: an
        // accepted load at 10,000 ms and a new call at 10,300 ms gives 300 < 500, so it returns.
        // onChooseBackground forces the load to bypass this check.
        if (lastBackgroundTime != -1
                && System.currentTimeMillis() - lastBackgroundTime < 500
                && !force)
            return;
        // Even a forced call stops here when that same URL is already on the surface. Only a
        // successful load sets backgroundApplied, so after a reset or before the first image the
        // same URL loads again.
        if (backgroundApplied.get() && TextUtils.equals(lastBackgroundUrl, background))
            return;
        lastBackgroundUrl = background;
        lastBackgroundTime = System.currentTimeMillis();
        // An empty URL means no room image, so the gradient is restored instead of loading
        // anything.
        if (TextUtils.isEmpty(background)) {
            resetBackground(false);
        } else {
            FrescoImageLoader.getInstance().evictFromCache(background);
            FrescoImageLoader.getInstance().loadBitmap(background, AppEnv.getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // A null or recycled bitmap is treated as no image, and the gradient comes
                    // back.
                    if (bitmap == null || bitmap.isRecycled()) {
                        resetBackground(false);
                    } else {
                        // An earlier image is cleared first; the gradient is then removed and the
                        // fitted bitmap set. Without a surface nothing is applied, and
                        // backgroundApplied stays false.
                        if (backgroundApplied.get()) {
                            resetBackground(false);
                        }
                        if (playView.liveSurface != null) {
                            playView.liveSurface.removeBackgroundGradient();
                            backgroundApplied.set(true);
                            playView.liveSurface.setBackgroundImage(fitSurface(bitmap));
                        }
                    }
                }

                // A failed load leaves whatever background the surface already has.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }

                // Compares aspect ratios, s1 for the surface and s2 for the image. If the surface
                // is relatively wider, the image keeps its width and is cut at the bottom: surface
                // 1080x1920 and image 1000x2000 give s1 0.5625 > s2 0.5, so the crop is 1000 x
                // 1777. If the image is wider, it is scaled to 640 wide on a 640 x (640*h/w)
                // canvas. Equal ratios go to createBitmap(bitmap). With a surface height of 0, s1
                // is infinite, the crop height is 0, createBitmap throws, and the result is null.
                private Bitmap fitSurface(Bitmap bitmap) {
                    if (bitmap != null && playView.liveSurface != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int surfaceWidth = playView.liveSurface.getSurfaceWidth();
                        int surfaceHeight = playView.liveSurface.getSurfaceHeight();
                        float f1 = surfaceWidth;
                        float f2 = surfaceHeight;
                        float s1 = f1 / f2;
                        float s2 = (float) width / height;
                        if (s1 > s2) {
                            return crop(bitmap, width, (int) (width * (f2 / f1)));
                        } else if (s1 < s2) {
                            return scaleAndCrop(bitmap, 640,
                                    (int) (640 * (f2 / f1)));
                        } else {
                            return Bitmap.createBitmap(bitmap);
                        }
                    }
                    return null;
                }

                // The image is scaled to the target width and drawn at the top-left of an RGB_565
                // canvas of the target size. Example: a 1200x1600 image becomes 640x853 on a
                // 640x1137 canvas, and the lowest 284 rows get no image pixels. Any Throwable,
                // including OutOfMemoryError, gives null.
                private Bitmap scaleAndCrop(Bitmap bitmap, int width, int height) {
                    if (bitmap == null) {
                        return null;
                    }
                    Bitmap scaleBitmap = BitmapUtils.scaleToWidth(bitmap, (float) width);
                    if (scaleBitmap == null) {
                        return null;
                    }
                    try {
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bmp);
                        canvas.drawBitmap(scaleBitmap, 0, 0, null);
                        return bmp;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // Cuts a width x height region from the top-left corner, with no matrix and no
                // filtering. An out-of-range size throws, and the catch turns that into null.
                private Bitmap crop(Bitmap bitmap, int width, int height) {
                    if (bitmap == null) {
                        return null;
                    }
                    try {
                        return Bitmap.createBitmap(bitmap, 0, 0, width, height, null, false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
        }
    }

    private void resetBackground(boolean force) {
        // The flag is cleared even when there is no surface, so the next loadBackground for the
        // same URL is not skipped.
        backgroundApplied.set(false);
        if (playView.liveSurface == null)
            return;
        // With force (used only by onDestroy), no gradient is put back, so the surface is left
        // with neither an image nor a gradient.
        if (!force)
            playView.liveSurface.setBackgroundGradient(LinkMicStreamController.GRADIENT_COLORS, LinkMicStreamController.GRADIENT_POSITIONS);
        playView.liveSurface.setBackgroundImage(null);
        playView.liveSurface.removeBackgroundImage();
    }

    @Override
    public void updateData(LiveStateBean bean) {
        // A rebind repeats initData's live id binding and re-registers the same data listener, but
        // does not refetch permission.
        super.updateData(bean);
        if (watchGroup != null) {
            watchGroup.setLiveId(liveId);
        }
        if (linkMicGroup != null) {
            linkMicGroup.setLiveId(liveId);
        }
        if (liveState != null) {
            liveState.setOnPRoomDataChangeListener(dataChangeListener);
            // With a feed, the collect button follows the feed's collected flag. Without one, the
            // button is hidden, its timers are cancelled, and the user list is anchored next to
            // the tai view.
            if (liveState != null && liveState.mLiveFeed != null) {
                updateCollectView(liveState.mLiveFeed.collected);
            } else {
                if (userListView != null) {
                    collectView.removeCallbacks(collectHideTask);
                    collectView.removeCallbacks(collectResetTask);
                    collectView.setTag("");
                    collectView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.proom_tai_view);
                    userListView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * The collect button's tag holds the live id for which the 60-second reminder was posted. For
     * the same live id the running reminder is kept and not posted again, so repeated calls do not
     * push it back. Example: tag "123" and liveId "123" keep the pending task. A blank tag or
     * another id cancels it and posts a new one. Every change here happens only when userListView
     * exists; without it the button is left untouched.
     */
    private void updateCollectView(boolean collected) {
        if (!collected) {

            if (userListView != null) {
                String oldTag = (String) collectView.getTag();
                if (TextUtils.isEmpty(oldTag) || (!liveId.equals(oldTag))) {
                    collectView.removeCallbacks(collectHideTask);
                }
                collectView.removeCallbacks(collectResetTask);
                collectView.setVisibility(View.VISIBLE);
                // The button is 44 dp wide while it invites a collect; collectRoom widens it to 54
                // dp once the room is collected.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) collectView.getLayoutParams();
                lp.width = DisplayUtils.dip2px(44f);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.proom_tai_view);
                collectView.setLayoutParams(lp);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
                // The user list moves to the right of the collect button while the button is
                // visible, and goes back next to the tai view when it is hidden.
                params.addRule(RelativeLayout.RIGHT_OF, R.id.state_collect);
                userListView.setLayoutParams(params);
                collectView.setText("收藏");
                collectView.setEnabled(true);
                if (TextUtils.isEmpty(oldTag) || (!liveId.equals(oldTag))) {
                    collectView.setTag(liveId);
                    collectView.postDelayed(collectHideTask, 60 * 1000);
                }
            }
        } else {
            // Once the room is collected, both timers are cancelled and the tag is cleared, so a
            // later uncollect schedules a fresh reminder.
            if (userListView != null) {
                collectView.removeCallbacks(collectHideTask);
                collectView.removeCallbacks(collectResetTask);
                collectView.setTag("");
                collectView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, R.id.proom_tai_view);
                userListView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onCollectStateChanged(boolean follow) {
        // The flag passed in is the room's collected state.
        updateCollectView(follow);
    }

    /**
     * Undoes setupLayout's room-specific changes. It restores the different-size portal layout,
     * the host focus view's margins and mode, the user list's anchor next to the guard sofa, and
     * the gift and proom ids. It also stops the link preview and forgets the announcement and
     * standardMode. super.resetLayout runs last, after these fields are cleared. onDestroy calls
     * this.
     */
    @Override
    public void resetLayout() {
        playView.getLiveLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        if (hostFocusView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hostFocusView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            hostFocusView.setLayoutParams(params);
            hostFocusView.setPRoom(false);
        }
        if (userListView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, R.id.guard_sofa_container);
            userListView.setLayoutParams(params);
        }
        if (taiView != null) {
            taiView.setVisibility(View.GONE);
        }
        if (collectView != null) {
            collectView.setVisibility(View.GONE);
            collectView.setTag("");
            collectView.removeCallbacks(collectHideTask);
            collectView.removeCallbacks(collectResetTask);
        }
        if (topGroup != null) {
            topGroup.setVisible(false);
        }
        if (rankGroup != null) {
            rankGroup.setProomMode(false);
        }
        setNormalMenuVisible(false);
        if (giftGroup != null) {
            giftGroup.setProomGiftListener((ProomGiftListener) null);
        }
        if (giftView != null) {
            giftView.setProomId("", "");
        }
        if (linkMicGroup != null) {
            linkMicGroup.stopPreview();
        }
        announcement = null;
        standardMode = false;
        if (announcementView != null) {
            announcementView.setVisibility(View.GONE);
        }
        super.resetLayout();
    }

    /**
     * Switches to free-mode portrait layout and hides the regular live-room widgets. permission is
     * cleared here and refetched in initData.
     */
    @Override
    public void setupLayout() {
        super.setupLayout();
        playView.getLiveLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_FREE_MODE);
        // Fling is switched off for the whole time this class controls the screen.
        playView.setFlingEnabled(false);
        if (sofaView != null) {
            sofaView.setVisibility(View.GONE);
        }
        if (wishGroup != null) {
            wishGroup.setShow(false, false);
        }
        if (pkGroup != null) {
            pkGroup.hide();
        }
        if (giftGroup != null) {
            giftGroup.setGiftButtonEnabled(false);
            giftGroup.setButtonsVisible(false, false, false, false);
        }
        if (commentGroup != null) {
            commentGroup.setVisible(false);
        }
        if (bottomTipsGroup != null) {
            bottomTipsGroup.setLiveStateListener((LiveStateListener) null);
        }
        if (luckyGroup != null) {
            luckyGroup.setActive(false);
        }
        EditInputView inputView = editInputView;
        if (activityGroup != null) {
            activityGroup.setShow(false, false);
        }
        if (lotteryView != null) {
            lotteryView.setActive(false);
        }
        if (giftView != null) {
            giftView.setShowState(false, false);
            // Uses the same source value that bindFeedExtras sets.
            giftView.setSource(226);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setEnabled(false);
        }
        if (fansGroup != null) {
            fansGroup.setVisible(false);
        }
        if (hostFocusView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hostFocusView.getLayoutParams();
            // The host focus view sits 40 dp below the top and stays invisible until
            // updateAuthorView finds a default mic anchor in standard mode.
            params.setMargins(DisplayUtils.dip2px(0f), DisplayUtils.dip2px(40f), 0, 0);
            hostFocusView.setLayoutParams(params);
            hostFocusView.setPRoom(true);
            hostFocusView.setVisibility(View.INVISIBLE);
        }
        if (taiView != null) {
            taiView.setVisibility(View.VISIBLE);
        }
        if (collectView != null) {
            collectView.setVisibility(View.GONE);
            collectView.setTag("");
            collectView.removeCallbacks(collectHideTask);
            collectView.removeCallbacks(collectResetTask);
        }
        if (userListView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, R.id.proom_tai_view);
            userListView.setLayoutParams(params);
        }
        if (linkMicGroup != null) {
            // Any link state from a previous layout is reset every time the layout is set up.
            linkMicGroup.reset();
        }
        if (bottomActionManager != null) {
            bottomActionManager.setLinkEnabled(false);
            // updateActionBar dereferences bottomActionManager and linkMicGroup without checks, so
            // setRootLayout must already have bound linkMicGroup when this runs.
            updateActionBar(false, isAuthor);
            bottomActionManager.setProomAction((IPlayProomAction) this);
        }
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        if (topGroup != null) {
            topGroup.setLiveStateListener((LiveStateListener) null);
            topGroup.reset();
        }
        if (rankGroup != null) {
            rankGroup.setProomMode(true);
        }
        if (bottomTipsGroup != null) {
            bottomTipsGroup.setGroupVisibility(View.GONE);
        }
        if (headlineGroup != null) {
            headlineGroup.hide();
        }
        if (bottomGroup != null) {
            bottomGroup.setLiveStateListener((LiveStateListener) null);
            bottomGroup.hide();
        }
        if (giftGroup != null) {
            // A listener that does nothing is installed here; resetLayout replaces it with null.
            giftGroup.setProomGiftListener(new ProomGiftListener() {
                @Override
                public void onGiftSent(AuchorBean receiver, String giftId, int count) {
                }
            });
        }
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null) {
            // The H5 callback is cleared here and installed again by initData.
            playView.h5WatchGroup.getH5PluginManager().setProomActionCallback((H5PluginManager.ProomActionCallback) null);
        }
        permission = null;
    }

    /**
     * Despite its name, this task only shows a reminder tip and leaves the button visible. The
     * tip's wording is the listening one for a radio layout or when there is no link group, and
     * the watching one otherwise. updateCollectView posts it 60 seconds after the button appears
     * for a live id.
     */
    private Runnable collectHideTask = new Runnable() {
        @Override
        public void run() {
            if (linkMicGroup != null) {
                if (linkMicGroup.isRadioLayout()) {
                    showTip("谢谢你收听了这么久，记得点一下收藏哦");
                } else {
                    showTip("谢谢你观看了这么久，记得点一下收藏哦");
                }
            } else {
                showTip("谢谢你收听了这么久，记得点一下收藏哦");
            }
        }
    };
    /**
     * Posted 5 seconds after a successful collect so that the disabled button goes away.
     */
    private Runnable collectResetTask = new Runnable() {
        @Override
        public void run() {
            if (collectView != null) {
                collectView.setVisibility(View.GONE);
                collectView.removeCallbacks(collectResetTask);
            }
        }
    };

    /**
     * A successful answer is parsed into a new PRoomPermission and pushed to the link group, the
     * settings button's visibility and the room menu. A failure is only logged, and permission
     * keeps its old value. updateTaiMode later overrides the settings button's visibility whenever
     * the layout is standard.
     */
    private void requestPermission(LiveStateBean bean) {
        ProomNetUtils.getMyPermission(bean.getProomId(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                LivingLog.log("PROOM6", "getMyPermission failed errno:%d,msg:%s", errno, msg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                LivingLog.e("PROOM6", String.format("getMyPermission data:%s", baseBean.data));
                permission = new PRoomPermission();
                permission.parse(baseBean);
                if (linkMicGroup != null)
                    linkMicGroup.setPermission(permission);
                if (bottomActionManager != null)
                    bottomActionManager.setSettingVisible(PRoomPermission.canEditSetting(permission));
                if (playView != null && playView.roomMenuView != null)
                    playView.roomMenuView.setProomPermission(permission, liveState);
            }
        });
    }

    /**
     * Registered on liveState in initData and updateData. It turns room pushes into view updates,
     * and several branches share helpers with dispatchOtherChat.
     */
    private LiveStateBean.OnPRoomDataChangeListener dataChangeListener = new LiveStateBean.OnPRoomDataChangeListener() {
        @Override
        public void onLinkDataChanged(PRoomLinkBean linkBean, long time) {
            // A push without layout data is ignored entirely. Otherwise the layout, follow states
            // and H5 plugin are updated in that order.
            if (linkBean == null || linkBean.link == null) {
                return;
            }
            updateLayout(linkBean.link, time);
            checkFollowState(linkBean.link, null);
            notifyH5Link(linkBean);
        }

        @Override
        public void onLinkStopped(LiveMicLayoutBean layoutBean) {
            onLinkEnded(layoutBean);
        }

        @Override
        public void onLinkMessage(PRoomLinkBean pRoomLinkBean) {
            if (pRoomLinkBean != null) {
                // Dispatches on the push type. Each case only forwards to the groups as written
                // below.
                switch (pRoomLinkBean.mType) {
                    // Types 163 and 164 forward the guest uid to onRequestAdded and
                    // onRequestRemoved.
                    case 163:
                        if (linkMicGroup != null) {
                            linkMicGroup.onRequestAdded(pRoomLinkBean.getGuestUid());
                        }
                        break;
                    case 164:
                        if (linkMicGroup != null) {
                            linkMicGroup.onRequestRemoved(pRoomLinkBean.getGuestUid());
                        }
                        break;
                    // Type 165 is logged and handed to watchGroup. When the link is a shangmai
                    // link, this user is also flagged as mic-uping, which makes the 170 and 162
                    // handling skip other updates.
                    case 165:
                        LogManager.getInstance().writeLog("proom push 165:" + pRoomLinkBean.toString());
                        if (watchGroup != null) {
                            watchGroup.handleLinkInvite(pRoomLinkBean);
                        }
                        if (watchGroup != null && pRoomLinkBean.link.isShangmai()) {
                            watchGroup.setMicUping(true);
                            watchGroup.hideMicUpView();
                            break;
                        }
                        break;
                    // Type 166 resets linkMicGroup's link state; the extra break inside the if has
                    // no other effect.
                    case 166:
                        LogManager.getInstance().writeLog("proom push 166:" + pRoomLinkBean.toString());
                        if (linkMicGroup != null) {
                            linkMicGroup.resetLinkState();
                            break;
                        }
                        break;
                    case 167:
                        if (linkMicGroup != null) {
                            linkMicGroup.onLinkStateChanged(pRoomLinkBean);
                        }
                        break;
                    // Type 168 lays out the seats, checks the follow state of the guest (or of all
                    // seats when there is no guest), clears the mic-uping flag, and then hands the
                    // push to linkMicGroup. The H5 plugin is told only when linkMicGroup exists.
                    case 168:
                        if (pRoomLinkBean.link != null) {
                            updateLayout(pRoomLinkBean.link, pRoomLinkBean.mTime);
                            checkFollowState(pRoomLinkBean.link, pRoomLinkBean.guest == null ? null : pRoomLinkBean.guest.toAuchorBean());
                        }
                        if (watchGroup != null) {
                            watchGroup.setMicUping(false);
                        }
                        if (linkMicGroup != null) {
                            linkMicGroup.onLinkUpMic(pRoomLinkBean);
                            notifyH5Link(pRoomLinkBean);
                        }
                        break;
                    // Type 170 needs layout extras. While this user is mid mic-up and the push is
                    // for another link id, only a departing guest who is not this user loses their
                    // video, and then the method returns. That skips the link change, the toast,
                    // the H5 notice and the income update. This branch uses linkMicGroup and
                    // watchGroup without null checks.
                    case 170:
                        if (pRoomLinkBean.link != null && pRoomLinkBean.link.getExtra() != null) {
                            LogManager.getInstance().writeLog("proom push 170: mylinkid=" + linkMicGroup.getLinkId() + " ismicuping=" + watchGroup.isMicUping());
                            // another link changed while this user is going on mic
                            if (!TextUtils.equals(pRoomLinkBean.linkid, linkMicGroup.getLinkId()) && watchGroup.isMicUping()) {
                                if (!pRoomLinkBean.link.isShangmai() && !TextUtils.equals(pRoomLinkBean.guest.getUid(), UserUtilsLite.getUserId())) {
                                    linkMicGroup.removeVideoByUid(pRoomLinkBean.guest.getUid());
                                    return;
                                }
                                return;
                            }
                            if (linkMicGroup != null) {
                                linkMicGroup.onLinkChanged(pRoomLinkBean);
                            }
                            notifyH5Link(pRoomLinkBean);
                            if (!TextUtils.isEmpty(pRoomLinkBean.toast)) {
                                ToastUtils.show(AppEnvLite.getContext(), pRoomLinkBean.toast);
                            }
                            // Carries the push's income into liveState, as onSyncPull does.
                            applyLinkExtra(pRoomLinkBean.link);
                        }
                        break;
                    // Type 172 forwards the change, and the H5 plugin is told only when the group
                    // exists.
                    case 172:
                        if (linkMicGroup != null) {
                            linkMicGroup.onLinkChanged(pRoomLinkBean);
                            notifyH5Link(pRoomLinkBean);
                        }
                        break;
                    // Type 175 acts only when the push is a PRRoomMicRemoveBean. If this user
                    // holds a mic, the mic-uping flag, the mic and the link mic mode are all
                    // dropped.
                    case 175:
                        if (pRoomLinkBean instanceof PRRoomMicRemoveBean) {
                            PRRoomMicRemoveBean pRRoomMicRemoveBean = (PRRoomMicRemoveBean) pRoomLinkBean;
                            if (pRRoomMicRemoveBean != null && !TextUtils.isEmpty(pRRoomMicRemoveBean.toast)) {
                                ToastUtils.showMessage(AppEnvLite.getContext(), pRRoomMicRemoveBean.toast, false);
                            }
                            if (linkMicGroup.isMicUp()) {
                                watchGroup.setMicUping(false);
                                linkMicGroup.onMicDown();
                                setLinkMicMode(false);
                            }
                            notifyH5Link(pRoomLinkBean);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onCountChanged(long j) {
            // The new count goes to the tai view.
            updateTaiCount(j);
        }

        @Override
        public void onNameChanged(String prname) {
            // An empty name is ignored. The new name goes to the feed, the tai view and the title,
            // but only when both taiView and liveFeed exist.
            if (taiView != null && liveFeed != null) {
                if (!TextUtils.isEmpty(prname)) {
                    liveFeed.publicroominfo.prname = prname;
                    taiView.setRoomName(prname);
                    playView.titleView.setText(prname);
                }
            }
        }

        // An empty path or a missing file shows the failure toast. Otherwise the file is uploaded
        // under the "live" type, and the returned URL is sent with the old cover to updateCover. A
        // server message, when present, replaces the default failure text.
        @Override
        public void onCoverPicked(String path) {
            String string = StringUtils.getString(R.string.proom_cover_upload_failure, new Object[0]);
            if (TextUtils.isEmpty(path)) {
                ToastUtils.show(AppEnv.getContext(), string);
                return;
            }
            File file = new File(path);
            if (file.exists()) {
                ProomUtils.uploadImage(file, "live", new ModelRequestListener<UploadImageResultBean>() {
                    @Override
                    public void onAsyncResponse(UploadImageResultBean uploadImageResultBean) {

                    }

                    @Override
                    public void onResponse(UploadImageResultBean uploadImageResultBean) {
                        // The upload result is dropped when the feed or its room info is gone; a
                        // result without a URL counts as a failure.
                        if (liveFeed != null && liveFeed.publicroominfo != null) {
                            if (uploadImageResultBean == null || TextUtils.isEmpty(uploadImageResultBean.getUrl())) {
                                ToastUtils.show(AppEnv.getContext(), string);
                            } else {
                                updateCover(liveFeed.publicroominfo.prid, liveFeed.publicroominfo.cover, uploadImageResultBean.getUrl());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError httpError, int i, String str, UploadImageResultBean uploadImageResultBean) {
                        if (TextUtils.isEmpty(str)) {
                            str = string;
                        }
                        ToastUtils.show(AppEnv.getContext(), str);
                    }

                });
                return;
            }
            ToastUtils.show(AppEnv.getContext(), string);
        }

        // Sends room_id, old_cover and new_cover. On success the feed and the settings dialog get
        // the new cover. The response is dropped silently when the feed, its room info or the
        // dialog is missing, and a null bean shows the failure toast.
        final void updateCover(String prid, String oldCover, final String newCover) {
            final String string = StringUtils.getString(R.string.proom_cover_upload_failure, new Object[0]);
            ModelRequest<BaseBean> modelRequest = new ModelRequest<BaseBean>(0, HttpConstant.Proom.UPDATE_COVER, new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean baseBean) {
                }

                @Override
                public void onResponse(BaseBean baseBean) {
                    if (liveFeed == null || liveFeed.publicroominfo == null || settingDialog == null) {
                        return;
                    }
                    if (baseBean == null) {
                        ToastUtils.show(AppEnv.getContext(), string);
                        return;
                    }
                    liveFeed.publicroominfo.cover = newCover;
                    settingDialog.setCover(newCover);
                    ToastUtils.show(AppEnv.getContext(), StringUtils.getString(R.string.proom_cover_update_success, new Object[0]));
                }

                @Override
                public void onFailure(HttpError httpError, int i, String str, BaseBean bean) {
                    if (TextUtils.isEmpty(str)) {
                        str = string;
                    }
                    ToastUtils.show(AppEnv.getContext(), str);
                }
            });
            modelRequest.addParam("room_id", prid);
            modelRequest.addParam("old_cover", oldCover);
            modelRequest.addParam("new_cover", newCover);
            HttpClient.executeAsync(modelRequest);
        }

        // Same flow as onCoverPicked, but with the "avatar" upload type and the avatar failure
        // text.
        @Override
        public void onAvatarPicked(String path) {
            String string = StringUtils.getString(R.string.proom_avatar_upload_failure, new Object[0]);
            if (TextUtils.isEmpty(path)) {
                ToastUtils.show(AppEnv.getContext(), string);
                return;
            }
            File file = new File(path);
            if (file.exists()) {
                ProomUtils.uploadImage(file, "avatar", new ModelRequestListener<UploadImageResultBean>() {
                    @Override
                    public void onAsyncResponse(UploadImageResultBean uploadImageResultBean) {

                    }

                    @Override
                    public void onResponse(UploadImageResultBean uploadImageResultBean) {
                        if (liveFeed != null && liveFeed.publicroominfo != null) {
                            if (uploadImageResultBean == null || TextUtils.isEmpty(uploadImageResultBean.getUrl())) {
                                ToastUtils.show(AppEnv.getContext(), string);
                            } else {
                                updateAvatar(liveFeed.publicroominfo.prid, liveFeed.publicroominfo.avatar, uploadImageResultBean.getUrl());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError httpError, int i, String str, UploadImageResultBean uploadImageResultBean) {
                        if (TextUtils.isEmpty(str)) {
                            str = string;
                        }
                        ToastUtils.show(AppEnv.getContext(), str);
                    }
                });
                return;
            }
            ToastUtils.show(AppEnv.getContext(), string);
        }

        // Same as updateCover, but for the avatar: it sends old_avatar and new_avatar and updates
        // the feed's and the dialog's avatar.
        final void updateAvatar(String prid, String oldAvatar, final String newAvatar) {
            final String string = StringUtils.getString(R.string.proom_avatar_upload_failure, new Object[0]);
            ModelRequest<BaseBean> modelRequest = new ModelRequest<BaseBean>(0, HttpConstant.Proom.UPDATE_AVATAR, new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean baseBean) {
                }

                @Override
                public void onResponse(BaseBean baseBean) {
                    if (liveFeed == null || liveFeed.publicroominfo == null || settingDialog == null) {
                        return;
                    }
                    if (baseBean == null) {
                        ToastUtils.show(AppEnv.getContext(), string);
                        return;
                    }
                    liveFeed.publicroominfo.avatar = newAvatar;
                    settingDialog.setAvatar(newAvatar);
                    ToastUtils.show(AppEnv.getContext(), StringUtils.getString(R.string.proom_avatar_update_success, new Object[0]));
                }

                @Override
                public void onFailure(HttpError httpError, int i, String str, BaseBean baseBean) {
                    if (TextUtils.isEmpty(str)) {
                        str = string;
                    }
                    ToastUtils.show(AppEnv.getContext(), str);
                }
            });
            modelRequest.addParam("room_id", prid);
            modelRequest.addParam("old_avatar", oldAvatar);
            modelRequest.addParam("new_avatar", newAvatar);
            HttpClient.executeAsync(modelRequest);
        }

        @Override
        public void onRoomInfoChanged(PRoomBean pRoomBean) {
            // The feed's room info copy (name, avatar, cover, background) is updated only when
            // taiView exists, because it sits inside that check.
            if (taiView != null) {
                taiView.setProomInfo(pRoomBean);
                if (!(liveFeed == null || liveFeed.publicroominfo == null)) {
                    liveFeed.publicroominfo.prname = pRoomBean.prname;
                    liveFeed.publicroominfo.avatar = pRoomBean.avatar;
                    liveFeed.publicroominfo.cover = pRoomBean.cover;
                    liveFeed.publicroominfo.background = pRoomBean.background;
                }
            }
        }
    };
    /**
     * Passed to giftView.showProomGift. It outlines seats by uid as the user picks gift targets,
     * and routes follow and avatar taps to the follow request and the mini card.
     */
    private GiftView.PRoomAuthorListener authorListener = new GiftView.PRoomAuthorListener() {

        @Override
        public void onAuthorSelected(AuchorBean auchor) {
            if (auchor != null) {
                if (linkMicGroup != null) {
                    linkMicGroup.setUserBorder(auchor.uid, true);
                }
            }
        }

        @Override
        public void onAuthorUnselected(AuchorBean auchor) {
            if (auchor != null) {
                if (linkMicGroup != null) {
                    linkMicGroup.setUserBorder(auchor.uid, false);
                }
            }
        }

        @Override
        public void onAuthorChecked(AuchorBean auchor, boolean on) {
            if (auchor != null) {
                LinkMicGroup group = linkMicGroup;
            }
        }

        @Override
        public void onFollowClick(AuchorBean auchor) {
            // Following needs a login; otherwise the login page opens.
            if (UserUtils.isLogin()) {
                if (auchor != null) {
                    UserNetHelper.follow(auchor.getUid(), liveId);
                }
            } else {
                playView.jumpLogin();
            }
        }

        @Override
        public void onAvatarClick(AuchorBean auchor) {
            showMiniCard(auchor.getUid(), auchor.getDisplayUid(), auchor.getVerifiedName(), "", auchor);
        }

        @Override
        public void onClearSelection() {
            // Removes every seat outline, but leaves selectedAuchor as it is.
            if (linkMicGroup != null) {
                linkMicGroup.clearUserBorders();
            }
        }
    };
    /**
     * linkMicGroup reports link and seat events here; most of them switch the bottom bar, menus
     * and popups.
     */
    private LinkMicGroup.LinkMicGroupListener linkMicGroupListener = new LinkMicGroup.LinkMicGroupListener() {

        @Override
        public Activity getActivity() {
            return playView.getHostActivity();
        }
        @Override
        public void onLinkStarted() {
            // Starting a link closes any dialogs that are open.
            dismissDialogs();
        }
        @Override
        public boolean canLink() {
            // The link is refused, and the real-name page opened, when checkRealName fails.
            return checkRealName();
        }
        @Override
        public void onUserSelected(String liveId, String feedId, String userId, String linkUserId, AuchorBean anchor) {
            showMiniCard(liveId, feedId, userId, linkUserId, anchor);
        }
        @Override
        public void onAnchorClicked(AuchorBean selectedAuchor) {
            // The multi-target gift panel opens with the tapped anchor preselected, but only when
            // there are linked seats; with none, nothing happens.
            List<ContentsBean> paramList = linkMicGroup.getLinkedContentForGift();
            if (paramList != null && paramList.size() > 0) {
                giftView.setFeedId(liveId);
                giftView.showProomGift(selectedAuchor, liveState.mLiveFeed, paramList, authorListener);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_SEND_GIFT,
                        "status", "on");
            }
        }
        @Override
        public void onLinkActiveChanged(boolean active) {
            // An active link switches the bar to its link layout and hides the link button, which
            // brings the normal menu back. An inactive link only takes this user off the mic.
            if (active) {
                updateActionBar(true, isAuthor);
                showLinkButton(false);
            } else {
                linkMicGroup.onMicDown();
            }
        }
        @Override
        public void onShangmaiEnd() {
            // The countdown and all watch-group popups close, and the bar returns to its normal
            // layout.
            watchGroup.hideCountdown();
            updateActionBar(false, isAuthor);
            watchGroup.dismissAll();
        }

        @Override
        public boolean canExitRoom() {
            // Leaving depends on playView's check for the current orientation.
            return playView.checkExit(liveState.watchLand);
        }
        @Override
        public void onLinkUserRemoved(String uid) {
            // When the user who left was the selected one, the outline and the selection are
            // cleared. The message popup is closed and the user's small gifts are dropped in every
            // case.
            if (linkMicGroup != null && selectedAuchor != null && TextUtils.equals(selectedAuchor.uid, uid)) {
                linkMicGroup.setUserBorder(uid, false);
                selectedAuchor = null;
            }
            if (playView.messagePopupManager != null) {
                playView.messagePopupManager.dismiss();
            }
            if (smallGiftManager != null) {
                smallGiftManager.removeUser(uid);
            }
        }
        @Override
        public void onMicStateChanged(boolean up) {
            // Link mic mode goes on for any change; going up also hides the normal menu.
            setLinkMicMode(true);
            if (up) {
                setNormalMenuVisible(false);
            }
        }
        @Override
        public void onShangmaiStateChanged(boolean up) {
            // Going up shows the normal menu. Link mic mode is switched off in both cases.
            if (up) {
                setNormalMenuVisible(true);
            }
            setLinkMicMode(false);
        }
        @Override
        public void setRequestPending(boolean pending) {
            // The red dot always follows the pending state. The clickable tip appears only for a
            // new pending request in a layout that is not non-standard; tapping it opens the
            // request list and clears the dot.
            showLinkRedDot(pending);
            if (pending && playView != null && linkMicGroup != null && !linkMicGroup.isNonStandardLayout()) {
                playView.showLinkTips(new ProomLinkTips.ProomLinkTipsListener() {
                    @Override
                    public void onTipsClick() {
                        if (linkMicGroup != null) {
                            linkMicGroup.showLinkRequestList(-1);
                            showLinkRedDot(false);
                        }
                    }
                });
            }
        }

        @Override
        public void refreshLinkUi() {
            if (playView != null) {
                playView.refreshLinkViews();
            }
        }

        @Override
        public void onLayoutRefreshed() {
            // Refreshes the gift targets only while the panel is open. A null list is skipped, but
            // an empty list is passed on.
            LivingLog.e("PROOM6", String.format("onUpdateGiftViewAuchorList"));
            if (giftView.isShowing()) {
                List<ContentsBean> paramList = linkMicGroup.getLinkedContentForGift();
                if (paramList != null) {
                    giftView.updateProomAuthors(paramList);
                }
            }
        }

        @Override
        public void onVideoLayoutChanged() {
            if (smallGiftManager != null)
                smallGiftManager.onLayoutChanged();
        }

        @Override
        public void onRequestCancelled(String uid) {
            // Follows the uid when the user is logged in, or opens login otherwise; an empty uid
            // does nothing.
            if (UserUtils.isLogin()) {
                if (!TextUtils.isEmpty(uid)) {
                    UserNetHelper.follow(uid, liveId);
                }
            } else {
                playView.jumpLogin();
            }
        }

        @Override
        public void onRequestAccepted(String uid) {
            // Opens the rank page for the room, live id and given author as a transparent sheet at
            // 62% of the height, closed by tapping outside. It reads
            // liveState.mLiveFeed.publicroominfo without checks.
            String url = H5UrlConstants.PROOM_RANK + "?room_id=" + liveState.mLiveFeed.publicroominfo.prid + "&live_id=" + liveId + "&author=" + uid + "&transparent=true";
            LivingLog.e("PROOM7", String.format("onShowRanks url:" + url));
            JumpUtils.SubscriptH5Inner.create(url).setTransparent(true).setHeightRatio(0.62f).setCancelOutside(true).start();
        }
    };

    /**
     * Also handed to the mic list dialog, so links started from there face the same real-name
     * check.
     */
    private ProomWatchGroup.ProomGroupListener watchGroupListener = new ProomWatchGroup.ProomGroupListener() {

        @Override
        public Activity getActivity() {
            return playView.getHostActivity();
        }

        @Override
        public boolean canLink() {
            return checkRealName();
        }
    };

    @Override
    public void updateFeed(int feedType, String feedId) {
        commentGroup.setFeed(feedType, feedId);
    }

    @Override
    public void onShareClick() {
        // The share statistic needs an anchor. The share itself runs only when followGuide exists
        // and is not showing; a missing feed gives an empty title and image.
        if (anchorBean != null) {
            EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "public_house");
        }
        if (followGuide != null && !followGuide.isShowing()) {
            playView.checkProtectionAndShare(liveFeed == null ? "" : liveFeed.title, liveFeed == null ? "" : liveFeed.image);
        }
    }

    @Override
    protected void bindFeedExtras(LiveFeed feed, AuchorBean anchor) {
        // The gift view is initialised from liveState's feed, while the interactive and
        // gift-support flags come from the feed argument.
        if (giftView != null) {
            giftView.setSource(226);
            giftView.init(playView, liveState.mLiveFeed, "live");
            giftView.setInteractive(feed.isInteractive());
            giftView.setAnchorUid(anchor, feed.relateid);
            giftView.setSupportTuyaGift(feed.isSupportTuyaGift());
            giftView.setSupport3DGift(feed.isSupport3DGift());
            giftView.setSupportVirtualGift(feed.isSupportVirtualGift());

        }
    }

    /**
     * The argument is ignored. Core widgets are shown, and activity, banner, rank and wish are
     * hidden. The bar reflects whether this user holds a mic, always in non-author mode, and the
     * link button is hidden, which shows the normal menu.
     */
    @Override
    public void showComponents(boolean componentVisibility) {
        if (userListView != null)
            userListView.setVisibility(View.VISIBLE);
        if (topBarView != null)
            topBarView.setVisibility(View.VISIBLE);
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        // The pendant is shown when there is no state yet or when clear-screen is off.
        if (pendantView != null && (liveState == null || !clearScreen)) {
            pendantView.setVisibility(true);
        }
        if (headlineGroup != null) {
            headlineGroup.setVisible(true);
        }
        if (lotteryView != null)
            lotteryView.setVisibility(View.VISIBLE);
        if (giftGroup != null)
            giftGroup.setVisible(true);
        if (redPacketGroup != null) {
            redPacketGroup.setClearMode(true);
        }
        if (followGuide != null) {
            followGuide.setIsAuthor(isAuthor);
        }
        if (medalGroup != null) {
            medalGroup.setVisible(true);
        }
        if (activityGroup != null)
            activityGroup.setVisible(false);
        setChatVisible(true);
        if (playView.liveSurface != null)
            playView.liveSurface.setShowPngGift(true);

        if (topGroup != null)
            topGroup.setVisible(true);
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);

        if (bottomActionManager != null) {
            updateActionBar(linkMicGroup.isMicUp(), false);
        }
        if (rankGroup != null) {
            rankGroup.setVisible(false);
        }
        if (bottomTipsGroup != null && liveState != null && !clearScreen) {
            bottomTipsGroup.setGroupVisibility(View.VISIBLE);
        }
        if (bottomTipsGroup != null) {
            bottomTipsGroup.refresh();
        }
        showLinkButton(false);
        if (wishGroup != null) {
            wishGroup.setVisible(false);
        }
    }

    @Override
    protected void onPanelShown(boolean visible) {
        super.onPanelShown(visible);
        // An open panel hides rank and tips. Closing restores them only for non-authors, and the
        // tips only when clear-screen is off and a state is bound.
        if (visible) {
            if (rankGroup != null) {
                rankGroup.setVisible(false);
            }
            if (bottomTipsGroup != null) {
                bottomTipsGroup.setGroupVisibility(View.GONE);
            }
        } else if (!isAuthor) {
            if (rankGroup != null) {
                rankGroup.setVisible(true);
            }
            if (bottomTipsGroup != null && liveState != null && !clearScreen) {
                bottomTipsGroup.setGroupVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showMiniCard(String userId, String displayId, String verifyName, String sourceText, AuchorBean anchor) {
        // Adds the room context: permission (possibly null), the "public_room" source, the proom
        // id (empty without a state) and the live id.
        super.showMiniCard(userId, displayId, verifyName, sourceText, anchor, permission, "public_room", liveState != null ? liveState.getProomId() : "", liveId);
    }

    @Override
    public void refreshFollowState() {
        // Works only when logged in and when the link group already has a layout; the group's
        // layout is used as the source of seats.
        if (UserUtilsLite.isLogin() && linkMicGroup != null && linkMicGroup.getLayoutBean() != null) {
            checkFollowState(linkMicGroup.getLayoutBean(), null);
        }
    }

    @Override
    public void showGiftPanel() {

        // In a standard layout gifts go to the single default mic anchor, and when there is none a
        // wait toast is shown. Otherwise the multi-target panel lists the linked seats with
        // nothing preselected. Each path logs PROOM_SEND_GIFT with "on" or "off".
        if (linkMicGroup.isStandardLayout()) {
            if (linkMicGroup.getDefaultMicAnchor() != null) {
                giftView.setFeedId(liveId);
                giftView.showGift(linkMicGroup.getDefaultMicAnchor(), liveState.mLiveFeed, false);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_SEND_GIFT,
                        "status", "on");
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), "主播正在来的路上，请稍后再送礼物");
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_SEND_GIFT,
                        "status", "off");
            }
        } else {
            List<ContentsBean> paramList = linkMicGroup.getLinkedContentForGift();
            if (paramList != null && paramList.size() > 0) {
                giftView.setFeedId(liveId);
                giftView.showProomGift(null, liveState.mLiveFeed, paramList, authorListener);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_SEND_GIFT,
                        "status", "on");
            } else {
                // With no seats to send to, the toast depends on whether this user's own link is
                // active.
                if (linkMicGroup != null && linkMicGroup.isLinkActive()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "不可以给自己送礼物哦");
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "主播正在来的路上，请稍后再送礼物");
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_SEND_GIFT,
                        "status", "off");

            }
        }
    }

    /**
     * Queries the follow state of the given uids in one request. The targets are joined with a
     * trailing comma: "a","b" becomes "a,b,". The method returns null, and the result arrives only
     * through the listener.
     */
    public HttpTask requestFollowState(final boolean follow, final String... uids) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Responses that come back after the activity has finished are ignored.
                if (playView.isActivityFinished())
                    return;
                try {
                    JSONObject json = new JSONObject(baseBean.data);
                    if (json != null) {
                        // The data's "users" object maps uid to a boolean; a uid that is missing
                        // reads as false through optBoolean. JSON errors are printed and
                        // swallowed.
                        JSONObject userJson = json.optJSONObject("users");
                        if (userJson != null) {
                            for (String uid : uids) {
                                boolean result = userJson.optBoolean(uid);
                                linkMicGroup.putFollowed(uid, result);
                                linkMicGroup.refreshFollowViews();
                                // With follow true, the default mic anchor's flag and the host
                                // follow button are updated, and the button is shown only when the
                                // anchor is not followed. Otherwise the gift view gets the whole
                                // followed map, and the rank view refreshes unless in game mode.
                                if (follow) {
                                    AuchorBean anchor = linkMicGroup.getDefaultMicAnchor();
                                    if (anchor != null) {
                                        if (TextUtils.equals(anchor.getUid(), uid)) {
                                            anchor.followed = result;
                                            hostFocusView.setFollowChecked(true);
                                            hostFocusView.setFollowButtonFansGroupVisibility(!result, false);
                                        }
                                    }
                                } else {
                                    giftView.updateFollowState(linkMicGroup.getFollowedMap());
                                    if (!linkMicGroup.isGameMode())
                                        linkMicGroup.refreshRankView();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        String targets = "";
        for (String uid : uids) {
            targets = targets + uid + ",";
        }
        UserNetHelper.checkFollowStatus(targets, listener);
        return null;
    }

    /**
     * A tap on the message button toggles the popup: an open one closes, otherwise a new manager
     * is built and shown. Login is required, and the landscape statistic is counted in every case.
     */
    @Override
    public void showMessage() {
        if (UserUtils.isLogin()) {
            if (playView.messagePopupManager != null && playView.messagePopupManager.isShowing()) {
                playView.messagePopupManager.dismiss();
            } else {
                playView.messagePopupManager = new MessagePopupManager((FragmentActivity) playView.getHostActivity(),
                        1, getAuthorUid(), liveState.watchLand);
                playView.messagePopupManager.setOnShowListener(new MessagePopupManager.OnShowListener() {
                    @Override
                    public void onShow(boolean shown) {
                        // Hiding the popup removes the outline but keeps selectedAuchor, so the
                        // next open picks the same user again.
                        if (shown) {
                            playView.onMessagePopupShown(getAuthorUid());
                        } else {
                            playView.onMessagePopupHidden(getAuthorUid());
                            if (selectedAuchor != null && linkMicGroup != null) {
                                linkMicGroup.setUserBorder(selectedAuchor.uid, false);
                            }
                        }
                    }
                });
                playView.messagePopupManager.setProomSelectUserListener(new MessagePopupManager.ProomSelectUserListener() {
                    @Override
                    public void onSelectUser(AuchorBean selected) {
                        // The outline moves from the previous selection to the new one.
                        if (linkMicGroup != null) {

                            if (selectedAuchor != null) {
                                linkMicGroup.setUserBorder(selectedAuchor.uid, false);
                            }
                            linkMicGroup.setUserBorder(selected.uid, true);
                        }
                        selectedAuchor = selected;
                    }
                });
                playView.messagePopupManager.setLivingRoomListener(new ImChatDialog.LivingRoomListener() {
                    @Override
                    public boolean canExitRoom() {
                        // Leaving for the chat is blocked with a toast while this user's link is
                        // active.
                        if (linkMicGroup != null && linkMicGroup.isLinkActive()) {
                            ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_record_not_play_inlink);
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
            List<AuchorBean> authors = new ArrayList<AuchorBean>();
            AuchorBean anchor = null;
            boolean linkMode = false;
            // Choosing the author: with no group, the user themselves. In a standard layout, the
            // default mic anchor, or the user themselves when there is none. Otherwise, all linked
            // anchors with the first as the default, and linkMode is on.
            if (linkMicGroup == null) {
                anchor = UserUtils.getMyAuchorBean();
            } else {
                if (linkMicGroup.isStandardLayout()) {
                    anchor = linkMicGroup.getDefaultMicAnchor();
                    if (anchor == null) {
                        anchor = UserUtils.getMyAuchorBean();
                    } else {
                        authors.add(anchor);
                    }
                } else {
                    List<AuchorBean> anchors = linkMicGroup.getLinkedAuchors();
                    if (anchors != null && anchors.size() > 0) {
                        authors.addAll(anchors);
                        anchor = anchors.get(0);
                    } else {
                        anchor = UserUtils.getMyAuchorBean();
                    }
                    linkMode = true;
                }
            }

            // A previously selected user wins when still among the authors. Example: authors [A,
            // B] and selectedAuchor B gives anchor B.
            if (authors.size() > 0 && selectedAuchor != null
                    && !TextUtils.isEmpty(selectedAuchor.getUid())) {
                String selectedId = selectedAuchor.getUid();
                for (AuchorBean temp : authors) {
                    if (TextUtils.equals(selectedId, temp.getUid())) {
                        anchor = temp;
                        break;
                    }
                }
            }
            if (anchor != null) {
                playView.messagePopupManager.setAuthor(anchor);
            }
            playView.messagePopupManager.show();
            playView.messagePopupManager.setLinkMode(linkMode);
            playView.messagePopupManager.setIsProom(true);
            // When there is a list, the chosen author becomes the selection and gets the outline.
            if (authors.size() > 0) {
                playView.messagePopupManager.setAuthors(authors, anchor);
                if (anchor != null && linkMicGroup != null) {
                    selectedAuchor = anchor;
                    linkMicGroup.setUserBorder(selectedAuchor.uid, true);
                }
            }
            if (playView.editInputView != null) {
                playView.editInputView.hideInput();
            }
            }
        } else {
            playView.jumpLogin();
        }
        if (liveState.watchLand) {
            //横屏聊天统计
            EventAgentWrapper.onEvent(AppEnvLite.getContext(),
                    "horizontal_play_message");
        }
    }


    @Override
    public void onSyncPull(String type, SyncPullBean bean) {
        super.onSyncPull(type, bean);
        // Only "link_mic" pulls are handled here. The order matters: background, layout, income,
        // follow and countdown come first. The seat connection follows, but only when this user is
        // not on the mic. The bar, the preview and the noble status come after that.
        if (TextUtils.equals(type, "link_mic")) {
            PRoomLinkBean linkBean = bean.msg.link_mic;
            if (linkBean != null && linkBean.link != null) {
                // 直接更新连麦信息
                LogManager.getInstance().write("proom syncpull:" + linkBean.toString());
                updateBackground(linkBean.link.getBackground());
                updateLayout(linkBean.link, bean.time);
                // The same income update that applyLinkExtra performs for pushes.
                if (liveState != null && linkBean.link.getExtra() != null) {
                    liveState.setIncome(linkBean.link.getExtra().getIncome());
                }
                checkFollowState(linkBean.link, null);
                if (linkBean.link.getExtra() != null
                        && linkBean.link.isStandardMode()) {
                    PRoomBean extra = linkBean.link.getExtra();
                    updateCountdown(extra.isLock(), extra.endtime, bean.time);
                }

                if (linkMicGroup != null) {
                    if (watchGroup != null && !watchGroup.isMicUp()) {
                        linkMicGroup.hideEmptyLinkViews(linkBean);
                        linkMicGroup.onLinkConnect(linkBean);
                        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null)
                            playView.h5WatchGroup.getH5PluginManager().notifyLinkData(PRoomLinkBean.getLinkJSONfromSyncPullBean(bean.data));
                    }
                }
                updateActionBar(false, isAuthor);
                // The local preview runs only in non-standard layouts and stops in standard mode.
                if (!linkBean.link.isStandardMode()) {
                    if (linkMicGroup != null) {
                        linkMicGroup.startPreview();
                    }
                } else {
                    if (linkMicGroup != null) {
                        linkMicGroup.stopPreview();
                    }
                }
                if (linkMicGroup != null)
                    linkMicGroup.updateNobleStatus(linkBean.link);
                // Game mode is set before the rank step because ranks are skipped while in game
                // mode; the H5 game cover is updated after that.
                linkMicGroup.setGameMode(linkBean.link.getGame());
                if (!linkMicGroup.isGameMode())
                    updateRank(linkBean.link.getRankBeans());
                updateH5Game(linkBean.link.getGame());
            }
        }
    }

    @Override
    protected void handleAnnouncementChat(BaseChat chatBean) {
        if (chatBean instanceof ChatLiveAnnouncement) {
            ChatLiveAnnouncement chatLive = (ChatLiveAnnouncement) chatBean;
            // Only ChatLiveAnnouncement messages replace the announcement.
            announcement = chatLive.liveAnnouncement;
            updateAnnouncementView();
        }
    }

    @Override
    protected void onSyncPullNotice(String type, SyncPullBean syncBean) {
        if (syncBean.msg != null && syncBean.msg.room_notice != null) {
            announcement = syncBean.msg.room_notice;
            updateAnnouncementView();
        }
    }

    /**
     * The notice button shows only when an announcement exists, is not forbidden, has type
     * TYPE_UPDATE and the layout is not standard. It relies on announcementView, which
     * setRootLayout binds.
     */
    private void updateAnnouncementView() {
        if (announcement == null
                || announcement.isForbidden()
                || announcement.type != LiveAnnouncement.TYPE_UPDATE
                || standardMode) {
            announcementView.setVisibility(View.GONE);
        } else {
            announcementView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The base handles its own views first; ids it does not know fall through to this switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.proom_miclist:
                if (UserUtilsLite.isLogin()) {
                    // The mic-list statistic is logged only in a standard layout; without a login,
                    // the login page opens instead of the list.
                    if (linkMicGroup != null && linkMicGroup.isStandardLayout()) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_MICLIST);
                    }
                    showMicListDialog();
                } else {
                    ActivityJumpUtils.jumpLoginActivity(playView.getHostActivity());
                }
                break;
            case R.id.state_collect:
                // Collecting is offered only for a room that is not yet collected. The statistic
                // source is "liveroom_tap" here and "liveroom_barrage" in onCollectClick.
                if (liveState != null && liveState.mLiveFeed != null
                        && liveState.mLiveFeed.publicroominfo != null && !liveState.mLiveFeed.collected) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),
                            "public_house_collection",
                            "from",
                            "liveroom_tap");
                    collectRoom(liveState.mLiveFeed.publicroominfo.prid);
                }
                break;
            case R.id.proom_tai_bg:
                openTaiPage();
                break;
            case R.id.proom_link_btn:
                onLinkButtonClick();
                break;

        }
    }

    @Override
    public void onCollectClick() {
        if (liveState != null && liveState.mLiveFeed != null &&
                liveState.mLiveFeed.publicroominfo != null && !liveState.mLiveFeed.collected) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(),
                    "public_house_collection",
                    "from", "liveroom_barrage");
            collectRoom(liveState.mLiveFeed.publicroominfo.prid);
        }
    }

    /**
     * Needs a login. A success or errno 1099 posts a collected RecommendUser on the default bus;
     * 1099 shows its own toast and leaves the button as it is. Any other failure, or a non-zero
     * errno in the response, does nothing.
     */
    private void collectRoom(final String id) {
        if (!UserUtils.isLogin()) {
            playView.jumpLogin();
            return;
        }
        ProomCollectRequest.collect(id, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                if (errno == 1099) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.collect_proom_already);
                    RecommendUser user = new RecommendUser();
                    user.setPrid(id);
                    user.setCollect(true);
                    EventBusManager.getInstance().getDefaultBus().post(user);
                }
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean == null)
                    return;
                if (baseBean.errno == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.collect_proom_success);
                    if (collectView != null) {
                        collectView.removeCallbacks(collectHideTask);
                    }
                    RecommendUser user = new RecommendUser();
                    user.setPrid(id);
                    user.setCollect(true);
                    EventBusManager.getInstance().getDefaultBus().post(user);
                    // After success the button becomes a 54 dp disabled label tagged with liveId,
                    // so updateCollectView does not post the reminder again for this live id. It
                    // is hidden 5 seconds later.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) collectView.getLayoutParams();
                    lp.width = DisplayUtils.dip2px(54f);
                    collectView.setLayoutParams(lp);
                    collectView.setText("已收藏");
                    collectView.setEnabled(false);
                    collectView.setTag(liveId);
                    collectView.removeCallbacks(collectHideTask);
                    collectView.postDelayed(collectResetTask, 5 * 1000);
                }
            }
        });
    }

    public void updateInputHint() {
        if (editInputView != null) {
            String hint = commentGroup.getHint();
            editInputView.setInputHint(hint);
            editInputView.collapseEmojiPanel();
        }
    }

    private void openTaiPage() {
        // The tai page is opened by taiView's public id as a transparent page without a title.
        String url = H5UrlConstants.PROOM_TAI + "?publicId=" + taiView.getPublicId();
        JumpUtils.H5Inner.create(url)
                .setLiveId(liveId)
                .setShowTitle(false)
                .setTransparent(true)
                .start();
    }

    @Override
    public void updateFansGroupAuthor(AuchorBean defaultAuchor) {
        if (fansGroup == null) {
            return;
        }
        // The argument is ignored; the fans group always follows the link group's default mic
        // anchor.
        fansGroup.setAuthor(linkMicGroup.getDefaultMicAnchor());
    }

    private void showMicListDialog() {
        // The dialog keeps the permission it was created with, and later permission answers do not
        // reach it. The helper, the listener and the room id are set again on every open.
        if (normalListDialog == null) {
            normalListDialog = new PRoomNormalListDialog(playView.getHostActivity(), permission);
        }
        normalListDialog.setLinkStateHelper(linkStateHelper);
        normalListDialog.setGroupListener(watchGroupListener);
        normalListDialog.showForRoom(liveState.getProomId());
    }

    /**
     * The link button and the normal menu are never shown together; the base menu call is used
     * directly.
     */
    protected void showLinkButton(boolean show) {
        super.setNormalMenuVisible(!show);
        if (show) {
            linkButtonLayout.setVisibility(View.VISIBLE);
        } else {
            linkButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showSettingDialog() {
        // Without a network a toast is shown, and neither the dialog nor the request is started.
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(),
                    BaseApplication.getContext().getString(R.string.network_disabled));
            return;
        }
        if (settingDialog == null) {
            settingDialog = new PRoomSettingDialog(playView.getHostActivity());
            settingDialog.setChooseBackgroundListener(this);
        }
        // The dialog is created once and reused. Settings are fetched on every open; a response
        // that arrives after releaseRoom is dropped, and an already showing dialog is not refilled.
        ProomNetUtils.getRoomSettings(liveState.getProomId(), new ModelRequestListener<PRoomListBean>() {
            @Override
            public void onAsyncResponse(PRoomListBean bean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PRoomListBean bean) {

            }

            @Override
            public void onResponse(PRoomListBean bean) {
                if (roomClosed) {
                    return;
                }
                roomListBean = bean;
                if (!settingDialog.isShowing()) {
                    settingDialog.showData(roomListBean, permission, liveFeed.publicroominfo);
                }
            }
        });
    }

    @Override
    protected void clickAvatorFrame() {
        if (liveState == null) {
            LivingLog.log("PROOM6", String.format("clickAvatorFrame mStateBean == null"));
            return;
        }
        // Opens the avatar frame page for this room and the current user as a transparent page
        // without a title.
        JumpUtils.H5Inner.create(HttpConstant.Proom.AVATAR_FRAME + "?roomId=" + liveState.getProomId() + "&uid=" + UserUtilsLite.getUserId())
                .setLiveId(liveId)
                .setShowTitle(false)
                .setTransparent(true)
                .start();
    }

    @Override
    protected void onLinkButtonClick() {
        if (linkMicGroup != null) {
            // The -1 and the manage flag are passed through; a null permission goes to the static
            // check as null.
            linkMicGroup.showLinkDialog(-1, PRoomPermission.hasLinkManagePermission(permission));
        }
    }

    private boolean checkRealName() {
        // The link is blocked only when the preference requires real names, the room's
        // realNameVerType is 0, the user is not verified and playView exists. The verification
        // page then opens with from=1. It reads liveState without a check.
        if (PreferenceManager.isRealNameRequired() && liveState.realNameVerType == 0 && !UserUtils.isRealNameVerified() && playView != null) {
            Intent intent = new Intent(playView.getHostActivity(), UnApplyRealNameActivity.class);
            intent.putExtra("from", 1);
            playView.getHostActivity().startActivity(intent);
            return false;
        }
        return true;
    }


    /**
     * Needs bottomActionManager and linkMicGroup. The bar layout is chosen by linking and
     * authorMode, and the non-standard flag is passed along. The video layout callback is replaced
     * on every call.
     */
    private void updateActionBar(boolean linking, boolean authorMode) {

        if (linking) {
            bottomActionManager.showLinkLayout(authorMode, linkMicGroup != null && linkMicGroup.isNonStandardLayout());
        } else {

            bottomActionManager.showNormalLayout(authorMode, linkMicGroup != null && linkMicGroup.isNonStandardLayout());
        }

        linkMicGroup.setVideoLayoutCallback(new LiveLayoutPortalPublicRoom.VideoLayoutChangeDammnHeightCallabck() {
            @Override
            public void onHeightChanged(long height) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
                int audienceTop = DisplayUtils.dip2px(14f);

                // The gift area's bottom margin follows the video height: margin = height - chat
                // top margin + (30 dp outside radio, 14 dp in radio) - status bar height. Example
                // at density 3: 900 - 300 + 90 - 75 = 615 px.
                int margin = (int) (
                        height - lp.topMargin + (!linkMicGroup.isRadioLayout() ? DisplayUtils.dip2px(30f) : audienceTop)
                                - GlobalFunctionsLite.getStatusBarHeight(AppEnv.getContext()));
                if (giftGroup != null) {
                    giftGroup.setBottomMargin(margin);

                }
            }
        });

        // Non-standard layouts lift the float buttons to 100 dp and show the link button. Other
        // layouts use 45 dp and hide it.
        if (linkMicGroup != null && linkMicGroup.isNonStandardLayout()) {
            if (playView.floatButtonLayout != null) {
                RelativeLayout.LayoutParams layp = (RelativeLayout.LayoutParams) playView.floatButtonLayout.getLayoutParams();
                layp.setMargins(0, 0, DisplayUtils.dip2px(12f), DisplayUtils.dip2px(100f));
                playView.floatButtonLayout.setLayoutParams(layp);
            }
            showLinkButton(true);
        } else {
            if (playView.floatButtonLayout != null) {
                RelativeLayout.LayoutParams layp = (RelativeLayout.LayoutParams) playView.floatButtonLayout.getLayoutParams();
                layp.setMargins(0, 0, DisplayUtils.dip2px(12f), DisplayUtils.dip2px(45f));
                playView.floatButtonLayout.setLayoutParams(layp);

            }

            showLinkButton(false);
        }

    }

    private void dismissMessagePopup() {

        if (playView != null && playView.messagePopupManager != null && playView.messagePopupManager.isShowing()) {
            playView.messagePopupManager.dismiss();
        }

    }

    @Override
    public void setLinkMicMode(boolean linking) {
        super.setLinkMicMode(linking);
    }

    @Override
    public void showLinkRedDot(boolean show) {
        if (linkMicGroup != null) {
            // Non-standard layouts show the dot on this class's link button, while others use the
            // base dot; without a group nothing changes.
            if (linkMicGroup.isNonStandardLayout()) {
                if (show) {
                    cornerImage.setVisibility(View.VISIBLE);
                } else {
                    cornerImage.setVisibility(View.GONE);
                }
            } else {
                super.showLinkRedDot(show);
            }
        }
    }

    /**
     * Applies a layout: it records standardMode, pushes the room info and next-up broadcast to the
     * tai view, and runs the countdown only in standard mode while shangmai. It then updates the
     * tai mode, the host view and the link button, and finally the notice button, because
     * standardMode may have changed.
     */
    private void updateLayout(LiveMicLayoutBean liveLayout, long updateTime) {
        if (liveLayout != null) {
            standardMode = liveLayout.isStandardMode();
            PRoomBean extra = liveLayout.getExtra();
            if (extra != null && taiView != null) {
                taiView.setProomInfo(extra);
                if (!TextUtils.isEmpty(extra.next)) {
                    taiView.setMicupBroadcast(extra.next);
                } else {
                    taiView.clearMicupBroadcast();
                }
            }
            if (liveLayout.isStandardMode()) {
                if (liveLayout.isShangmai()) {
                    // extra is read without a check here, so a standard shangmai layout is
                    // expected to carry extras.
                    updateCountdown(extra.isLock(), extra.endtime, updateTime);
                }
            } else {
                if (watchGroup != null) {
                    watchGroup.hideCountdown();
                }
            }

            updateTaiMode(liveLayout);
            updateAuthorView(liveLayout);
            linkButtonLayout.setVisibility(liveLayout.isHidden_link_button() ? View.GONE : View.VISIBLE);
            updateAnnouncementView();
        }
    }

    private void onLinkEnded(LiveMicLayoutBean liveLayout) {
        // The host view is updated even for a null layout, since updateAuthorView checks for that.
        // The countdown and broadcast are cleared only when the ended layout was shangmai with
        // extras.
        updateAuthorView(liveLayout);
        if (liveLayout != null && liveLayout.getExtra() != null
                && liveLayout.isShangmai()) {
            if (watchGroup != null) {
                watchGroup.hideCountdown();
            }
            if (taiView != null)
                taiView.clearMicupBroadcast();
        }
    }

    private void updateAuthorView(LiveMicLayoutBean liveLayout) {
        if (liveFeed != null && liveLayout != null) {
            if (liveLayout.isStandardMode()) {
                AuchorBean defaultMicAuchor = liveLayout.getDefaultMicAuchor();
                if (defaultMicAuchor != null) {
                    AuchorBean current = hostFocusView.getAuthor();
                    // The host view binds a feed from liveFeed.cloneFeed() whose author is the
                    // default mic anchor. The follow button is hidden only when the anchor
                    // changed, until checkFollowState answers for the new one.
                    LiveFeed feed = liveFeed.cloneFeed();
                    feed.author = defaultMicAuchor;
                    hostFocusView.bindFeed(feed);
                    hostFocusView.setVisibility(View.VISIBLE);
                    if (current == null || !TextUtils.equals(current.getUid(), defaultMicAuchor.getUid())) {
                        hostFocusView.setFollowButtonFansGroupVisibility(false, false);
                    }
                } else {
                    hostFocusView.setVisibility(View.INVISIBLE);
                }
            } else {
                // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                hostFocusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The countdown is always hidden first and restarted only when the room is not locked and
     * endTime > 0. Example: lock false with endTime 0 only hides it; lock true hides it whatever
     * endTime is.
     */
    private void updateCountdown(boolean lock, long endTime, long time) {
        if (watchGroup != null) {
            if (lock) {
                watchGroup.hideCountdown();
            } else if (endTime > 0) {
                watchGroup.hideCountdown();
                watchGroup.startCountdown(endTime, time);
            } else {
                watchGroup.hideCountdown();
            }
        }
    }

    private void refreshMicListDialog() {
        if (normalListDialog != null && normalListDialog.isShowing()) {
            normalListDialog.refresh();
        }
    }


    @Override
    public void dispatchOtherChat(BaseChat chatBase) {
        // The base sees every message first; this switch adds the room types. Some cases return
        // early instead of breaking.
        super.dispatchOtherChat(chatBase);
        switch (chatBase.type) {
            // Type 161 writes the broadcast nickname to the tai view.
            case 161:
                if (chatBase instanceof ChatPRoomBroadcastBean) {
                    ChatPRoomBroadcastBean broadcast =
                            (ChatPRoomBroadcastBean) chatBase;
                    taiView.setMicupBroadcast(broadcast.nickname);
                }
                break;
            // Type 176 writes the message's income into liveState.
            case 176: {
                if (chatBase instanceof ChatPRoomBean) {
                    ChatPRoomBean chat =
                            (ChatPRoomBean) chatBase;
                    if (chat != null) {
                        liveState.setIncome(chat.getIncome());
                    }
                }
                break;
            }
            // Type 170 uses the same mic-up guard as push 170. In that case it only removes a
            // departing guest's video and returns, skipping the popup dismissal and the H5 notice.
            // Otherwise the link ends, the H5 plugin gets the raw link data, and the seat views
            // are closed out.
            case 170: {
                if (chatBase instanceof ChatPRoomBean) {
                    ChatPRoomBean chat =
                            (ChatPRoomBean) chatBase;
                    if (chat != null && linkMicGroup != null && watchGroup != null) {
                        LogManager.getInstance().write("proom chat 170: mylinkid=" + linkMicGroup.getLinkId() +
                                " ismicuping=" + watchGroup.isMicUping() + " - " + chat.toString());
                        if (!TextUtils.equals(chat.linkid, linkMicGroup.getLinkId()) && watchGroup.isMicUping()) {
                            if (!chat.link.isShangmai() &&
                                    !TextUtils.equals(chat.guest.getUid(), UserUtilsLite.getUserId())) {
                                linkMicGroup.removeVideoByUid(chat.guest.getUid());
                            }
                            return;
                        }
                        if (linkMicGroup != null)
                            linkMicGroup.onChatLinkEnded(chat);
                        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null && chat.link != null)
                            playView.h5WatchGroup.getH5PluginManager().notifyLinkData(chat.getRawDataLinkObject());
                        onLinkEnded(chat.link);
                    }

                    //退出聊天弹窗
                    dismissMessagePopup();
                    notifyH5Link(chat);
                }
                break;
            }
            // Type 171 applies the new layout and bar and confirms the mode switch with a toast.
            // The mic list is refreshed even when the message is not a ChatPRoomBean.
            case 171: {
                if (chatBase instanceof ChatPRoomBean) {
                    ChatPRoomBean chat =
                            (ChatPRoomBean) chatBase;
                    if (chat != null && chat.link != null) {
                        updateLayout(chat.link, chat.time);
                        linkMicGroup.onChatLinkUpdate(chat);
                        updateActionBar(false, isAuthor);
                        ToastUtils.showToast(AppEnvLite.getContext(), "模式切换成功");
                        notifyH5Link(chat);
                    }
                }
                refreshMicListDialog();
                break;
            }
            case 172: {
                if (chatBase instanceof ChatPRoomBean) {
                    ChatPRoomBean chat =
                            (ChatPRoomBean) chatBase;
                    if (linkMicGroup != null)
                        linkMicGroup.onChatLinkChanged(chat);
                    notifyH5Link(chat);
                }

                break;
            }
            // Type 168 resets the bar only when the new shangmai guest is someone else. The
            // mic-uping flag is cleared and the chat popup is closed either way.
            case 168:
                if (chatBase instanceof ChatPRoomBean) {
                    ChatPRoomBean chat =
                            (ChatPRoomBean) chatBase;
                    LogManager.getInstance().write("proom chat 168:" + chat.toString());
                    if (chat.link != null)
                        updateLayout(chat.link, chat.time);
                    if (chat.link != null)
                        checkFollowState(chat.link, chat.guest == null ? null : chat.guest.toAuchorBean());
                    if (chat.link != null && chat.link.getExtra() != null && chat.guest != null
                            && chat.link.getExtra().isShangmai() &&
                            !TextUtils.equals(chat.guest.getUid(), UserUtilsLite.getUserId())) {
                        updateActionBar(false, isAuthor);
                    }

                    if (watchGroup != null) {
                        watchGroup.setMicUping(false);
                    }
                    if (linkMicGroup != null) {
                        linkMicGroup.onChatLinkUpdate(chat);
                    }
                    // 退出聊天弹窗
                    dismissMessagePopup();
                    notifyH5Link(chat);

                }
                break;
            // Type 162 syncs the countdown time unless this user is in the middle of going up on
            // the mic.
            case 162: {
                if (watchGroup.isMicUping()) {
                    return;
                }
                if (watchGroup != null)
                    watchGroup.syncCountdown(chatBase.time);
                break;
            }
            // Type 160 updates the countdown only for standard layouts with a positive end time;
            // the mic list is refreshed for every ChatPRoomBean.
            case 160:
                if (chatBase instanceof ChatPRoomBean) {
                    ChatPRoomBean chat =
                            (ChatPRoomBean) chatBase;
                    if (chat.link != null && chat.link.getExtra() != null
                            && chat.link.isStandardMode() && chat.link.getExtra().endtime > 0) {
                        updateCountdown(chat.link.getExtra().isLock(), chat.link.getExtra().endtime, chat.time);
                    }
                    refreshMicListDialog();
                }
                break;
            // Type 209 is gated by version: a stored bean with a higher version wins. Example:
            // stored 5 and incoming 4 is dropped; incoming 5 or 6 is stored and applied.
            case 209: {
                if (chatBase instanceof ChatPRoomInComeBean) {
                    if (incomeBean != null && ((ChatPRoomInComeBean) incomeBean).version > ((ChatPRoomInComeBean) chatBase).version) {
                        LivingLog.e("PROOM5", String.format("mChartPRoomIncomeBean version:%d,(((ChatPRoomInComeBean)chatBean).version):%d",
                                ((ChatPRoomInComeBean) incomeBean).version, ((ChatPRoomInComeBean) chatBase).version));
                        return;
                    }
                    ChatPRoomInComeBean proomBean =
                            (ChatPRoomInComeBean) chatBase;
                    incomeBean = (ChatPRoomInComeBean) chatBase;
                    updateIncome(proomBean);
                }
            }
            break;
            // Type 225 uses the same version gate. The rank is stored even in game mode, but
            // applied only outside it.
            case 225: {
                if (chatBase instanceof ChatPRoomUseRankBean) {
                    if (rankBean != null && ((ChatPRoomUseRankBean) rankBean).version > ((ChatPRoomUseRankBean) chatBase).version) {
                        LivingLog.e("PROOM7", String.format("mChatPRoomRankBean version:%d,(((PRoomUseRankBean)chatBean).version):%d",
                                ((ChatPRoomUseRankBean) rankBean).version, ((ChatPRoomUseRankBean) chatBase).version));
                        return;
                    }
                    ChatPRoomUseRankBean proomBean =
                            (ChatPRoomUseRankBean) chatBase;
                    rankBean = (ChatPRoomUseRankBean) chatBase;
                    if (proomBean != null && !linkMicGroup.isGameMode())
                        updateRank(proomBean.rank);
                }
            }
            break;
            // Type 228 uses the same gate. The game mode is set from the bean before the cover is
            // updated.
            case 228: {
                if (chatBase instanceof ChatPRoomH5GameBean) {
                    if (h5GameBean != null && ((ChatPRoomH5GameBean) h5GameBean).version > ((ChatPRoomH5GameBean) chatBase).version) {
                        LivingLog.e("PROOM7", String.format("mChatPRoomH5GameBean version:%d,(((ChatPRoomH5GameBean)chatBean).version):%d",
                                ((ChatPRoomH5GameBean) h5GameBean).version, ((ChatPRoomH5GameBean) chatBase).version));
                        return;
                    }
                    ChatPRoomH5GameBean proomBean =
                            (ChatPRoomH5GameBean) chatBase;
                    h5GameBean = (ChatPRoomH5GameBean) chatBase;
                    linkMicGroup.setGameMode(h5GameBean.h5GameBean);
                    if (proomBean != null)
                        updateH5Game(proomBean.h5GameBean);
                }
            }
            break;
        }
    }

    /**
     * A link push's room state: the income it carries (as a link_mic sync pull applies it).
     */
    private void applyLinkExtra(LiveMicLayoutBean link) {
        // A layout without extras changes nothing.
        PRoomBean extra = link == null ? null : link.getExtra();
        if (extra == null) {
            return;
        }
        if (liveState != null) {
            liveState.setIncome(extra.getIncome());
        }
    }

    /**
     * Both overloads send the message's raw link object to the H5 plugin when the plugin and the
     * message exist.
     */
    private void notifyH5Link(ChatPRoomBean chat) {
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null) {
            if (chat != null)
                playView.h5WatchGroup.getH5PluginManager().notifyLinkData(chat.getRawDataLinkObject());
        }
    }

    private void notifyH5Link(PRoomLinkBean chat) {
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null) {
            if (chat != null)
                playView.h5WatchGroup.getH5PluginManager().notifyLinkData(chat.getRawDataLinkObject());
        }
    }

    private void openNoticePage() {
        // Nothing opens before an anchor and a live id are known; the page opens as a transparent
        // sheet at 62% of the height.
        if (anchorBean == null || TextUtils.isEmpty(liveId))
            return;
        JumpUtils.SubscriptH5Inner.create(NOTICE_URL)
                .setTransparent(true)
                .setHeightRatio(0.62f)
                .setAuthorId(anchorBean.uid)
                .setLiveId(liveId)
                .start();
    }

    /**
     * Standard mode: for the user's own seat the follow button is hidden, a logged-in user
     * triggers an async check, and a logged-out user sees the button. Other modes check only the
     * given guest, or every linked gift target when there is none. liveLayout must not be null.
     */
    private void checkFollowState(LiveMicLayoutBean liveLayout, AuchorBean guest) {
        if (liveLayout.isStandardMode()) {
            AuchorBean anchor = liveLayout.getDefaultMicAuchor();
            if (anchor != null) {
                if (TextUtils.equals(anchor.getUid(), UserUtils.getUserId())) {
                    hostFocusView.setFollowButtonFansGroupVisibility(false, false);
                } else {
                    if (UserUtils.isLogin()) {
                        requestFollowState(true, anchor.getUid());
                    } else {
                        hostFocusView.setFollowChecked(true);
                        hostFocusView.setFollowButtonFansGroupVisibility(true, false);
                    }
                }
            }
        } else {
            if (guest != null) {
                requestFollowState(false, guest.getUid());
            } else {
                List<AuchorBean> selfs = liveLayout.getLinkedAuchorsForGift();
                if (selfs != null && selfs.size() > 0) {
                    String[] uids = new String[selfs.size()];
                    for (int i = 0; i < uids.length; i++) {
                        uids[i] = selfs.get(i).getUid();
                    }
                    requestFollowState(false, uids);
                }
            }
        }
    }

    @Override
    protected void onUnfollowed(UserBean userBean) {
        // An unfollow goes down the same path with followed false.
        onFollowResult(false, userBean);
    }

    @Override
    protected void onFollowResult(boolean followed, UserBean userBean) {
        // A follow the server refused leaves the follow state as it was.
        boolean applied = !followed || userBean.errno == 0;
        // Standard layouts update the map and the default anchor's host view; others update the
        // seat follow views and the gift panel's map.
        if (linkMicGroup.isStandardLayout()) {
            if (applied)
                linkMicGroup.putFollowed(userBean.mUserId, followed);
            AuchorBean anchor = linkMicGroup.getDefaultMicAnchor();
            if (anchor != null && TextUtils.equals(anchor.getUid(), userBean.mUserId)) {
                if (applied)
                    anchor.followed = followed;
                // A failed follow shows the server message or a generic failure and returns before
                // any view changes.
                if (followed) {
                    if (userBean.errno != 0) {
                        if (TextUtils.isEmpty(userBean.errmsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), userBean.errmsg);
                        }
                        return;
                    }
                    anchor.followed = followed;
                    if (hostFocusView != null) {
                        hostFocusView.setFollowed(true);
                        hostFocusView.setFollowButtonFansGroupVisibility(false, false);
                    }
                    if (userBean.mShowToast) {
                        ToastUtils.showToast(playView.getHostActivity(), R.string.toast_focus_success);
                    }
                    if (followGuide != null)
                        followGuide.dismiss();
                } else {
                    if (hostFocusView != null) {
                        hostFocusView.setFollowed(false);
                        hostFocusView.setFollowButtonFansGroupVisibility(true, false);
                    }
                }
            }

        } else {
            if (applied)
                linkMicGroup.putFollowed(userBean.mUserId, followed);
            linkMicGroup.refreshFollowViews();

            giftView.updateFollowState(linkMicGroup.getFollowedMap());
            // A successful follow hides that seat's follow view unless in game mode, and an
            // unfollow shows it again; a failed follow stops after the toast.
            if (followed) {
                if (userBean.errno != 0) {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), userBean.errmsg);
                    }
                    return;
                }

                ToastUtils.showToast(playView.getHostActivity(), R.string.toast_focus_success);
                linkMicGroup.getFollowedMap().put(userBean.mUserId, true);
                if (linkMicGroup != null && !linkMicGroup.isGameMode()) {
                    linkMicGroup.setViewVisible(userBean.mUserId, false);
                }
                if (followGuide != null)
                    followGuide.dismiss();
            } else {
                linkMicGroup.getFollowedMap().put(userBean.mUserId, false);
                if (!linkMicGroup.isGameMode())
                    linkMicGroup.setViewVisible(userBean.mUserId, true);
            }
        }
    }

    @Override
    protected void updateIncome(ChatAccessDay bean) {

    }

    @Override
    protected void onGiftEffect(ChatGift bean) {
    }

    protected void updateTaiCount(long num) {
        if (taiView != null) {
            // The count shows on the tai view, if it is bound.
            taiView.setCount(num);
        }
    }

    @Override
    protected boolean isLandscapeSupported() {
        return false;
    }

    @Override
    public void showGuide() {

    }

    @Override
    protected void showRecommend() {

    }

    @Override
    public void onGiftReceived2(ChatGift bean) {
        super.onGiftReceived2(bean);
        if (bean != null && bean.mReceiver != null) {
            return;
        }
    }

    /**
     * Each income item updates one seat, with its hidden flag, uid and count.
     */
    private void updateIncome(ChatPRoomInComeBean bean) {
        if (linkMicGroup != null && bean != null) {
            for (ChatPRoomInComeBean.IncomeItem item : bean.mIncomeList) {
                linkMicGroup.updateIncome(item.is_hidden_count, item.uid, item.count);
            }
        }
    }

    /**
     * A null rank list is ignored.
     */
    private void updateRank(List<PRoomUseRankBean> rank) {
        if (linkMicGroup != null && rank != null) {
            linkMicGroup.updateRankList(rank);
        }
    }

    public void updateH5Game(PRommH5GameBean h5GameBean) {
        // The cover is updated only when a bean is given; the game views refresh only when it also
        // carries a game.
        if (linkMicGroup != null && h5GameBean != null) {
            linkMicGroup.updateGameCover(h5GameBean);
        }
        if (h5GameBean != null && h5GameBean.game != null) {
            linkMicGroup.refreshGameViews();
        }
    }

    private void updateTaiMode(LiveMicLayoutBean liveLayout) {
        // A standard layout always hides settings, overriding what requestPermission set. Other
        // layouts show them when the permission allows editing, and a null permission goes to
        // canEditSetting as it is.
        if (liveLayout.isStandardMode()) {
            taiView.setStandardMode(true);
            bottomActionManager.setSettingVisible(false);
        } else {
            bottomActionManager.setSettingVisible(PRoomPermission.canEditSetting(permission));
            taiView.setStandardMode(false);
        }
    }

    @Override
    public void onDestroy() {
        // After the base teardown, resetLayout restores the regular layout, and then the groups,
        // timers, link button and mic mode are released. The background is reset with force, so no
        // gradient is left behind.
        super.onDestroy();
        resetLayout();
        if (watchGroup != null) {
            watchGroup.release();
        }
        if (taiView != null) {
            taiView.release();
        }
        if (normalListDialog != null) {
            normalListDialog.setGroupListener((ProomWatchGroup.ProomGroupListener) null);
            normalListDialog.dismiss();
        }
        if (collectView != null) {
            collectView.setVisibility(View.GONE);
            collectView.setTag("");
            collectView.removeCallbacks(collectHideTask);
            collectView.removeCallbacks(collectResetTask);
        }
        showLinkButton(false);
        setLinkMicMode(false);
        resetBackground(true);
        if (playView != null)
            playView.setIsPRoom(false);
        ProomStateGetter.getInstance().setInProom(false);
        // With the manager nulled, interceptSmallGift drops any gift that arrives later.
        if (smallGiftManager != null) {
            smallGiftManager.release();
            smallGiftManager = null;
        }
        if (giftGroup != null)
            giftGroup.setSmallGiftInterceptor((GiftGroup.ProomSmallGiftInterceptor) null);
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null)
            playView.h5WatchGroup.getH5PluginManager().setProomPluginOn(false);
    }

    @Override
    public void releaseRoom() {
        super.releaseRoom();
        roomClosed = true;
        if (watchGroup != null) {
            watchGroup.resetLinkMic();
        }
        if (taiView != null) {
            taiView.destroy();
        }
        if (collectView != null) {
            collectView.setVisibility(View.GONE);
            collectView.setTag("");
            collectView.removeCallbacks(collectHideTask);
            collectView.removeCallbacks(collectResetTask);
        }
        incomeBean = null;
        permission = null;
        if (playView != null && playView.h5WatchGroup != null && playView.h5WatchGroup.getH5PluginManager() != null)
            playView.h5WatchGroup.getH5PluginManager().setProomActionCallback((H5PluginManager.ProomActionCallback) null);
        if (playView != null)
            playView.setIsPRoom(false);
        ProomStateGetter.getInstance().setInProom(false);
    }

    /**
     * Lets the mic list dialog ask whether this user's own link is active.
     */
    private PRoomNormalListDialog.LinkStateHelper linkStateHelper = new PRoomNormalListDialog.LinkStateHelper() {
        @Override
        public boolean isLinkReady() {
            return linkMicGroup != null && linkMicGroup.isLinkActive();
        }
    };

    @Override
    public void hideWatchView() {
        if (watchGroup != null)
            watchGroup.hideMicUpView();
    }

    @Override
    public void onWatchViewClick(View view) {
        if (watchGroup != null) {
            watchGroup.onViewClick(view);
        }
    }

    @Override
    public void onExitBackground() {
        super.onExitBackground();
        // Screenshot listening is started again whenever the screen returns from the background.
        ScreenShotListenManager.getInstance().startListen();
    }

    @Override
    public void interceptSmallGift(ChatGift gift) {
        // Dropped when the manager is released or no playView is bound.
        if (smallGiftManager != null && playView != null)
            smallGiftManager.addGift(playView.getContext(), gift);
    }

    @Override
    public IProomSmallGiftContainer getSmallGiftContainer() {
        return smallGiftContainer;
    }

    @Override
    public IProomVideoCover getVideoCover(String uid) {
        if (linkMicGroup == null)
            return null;
        return linkMicGroup.getCoverView(uid);
    }

    /**
     * The measured height is cached once it is non-zero. A view not yet laid out gives 0 and is
     * measured again on the next call. R.id.gift_view must exist in playView.
     */
    @Override
    public int getGiftRootHeight() {
        if (giftRootHeight != 0)
            return giftRootHeight;
        if (playView == null)
            return 0;
        giftRootHeight = playView.findViewById(R.id.gift_view).getHeight();
        return giftRootHeight;
    }

    @Override
    public boolean hasVideoCover(String uid) {
        if (linkMicGroup == null)
            return false;
        return linkMicGroup.getCoverView(uid) != null;
    }

    @Override
    public void onChooseBackground(@NotNull PRoomBackgroundBean data) {
        if (ProomUtils.isReleaseBackground(data)) {
            resetBackground(false);
        } else {
            String path;
            if (TextUtils.isEmpty(data.getFileName())) {
                path = data.getImage();
            } else {
                path = "file://" + DownloadBackgroundTask.getLocalFilePath(data.getFileName());
            }
            loadBackground(path, true);
        }
    }

    /**
     * Cache for getGiftRootHeight; 0 means not measured yet.
     */
    private int giftRootHeight = 0;

    @Override
    public void onBackgroundListChanged() {
        // The background list is refreshed only when the settings dialog has been created.
        if (settingDialog == null)
            return;
        settingDialog.refreshBackgrounds();
    }

    @Override
    protected void maybeShowPushDialog(PushActiveDialogBean bean) {

    }

    @Override
    protected void handleWorldRedPacket(WorldRedPacketItemBean redPacketBean) {

    }

    /** The bar's own button in the party room is its link button. */
    @Override
    protected void handleBottomAction() {
        onLinkButtonClick();
    }

    /** Stopping from the room's menu ends this user's link (his mic) in the party room. */
    @Override
    public void onStopLive() {
        if (watchGroup != null) {
            watchGroup.endLinkMic();
        }
    }

    /** Gifts land on the seats through the small-gift interceptor; income comes by message 209. */
    @Override
    protected void onGiftReceived(ChatGift gift) {
    }

    @Override
    protected void onPrepareLive() {
    }

    /** A raised user level may give other room rights: the permission is fetched again. */
    @Override
    protected void onStartLive() {
        if (liveState != null) {
            requestPermission(liveState);
        }
    }

    /** "Watch more" (other rooms) is not offered while this user's own link is up. */
    @Override
    public boolean canWatchMore() {
        return linkMicGroup == null || !linkMicGroup.isLinkActive();
    }

    /** The gift button of the bar opens the party room's own gift panel. */
    @Override
    public void onTitleUpdated(String from) {
        showGiftPanel();
    }

    /** The bottom bar's settings button: the party room's settings dialog. */
    @Override
    public void onSettingClick() {
        showSettingDialog();
    }
}
