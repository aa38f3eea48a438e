/*
 * Runs a two-sided arena battle animation on an ArenaVirtualTextureView, built from a
 * VirtualPKInfo and scene files in the virtual resource directory. startPrepare and startPlay each
 * cancel the other path's session, take a fresh token and gather resources. They then run
 * prepareShow or playPk on an IO worker, which loads the scene, adds roles, builds a segmented
 * story and hands the scene config to the view. During play, renderListener reacts to engine
 * notifications keyed by segment magic name: it moves the blood and anger bars, shows damage
 * numbers and reports rounds and text descriptions. Start, success and failure go to
 * effectCallback on the UI thread. The bar arrays, percentages, action maps, descriptions and
 * currentInfo are shared by both paths, so a new run overwrites what the previous one left.
 */
package com.bralefen.guard.controller

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.animation.DecelerateInterpolator

import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.R as AppR
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.env.AppEnvLite
import com.bralefen.gift.virtualimage.VirtualImageManager
import com.bralefen.guard.callbacks.ArenaEffectAnimCallback
import com.bralefen.guard.view.ArenaVirtualTextureView
import com.bralefen.ogre.OgreUtils
import com.bralefen.ogre.VirtualRenderResources
import com.bralefen.ogre.VirtualRenderSession
import com.bralefen.resources.R
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.FileUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.SpannableStringUtils
import com.bralefen.utils.StringUtils
import com.bralefen.virtualimage.info.VirtualAnimateInfo
import com.bralefen.virtualimage.manager.VirtualConfig
import com.bralefen.virtualimage.manager.VirtualGiftManager
import com.welsatix.ogre.MTOgreRoleCreator
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.ogre.base.MTOgreScene
import com.welsatix.ogre.edit.EDTransformInfo
import com.welsatix.utils.MTFileUtils

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

/**
 * The constructor takes nothing; textureView and, for events, effectCallback must be set before
 * starting. Every view call is null-safe, so a missing view silently skips rendering instead of
 * failing.
 */
class Ogre3DArenaVirtual() {


    /**
     * Receives every render call: prepare, play, progress, drop-blood, action effects, snapshot
     * and release. While null, those calls are skipped.
     */
    var textureView: ArenaVirtualTextureView? = null


    /**
     * Vertex arrays for each side's blood and anger bars, produced by
     * OgreUtils.buildGradientVertices. Each starts as 24 zeros and is reassigned only inside this
     * class by applyActionProgress, then passed to the view by startPk and updateProgress.
     */
    var beidaBloodBar: FloatArray = FloatArray(24)
        private set
    var daBloodBar: FloatArray = FloatArray(24)
        private set
    var beidaAngerBar: FloatArray = FloatArray(24)
        private set
    var daAngerBar: FloatArray = FloatArray(24)
        private set
    /**
     * Fill fractions matching the bar arrays. buildStory resets them to 0 before seeding them from
     * the first action's startInfo, and segment notifications later set them from startInfo or
     * endInfo.
     */
    var beidaBloodPercent: Float = 0.0f
        private set
    var daBloodPercent: Float = 0.0f
        private set
    var beidaAngerPercent: Float = 0.0f
        private set
    var daAngerPercent: Float = 0.0f
        private set

    /**
     * playInfo and prepareInfo hold the last input requested for each path and are nulled by
     * clearState. currentInfo is the info whose story was built most recently by either path. The
     * segment-begin handler and showFinalAction read it.
     */
    private var playInfo: VirtualPKInfo? = null
    private var prepareInfo: VirtualPKInfo? = null
    private var currentInfo: VirtualPKInfo? = null
    /**
     * Each path has its own session. Work queued for a path checks isActive(token) before
     * proceeding, so cancelling or replacing a token stops stale work at its next check.
     */
    private val playSession = VirtualRenderSession()
    private val prepareSession = VirtualRenderSession()

    /**
     * Gets start, success, failure, description and round events. Each is posted with
     * ThreadUtils.runOnUiThread and reads this field when the post runs, so a callback swapped in
     * the meantime receives the event.
     */
    var effectCallback: ArenaEffectAnimCallback? = null

    /**
     * True until startEffect runs, and set back to true by failEffect and succeedEffect. While
     * true, segment notifications still update the bars but no longer advance rounds or show
     * descriptions.
     */
    private val effectStopped = AtomicBoolean(true)

    private val tag = "Ogre3DArenaVirtual"
    private val configFileName = "config.json"
    /**
     * Combined with a role's index to name that role's config cache file; for example, the role at
     * index 2 is written and added to the scene as arenapk_tmp_2.
     */
    private val tempPrefix = "arenapk_tmp_"
    /**
     * Read once when the instance is created. Scene paths are built by plain concatenation
     * (baseDir + sceneId + separator + file), so this value must already end with a separator.
     */
    private val baseDir = VirtualConfig.getResourceDir()

    /**
     * Two-color gradients handed to buildGradientVertices for the bars; the values carry no alpha
     * byte. Both sides' blood bars use the same pair, and both anger bars share one pair.
     */
    private val beidaBloodColors = intArrayOf(0xb02a2c, 0xf2443b)
    private val daBloodColors = intArrayOf(0xb02a2c, 0xf2443b)
    private val angerColors = intArrayOf(0xff5c05, 0xffdf56)

    /**
     * Passed as the range argument to every bar build, so all four bars use the same extent.
     */
    private val barRange = floatArrayOf(-1f, 1f)

    /**
     * Listener for the prepare preview only; prepareScene passes it to startPrepare. It handles
     * just the error, start and end ids, so a preview never moves bars or shows rounds.
     */
    private val sceneListener = object : MTOgreBaseListener {
        override fun onNotify(id: Int, value: Int, desc: String?): Int {
            when (id) {
                // error
                4096 -> {
                    failEffect(
                        "onNotify:error:id = $id ,value = $value ,desc = $desc");
                }

                // play start
                16577 -> {
                    startEffect()
                }

                // play end
                16580 -> {
                    succeedEffect()
                }
            }
            // Returns 0 for every id, including ids it does not handle.
            return 0
        }

        // Supplies an empty string for any key and code the engine asks for.
        override fun onRequireMessage(key: String?, code: Int): String {
            return ""
        }
    }

    /**
     * -1 means no round has started in the current play; otherwise it is the zero-based index of
     * the current half-round segment. playPk resets it, and the segment-begin handler sets it.
     */
    private var currentRound = -1
    /**
     * Text lines for the battle log, filled by buildStory and appendResult in story order. Index 0
     * is the opening line, and index r + 1 is shown when the segment with currentRound r ends.
     */
    val descriptions = mutableListOf<SpannableStringBuilder>()


