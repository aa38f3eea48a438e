/*
 * Adapts a chat gift, or a bare effect model, to the video renderer's IGiftInfo interface.
 * Identity and type queries read the chat gift's GiftBean, and return empty strings or false when
 * there is no chat gift. getEffectModel derives the render effect from the bean's Android property
 * and caches it in a field. isInteractiveGift, isDoodleGift, generateDoodleScript and loadPng fill
 * that cache by calling it, while generateInteractiveScript reads the field directly and so needs
 * one of those calls first. loadPng hands the effect to GiftVideoManager and reports the result
 * through the listener.
 */
package com.bralefen.detail.gift;

import com.engine.logfile.LogManager;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.live.InteractiveGiftManager;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftLoadListener;

import org.json.JSONException;

public class RenderGiftInfo implements IGiftInfo {
    /**
     * Set by the chat-gift constructor and null for effect-only instances, which makes every
     * bean-based query below return its default.
     */
    private ChatGift chatGift;
    /**
     * Cache of the derived effect, filled lazily by getEffectModel or set directly by the effect
     * constructor.
     */
    private GiftEffectModel effectModel;
    public RenderGiftInfo(ChatGift gift) {
        this.chatGift = gift;
    }
    /** An effect with no chat gift behind it (a link-mic face effect): getEffectModel gives it. */
    public RenderGiftInfo(GiftEffectModel effectModel) {
        this.effectModel = effectModel;
    }
    public ChatGift getChatGift() {
        return chatGift;
    }
    /**
     * Returns the cached effect if there is one. Otherwise it picks one variant of the bean's
     * Android property by the bean's own type flags, checked in the order combo, PNG group, H264,
     * WebM, then the plain effect. Only the variant matching the first true flag is used, so a
     * combo bean with only effectWebm set yields null. A null result is recomputed on every call.
     */
    public GiftEffectModel getEffectModel() {
        if(effectModel == null) {
            if(chatGift != null) {
                GiftBean bean = chatGift.mGiftBean;
                if(bean.relativeInfo != null
                        && bean.relativeInfo.property != null
                        && bean.relativeInfo.property.property_android != null
                        ) {
                    GiftPropertyAndroid android = bean.relativeInfo.property.property_android;
                    if(android != null && (android.effect != null
                            || android.effectWebm != null || android.effectH264 != null
                            || android.effectPngGroup != null || android.effectCombo != null)) {
                        if(bean.isCombo()) {
                            if(android.effectCombo != null) {
                                effectModel = android.effectCombo.toEffectModel();
                            }
                        } else if(bean.isPngGroup()) {
                            if(android.effectPngGroup != null) {
                                effectModel = android.effectPngGroup.toEffectModel();
                            }
                        }  else if(bean.isH264()) {
                            if(android.effectH264 != null) {
                                effectModel = android.effectH264.toEffectModel();
                            }
                        } else if(bean.isWebm()) {
                            if(android.effectWebm != null) {
                                effectModel = android.effectWebm.toEffectModel();
                            }
                        } else {
                            if(android.effect != null) {
                                effectModel = android.effect.toEffectModel();
                            }
                        }
                    }
                }
            }
        }
        return effectModel;
    }
    public String getGiftId() {
        if(chatGift != null && chatGift.mGiftBean != null) {
            return chatGift.mGiftBean.giftid;
        }
        return "";
    }

    public String getGiftName() {
        if(chatGift != null && chatGift.mGiftBean != null) {
            return chatGift.mGiftBean.giftname;
        }
        return "";
    }

    public boolean isComboGift () {
        if(chatGift == null) {
            return false;
        }
        return chatGift.mGiftBean.isCombo();
    }

