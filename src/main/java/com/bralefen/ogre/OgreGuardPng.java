/*
 * Plays a guard animation as a rendered 3D scene on a texture view and reports its progress
 * through an EffectAnimCallback. play() opens a session token and lets the session gather
 * resources. dispatchGuard then either ends at once, when the end time has passed, or hands off to
 * showGuard. showGuard builds the animation config and scene id from the role bean and takes
 * either the person path (playGuard, then playGuardScene) or the monster path (showMonstorGuard).
 * Both paths load a scene config.json under the resource dir, write a generated role config, add
 * it as a scene item and pass the scene to the view with a listener that forwards start and end.
 * Failed checks call onEffectStart then onEffectEnd back to back, and the callback field is
 * replaced by each play, so listeners report to the latest callback.
 */
package com.bralefen.ogre;

import android.os.SystemClock;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.info.AniConfigInfo;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.view.VirtualImageTextureView;
import com.welsatix.ogre.MTOgreRoleCreator;
import com.welsatix.ogre.base.MTOgreScene;
import com.welsatix.utils.MTFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class OgreGuardPng {
    /**
     * Render size passed to every playScene call; being public static, a change applies to all
     * instances.
     */
    public static int width = 300;
    public static int height = 465;
    private final String tag = "OgreGuardPng";
    /**
     * Resolved once when the class loads, and every scene, cache and config path here is built by
     * string concatenation onto it.
     */
    private static String baseDir = VirtualConfig.getResourceDir();
    /**
     * Hands out the token used by play and is cancelled by release and clearPlayback.
     */
    private final VirtualRenderSession session = new VirtualRenderSession();
    private String sceneDir = null;
    private AtomicBoolean readyFlag = new AtomicBoolean(true);
    private AtomicBoolean visibleFlag = new AtomicBoolean(true);

    private VirtualImageTextureView textureView; //挂件绘制view
    /**
     * Set by play and again by showGuard, and read later by the listeners passed to the view, so
     * it must be set before any scene is played.
     */
    private EffectAnimCallback callback;

    /**
     * Returns false before touching the view if the standard image, scene id or scene file is
     * empty or the scene fails to load. Otherwise it configures the scene, writes the role config,
     * adds it as an item and starts playback. The return value only tells whether a view was there
     * to play it.
     */
    private boolean playGuardScene(final VirtualPersonInfo info, String id, AniConfigInfo aniConfig, String cacheDir, long guardEndTime, String screenshot) {
        if (TextUtils.isEmpty(info.imageStandard)) {
            LogManager.getInstance().log("virtualpk", "guard info.imageStandard is null");
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            LogManager.getInstance().log("virtualpk", "guard sceneid is null");
            return false;
        }
        // For id "abc" this reads baseDir + "abc" + separator + "config.json"; unlike the monster
        // path, no separator is added after baseDir.
        String sceneFile = baseDir + id + File.separator + "config.json";
        String sceneConfig = MTFileUtils.readFile(sceneFile);
        if (TextUtils.isEmpty(sceneConfig)) {
            LogManager.getInstance().log("virtualpk", "guard scene config.json 数据为空");
            return false;
        }

        MTOgreScene scene = new MTOgreScene();
        // A negative result means the scene text could not be parsed, and no playback is
        // attempted.
        int ret = scene.load(sceneConfig);
        if (ret < 0) {
            LogManager.getInstance().log("virtualpk", "guard Scene load failure = " + sceneConfig);
            return false;
        }

        // Same frame gap, base resources, shared scene config and "ambientBake" begin item as the
        // monster path, so both paths render with identical settings.
        scene.setFrameGap(0.066f);
        scene.setBaseRes(baseDir);

        VirtualConfig.applySceneConfig(scene);
        scene.addSceneBegin("ambientBake");

        int lineNum = 0;
        // The cache folder is created first because the thumbnail sequence is pointed at it with
        // the "virtual_" prefix, starting at index 0.
        FileUtilsLite.makeDirs(baseDir + cacheDir);
        scene.setThumbnailSeq(baseDir + cacheDir, "virtual_", lineNum);

        // The role gets its parts in order: each wear, then the action key that playGuard stored
        // in imageAction, skipped when that key is empty.
        MTOgreRoleCreator mtOgreRole = new MTOgreRoleCreator(info.imageId, info.imageStandard);
        List<String> wears = info.listWears;
        if (wears != null && wears.size() > 0) {
            for (String wear : info.listWears) {
                mtOgreRole.add(wear);
            }
        }
        if (!TextUtils.isEmpty(info.imageAction)) {
            mtOgreRole.add(info.imageAction);
        }
        String configJson = mtOgreRole.getRoleInfo();

        // A fixed name, so each person-path playback rewrites the same role config file. If the
        // path comes back empty, the scene plays without the role item and only a log line records
        // it.
        String jsonFile = OgreUtils.buildConfigPath(baseDir, "shouhu_tmp");
        if (!TextUtils.isEmpty(jsonFile)) {
            MTFileUtils.writeFileString(jsonFile, configJson);
            scene.addSceneItem("shouhu_tmp");
        } else {
            LogManager.getInstance().log("virtualpk", "virtual guard 守护挂件config.json 创建失败");
        }

        // With no view set this returns false, so the caller sends the start and end callbacks.
        if (textureView != null) {
            // The config output path is null here, while the monster path passes its own
            // config.json location.
            textureView.playScene(info.imageId, scene.getSceneConfig(), aniConfig, guardEndTime, width, height, null, screenshot, new IGiftShowListener() {
                @Override
                public void onShowGiftError(IGiftInfo info2) {
                    // A render error still sends start before end, so the caller sees a complete
                    // effect.
                    if (callback != null) {
                        callback.onEffectStart(); //开始了
                        callback.onEffectEnd(); //结束了
                    }
                }

                @Override
                public void onShowStart() {
                    if (callback != null) {
                        callback.onEffectStart();
                    }
                }

                @Override
                public void onShowSuccessed() {
                    if (callback != null) {
                        callback.onEffectEnd();
                    }
                }

                @Override
                public void onDownloadFailed(IGiftInfo info2) {

                }

                @Override
                public void onGiftBestTime() {
                }
            });
        }
        return textureView != null;
    }

    /**
     * Null when no view is set; otherwise the view's own frame array.
     */
    public VirtualImageTextureView.PngVirtualArray getPngArray() {
        if (textureView != null)
            return textureView.getPngArray();

        return null;
    }

    /**
     * The session is cancelled before the view is released, and any exception from the view's
     * release is swallowed so this method always returns normally.
     */
    public void release() {
        session.cancel();
        try {
            if (textureView != null) {
                textureView.release();
            }
        } catch (Exception e) {
        }
    }

    public void setTextureView(VirtualImageTextureView textureView) {
        this.textureView = textureView;
    }

    /**
     * Level 3 uses SenceID3 only when it is non-empty; any other level, or level 3 with an empty
     * SenceID3, falls back to SenceID. For example, level 2 with both set picks SenceID.
     */
    private String getSceneId(VirtualCommonBean.GenderBean genderBean, int giftLevel) {
        String id;
        if (giftLevel == 3 && !TextUtils.isEmpty(genderBean.getSenceID3())) {
            id = genderBean.getSenceID3();
        } else {
            id = genderBean.getSenceID();
        }
        return id;
    }

    private static Collection<String> getResources(GuardAdapterBean adapterBean) {
        return VirtualRenderResources.collectResources(adapterBean);
    }

    /**
     * An end time above 0 and at or before elapsedRealtime means the guard has already expired, so
     * only onEffectEnd is sent, with no start. For example, end 5000 at clock 6000 ends at once,
     * while end 0 or 7000 goes on to showGuard.
     */
    private void dispatchGuard(GuardAdapterBean adapterBean, EffectAnimCallback callback) {
        if (adapterBean.getGuardEndTime() > 0
                && adapterBean.getGuardEndTime() <= SystemClock.elapsedRealtime()) {
            if (callback != null) {
                callback.onEffectEnd();
            }
        } else {
            showGuard(adapterBean, callback);
        }
    }

    /**
     * Runs when the session reports that resources could not be prepared; the reason is logged and
     * the effect is closed with start then end.
     */
    private static void notifyResourcesUnavailable(EffectAnimCallback callback, String reason) {
        LogManager.getInstance().log("virtualpk", "guard resources unavailable: " + reason);
        if (callback != null) {
            callback.onEffectStart();
            callback.onEffectEnd();
        }
    }

    /**
     * First indexes every action_guajian entry by its unit. It then fills the animate list from
     * the level's own list and the actions list from the indexed entries whose unit appears there.
     * Level 2 with an empty list falls through to level 3, and level 3 to level 1; unknown levels
     * go straight to level 1. If no list applies, an empty AniConfigInfo is returned.
     */
    private AniConfigInfo buildAniConfig(VirtualCommonBean.GenderBean roleBean, int giftLevel) {
        AniConfigInfo configInfo = new AniConfigInfo();
        Map<String, AniConfigInfo.AnimateBean> allActiontBeanMap = new HashMap<>();
        roleBean.setSenceID(roleBean.getSenceID());
        if (roleBean.action_guajian != null) {
            for (VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean : roleBean.action_guajian) {
                AniConfigInfo.AnimateBean animateBean = new AniConfigInfo.AnimateBean();
                animateBean.setDuration(actionBean.getDuration());
                animateBean.setKey(actionBean.getUnit());
                allActiontBeanMap.put(actionBean.getUnit(), animateBean);
            }
        }
        Set<AniConfigInfo.AnimateBean> animateBeanSet = new HashSet<>();
        switch (giftLevel) {
            case 2:
                if (roleBean.animate_guajian2 != null && !roleBean.animate_guajian2.isEmpty()) {
                    List<AniConfigInfo.AnimateBean> animateBeans = new ArrayList<>();
                    for (VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean : roleBean.animate_guajian2) {
                        AniConfigInfo.AnimateBean animateBean = new AniConfigInfo.AnimateBean();
                        animateBean.setDuration(actionBean.getDuration());
                        animateBean.setKey(actionBean.getUnit());
                        animateBeans.add(animateBean);
                        // The set keeps each looked-up action once even if the unit repeats in the
                        // animate list, and the actions list takes the set's order rather than the
                        // list's.
                        animateBeanSet.add(allActiontBeanMap.get(actionBean.getUnit()));
                    }
                    configInfo.setAnimate(animateBeans);
                    configInfo.setActions(new ArrayList<>(animateBeanSet));
                    return configInfo;
                }
                //else 走3级
            case 3:
                // Reached for level 3, or from level 2 when its list was null or empty.
                if (roleBean.animate_guajian3 != null && !roleBean.animate_guajian3.isEmpty()) {
                    List<AniConfigInfo.AnimateBean> animateBeans = new ArrayList<>();
                    for (VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean : roleBean.animate_guajian3) {
                        AniConfigInfo.AnimateBean animateBean = new AniConfigInfo.AnimateBean();
                        animateBean.setDuration(actionBean.getDuration());
                        animateBean.setKey(actionBean.getUnit());
                        animateBeans.add(animateBean);
                        animateBeanSet.add(allActiontBeanMap.get(actionBean.getUnit()));
                    }
                    configInfo.setAnimate(animateBeans);
                    configInfo.setActions(new ArrayList<>(animateBeanSet));
                    return configInfo;
                }
                //else走1级
            default:
            // Unlike levels 2 and 3, the level 1 list is only null-checked, so an empty list still
            // sets empty animate and actions lists.
            case 1:
                if (roleBean.animate_guajian1 != null) {
                    List<AniConfigInfo.AnimateBean> animateBeans = new ArrayList<>();
                    for (VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean : roleBean.animate_guajian1) {
                        AniConfigInfo.AnimateBean animateBean = new AniConfigInfo.AnimateBean();
                        animateBean.setDuration(actionBean.getDuration());
                        animateBean.setKey(actionBean.getUnit());
                        animateBeans.add(animateBean);
                        animateBeanSet.add(allActiontBeanMap.get(actionBean.getUnit()));
                    }
                    configInfo.setAnimate(animateBeans);
                    configInfo.setActions(new ArrayList<>(animateBeanSet));
                }
                break;
        }

        return configInfo;
    }

    /**
     * Both branches build the same animation config and scene id. They differ in how the character
     * is assembled: the person info for normal guards, or a doll id plus a versioned output dir
     * for monsters. A missing role bean closes the effect at once.
     */
    private void showGuard(GuardAdapterBean adapterBean, EffectAnimCallback callback) {
        this.callback = callback;
        if (!adapterBean.isMonstor()) {
            VirtualCommonBean.GenderBean roleBean = adapterBean.getRoleBean();
            if (roleBean != null) {
                AniConfigInfo aniConfigInfo = buildAniConfig(roleBean, adapterBean.getGiftLevel());
                String id = getSceneId(roleBean, adapterBean.getGiftLevel());
                playGuard(adapterBean.getPersonInfo(), id, aniConfigInfo, adapterBean.getConfigCacheDir(), adapterBean.getGuardEndTime(), adapterBean.getScreenshot());
            } else {
                if (callback != null) {
                    callback.onEffectStart();
                    callback.onEffectEnd();
                }
                LogManager.getInstance().log("virtualpk", "virtualpk guard roleBean is null");
            }
        } else {
            VirtualCommonBean.GenderBean roleBean = adapterBean.getRoleBean();
            if (roleBean != null) {
                AniConfigInfo aniConfigInfo = buildAniConfig(roleBean, adapterBean.getGiftLevel());
                String id = getSceneId(roleBean, adapterBean.getGiftLevel());

                // The doll version becomes part of the output dir name only above 1. Image id "m1"
                // with version 2 gives baseDir + "m12/", and version 1 gives baseDir + "m1/".
                int version = VirtualConfig.getDollVersion(roleBean.getDollID());

                StringBuilder outConfigDir = new StringBuilder(baseDir).append(adapterBean.getImageId());
                if (version > 1) {
                    outConfigDir.append(version);
                }
                outConfigDir.append("/");
                showMonstorGuard(adapterBean.getImageId(), outConfigDir.toString(),
                        aniConfigInfo, id, roleBean.getDollID(), adapterBean.getConfigCacheDir(), adapterBean.getGuardEndTime(), adapterBean.getScreenshot());
            } else {
                if (callback != null) {
                    callback.onEffectStart();
                    callback.onEffectEnd();
                }
                LogManager.getInstance().log("virtualpk", "virtualpk guard roleBean is null");
            }
        }
    }

    //生成怪物和挂件的config.json
    private void showMonstorGuard(String imageId, String outConfigDir, AniConfigInfo aniConfigInfo, String sceneId, final String goddessId, String configCacheDir, long guardEndTime, String screenshot) {
        // A separator is appended when missing, so sceneId "s1" reads baseDir + "s1/config.json".
        String MonstorConfigJsonFolder = baseDir + sceneId;
        if (!MonstorConfigJsonFolder.endsWith(File.separator)) {
            MonstorConfigJsonFolder += File.separator;
        }
        String configSerialData = MTFileUtils.readFile(MonstorConfigJsonFolder + "config.json");
        if (TextUtils.isEmpty(configSerialData)) {
            if (callback != null) {
                callback.onEffectStart();
                callback.onEffectEnd();
            }
            LogManager.getInstance().log("virtualpk", "virtualpk guard configSerialData is null");
            return;
        }
        // An empty file or a negative load result stops here and closes the effect with start then
        // end.
        MTOgreScene scene = new MTOgreScene();
        int ret = scene.load(configSerialData);
        if (ret < 0) {
            if (callback != null) {
                callback.onEffectStart();
                callback.onEffectEnd();
            }
            LogManager.getInstance().log("virtualpk", "virtualpk guard scene.load error = " + ret);
            return;
        }
        scene.setFrameGap(0.066f);
        scene.setBaseRes(baseDir);
        VirtualConfig.applySceneConfig(scene);
        scene.addSceneBegin("ambientBake");

        int lineNum = 0;
        // The output dir is created before the thumbnail sequence is pointed at it.
        FileUtilsLite.makeDirs(outConfigDir);
        scene.setThumbnailSeq(outConfigDir, "virtual_", lineNum);

        // The character is built from the image id, then the doll id, then the first action key
        // when there is one, each resolved against baseDir.
        String actionId = OgreUtils.getFirstActionKey(aniConfigInfo);
        MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(imageId);
        roleCreator.addIdArray(baseDir, new ArrayList<String>() {
            {
                add(goddessId);
            }
        });
        if (!TextUtils.isEmpty(actionId)) {
            roleCreator.addIdArray(baseDir, new ArrayList<String>() {
                {
                    add(actionId);
                }
            });
        }
        String configJson = roleCreator.getRoleInfo();

        // The generated role config is written under the configCacheDir name and added to the
        // scene under that same name, so the two must stay equal.
        String jsonFile = OgreUtils.buildConfigPath(baseDir, configCacheDir);
        if (!TextUtils.isEmpty(jsonFile)) {
            MTFileUtils.writeFileString(jsonFile, configJson);
            scene.addSceneItem(configCacheDir);
        } else {
            LogManager.getInstance().log("virtualpk", "virtual guard 怪物config.json创建失败");
        }

        //播放
        if (textureView != null) {
            // Unlike the person path, this passes the config.json location inside the output dir
            // to the view.
            textureView.playScene(imageId, scene.getSceneConfig(), aniConfigInfo, guardEndTime, width, height, outConfigDir + "config.json", screenshot, new IGiftShowListener() {
                @Override
                public void onShowGiftError(IGiftInfo info2) {
                    if (callback != null) {
                        callback.onEffectStart(); //开始了
                        callback.onEffectEnd(); //结束了
                    }
                }

                @Override
                public void onShowStart() {
                    if (callback != null) {
                        callback.onEffectStart();
                    }
                }

                @Override
                public void onShowSuccessed() {
                    if (callback != null) {
                        callback.onEffectEnd();
                    }
                }

                @Override
                public void onDownloadFailed(IGiftInfo info2) {

                }

                @Override
                public void onGiftBestTime() {
                }
            });
        } else {
            // Without a view nothing is played, so the effect is closed immediately.
            if (callback != null) {
                callback.onEffectStart();
                callback.onEffectEnd();
            }
        }
    }

    /**
     * Stores the callback before preparing resources so that every later path, including errors,
     * reports to it. The token ties this request to the session, which release and clearPlayback
     * cancel.
     */
    public void play(GuardAdapterBean adapterBean, EffectAnimCallback callback) {
        long token = session.newToken();
        this.callback = callback;
        session.prepareResources(token,
                () -> getResources(adapterBean),
                () -> dispatchGuard(adapterBean, callback),
                error -> notifyResourcesUnavailable(callback, error));
    }

    /**
     * Changes the passed info: imageAction becomes the first action key and "_guard" is appended
     * to imageId on each call. Passing the same info twice therefore gives "x_guard_guard".
     */
    public void playGuard(VirtualPersonInfo info, String id, AniConfigInfo aniConfig, String cacheDir, long guardEndTime, String screenshot) {
        try {
            if (info == null) {
                if (callback != null) {
                    callback.onEffectStart(); //开始了
                    callback.onEffectEnd(); //结束了
                }
                LogManager.getInstance().log("virtualpk", "virtualInfo is null 人物模型组装失败");
                return;
            }

            // An empty result leaves imageAction empty, and playGuardScene then adds no action to
            // the role.
            info.imageAction = OgreUtils.getFirstActionKey(aniConfig);

            info.imageId += "_guard";

            // A false result covers both an invalid scene and a missing view, and either way the
            // effect is closed here.
            if (!playGuardScene(info, id, aniConfig, cacheDir, guardEndTime, screenshot)) {
                LogManager.getInstance().log("virtualpk", "底层播放虚拟挂件失败=" + info);
                if (callback != null) {
                    callback.onEffectStart(); //开始了
                    callback.onEffectEnd(); //结束了
                }
            }
        } catch (Exception e) {
            // Any exception while assembling or starting the scene is logged and turned into start
            // then end, so the caller is never left waiting.
            e.printStackTrace();
            LogManager.getInstance().error("virtualpk", e);
            if (callback != null) {
                callback.onEffectStart(); //开始了
                callback.onEffectEnd(); //结束了
            }
        }
    }

    public void clearPlayback() {
        // The session is cancelled before the view's playback is cleared.
        session.cancel();
        if (textureView != null) {
            textureView.clearPlayback();
        }
    }

    /**
     * Forwards the time to the view and does nothing when no view is set.
     */
    public void setFrame(long time) {
        if (textureView != null && textureView != null) {
            textureView.setFrame(time);
        }
    }

    public void setFrameAt(long time) {
        if (textureView != null) {
            // Seeks using the view's own frame array, so it needs no array from the caller.
            textureView.setFrameAt(textureView.getPngArray(), time);
        }
    }
}