    /**
     * Copies one side's progress into the matching fields. isMirror 0 updates the da fields and
     * builds with the last argument true; any other value updates the beida fields with false.
     * begin picks startInfo, otherwise endInfo is used. When the chosen info is null, nothing
     * changes, so the bars keep their previous values.
     */
    private fun applyActionProgress(item: PKActionItem, begin: Boolean) {
        if (item.isMirror == 0) {
            if (begin) {
                item.startInfo?.let {
                    daBloodPercent = it.booldPercent
                    daAngerPercent = it.angerPercent
                    daBloodBar = OgreUtils.buildGradientVertices(
                        daBloodColors,
                        barRange,
                        daBloodPercent,
                        true
                    )
                    daAngerBar = OgreUtils.buildGradientVertices(
                        angerColors,
                        barRange,
                        daAngerPercent,
                        true
                    )
                }
            } else {
                item.endInfo?.let {
                    daBloodPercent = it.booldPercent
                    daAngerPercent = it.angerPercent
                    daBloodBar = OgreUtils.buildGradientVertices(
                        daBloodColors,
                        barRange,
                        daBloodPercent,
                        true
                    )
                    daAngerBar = OgreUtils.buildGradientVertices(
                        angerColors,
                        barRange,
                        daAngerPercent,
                        true
                    )
                }
            }
        } else {
            if (begin) {
                item.startInfo?.let {
                    beidaBloodPercent = it.booldPercent
                    beidaAngerPercent = it.angerPercent
                    beidaBloodBar = OgreUtils.buildGradientVertices(
                        beidaBloodColors,
                        barRange,
                        beidaBloodPercent,
                        false
                    )
                    beidaAngerBar = OgreUtils.buildGradientVertices(
                        angerColors,
                        barRange,
                        beidaAngerPercent,
                        false
                    )
                }
            } else {
                item.endInfo?.let {
                    beidaBloodPercent = it.booldPercent
                    beidaAngerPercent = it.angerPercent
                    beidaBloodBar = OgreUtils.buildGradientVertices(
                        beidaBloodColors,
                        barRange,
                        beidaBloodPercent,
                        false
                    )
                    beidaAngerBar = OgreUtils.buildGradientVertices(
                        angerColors,
                        barRange,
                        beidaAngerPercent,
                        false
                    )
                }
            }
        }
    }

    /**
     * Listener used for full play, passed to startPk by showPkScene. The first when forwards two
     * ids to VirtualConfig, and the second drives effect state, progress, rounds, descriptions,
     * action effects and damage numbers. desc carries the segment magic name, which matches keys
     * in daActions and beidaActions.
     */
    private val renderListener = object : MTOgreBaseListener {
        override fun onNotify(id: Int, value: Int, desc: String?): Int {
            when (id) {
                // These two ids pass the engine's value straight to VirtualConfig.updatePlayState.
                // The only difference between them is the first argument, true for 77824 and false
                // for 77825; the second when does not handle them.
                77824 -> VirtualConfig.updatePlayState(true, false, value)
                77825 -> VirtualConfig.updatePlayState(false, false, value)
                else -> {
                }
            }
            when (id) {
                // error
                4096 -> {
                    failEffect(
                        "onNotify:error:id = $id ,value = $value ,desc = $desc");
                }

                // play start
                16577 -> {
                    startEffect()
                }

                // play end
                16580 -> {
                    succeedEffect()
                }

                // segment begins: show start progress and advance the round
                16585 -> {
                    // A segment may hold a da entry, a beida entry or both under the same magic
                    // name, so both maps are checked. Each side found applies its start progress
                    // before the view is refreshed once with all eight values.
                    daActions[desc]?.let {
                        applyActionProgress(it, true)
                    }
                    beidaActions[desc]?.let {
                        applyActionProgress(it, true)
                    }
                    textureView?.updateProgress(
                        beidaBloodBar,
                        daBloodBar,
                        beidaBloodPercent,
                        daBloodPercent,
                        beidaAngerBar,
                        daAngerBar,
                        beidaAngerPercent,
                        daAngerPercent
                    )
                    // Bar updates above still run after success or failure. From here on, only a
                    // running effect advances rounds and descriptions.
                    if (effectStopped.get()) return 0;
                    // Needs more than one action. When the last segment begins, success is
                    // reported right away, even though that segment loops. The first segment only
                    // opens the battle. Every other segment takes the next round index.
                    currentInfo?.actions?.let {
                        if (it.size > 1) {
                            if (TextUtils.equals(it[it.size - 1].magicName, desc)) {
                                succeedEffect()
                            } else if (!TextUtils.equals(it[0].magicName, desc)) {
                                // getAndIncrement hands out 0, 1, 2… in segment order, and two
                                // segments make one round. For example, segments 1 and 2 get
                                // currentRound 0 and 1 and both show round 1 (0/2+1 and 1/2+1),
                                // while segment 3 gets 2 and shows round 2.
                                currentRound = actionIndex.getAndIncrement()
                                showRound(currentRound / 2 + 1, roundLimit)
                            }
                        }
                    }
                    // currentRound is still -1 only before any middle segment has begun, which is
                    // when the first segment starts. At that point the opening line at index 0 is
                    // shown.
                    if (currentRound == -1 && !descriptions.isNullOrEmpty()) {
                        showDescription(descriptions[0])
                    }
                }

                // segment ends: show end progress and the next description
                16586 -> {
                    // The same side lookup as at segment begin, but endInfo is applied so the bars
                    // show the state after the segment.
                    daActions[desc]?.let {
                        applyActionProgress(it, false)
                    }
                    beidaActions[desc]?.let {
                        applyActionProgress(it, false)
                    }
                    textureView?.updateProgress(
                        beidaBloodBar,
                        daBloodBar,
                        beidaBloodPercent,
                        daBloodPercent,
                        beidaAngerBar,
                        daAngerBar,
                        beidaAngerPercent,
                        daAngerPercent
                    )
                    if (effectStopped.get()) return 0;
                    // Shows the description written for the segment that just ended. For example,
                    // currentRound 0 shows descriptions[1], the first half-round line. The bounds
                    // check skips it when fewer lines were built, such as when some actions lacked
                    // one side.
                    if (currentRound > -1 && currentRound + 1 < descriptions.size) {
                        showDescription(descriptions[currentRound + 1])
                    }
                }

                // value is used as the splice type to look for in each side's action array.
                // showActionEffect ignores a null item, so a segment with one side plays only that
                // side's effect.
                16587 -> {
                    val aaa = daActions[desc]
                    val bbb = beidaActions[desc]
                    showActionEffect(aaa, value)
                    showActionEffect(bbb, value)
                }

                // Acts only when value is 1 or 2, and value is also passed to createNumberBitmap.
                // Each side present gets its end progress applied. A positive dropBlood creates a
                // number bitmap: isMirror 0 fills shockBitmap2 (second argument to showDropBlood),
                // any other value fills shockBitmap.
                16588 -> {
                    var shockBitmap: Bitmap? = null;
                    var shockBitmap2: Bitmap? = null;
                    val aaa = daActions[desc]
                    val bbb = beidaActions[desc]
                    if (value == 1 || value == 2) {
                        if (aaa != null) {
                            applyActionProgress(aaa, false)
                            val dropBlood = aaa.endInfo?.dropBlood ?: 0L
                            if (dropBlood > 0) {
                                if (aaa.isMirror == 0) {
                                    shockBitmap2 = OgreUtils.createNumberBitmap(
                                        value,
                                        dropBlood
                                    )
                                } else {
                                    shockBitmap = OgreUtils.createNumberBitmap(
                                        value,
                                        dropBlood
                                    )
                                }
                            }
                        }
                        if (bbb != null) {
                            applyActionProgress(bbb, false)
                            val dropBlood = bbb.endInfo?.dropBlood ?: 0L
                            if (dropBlood > 0) {
                                if (bbb.isMirror == 0) {
                                    shockBitmap2 = OgreUtils.createNumberBitmap(
                                        value,
                                        dropBlood
                                    )
                                } else {
                                    shockBitmap = OgreUtils.createNumberBitmap(
                                        value,
                                        dropBlood
                                    )
                                }
                            }
                        }
                        textureView?.updateProgress(
                            beidaBloodBar,
                            daBloodBar,
                            beidaBloodPercent,
                            daBloodPercent,
                            beidaAngerBar,
                            daAngerBar,
                            beidaAngerPercent,
                            daAngerPercent
                        )
                        textureView?.showDropBlood(shockBitmap, shockBitmap2)
                        // Only one fade runs per notification. Side 0 runs when shockBitmap
                        // exists; otherwise side 1 runs when shockBitmap2 exists. When both exist,
                        // only side 0 animates, and when neither exists, no animation starts.
                        shockBitmap?.let {
                            startDropBloodAnim(0)
                        } ?: shockBitmap2?.let {
                            startDropBloodAnim(1)
                        }
                    }
                }
            }
            return 0
        }

        override fun onRequireMessage(key: String?, code: Int): String {
            return ""
        }
    }