    public boolean isPngGroupGift () {
        if(chatGift == null) {
            return false;
        }
        return chatGift.mGiftBean.isPngGroup();
    }
    public boolean isH264Gift () {
        if(chatGift == null) {
            return false;
        }
        return chatGift.mGiftBean.isH264();
    }
    public boolean isWebmGift() {
        if(chatGift == null) {
            return false;
        }
        return chatGift.mGiftBean.isWebm();
    }
    /**
     * Text for log lines; an effect-only instance gives "giftId:,giftName:".
     */
    public String describeGift() {
        return "giftId:" + getGiftId() + ",giftName:" + getGiftName();
    }

    @Override
    public String getReceverUid() {
        if(chatGift != null) {
            return chatGift.getReceiverUid();
        }
        return "";
    }

    @Override
    public boolean isInteractiveGift() {
        GiftEffectModel mGiftEffectModel = getEffectModel();
        if(mGiftEffectModel == null) {
            return false;
        }
        return mGiftEffectModel.interactiveInfo != null;
    }

    /**
     * True by elimination: any chat gift that is not face, interactive, tuya, WebM, 3D or virtual
     * counts as PNG, including combo, PNG-group and H264 beans.
     */
    @Override
    public boolean isPngGift() {
        if(chatGift == null) {
            return false;
        }
        if(chatGift.mGiftBean.isAndroidFaceU()) {
            return false;
        }
        if(chatGift.mGiftBean.isAndroidInteractive()) {
            return false;
        }
        if(chatGift.mGiftBean.isAndroidTuya()) {
            return false;
        }
        if(chatGift.mGiftBean.isWebm()) {
            return false;
        }
        if(chatGift.mGiftBean.is3DGift()) {
            return false;
        }
        if(chatGift.mGiftBean.isVirtualGift()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDoodleGift() {
        // Called only to fill the effect cache; the result is always false.
        getEffectModel();
        return false;
    }

    @Override
    public long getScreenShottime() {
        if(chatGift != null && chatGift.mGiftBean != null) {
            try {
                GiftBean mGiftBean = chatGift.mGiftBean;
                if(mGiftBean.relativeInfo != null
                        && mGiftBean.relativeInfo.property != null
                        && mGiftBean.relativeInfo.property.property_android != null) {
                    // screenshottime is a seconds string turned into rounded milliseconds, so
                    // "1.25" gives 1250. The relativeInfo property wins over the bean's own
                    // property. A missing or unparsable string throws into the catch, and the
                    // method then returns the 3000 ms default.
                    return Math.round(Double.parseDouble(mGiftBean.relativeInfo.property.property_android.screenshottime) * 1000);
                }else if(mGiftBean.property != null && mGiftBean.property.property_android != null) {
                    return Math.round(Double.parseDouble(mGiftBean.property.property_android.screenshottime) * 1000);
                }
            } catch (Exception e ) {
                e.printStackTrace();
            }
        }
        return 3000;
    }

    @Override
    public String generateDoodleScript(String scriptStr) {
        // Fills the effect cache and always returns null.
        getEffectModel();
        return null;
    }

    @Override
    public String generateInteractiveScript(String scriptStr) {
        try {
            // Reads the field rather than calling getEffectModel, so an earlier call must have
            // cached the effect. A JSONException from script generation yields null.
            return InteractiveGiftManager.generateInteractiveScript(scriptStr, effectModel.interactiveInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadPng(final IGiftLoadListener listener) {
        final GiftEffectModel effectModel = getEffectModel();
        // With no effect to download, the listener fails synchronously before any download starts.
        if(effectModel == null) {
            listener.fail(this);
            return;
        }
        GiftVideoManager.getInstance().downloadPng(effectModel, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadSuccess(GiftEffectModel model, String pngPath) {
                // Both callbacks report this instance rather than the downloaded model, so the
                // listener can tell which gift finished.
                listener.success(RenderGiftInfo.this, pngPath);
            }

            @Override
            public void onDownloadFail(GiftEffectModel model) {
                LogManager.getInstance().d("doanload Png gift fail. " + model);
                listener.fail(RenderGiftInfo.this);
            }
        });
    }
}
