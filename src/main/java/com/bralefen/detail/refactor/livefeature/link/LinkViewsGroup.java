/*
 * Manages the three small link video views and the dialogs around them during a link session.
 * bindLinkViews looks up the views and wires each one to a single shared control listener and
 * frame callback. Most public methods then pass one setting, such as beauty, filter, face mask,
 * render mode or audio-only, to every bound view. Beauty and face controls send Messages through
 * weakHandler to handleMessage, which keeps the five current beauty levels and a map of extra
 * values and reapplies them all on each change. Host access goes through groupListener and
 * controlListener, which release clears, so guarded calls after that do nothing.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.detail.refactor.dialog.LinkModeControlDialog;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.bean.ItemData;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.hd.BeautyConstant;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.hd.ChooseFaceLayout;
import com.bralefen.live.landsidebar.LiveBeautySidebar;
import com.bralefen.live.landsidebar.LiveFaceuSidebar;
import com.bralefen.live.utils.FilterUtilsLite;
import com.bralefen.ogre.VirtualLiveImageHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtuallive.view.VirtualLiveSelectView;
import com.prinono.zego.LianmaiCtrlDialogManager;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkViewsGroup implements LianmaiCtrlCallback, WeakHandler.IHandler {
    private LinkWatchManager linkWatchManager;
    private LinkModeControlDialog modeControlDialog;
    private Dialog virtualSelectDialog;
    private VirtualLiveSelectView virtualSelectView;
    private Dialog faceDialog;
    private ChooseFaceLayout faceLayout;
    private LiveFaceuSidebar faceSidebar;
    private Dialog beautyDialog;
    private LiveBeautySidebar beautySidebar;
    private LianmaiCtrlDialogManager dialogManager;
    private PlayGameCallBack gameCallBack;

    /**
     * Layout ids of the link views; bindLinkViews gives each view its position in this array as
     * its index.
     */
    private final static int[] LINK_VIEW_IDS = {
            R.id.link_video_view_1,
            R.id.link_video_view_2,
            R.id.link_video_view_3
    };

    private View rootView;
    /**
     * Filled by bindLinkViews; every method that applies a setting loops over this list, so before
     * binding those methods do nothing.
     */
    private List<LinkVideoView> linkVideoViews = new ArrayList<>();
    private ScrollController scrollController;
    private OnLinkUpdateFrameListener frameListener;
    private LinkViewControlListener controlListener;
    private LinkViewsGroupListener groupListener;

    /**
     * Voice flag written by the voice callbacks and reset by the close dialog; it takes the isOpen
     * value the caller passes.
     */
    private boolean voiceOff;

    private ILiveFaceu faceuEngine;

    /**
     * Starts true, is flipped by onSwitchClick and is read through isLinkEnabled.
     */
    private boolean enabled = true;
    private boolean pendingRefresh = false;


    /**
     * Built with this object as its handler; the beauty and face views are given this handler, and
     * their messages are handled in handleMessage.
     */
    private WeakHandler weakHandler = new WeakHandler(this);
    /**
     * Current beauty levels. They start from stored values, and each level message replaces one of
     * them before all five are reapplied together.
     */
    private float smoothLevel = 0, whitenLevel = 0, ruddyLevel = 0, sharpenLevel = 0, filterLevel = 0f;

    /**
     * Loads the stored levels up front, so the first single-level change is combined with the
     * stored values rather than zeros.
     */
    public LinkViewsGroup() {
        initBeautyValues();
    }

    /**
     * Returns null until setGroupListener is called, and again after release.
     */
    private Activity getHostActivity() {
        if (groupListener != null) {
            return groupListener.getActivity();
        }
        return null;
    }

    private String getLinkTitle() {
        return StringUtils.getString(R.string.link_views_title);
    }

    /**
     * Reads the stored levels under the same keys that handleMessage receives as message ids; for
     * example, key 555 fills smoothLevel just as message 555 does. Only the filter level is passed
     * through clampBeautyValue.
     */
    private void initBeautyValues() {
        smoothLevel = ChooseBeautyView.getBeautyValue(555);
        whitenLevel = ChooseBeautyView.getBeautyValue(556);
        ruddyLevel = ChooseBeautyView.getBeautyValue(559);
        sharpenLevel = ChooseBeautyView.getBeautyValue(557);
        filterLevel = ByteEffectViewManager.clampBeautyValue(ChooseBeautyView.getBeautyValue(560));
    }

    /**
     * Hands off to the activity's back handling; it is called only from the runnable that endLink
     * posts, after endLink has checked the activity.
     */
    private void finishPage() {
        getHostActivity().onBackPressed();
    }

    /**
     * Builds the mode dialog once and reuses it; each call refreshes its data, orientation and
     * switch state before showing it.
     */
    private void showModeControlDialog(boolean isLandscape) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        if (modeControlDialog == null) {
            modeControlDialog = new LinkModeControlDialog(getHostActivity());
            modeControlDialog.setChangeModeListener(new LinkModeControlDialog.ChangeModeListener() {
                @Override
                public void onModeChanged(String mode) {
                    // Maps the chosen mode onto every view. "video" sets render mode 2 with
                    // audio-only off, "audio" sets audio-only on with render mode 1, and "ar" sets
                    // render mode 3 with audio-only off; any other string changes nothing.
                    for (LinkVideoView view : linkVideoViews) {
                        if (TextUtils.equals(mode, "video")) {
                            view.getLinkController().setRenderMode(2);
                            view.getLinkController().setAudioOnly(false);
                        } else if (TextUtils.equals(mode, "audio")) {
                            view.getLinkController().setAudioOnly(true);
                            view.getLinkController().setRenderMode(1);
                        } else if (TextUtils.equals(mode, "ar")) {
                            view.getLinkController().setRenderMode(3);
                            view.getLinkController().setAudioOnly(false);
                        }
                    }
                }

                @Override
                public void onVoiceChanged(boolean isOpen) {
                    // The same flag goes to the render engine's local audio mute and to the
                    // current user's link item.
                    voiceOff = isOpen;
                    VideoRenderEngine.INSTANCE.setLocalAudioMuted(isOpen);
                    linkWatchManager.getLinkItem(UserUtilsLite.getUserId()).setMuted(isOpen);
                }

            });
        }
        String mode = linkWatchManager.getLinkMode();
        SlaveLink link = linkWatchManager.getSlaveLink(UserUtilsLite.getUserId());
        // Falls back to "0" when the current user has no slave link or its id is empty, so the
        // dialog always gets a non-empty id.
        String linkId = (link != null && !TextUtils.isEmpty(link.getLinkid())) ? link.getLinkid() : "0";
        modeControlDialog.setData(mode, linkId, VirtualLiveManager.getVirtualMode());
        modeControlDialog.setLandscape(isLandscape);
        // When the virtual mode is "audio", or no group listener is set, the switch keeps whatever
        // state the last call gave it. Otherwise mode switching is disabled for the owner and
        // enabled for everyone else.
        if (!TextUtils.equals(VirtualLiveManager.getVirtualMode(), "audio")) {
            if (groupListener != null) {
                modeControlDialog.setModeSwitchEnabled(!groupListener.isOwnerMode());
            }
        }
        modeControlDialog.show();
    }

    /**
     * Creates the manager on first use, and returns before showing when no group listener is set.
     * It passes this object as the callback, so clicks in that dialog come back to the on...Click
     * methods below.
     */
    private void showLianmaiControlDialog() {
        if (dialogManager == null)
            dialogManager = new LianmaiCtrlDialogManager();
        if (groupListener == null) return;
        Activity activity = groupListener.getActivity();

        // The landscape flag is the inverse of Utils.isPortrait for the host activity.
        dialogManager.show(activity, this, !Utils.isPortrait(activity),
                controlListener.isAudioMode(),
                groupListener.isOwnerMode(),
                VirtualLiveManager.getVirtualMode());
    }

    /**
     * Builds the picker dialog and its window layout once; later calls only adjust the gravity and
     * show it again.
     */
    private void showVirtualLiveSelect(boolean isLandscape) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        if (virtualSelectDialog == null) {
            virtualSelectDialog = new Dialog(getHostActivity(), R.style.UserMiniDialog);
            virtualSelectDialog.setCanceledOnTouchOutside(true);
            virtualSelectView = new VirtualLiveSelectView(getHostActivity());
            virtualSelectView.setSelectListener(new VirtualLiveSelectView.VirtualSelectListener() {
                @Override
                public void onSelected(VirtualLiveSelectInfo info, int position) {
                    // Each selection reloads the virtual image in every link view at once, before
                    // the user confirms.
                    for (LinkVideoView view : linkVideoViews) {
                        view.getLinkController().reloadVirtualImage();
                    }
                }

                @Override
                public void onConfirmed(VirtualLiveSelectInfo info, int position) {
                    VirtualLiveImageHelper.Companion.notifyListener(true, true, null);
                }

                @Override
                public void onMetaChanged(boolean isOwner) {
                }

                @Override
                public void onClose() {
                    if (virtualSelectDialog != null) virtualSelectDialog.dismiss();
                }
            });
            virtualSelectDialog.setContentView(virtualSelectView);
            Window window = virtualSelectDialog.getWindow();
            // Clearing the decor padding and using full width with wrap height makes the view span
            // the screen edge to edge; a dim amount of zero leaves the content behind undimmed.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setDimAmount(0);
            WindowManager.LayoutParams winLayoutParams = window.getAttributes();
            winLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            winLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(winLayoutParams);
        }
        // The picker stands at the right edge in landscape, at the bottom in portrait.
        virtualSelectDialog.getWindow().setGravity(isLandscape ? Gravity.END : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        virtualSelectDialog.show();
    }

    /**
     * Portrait uses a bottom dialog holding a ChooseBeautyView, and landscape uses a
     * LiveBeautySidebar. Each is created once and bound to weakHandler, so its changes arrive as
     * messages in handleMessage.
     */
    private void showBeautyDialog(boolean isLandscape) {
        LivingLog.debug("LinkViewsGroup", "PopBeautyDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (beautyDialog == null) {
                beautyDialog = new Dialog(getHostActivity(), R.style.UserMiniDialog);
                beautyDialog.setCanceledOnTouchOutside(true);
                final ChooseBeautyView view = new ChooseBeautyView(getHostActivity(), null);
                view.setHandler(weakHandler);
                beautyDialog.setContentView(view);
                view.setOnBeautyListener(new ChooseBeautyView.OnBeautyListener() {
                    @Override
                    public void onClose() {
                        if (beautyDialog != null && beautyDialog.isShowing()) {
                            beautyDialog.dismiss();
                        }
                    }
                });
                Window window = beautyDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setDimAmount(0);
                WindowManager.LayoutParams winLayoutParams = window.getAttributes();
                winLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                winLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(winLayoutParams);
            }
            beautyDialog.show();
        } else {
            if (beautySidebar == null) {
                beautySidebar = new LiveBeautySidebar(getHostActivity());
                beautySidebar.bindHandler(weakHandler);
            }
            beautySidebar.show();
        }
    }

    /**
     * Uses the same split as showBeautyDialog: portrait builds a ChooseFaceLayout in a bottom
     * dialog, and landscape a LiveFaceuSidebar shown with the screen height. Both take the game
     * callback as it is when they are built, so a later setGameCallBack reaches them only after
     * dismissDialogs drops them and they are rebuilt.
     */
    private void showFaceUDialog(boolean isLandscape) {
        LivingLog.debug("LinkViewsGroup", "PopFaceUDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (faceDialog == null) {
                faceDialog = new Dialog(getHostActivity(), R.style.UserMiniDialog);
                faceDialog.setCanceledOnTouchOutside(true);

                faceLayout = new ChooseFaceLayout(getHostActivity());
                faceLayout.setPlayGameCallBack(gameCallBack);
                faceLayout.setMessageHandler(weakHandler);

                faceDialog.setContentView(faceLayout);

                Window window = faceDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setDimAmount(0);
                WindowManager.LayoutParams winLayoutParams = window.getAttributes();
                winLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                winLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(winLayoutParams);
            }
            faceDialog.show();
        } else {
            if (faceSidebar == null) {
                faceSidebar = new LiveFaceuSidebar((getHostActivity()));
                faceSidebar.setPlayGameCallBack(gameCallBack);
                faceSidebar.setHandler(weakHandler);
            }

            faceSidebar.show(DisplayUtils.getScreenHeight(getHostActivity()));
        }
    }

    /**
     * Drops the listeners and the watch manager but not the views or dialogs; afterwards the
     * null-guarded callbacks and endLink return early.
     */
    public void release() {
        groupListener = null;
        controlListener = null;
        linkWatchManager = null;
        scrollController = null;
    }

    public void dismissLianmaiDialog() {
        if (dialogManager != null) {
            dialogManager.dismiss();
        }
    }

    /**
     * Closes the control, mode and virtual picker dialogs but keeps them for reuse; the face and
     * beauty panels are closed by dismissDialogs instead.
     */
    public void dismissAllDialogs() {
        if (dialogManager != null) {
            dialogManager.dismiss();
        }
        if (modeControlDialog != null) {
            modeControlDialog.dismiss();
        }
        if (virtualSelectDialog != null) {
            virtualSelectDialog.dismiss();
        }
    }

    public void stopLinkWatch() {
        if (linkWatchManager != null) {
            linkWatchManager.stop();
        }
    }


    /**
     * Returns the field itself, so a caller who changes the list changes what every setting method
     * loops over.
     */
    public List<LinkVideoView> getLinkVideoViews() {
        return linkVideoViews;
    }

    /**
     * Unlike applyBeautyEffect, passes no effect type; message 800 uses it after reloading the
     * stored levels.
     */
    void updateBeautyEffect(float smoothLevel, float whitenLevel, float ruddyLevel, float sharpenLevel, float filterLevel, Map<String, Float> beautyValues) {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().updateBeauty(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues);
        }
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public boolean isLinkEnabled() {
        return enabled;
    }

    void notifyLinkShown() {
        if (groupListener != null) {
            groupListener.onLinkViewsShown();
        }
    }

    void disableScroll() {
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
    }

    /**
     * Tells the host the views are hidden, turns scrolling off and notifies the virtual image
     * helper. It then calls setLinkVoiceEnabled(false), which turns audio-only off on every view.
     */
    void stopLinkView() {
        if (groupListener != null) {
            groupListener.onLinkViewsHidden();
        }
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
        VirtualLiveImageHelper.Companion.notifyListener(false, false, null);
        setLinkVoiceEnabled(false);
    }


    //=========================face, beauty===========================================
    public void resetBeautyEffect() {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().resetBeauty();
        }
    }

    public void applyFilter(String path, int position) {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().setFilter(path, position);
        }
    }

    /**
     * The effect type comes from the caller: handleMessage passes EffectConstant.getEffectType()
     * for level changes and 1 for map updates.
     */
    void applyBeautyEffect(float smoothLevel, float whitenLevel, float ruddyLevel, float sharpenLevel, float filterLevel, Map<String, Float> beautyValues, int effectType) {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().applyBeauty(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, effectType);
        }
    }

    void setFaceMaskEnabled(boolean isOpen) {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().setFaceMaskEnabled(isOpen);
        }
    }

    void applyByteEffect(int type, String path, float filterValue) {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().applyByteEffect(type, path, filterValue);
        }
    }

    public void setControlListener(LinkViewControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setLinkWatchManager(LinkWatchManager linkWatchManager) {
        this.linkWatchManager = linkWatchManager;
    }

    public void setFaceuEngine(ILiveFaceu faceuEngine) {
        this.faceuEngine = faceuEngine;
    }

    public void setFrameListener(OnLinkUpdateFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setGroupListener(LinkViewsGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    /**
     * These click callbacks come from the dialog opened by showLianmaiControlDialog, so
     * dialogManager is already set when they run. The ones that open another panel close that
     * dialog first.
     */
    @Override
    public void onVirtualSelect() {
        dialogManager.dismiss();
        showVirtualLiveSelect(false);
    }

    public void setGameCallBack(PlayGameCallBack callBack) {
        gameCallBack = callBack;
    }

    @Override
    public void onQuitLianmaiClick() {
        showCloseLinkDialog();
    }

    /**
     * The flag goes straight to setAudioOnly on each view, so passing true turns audio-only on.
     */
    public void setLinkVoiceEnabled(boolean enabled) {
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().setAudioOnly(enabled);
        }
    }


    /**
     * Flips enabled, then asks each view to refresh its layout with a null argument, so every view
     * lays itself out again after the flip.
     */
    @Override
    public void onSwitchClick() {
        dismissLianmaiDialog();
        enabled = !enabled;
        for (LinkVideoView view : linkVideoViews) {
            view.getLinkController().refreshLayout(null);
        }
    }

    /**
     * Needs bindLinkViews to have run, because the dialog is built from rootView's context. OK
     * resets the voice flag, stops link watching and closes the control dialog; cancel and Trigger
     * do nothing.
     */
    void showCloseLinkDialog() {
        CustomDialogNew cdn = new CustomDialogNew(rootView.getContext());
        cdn.setContent(StringUtils.getString(R.string.link_views_close_confirm, getLinkTitle()));
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                voiceOff = false;
                if (controlListener != null) {
                    controlListener.isVideoMode();
                }
                stopLinkWatch();
                if (dialogManager != null) {
                    dialogManager.dismiss();
                }
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
    }

    @Override
    public void onModeClick(boolean isLandscape) {
        dialogManager.dismiss();
        showModeControlDialog(isLandscape);
    }

    /**
     * Confirming calls endLink with the same finish flag and tid; cancelling leaves the link as it
     * is.
     */
    public void showSwitchLinkConfirm(boolean finish, String tid) {
        CustomDialogNew cdn = new CustomDialogNew(getHostActivity());
        cdn.setContent(StringUtils.getString(R.string.link_views_switch_confirm, getLinkTitle()));
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                endLink(finish, tid);
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
    }

    @Override
    public void onMeiyanClick() {
        dialogManager.dismiss();
        if (groupListener != null) {
            showBeautyDialog(groupListener.isLandscape());
        }
    }

    @Override
    public void onVirtualLiveLandscapeClick() {
        dialogManager.dismiss();
        showVirtualLiveSelect(true);
    }

    @Override
    public void onMoreClick() {}

    @Override
    public void onFaceUClick() {
        dialogManager.dismiss();
        if (groupListener != null) {
            showFaceUDialog(groupListener.isLandscape());
        }
    }

    /**
     * Message ids 555, 556, 557, 559 and 560 each replace one level, read from msg.obj as a Float,
     * and reapply all five with the current effect type. The other ids handle filters, byte
     * effects, map values, the face mask, a reload from storage and faceu items. Unknown ids are
     * ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        switch (msgId) {
            case 555:
                smoothLevel = (Float) msg.obj;
                applyBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, EffectConstant.getEffectType());
                break;
            case 556:
                whitenLevel = (Float) msg.obj;
                applyBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, EffectConstant.getEffectType());
                break;
            case 557:
                sharpenLevel = (Float) msg.obj;
                applyBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, EffectConstant.getEffectType());
                break;
            case 559:
                ruddyLevel = (Float) msg.obj;
                applyBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, EffectConstant.getEffectType());
                break;
            case 560:
                filterLevel = (Float) msg.obj;
                applyBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, EffectConstant.getEffectType());
                break;
            // Both ids load a filter by the name in msg.obj, turned into a path by
            // FilterUtilsLite, with msg.arg1 as its position.
            case 666:
            case 668:
                applyFilter(FilterUtilsLite.getFilterPath((String) msg.obj), msg.arg1);
                break;
            case 667: {
                // The filter strength comes from the bundle, and Bundle.getFloat returns 0 when
                // the key is absent; the effect path is msg.obj.
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    float filterValue = bundle.getFloat("byte_effect_filter_value");
                    applyByteEffect(1, (String) msg.obj, filterValue);
                }
            }
            break;
            // arg1 picks the key through BeautyConstant, and the value is stored in beautyValues
            // so every later reapply keeps it; this case always uses effect type 1.
            case 700:
                beautyValues.put(BeautyConstant.getByteBeautyKey(msg.arg1), (Float) msg.obj);
                applyBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues, 1);
                break;
            case 701:
                setFaceMaskEnabled(msg.arg1 == 1);
                break;
            // Re-reads all stored levels, overwriting any that earlier messages set, then pushes
            // them to the views without an effect type.
            case 800:
                initBeautyValues();
                updateBeautyEffect(smoothLevel, whitenLevel, ruddyLevel, sharpenLevel, filterLevel, beautyValues);
                break;
            // Faceu items go to the engine set by setFaceuEngine, not to the link views; nothing
            // happens before the engine is set or when obj is null.
            case 9812: {
                ItemData data = (ItemData) msg.obj;
                if (data != null && faceuEngine != null) {
                    faceuEngine.setFaceu(data);
                }

            }
            break;
            case 9813:
                if (faceuEngine != null) {
                    faceuEngine.removeFaceu();
                }
                break;
        }
    }

    /**
     * Extra beauty values keyed by BeautyConstant keys. Only message 700 fills this map, and it is
     * passed whole to every apply and update call.
     */
    Map<String, Float> beautyValues = new HashMap<>();

    /**
     * A single callback shared by all views. It forwards to frameListener without a null check, so
     * setFrameListener must be called before any view reports a frame.
     */
    private OnLinkUpdateFrameListener frameUpdateCallback = new OnLinkUpdateFrameListener() {
        @Override
        public void onUpdateFrame() {
            frameListener.onUpdateFrame();
        }
    };

    /**
     * One listener shared by all bound views. Calls that forward to controlListener or
     * groupListener return null or do nothing when that listener is unset.
     */
    private LinkVideoView.SmallVideoControlListener smallVideoListener = new LinkVideoView.SmallVideoControlListener() {
        @Override
        public RenderItemInfo getRenderItemInfo(String linkId, String linkTid, String uid, boolean isAudioOnly, boolean isVideo) {
            if (controlListener == null) return null;
            return controlListener.getRenderItemInfo(linkId, linkTid, uid, isAudioOnly, isVideo);
        }

        @Override
        public void onCloseClick(LinkVideoView view) {
            showCloseLinkDialog();
        }

        @Override
        public void onRenderTypeChanged(String liveId, String linkId, RenderItemInfo.RenderType type) {
            if (controlListener == null) {
                return;
            }
            controlListener.onRenderTypeChanged(liveId, linkId, type);
        }

        // Hides the host panel while a view is being touched; onTouchEnd shows it again.
        @Override
        public void onTouchStart() {
            if (groupListener != null) {
                groupListener.setPanelVisible(false);
            }
        }

        @Override
        public void onSeiMeta(String liveId, int zoneId, long streamUid, byte[] metaData) {
            if (controlListener == null) {
                return;
            }
            controlListener.onSeiMeta(liveId, zoneId, streamUid, metaData);
        }

        @Override
        public void onGuestClick(SlaveLink link) {
            onSlaveLinkChanged(link);
        }

        @Override
        public TargetScreenSurface getTargetScreen() {
            if (controlListener == null) {
                return null;
            }
            return controlListener.getTargetScreen();
        }

        @Override
        public void onTouchEnd() {
            if (groupListener != null) {
                groupListener.setPanelVisible(true);
            }
        }

        // Clamps the dragged view inside rootView on each axis. For example, with a root width of
        // 1080, a view width of 300 and x at 900, the right edge is 1200, so x becomes 780; a
        // negative x becomes 0.
        @Override
        public void onViewMoved(LinkVideoView view) {
            if (view.getX() < 0) {
                view.setX(0);
            } else if (view.getX() + view.getWidth() > rootView.getWidth()) {
                view.setX(rootView.getWidth() - view.getWidth());
            }

            if (view.getY() < 0) {
                view.setY(0);
            } else if (view.getY() + view.getHeight() > rootView.getHeight()) {
                view.setY(rootView.getHeight() - view.getHeight());
            }
        }

        @Override
        public void onVoiceButtonClick(boolean isOpen) {
            // When isOpen is true this mutes local audio and logs the event with type "off";
            // otherwise it unmutes and logs "on".
            voiceOff = isOpen;
            VideoRenderEngine.INSTANCE.setLocalAudioMuted(voiceOff);
            HashMap<String, String> map = new HashMap<>();
            map.put("type", isOpen ? "off" : "on");
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "live_audio_link_voice_button", map);
        }

        @Override
        public void onControlClick(boolean isOpen) {
            voiceOff = isOpen;
            if (groupListener == null) {
                return;
            }
            // The control dialog opens only in portrait, and its voice state is set to isOpen
            // right after; in landscape only voiceOff changes.
            if (Utils.isPortrait(groupListener.getActivity())) {
                showLianmaiControlDialog();
                if (dialogManager != null) {
                    dialogManager.updateVoiceState(isOpen);
                }
            }
        }

        @Override
        public void onVoiceStateChanged(boolean isOpen) {
            // Keeps the control dialog's voice state in step when that dialog exists; otherwise
            // only voiceOff changes.
            voiceOff = isOpen;
            if (dialogManager != null) {
                dialogManager.updateVoiceState(isOpen);
            }
        }
    };

    /**
     * Each id must resolve to a LinkVideoView under rootView. Each call appends to linkVideoViews
     * rather than replacing its contents, and the returned list is that same field.
     */
    public List<LinkVideoView> bindLinkViews(View rootView, ScrollController scrollController) {
        this.rootView = rootView;
        this.scrollController = scrollController;
        LinkVideoView v = null;
        for (int i = 0; i < LINK_VIEW_IDS.length; i++) {
            v = (LinkVideoView) rootView.findViewById(LINK_VIEW_IDS[i]);
            v.setIndex(i);
            v.setScrollController(scrollController);
            v.setSmallVideoControlListener(smallVideoListener);
            v.setOnLinkUpdateFrameListener(frameUpdateCallback);
            linkVideoViews.add(v);
        }
        return linkVideoViews;
    }

    /**
     * Dismisses the face and beauty dialogs and sidebars and drops them, so the next show builds
     * fresh ones. faceLayout stays until the next portrait face dialog replaces it.
     */
    public void dismissDialogs() {
        if (faceDialog != null) {
            if (faceDialog.isShowing()) {
                faceDialog.dismiss();
            }
            faceDialog = null;
        }

        if (faceSidebar != null) {
            if (faceSidebar.isShowing()) {
                faceSidebar.dismiss();
            }
            faceSidebar = null;
        }

        if (beautyDialog != null) {
            if (beautyDialog.isShowing()) {
                beautyDialog.dismiss();
            }
            beautyDialog = null;
        }

        if (beautySidebar != null) {
            if (beautySidebar.isShowing()) {
                beautySidebar.dismiss();
            }
            beautySidebar = null;
        }
    }

    /**
     * Releases the face layout and sidebar without dismissing or dropping them; dismissDialogs
     * does that part.
     */
    public void releaseFaceLayout() {
        if (faceLayout != null) {
            faceLayout.release();
        }
        if (faceSidebar != null) {
            faceSidebar.release();
        }
    }

    /**
     * In owner mode a guest who is the current user is skipped; otherwise both branches forward
     * the guest. A liveid of "0" is rewritten to "" on the link object itself before it is passed
     * on.
     */
    public void onSlaveLinkChanged(SlaveLink link) {
        if (groupListener == null) return;
        if (groupListener.isOwnerMode()) {
            if (link != null && link.guest != null) {
                if (groupListener != null && !TextUtils.equals(UserUtilsLite.getUserId(), link.getGuest().getUid())) {
                    if (TextUtils.equals(link.liveid, "0")) {
                        link.liveid = "";
                    }
                    groupListener.onGuestLinkRequested(link.guest.uid,
                            link.guest.display_uid, link.guest.getVerifiedName(), link.liveid, link.guest);
                }
            }
        } else {
            if (link != null && link.guest != null) {
                if (groupListener != null) {
                    if (TextUtils.equals(link.liveid, "0")) {
                        link.liveid = "";
                    }
                    groupListener.onGuestLinkRequested(link.guest.uid,
                            link.guest.display_uid, link.guest.getVerifiedName(), link.liveid, link.guest);
                }
            }
        }
    }

    /**
     * Returns at once when there is no host activity. With finish set, it first lets the host
     * handle back, then destroys and drops the watch manager. It opens ActivityJumpCenter with the
     * tid as "playtid" when tid is non-empty, and queues finishPage on weakHandler instead of
     * calling it inline.
     */
    public void endLink(boolean finish, String tid) {
        if (getHostActivity() == null) {
            return;
        }
        if (finish) {
            if (groupListener != null) {
                groupListener.onBackPressed();
            }
        }
        if (linkWatchManager != null) {
            linkWatchManager.destroy();
            linkWatchManager = null;
        }
        if (!TextUtils.isEmpty(tid)) {
            Intent intent = new Intent(getHostActivity(), ActivityJumpCenter.class);
            intent.putExtra("playtid", tid);
            getHostActivity().startActivity(intent);
        }
        weakHandler.post(new Runnable() {
            @Override
            public void run() {
                finishPage();
            }
        });
    }
}