    /**
     * Source of round indices for the segment-begin handler. Only playPk resets it to 0, so a
     * prepare run does not reset the count.
     */
    private var actionIndex = AtomicInteger(0)
    /**
     * Filled by buildStory and keyed by each action's magicName. A later action with the same
     * magicName replaces the earlier entry. commonActions is filled the same way but is not read
     * anywhere in this class.
     */
    private val daActions = HashMap<String, PKActionItem>()
    private val beidaActions = HashMap<String, PKActionItem>()
    private val commonActions = HashMap<String, PKActionItem>()
    /**
     * Used only by prepareShow, for roles with gender M and F. Both transforms share scale and
     * rotation and differ only in the last position component: -0.2*100 = -20 for male and 1*100 =
     * 100 for female.
     */
    private val maleTransform = EDTransformInfo().apply {
        setScale(1.8f, 1.8f, 1.8f)
        setRotation(1f, 0f, 0f, 0f)
        setPosition(0.0f, -2.5f * 100f, -0.2f * 100f)
    }
    private val femaleTransform = EDTransformInfo().apply {
        setScale(1.8f, 1.8f, 1.8f)
        setRotation(1f, 0f, 0f, 0f)
        setPosition(0.0f, -2.5f * 100f, 1f * 100f)
    }
    /**
     * Full role names used in description text. Only playPk sets them, from roles with isMirror 0
     * (da) or other values (beida); a prepare run uses whatever names the last play left.
     */
    private var beidaName: String? = ""
    private var daName: String? = ""

    /**
     * Passed as maxRound to every showRound call.
     */
    var roundLimit = 15

    /**
     * Rebuilds the scene story and this class's per-story state. Each non-null action becomes one
     * segment, bracketed by storyBuildSegBegin and storyBuildSegEnd. The da, beida and common
     * entries are each added as a role and an effect track, and the bars are seeded from the first
     * action. A description line is also added for every action that has both da and beida.
     */
    private fun buildStory(
        scene: MTOgreScene,
        virtualPKInfo: VirtualPKInfo,
        winStatue: Boolean = true,
    ) {
        // Set before the empty check, so even a scene without actions gets a single run and no end
        // deviation.
        scene.storySetEndDeviate(0f)
        scene.storySetRepeatCnt(1)
        // On null or empty actions, this returns before the percentages and maps are reset, so
        // values from the previous story stay in place.
        if (virtualPKInfo.actions == null || virtualPKInfo.actions.isEmpty()) return

        daBloodPercent = 0.0f
        beidaBloodPercent = 0.0f
        beidaAngerPercent = 0.0f
        daAngerPercent = 0.0f
        daActions.clear()
        beidaActions.clear()
        commonActions.clear()
        for (i in 0 until virtualPKInfo.actions.size) {
            val action: VirtualPKInfo.Action? = virtualPKInfo.actions[i]
            if (action != null) {
                // Gives every segment a key for the maps and for matching notification desc
                // values. For example, an unnamed action at index 3 becomes arenapk_3.
                if (action.magicName.isNullOrEmpty()) {
                    action.magicName = "arenapk_" + i
                }
                scene.storyBuildSegBegin()
                scene.storySetSegMagicName(action.magicName)
                // Only the last segment loops. Because the segment-begin handler reports success
                // when that segment starts, the callback sees success while the final pose keeps
                // looping.
                if (virtualPKInfo.actions.size - 1 == i) {
                    scene.storySetSegLoop(true)
                }
                action.da?.let {
                    daActions.put(action.magicName, it)
                    // A swap is considered only when both replacement arrays are non-empty. If any
                    // action or effect unit lacks a resource in VirtualImageManager, both arrays
                    // are replaced together. The change is made on the PKActionItem itself, so it
                    // persists in the VirtualPKInfo for later runs.
                    if (action.da.replaceActionArray.size > 0 && action.da.replaceEffectArray.size > 0) {
                        var noChange = false
                        for (splineAction in action.da.actionArray) {
                            if (!VirtualImageManager.getInstance()
                                    .hasResource(splineAction.unit)
                            ) {
                                LogManager.getInstance().log(
                                    "virtualarena",
                                    "技能动作缺失需要替换技能" + splineAction.unit
                                );
                                noChange = true
                                break
                            }
                        }
                        for (splineAction in action.da.effectArray) {
                            if (!VirtualImageManager.getInstance()
                                    .hasResource(splineAction.unit)
                            ) {
                                LogManager.getInstance().log(
                                    "virtualarena",
                                    "技能特效缺失需要替换技能" + splineAction.unit
                                );
                                noChange = true
                                break
                            }
                        }
                        if (noChange) {
                            action.da.actionArray = action.da.replaceActionArray
                            action.da.effectArray = action.da.replaceEffectArray
                        }
                    }
                    // The role and the segment duration are set only when there is at least one
                    // action splice; effects below are added on their own. Each splice registers
                    // its time, unit and type on the role just added.
                    if (action.da.actionArray.size > 0) {
                        scene.storyAddSegRole(
                            action.da.uniqueName,
                            baseDir,
                            "",
                            action.da.isMirror
                        );
                        scene.storySetSegDuration(action.da.duration)
                        for (splineAction in action.da.actionArray) {
                            scene.storySegRoleAddSplice(
                                splineAction.time,
                                splineAction.unit,
                                splineAction.type
                            )
                        }
                    }
                    if (action.da.effectArray.size > 0) {
                        scene.storyAddSegEffect(
                            action.da.uniqueName,
                            baseDir,
                            "",
                            action.da.isMirror
                        );
                        for (splineAction in action.da.effectArray) {
                            scene.storySegEffectAddSplice(splineAction.time, splineAction.unit)
                        }
                    }
                    // Seeding from the first action's start state makes the bars passed to startPk
                    // or the first progress update show the opening values. Later actions affect
                    // the bars only through notifications.
                    if (i == 0) {
                        applyActionProgress(action.da, true)
                    }
                }
                action.beida?.let {
                    beidaActions.put(action.magicName, it)
                    // Same replacement check as for da. Here a missing effect unit does not stop
                    // the scan, which makes no difference because any miss sets the same flag.
                    if (action.beida.replaceActionArray.size > 0 && action.beida.replaceEffectArray.size > 0) {
                        var noChange = false
                        for (splineAction in action.beida.actionArray) {
                            if (!VirtualImageManager.getInstance()
                                    .hasResource(splineAction.unit)
                            ) {
                                LogManager.getInstance().log(
                                    "virtualarena",
                                    "技能动作缺失需要替换技能" + splineAction.unit
                                );
                                noChange = true
                                break
                            }
                        }
                        for (splineAction in action.beida.effectArray) {
                            if (!VirtualImageManager.getInstance()
                                    .hasResource(splineAction.unit)
                            ) {
                                LogManager.getInstance().log(
                                    "virtualarena",
                                    "技能动作缺失需要替换技能" + splineAction.unit
                                );
                                noChange = true
                            }
                        }
                        if (noChange) {
                            action.beida.actionArray = action.beida.replaceActionArray;
                            action.beida.effectArray = action.beida.replaceEffectArray;
                        }
                    }
                    if (action.beida.actionArray.size > 0) {
                        scene.storyAddSegRole(
                            action.beida.uniqueName,
                            baseDir,
                            "",
                            action.beida.isMirror
                        );
                        scene.storySetSegDuration(action.beida.duration)
                        for (splineAction in action.beida.actionArray) {
                            scene.storySegRoleAddSplice(
                                splineAction.time,
                                splineAction.unit,
                                splineAction.type
                            )
                        }
                    }
                    if (action.beida.effectArray.size > 0) {
                        scene.storyAddSegEffect(
                            action.beida.uniqueName,
                            baseDir,
                            "",
                            action.beida.isMirror
                        );
                        for (splineAction in action.beida.effectArray) {
                            scene.storySegEffectAddSplice(splineAction.time, splineAction.unit)
                        }
                    }
                    if (i == 0) {
                        applyActionProgress(action.beida, true)
                    }
                }
                // Common entries follow the same role and effect building as the sides but have no
                // replacement arrays and do not affect the bars.
                action.common?.let {
                    commonActions.put(action.magicName, it)
                    if (action.common.actionArray.size > 0) {
                        scene.storyAddSegRole(
                            action.common.uniqueName,
                            baseDir,
                            "",
                            action.common.isMirror
                        );
                        scene.storySetSegDuration(action.common.duration)
                        for (splineAction in action.common.actionArray) {
                            scene.storySegRoleAddSplice(
                                splineAction.time,
                                splineAction.unit,
                                splineAction.type
                            )
                        }
                    }
                    if (action.common != null && action.common.effectArray.size > 0) {
                        scene.storyAddSegEffect(
                            action.common.uniqueName,
                            baseDir,
                            "",
                            action.common.isMirror
                        );
                        for (splineAction in action.common.effectArray) {
                            scene.storySegEffectAddSplice(splineAction.time, splineAction.unit)
                        }
                    }
                }
                scene.storyBuildSegEnd()
                // A description is written only for actions that have both sides. The first such
                // action writes the opening line with both names in their side colors. The last
                // one writes the knockout and result lines through appendResult, and any other one
                // falls through to a half-round line.
                if (action.da != null && action.beida != null) {
                    if (i == 0) {
                        val text = SpannableStringUtils.getBuilder("开始挑战：").setForegroundColor(Color.WHITE)
                            .append("【${beidaName}】").setForegroundColor(beidaColor).append("VS").setForegroundColor(Color.WHITE)
                            .append("【${daName}】").setForegroundColor(daColor)
                        descriptions.add(text.create())
                        continue
                    } else if (i < virtualPKInfo.actions.size - 1) {
                    } else {
                        appendResult(winStatue)
                        continue
                    }

                    // Middle actions start at i = 1, so idx counts half-rounds from 0. For
                    // example, i = 1 gives idx 0 and 回合1上, i = 2 gives idx 1 and 回合1下, and i = 3
                    // gives idx 2 and 回合2上.
                    val idx = i - 1

                    val text = SpannableStringUtils.getBuilder(
                        if (idx % 2 == 0) "回合${(idx / 2) + 1}上："
                        else "回合${(idx / 2) + 1}下："
                    ).setForegroundColor(Color.WHITE)

                    // The acting name is colored by its isMirror value (1 uses beidaColor,
                    // anything else uses daColor), not by whether it is the da entry.
                    text.append("【${action.da?.name}】")
                        .apply {
                            if (action.da != null && action.da.isMirror == 1)
                                setForegroundColor(beidaColor)
                            else
                                setForegroundColor(daColor)
                        }

                    // 动作类型：释放技能 / 发动攻击 / 发动暴击
                    when (action.da?.actionDesc?.actionType) {

                        "gongji" -> {
                            // 发动「动作名」
                            text.append(" 发动").setForegroundColor(Color.WHITE)
                                .append("「${action.da.actionDesc.actionName}」").setForegroundColor(gongjiColor)
                        }

                        "baoji" -> {
                            // 发动「动作名」
                            text.append(" 发动").setForegroundColor(Color.WHITE)
                                .append("「${action.da.actionDesc.actionName}」").setForegroundColor(baojiColor)
                        }

                        "skill" -> {
                            // 释放技能 「动作名」,「技能效果」
                            text.append(" 释放技能").setForegroundColor(Color.WHITE)
                                .append("「${action.da.actionDesc.actionName}」").setForegroundColor(skillColor)

                            // The skill effect is added only when present. gongji and baoji add
                            // just the action name, and any other actionType adds no action text.
                            if (!action.da.actionDesc.actionEffect.isNullOrEmpty()) {
                                text.append(",").setForegroundColor(Color.WHITE)
                                    .append("「${action.da.actionDesc.actionEffect}」").setForegroundColor(skillColor)
                            }
                        }
                    }

                    // The comma is always added, even when no action text came before it.
                    text.append(",").setForegroundColor(Color.WHITE)

                    // 判定命中 / 未命中
                    action.beida?.endInfo?.let { endInfo ->
                        val damage = endInfo.dropBlood

                        // Hit or miss is judged from the beida entry's endInfo: 0 damage appends
                        // the miss text, anything else appends the damage value. When that endInfo
                        // is null, the line ends at the comma.
                        if (damage == 0L) {
                            text.append("未命中").setForegroundColor(missColor)
                        } else {
                            text.append("造成").setForegroundColor(Color.WHITE)
                                .append(" $damage ").setForegroundColor(damageColor)
                                .append("点伤害").setForegroundColor(Color.WHITE)
                        }
                    }
                    descriptions.add(text.create())
                }

            }
        }
    }

    /**
     * Colors are resolved from the application context when the instance is created, so AppEnvLite
     * must already have its context at construction. gongjiColor and baojiColor are both plain
     * white.
     */
    private val beidaColor = AppEnvLite.getContext().resources.getColor(R.color.arena_beida_name)
    private val daColor = AppEnvLite.getContext().resources.getColor(R.color.arena_da_name)
    private val gongjiColor = Color.WHITE
    private val baojiColor = Color.WHITE
    private val skillColor = AppEnvLite.getContext().resources.getColor(R.color.arena_skill)
    private val missColor = AppEnvLite.getContext().resources.getColor(R.color.arena_miss)
    private val damageColor = AppEnvLite.getContext().resources.getColor(R.color.arena_damage)
    private val knockoutColor = AppEnvLite.getContext().resources.getColor(R.color.arena_lose)
    private val winColor = AppEnvLite.getContext().resources.getColor(R.color.arena_win)

    /**
     * Builds a role from its single unit id under the role's uniqueName and writes the role JSON
     * to the cache path. That cache name is then added as a scene item. If buildConfigPath yields
     * an empty path, nothing is written or added. Either way it returns true, so callers never
     * stop on a plain role.
     */
    private fun addPlainRole(
        role: VirtualPKInfo.Role,
        scene: MTOgreScene,
        configCache: String,
    ): Boolean {
        val creator = MTOgreRoleCreator(role.uniqueName)
        val idArray = ArrayList<String>()
        idArray.add(role.unit)
        creator.addIdArray(baseDir, idArray)
        val roleInfo = creator.roleInfo
        val cachePath = OgreUtils.buildConfigPath(baseDir, configCache)
        if (TextUtils.isEmpty(cachePath)) {
            return true
        } else {
            MTFileUtils.writeFileString(cachePath, roleInfo)
            scene.addSceneItem(configCache)
            return true
        }
    }

    /**
     * Builds a dressed role from the person info looked up by role.property. A missing person info
     * reports start and then failure, and returns false so the caller abandons the run. Only the
     * units Standard_nan and Standard_nv get a role built, with each listed wear and the optional
     * transform. Any other unit adds nothing but still returns true.
     */
    private fun addGenderRole(
        role: VirtualPKInfo.Role,
        scene: MTOgreScene,
        configCache: String,
        trans: EDTransformInfo? = null,
    ): Boolean {
        val personInfo = VirtualGiftManager.getInstance().getPersonInfo(role.property, false)
        if (personInfo == null) {
            startEffect()
            failEffect(
                "showGuardPK: personInfo is null" + role
            );
            return false
        }
        // The creator for these units takes the unit as a second argument, unlike addPlainRole,
        // which adds the unit as an id.
        if (TextUtils.equals(role.unit, "Standard_nan") || TextUtils.equals(role.unit, "Standard_nv")) {
            val creator = MTOgreRoleCreator(role.uniqueName, role.unit)
            if (personInfo.listWears != null && personInfo.listWears.size > 0) {
                for (str in personInfo.listWears) {
                    creator.add(str)
                }
            }
            if (trans != null) {
                creator.setTransform(trans)
            }
            val roleInfo = creator.roleInfo
            val cachePath = OgreUtils.buildConfigPath(baseDir, configCache)
            if (TextUtils.isEmpty(cachePath)) {
                return true
            } else {
                MTFileUtils.writeFileString(cachePath, roleInfo)
                scene.addSceneItem(configCache)
                return true
            }
        }
        return true
    }

    /**
     * Starts full play on the view using the portrait position and renderListener. A missing or
     * recycled background is only logged, and play still starts with whatever bitmap was given.
     */
    private fun showPkScene(
        animateInfo: VirtualAnimateInfo,
        sceneConfig: String,
        bgBitmap: Bitmap?,
        nameBitmap: Bitmap?,
        haemalBgBitmap: Bitmap?,
        effectAnimCallback: ArenaEffectAnimCallback?,
    ) {
        if (bgBitmap == null || bgBitmap.isRecycled) {
            LogManager.getInstance().log(
                "virtualarena",
                "virtualpk pk背景图片下载失败。" + if (bgBitmap != null) "bitmap is recycled" else " bitmap is null"
            )
        }

        var x = animateInfo.position.x
        var y = animateInfo.position.y
        var height = animateInfo.position.height
        var width = animateInfo.position.width
        textureView?.startPk(
            sceneConfig,
            bgBitmap,
            nameBitmap,
            haemalBgBitmap,
            beidaBloodBar,
            daBloodBar,
            beidaBloodPercent,
            daBloodPercent,
            beidaAngerBar,
            daAngerBar,
            beidaAngerPercent,
            daAngerPercent,
            x,
            y,
            width,
            height,
            renderListener
        )
    }

    /**
     * Starts the preview on the view using sceneListener, after setPlaying(false) has stopped any
     * play view. landscape selects positionLand over position. The only caller passes false and a
     * null bitmap, so the missing-background log runs on every prepare.
     */
    private fun prepareScene(
        landscape: Boolean,
        animateInfo: VirtualAnimateInfo,
        sceneConfig: String,
        bgBitmap: Bitmap?,
    ) {
        if (bgBitmap == null || bgBitmap.isRecycled) {
            LogManager.getInstance().log(
                "virtualarena",
                "doVirtualPkPrepareAnim virtualpk pk背景图片下载失败。" + if (bgBitmap != null) "bitmap is recycled" else " bitmap is null"
            )
        }

        var x: Float
        var y: Float
        var height: Float
        var width: Float
        if (landscape) {
            x = animateInfo.positionLand.x
            y = animateInfo.positionLand.y
            height = animateInfo.positionLand.height
            width = animateInfo.positionLand.width
        } else {
            x = animateInfo.position.x
            y = animateInfo.position.y
            height = animateInfo.position.height
            width = animateInfo.position.width
        }
        textureView?.setPlaying(false)
        textureView?.startPrepare(
            sceneConfig,
            bgBitmap,
            x,
            y,
            width,
            height,
            sceneListener
        )
    }

    /**
     * Sets up round state, descriptions and the callback on the calling thread, then builds and
     * shows the play scene on an IO worker. The worker checks the token first. A missing info,
     * missing sceneId, empty config or negative load result each log, report start, report failure
     * and stop. It returns true no matter what happens later, so failures surface only through the
     * callback.
     */
    private fun playPk(
        virtualPKInfo: VirtualPKInfo?,
        screenTime: Long,
        winStatue: Boolean,
        effectAnimCallback: ArenaEffectAnimCallback?,
        token: Long,
    ): Boolean {
        playInfo = virtualPKInfo
        actionIndex.set(0)
        currentRound = -1
        descriptions.clear()
        // The preview is cleared before the worker runs, so the view stays empty until showPkScene
        // starts play.
        textureView?.clearPrepare()
        effectCallback = effectAnimCallback

        JobWorker.submit_IO {
            if (!playSession.isActive(token)) return@submit_IO
            VirtualConfig.updatePlayState(true, true, 0)
            if (virtualPKInfo == null) {
                LogManager.getInstance().log(
                    "virtualarena",
                    "virtualpk VirtualPKInfo is null"
                )
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }

            if (virtualPKInfo.sceneId == null || TextUtils.isEmpty(virtualPKInfo.sceneId)) {
                LogManager.getInstance().log("virtualarena", "virtualpk sceneId is null")
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }
            // Reads animate.json and config.json from baseDir + sceneId + separator. For example,
            // baseDir "/res/" and sceneId "arena1" read "/res/arena1/animate.json" and
            // "/res/arena1/config.json". The same animate data feeds both the ambient begin scene
            // and the animate info.
            val data = FileUtils.readFileText(
                baseDir + virtualPKInfo.sceneId + File.separator + "animate.json"
            )
            val beginScene = OgreUtils.parseAmbientConfig(
                data,
                baseDir,
                virtualPKInfo.sceneId
            )
            val beanInfo = JSONUtils.fromJson(
                VirtualAnimateInfo::class.java,
                data
            )
            val configPath =
                baseDir + virtualPKInfo.sceneId + File.separator + configFileName
            val sceneConfig: String? = MTFileUtils.readFile(configPath)
            if (TextUtils.isEmpty(sceneConfig)) {
                LogManager.getInstance().log(
                    "virtualarena",
                    "virtualpk error configSerialData == null" + configPath
                )
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }
            val scene = MTOgreScene()
            val error = scene.load(sceneConfig)
            if (error < 0) {
                LogManager.getInstance()
                    .log("virtualarena", "virtualpk MTOgreScene.load error : $error")
                StringBuilder().append("showEdit: error = ").append(error)
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }
            scene.setBaseRes(baseDir)
            VirtualConfig.applySceneConfig(scene)
            if (!beginScene.isNullOrEmpty()) {
                scene.addSceneBegin(beginScene)
            }
            // Duration, color fade and position come from animate.json only when it parsed;
            // otherwise the loaded config values stand.
            if (beanInfo != null) {
                scene.setDuration(beanInfo.duration)
                scene.setColorFade(
                    beanInfo.colorFade.duration,
                    beanInfo.colorFade.fadeIn,
                    beanInfo.colorFade.fadeOut
                )
                scene.setPosition(
                    beanInfo.position.x,
                    beanInfo.position.y,
                    beanInfo.position.width,
                    beanInfo.position.height
                )
            }
            try {
                currentInfo = virtualPKInfo
                var beida: String? = null
                var da: String? = null
                // Roles are added in list order with cache names by index. isMirror 0 fills the da
                // names, any other value fills beida. Display names are shortened by
                // StringUtils.ellipsize with limit 8 for the name bitmap, while the full names go
                // to descriptions. Any gender other than N goes through addGenderRole without a
                // transform, and a false result ends the worker.
                if (virtualPKInfo.roles != null && virtualPKInfo.roles.isNotEmpty()) {
                    for (i in 0 until virtualPKInfo.roles.size) {
                        val role = virtualPKInfo.roles[i]
                        if (role == null) {
                            continue
                        } else {
                            if (role.isMirror == 0) {
                                daName = role.name
                                da = StringUtils.ellipsize(role.name, 8, true)
                            } else {
                                beidaName = role.name
                                beida = StringUtils.ellipsize(role.name, 8, true)
                            }
                            if (!TextUtils.equals(role.gender, "N")) {
                                if (!addGenderRole(role, scene, tempPrefix + i, null)) return@submit_IO
                            } else {
                                addPlainRole(role, scene, tempPrefix + i)
                            }
                        }
                    }
                }
                // This runs after the roles are added, so segment roles refer to items already in
                // the scene. It also fills the maps and descriptions that renderListener needs
                // before play can start.
                buildStory(scene, virtualPKInfo, winStatue)
                val nameBitmap = OgreUtils.createNameBitmap(
                    AppEnvLite.getContext(),
                    AppR.drawable.arena_name_bg,
                    beida,
                    da
                )
                val haemalBitmap =
                    BitmapFactory.decodeResource(AppEnvLite.getContext().resources, AppR.drawable.arena_haemal_bg)
                // With a background URL, play starts from the download listener, and on failure it
                // starts with a null background instead of aborting. Each listener method rechecks
                // the token, since the download can finish after the session was cancelled.
                if (!TextUtils.isEmpty(virtualPKInfo.bgImage)) {
                    FileUtils.downloadImage(
                        virtualPKInfo.bgImage,
                        object : FileUtils.ImageDownloadListener {
                            override fun onFailed(type: Int) {
                                if (!playSession.isActive(token)) return
                                LogManager.getInstance()
                                    .log("virtualarena", "virtualpk pk背景图片onFailure。$type")
                                showPkScene(
                                    beanInfo,
                                    scene.sceneConfig,
                                    null,
                                    nameBitmap,
                                    haemalBitmap,
                                    effectAnimCallback
                                )
                            }

                            override fun onSuccess(path: String?) {
                                if (!playSession.isActive(token)) return
                                var bgBitmap: Bitmap? = null
                                // A non-empty path is decoded from file; an empty path is logged
                                // and play proceeds without a background.
                                if (!TextUtils.isEmpty(path)) {
                                    bgBitmap = BitmapFactory.decodeFile(path)
                                } else {
                                    LogManager.getInstance()
                                        .log("virtualarena", "virtualpk pk背景图片 path is null")
                                }
                                showPkScene(
                                    beanInfo,
                                    scene.sceneConfig,
                                    bgBitmap,
                                    nameBitmap,
                                    haemalBitmap,
                                    effectAnimCallback
                                )
                            }
                        })
                } else {
                    if (!playSession.isActive(token)) return@submit_IO
                    LogManager.getInstance().log("virtualarena", "virtualpk pk背景图片链接为空")
                    showPkScene(
                        beanInfo,
                        scene.sceneConfig,
                        null,
                        nameBitmap,
                        haemalBitmap,
                        effectAnimCallback
                    )
                }
            } catch (e: Exception) {
                // An exception while building roles, the story or the bitmaps reports start and
                // then failure unless the session is no longer active.
                if (!playSession.isActive(token)) return@submit_IO
                LogManager.getInstance().log("virtualarena", "virtualpk 组合pk数据 exception = $e")
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
            }
        }
        return true
    }

    /**
     * Builds the preview scene the same way as playPk but hands it to prepareScene. It does not
     * reset actionIndex or currentRound and leaves the role names unchanged. Its failure paths
     * also report start and then failure, and they go to whatever effectCallback is set.
     */
    private fun prepareShow(
        virtualPKInfo: VirtualPKInfo?,
        screenTime: Long,
        token: Long,
    ) {
        prepareInfo = virtualPKInfo
        descriptions.clear()
        JobWorker.submit_IO {
            if (!prepareSession.isActive(token)) return@submit_IO
            VirtualConfig.updatePlayState(true, true, 0)
            if (virtualPKInfo == null) {
                LogManager.getInstance().log(
                    "virtualarena",
                    "showPrepare virtualpk VirtualPKInfo is null"
                )
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }

            if (virtualPKInfo.sceneId == null || TextUtils.isEmpty(virtualPKInfo.sceneId)) {
                LogManager.getInstance().log("virtualarena", "showPrepare virtualpk sceneId is null")
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }
            val data = FileUtils.readFileText(
                baseDir + virtualPKInfo.sceneId + File.separator + "animate.json"
            )
            val beginScene = OgreUtils.parseAmbientConfig(
                data,
                baseDir,
                virtualPKInfo.sceneId
            )
            val beanInfo = JSONUtils.fromJson(
                VirtualAnimateInfo::class.java,
                data
            )
            val configPath =
                baseDir + virtualPKInfo.sceneId + File.separator + configFileName
            val sceneConfig: String? = MTFileUtils.readFile(configPath)
            if (TextUtils.isEmpty(sceneConfig)) {
                LogManager.getInstance().log(
                    "virtualarena",
                    "showPrepare virtualpk error configSerialData == null" + configPath
                )
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }
            val scene = MTOgreScene()
            val error = scene.load(sceneConfig)
            if (error < 0) {
                LogManager.getInstance()
                    .log("virtualarena", "showPrepare virtualpk MTOgreScene.load error : $error")
                StringBuilder().append("showEdit: error = ").append(error)
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
                return@submit_IO
            }
            scene.setBaseRes(baseDir)
            VirtualConfig.applySceneConfig(scene)
            if (!beginScene.isNullOrEmpty()) {
                scene.addSceneBegin(beginScene)
            }
            if (beanInfo != null) {
                scene.setDuration(beanInfo.duration)
                scene.setColorFade(
                    beanInfo.colorFade.duration,
                    beanInfo.colorFade.fadeIn,
                    beanInfo.colorFade.fadeOut
                )
                scene.setPosition(
                    beanInfo.position.x,
                    beanInfo.position.y,
                    beanInfo.position.width,
                    beanInfo.position.height
                )
            }
            try {
                currentInfo = virtualPKInfo
                if (virtualPKInfo.roles != null && virtualPKInfo.roles.isNotEmpty()) {
                    for (i in 0 until virtualPKInfo.roles.size) {
                        val role = virtualPKInfo.roles[i]
                        if (role == null) {
                            continue
                        }
                        // Only M and F get a transform: maleTransform or femaleTransform
                        // respectively. Every other gender value, including N, is added as a plain
                        // role.
                        when (role.gender) {
                            "M" -> if (!addGenderRole(role, scene, tempPrefix + i, maleTransform)) return@submit_IO
                            "F" -> if (!addGenderRole(role, scene, tempPrefix + i, femaleTransform)) return@submit_IO
                            else -> addPlainRole(role, scene, tempPrefix + i)
                        }
                    }
                }
                buildStory(scene, virtualPKInfo)
                // This check runs after the story is built so a preview cancelled during building
                // does not reach the view.
                if (!prepareSession.isActive(token)) return@submit_IO
                prepareScene(
                    false,
                    beanInfo,
                    scene.sceneConfig,
                    null
                )
            } catch (e: Exception) {
                if (!prepareSession.isActive(token)) return@submit_IO
                LogManager.getInstance()
                    .log("virtualarena", "showPrepare virtualpk 组合pk数据 exception = $e")
                e.printStackTrace()
                startEffect()
                failEffect(
                    "showGift:!showGift(receiver, sender, giftId,landscape, screenTime)"
                )
            }
        }
    }

    /**
     * Plays the first splice of the given type that has an image. Its folder is baseDir + image +
     * "/", and an anim.json there supplies an x and y offset. A missing file or bad JSON leaves
     * both at 0. y is negated when passed, so anim.json {"x":10,"y":20} gives
     * playActionEffect(side, 10, -20, path).
     */
    private fun showActionEffect(actionItem: PKActionItem?, type: Int) {
        if (actionItem == null || actionItem.actionArray == null) return
        var bbb: PKActionItem.PKSpliteAction? = null
        val side = actionItem.isMirror
        for (item in actionItem.actionArray) {
            if (item == null || item.type != type || TextUtils.isEmpty(item.image)) continue
            bbb = item
            break
        }
        bbb?.let {
            val path = baseDir + it.image + "/"
            val animPath = path + "anim.json"
            val animData: String? = MTFileUtils.readFile(animPath)
            var x = 0
            var y = 0
            if (!TextUtils.isEmpty(animData)) {
                try {
                    val json = JSONObject(animData)
                    x = json.optInt("x")
                    y = json.optInt("y")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            textureView?.playActionEffect(side, x, -y, path)
        }
    }

    /**
     * Fades one side's damage number from 1 to 0 over 800 ms with deceleration, holding the other
     * side at 0. Side 0 drives the first argument and any other side drives the second.
     * ValueAnimator needs a thread with a Looper, so this relies on the thread that delivers the
     * notification having one.
     */
    private fun startDropBloodAnim(side: Int) {
        val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
        animator.duration = 800
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            if (side == 0) {
                textureView?.setDropBloodProgress(value, 0f)
            } else {
                textureView?.setDropBloodProgress(0f, value)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()
    }

    /**
     * Marks the effect stopped so segment handlers stop advancing, then posts the failure to the
     * UI thread.
     */
    fun failEffect(msg: String?) {
        LogManager.getInstance().log("virtualarena", "effectAnimFailure = $msg")
        effectStopped.set(true)
        ThreadUtils.runOnUiThread({
            effectCallback?.onEffectAnimFailed()
        })
    }

    fun showDescription(descripe: SpannableStringBuilder) {
        ThreadUtils.runOnUiThread({
            effectCallback?.onArenaDescription(descripe)
        })
    }

    fun showRound(bout: Int, maxRound: Int) {
        ThreadUtils.runOnUiThread({
            effectCallback?.onArenaRound(bout, maxRound)
        })
    }

    /**
     * Clears the stopped flag so rounds and descriptions advance again. Failure paths in the
     * worker call this first, so the callback sees a start before the failure.
     */
    fun startEffect() {
        LogManager.getInstance().log("virtualarena", "effectAnimStart")
        effectStopped.set(false)
        ThreadUtils.runOnUiThread({
            effectCallback?.onEffectAnimStart()
        })
    }

    /**
     * Marks the effect stopped and posts success. It can run from both the last segment's begin
     * and the play-end id, and each call posts again.
     */
    fun succeedEffect() {
        LogManager.getInstance().log("virtualarena", "effectAnimSuccess")
        effectStopped.set(true)
        ThreadUtils.runOnUiThread({
            effectCallback?.onEffectAnimSuccess()
        })
    }


    /**
     * Appends two result lines, and nothing when either name is empty. win true writes the da name
     * as knocked out and beida as succeeding. Otherwise the beida name is knocked out and beida's
     * challenge fails.
     */
    fun appendResult(win: Boolean) {
        if (beidaName.isNullOrEmpty() || daName.isNullOrEmpty()) {
            return
        }

        // ===== 击倒信息 =====
        val knockout = SpannableStringUtils.getBuilder("")
        if (win) {
            knockout.append("【${daName}】").setForegroundColor(daColor)
        } else {
            knockout.append("【${beidaName}】").setForegroundColor(beidaColor)
        }
        knockout.append(" 被击倒").setForegroundColor(knockoutColor)
        descriptions.add(knockout.create())

        // ===== 挑战结果 =====
        val result = SpannableStringUtils.getBuilder("【${beidaName}】").setForegroundColor(beidaColor)

        if (win) {
            result.append(" 挑战成功").setForegroundColor(winColor)
        } else {
            result.append(" 挑战失败").setForegroundColor(knockoutColor)
        }
        descriptions.add(result.create())
    }


    /**
     * Cancels both sessions and clears both view states, then drops the stored inputs.
     * Descriptions, action maps, bars and currentInfo are left as they are.
     */
    fun clearState() {
        stopPrepare()
        stopPlay()
        prepareInfo = null
        playInfo = null
    }

    /**
     * Cancelling first makes any worker or download callback still in flight stop at its next
     * token check before the view is told to stop.
     */
    fun stopPlay() {
        playSession.cancel()
        textureView?.setPlaying(false)
    }

    fun stopPrepare() {
        prepareSession.cancel()
        textureView?.clearPrepare()
    }

    /**
     * Releases the view after clearing state but keeps the textureView reference, so later calls
     * still go to the released view.
     */
    fun resetEffect() {
        clearState()
        textureView?.release()
    }

    /**
     * Shows the last action by index from the most recent story. With an empty action list it
     * passes -1.
     */
    fun showFinalAction() {
        currentInfo?.actions?.let {
            textureView?.showAction(it.size - 1)
        }
    }

    /**
     * Cancels the preview session, takes a new play token and installs the callback before
     * resource collection. Resources are collected for the info; success runs playPk with the same
     * token and failure reports through failEffect without a preceding start. It always returns
     * true.
     */
    fun startPlay(
        virtualPKInfo: VirtualPKInfo?, screenTime: Long, winStatue: Boolean,
        effectAnimCallback: ArenaEffectAnimCallback?,
    ): Boolean {
        prepareSession.cancel()
        val token = playSession.newToken()
        effectCallback = effectAnimCallback
        playSession.prepareResources(
            token,
            { VirtualRenderResources.collectResources(virtualPKInfo) },
            { playPk(virtualPKInfo, screenTime, winStatue, effectAnimCallback, token) },
            { reason -> failEffect("PK resources unavailable: $reason") }
        )
        return true
    }

    /**
     * Cancels play and takes a new prepare token. It does not set effectCallback, so preview
     * events go to whichever callback the last play installed.
     */
    fun startPrepare(
        virtualPKInfo: VirtualPKInfo?, screenTime: Long,
    ) {
        playSession.cancel()
        val token = prepareSession.newToken()
        prepareSession.prepareResources(
            token,
            { VirtualRenderResources.collectResources(virtualPKInfo) },
            { prepareShow(virtualPKInfo, screenTime, token) },
            { reason -> failEffect("PK prepare resources unavailable: $reason") }
        )
    }

    /**
     * Delegates to the view; with no view, the listener is never called.
     */
    fun captureSnapshot(snapListener: (Bitmap) -> Unit) {
        textureView?.snapshot(snapListener)
    }

}
