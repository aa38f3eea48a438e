/*
 * Applies beauty effects to a live camera widget in one of two modes. Basic mode uses four
 * per-user stored values and a stored filter name; professional mode uses composer nodes and saved
 * local params. Message codes pass through handleMessage to dispatchWhat, which turns them into
 * calls on LiveCameraEffectWidget, and applyBeautyToWidget picks the mode from useOnlyByte,
 * effectEnabled and the stored beauty type. reportBeautyParams reads the same sources to build an
 * analytics map. A JSON block list sets three hide flags in the companion, and these remove tabs
 * from the shared tabItems list.
 */
package com.bralefen.beauty.manager

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Message
import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.LogManagerLite
import com.bralefen.baseui.R
import com.bralefen.beauty.model.BeautyReportingData
import com.bralefen.beauty.model.ButtonItem
import com.bralefen.beauty.model.ByteBlackInfo
import com.bralefen.beauty.model.EffectButtonItem
import com.bralefen.beauty.model.TabItem
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.live.hd.manager.BeautyTaskPointManager
import com.bralefen.live.utils.FilterUtilsLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import org.json.JSONObject
import java.math.BigDecimal
import java.util.HashMap
import java.util.HashSet

/**
 * The companion builds one shared instance and callers use it. Constructing an instance opens the
 * local param database and prunes the tab list.
 */
@StabilityInferred(parameters = 0)
class BeautyEffectManager {

    /**
     * Collects display-name/percent pairs during reportBeautyParams, but only for titles that
     * isAllowedRes accepts. The summary fields are filled at the end of that method.
     */
    val reportingData = BeautyReportingData()
    /**
     * Starts at -1 and is overwritten by isNormalVersion or setBeautyType. 0 means basic mode; any
     * other value means professional mode.
     */
    private var beautyType: Int = -1

    /**
     * Dialog kinds for showDialog. Each one picks the content text and the buttons shown.
     */
    val typeUpgrade = 1
    val typeClearHistory = 2
    val typeReset = 3


    companion object {

        /**
         * 仅使用字节版本
         * */
        var useOnlyByte = PreferenceManagerLite.getBooleanPref("use_only_byte", true)


        /**
         * Loaded when the class loads, before instance is created, so the first refreshTabs
         * already uses the stored values. applyByteBlackJson rewrites these three flags.
         */
        var hideMeizhuang = PreferenceManagerLite.getBooleanPref("byte_hide_meizhuang", false)
        var hideHuazhi = PreferenceManagerLite.getBooleanPref("byte_hide_huazhi", false)
        var hideBody = PreferenceManagerLite.getBooleanPref("byte_hide_body", false)

        /**
         * Held only in memory. When false, getBeautyMode returns 0 without consulting the beauty
         * type.
         */
        var effectEnabled: Boolean = true


        /**
         * A mutable shared list. refreshTabs removes entries from it and applyByteBlackJson
         * rebuilds it. The same type numbers are used as group ids with
         * EffectDataManager.getGroup.
         */
        val tabItems: ArrayList<TabItem> = arrayListOf(
            TabItem(65536, R.string.beauty_tab_beauty),
            TabItem(196608, R.string.beauty_tab_makeup),
            TabItem(393216, R.string.beauty_tab_body),
            TabItem(262144, R.string.beauty_tab_filter),
            TabItem(327680, R.string.beauty_tab_quality)
        )

        /**
         * A fixed list that neither refreshTabs nor applyByteBlackJson changes.
         */
        val simpleTabItems: List<TabItem> = listOf(
            TabItem(65536, R.string.beauty_tab_beauty),
            TabItem(262144, R.string.beauty_tab_filter)
        )

        /**
         * Companion properties are initialized in declaration order. The flags and tabItems above
         * are already set when this constructor calls refreshTabs, so they must stay declared
         * above this line.
         */
        val instance: BeautyEffectManager = BeautyEffectManager()

        /**
         * Cleared and refilled on each loadLocalStorage call with the items returned by
         * EffectDataManager.loadSelectedItems.
         */
        val localStoredItems = java.util.HashSet<EffectButtonItem>()

        /**
         * Prepended to composer node names and filter names before they reach the widget. Nothing
         * in this class assigns them.
         */
        var composerDirPrefix: String? = null
        var filterDirPrefix: String? = null

    }

    init {
        // The param manager must be initialized before initDatabase is called on its instance.
        LocalParamManager.init(AppEnvLite.getContext())
        LocalParamManager.getInstance().initDatabase("beauty_db")
        refreshTabs()
    }

    /**
     * Any exception while sending is printed and swallowed, so callers never see a failure.
     */
    fun sendTabChangedBroadcast() {
        try {
            AppEnvLite.getContext().sendBroadcast(Intent("com.bralefen.byteeffect.changeoldtab"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Scales by 100 and rounds half up, since BigDecimal rounding mode 4 is ROUND_HALF_UP. Going
     * through the float's string keeps its printed digits rather than its binary expansion. For
     * example, 0.125f becomes "12.5", which rounds to 13.
     */
    private fun toPercentInt(value: Float): Int {
        return BigDecimal((value * 100f).toString()).setScale(0, 4).toInt()
    }

    /**
     * Walks an item tree depth-first and records only leaves that are enabled and whose type is
     * not -1. A progress type of 1 shifts the first node value by -0.5, and type 2 maps it onto
     * -1..1. For example, with a value of 0.8, type 1 gives 30 and type 2 gives 60. Each leaf has
     * its own try block, so a failing leaf is skipped and the rest are still collected.
     */
    private fun collectParams(item: EffectButtonItem, params: HashMap<String, Any>) {
        if (item.hasChildren()) {
            for (itemChild in item.getChildren()) {
                collectParams(itemChild, params)
            }
        } else {
            try {
                if (item.isEnable()) {
                    if (item.getType() != -1) {
                        var defaultV = item.getNode().getValues()[0]
                        if (item.getProgressType() == 1) {
                            defaultV = defaultV - 0.5f
                        } else if (item.getProgressType() == 2) {
                            defaultV = (defaultV - 0.5f) * 2
                        }
                        // The key is the node path with "/" replaced by "_" and "_Android"
                        // removed. When the first node key exists and is not the literal text
                        // "null", it is appended after an "_". For example, path "a/b_Android/c"
                        // with key "k" gives "a_b_c_k".
                        if (item.getNode().getKeys() != null && item.getNode().getKeys().size > 0 && item.getNode().getKeys()[0] != null
                            && !TextUtils.equals(item.getNode().getKeys()[0], "null")
                        ) {
                            // 先替换/，再去掉_Android，最后拼接节点key
                            params[item.getNode().getPath()
                                .replace("/", "_").replace("_Android", "")
                                        + "_" + item.getNode().getKeys()[0]] = toPercentInt(defaultV)
                        } else {
                            params[item.getNode().getPath()
                                .replace("/", "_").replace("_Android", "")
                                    ] = toPercentInt(defaultV)
                        }

                        // Only titles accepted by reportingData reach the reporting map. The
                        // params map gets every qualifying leaf.
                        if (reportingData.isAllowedRes(item.getTitle())) {
                            val displayName =
                                AppEnvLite.getContext().resources.getString(item.getTitle())
                            reportingData.putParam(displayName, toPercentInt(defaultV))
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the analytics map and sends it to FinderEventsManager.reportBeauty. isNormalVersion
     * is called first, and it also updates beautyType and the professional flag in
     * LocalParamDataManager. Each section has its own try block, so a failure in one still lets
     * the remaining fields be reported with their defaults: an empty filter name and a value of 0.
     */
    fun reportBeautyParams() {
        try {
            var filterName = ""
            val params = HashMap<String, Any>()
            val normalVersion = isNormalVersion()
            var filterValue = 0
            val name: String
            if (!normalVersion) {
                name = "专业版"
                try {
                    if (FilterDataManager.getInstance().getFilterGroup().getSelectChild() != null) {
                        val selected: EffectButtonItem? =
                            FilterDataManager.getInstance().getFilterGroup().getSelectChild()
                        // This value is truncated by toInt, not rounded like toPercentInt. For
                        // example, 0.456 gives 45.
                        val value = selected?.getNode()?.getValues()?.let { (it[0] * 100).toInt() } ?: 0
                        filterName = AppEnvLite.getContext().resources.getString(
                            FilterDataManager.getInstance().getFilterGroup().getSelectChild()!!.getTitle()
                        )
                        filterValue = value
                    } else {
                        // When no filter child is selected, the report names the filter "原图" and
                        // keeps the value at 0.
                        filterName = "原图"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The groups are merged in this order: beauty, makeup, quality, body. If two
                // groups produce the same key, the later group's value replaces the earlier one.
                try {
                    val beauty: EffectButtonItem? =
                        EffectDataManager.getInstance().getGroup(65536)
                    beauty?.apply {
                        collectParams(this, params)
                    }

                    val makeup: EffectButtonItem? =
                        EffectDataManager.getInstance().getGroup(196608)
                    makeup?.apply {
                        collectParams(this, params)
                    }

                    val quality: EffectButtonItem? =
                        EffectDataManager.getInstance().getGroup(327680)
                    quality?.apply {
                        collectParams(this, params)
                    }

                    val body: EffectButtonItem? =
                        EffectDataManager.getInstance().getGroup(393216)
                    body?.apply {
                        collectParams(this, params)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                // In basic mode the filter value is never read, so lvjing_fliter_value is always
                // reported as 0.
                name = "普通版"
                try {
                    val data: ButtonItem? = FilterDataManager.getInstance().getBasicFilterGroup().getSelectChild()
                    // A title of 0 is treated as having no name, and filterName stays empty.
                    if (data != null && data.getTitle() != 0) {
                        filterName = AppEnvLite.getContext().resources.getString(
                            FilterDataManager.getInstance().getBasicFilterGroup().getSelectChild()!!.getTitle()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // Basic mode reports the four per-user stored values, each converted to a
                    // rounded percentage by toPercentInt.
                    val smooth = toPercentInt(getOldSmooth())
                    params["basicSoften"] = smooth
                    reportingData.putParam("嫩肤", smooth)
                    val whiten = toPercentInt(getOldWhiten())
                    params["basicWhite"] = whiten
                    reportingData.putParam("美白", whiten)
                    val bigEyes = toPercentInt(getOldBigEyes())
                    params["basicEye"] = bigEyes
                    reportingData.putParam("大眼", bigEyes)
                    val thinFace = toPercentInt(getOldThinFace())
                    params["basicFace"] = thinFace
                    reportingData.putParam("瘦脸", thinFace)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            params["beauty_type"] = name
            params["lvjing_fliter"] = filterName
            params["lvjing_fliter_value"] = filterValue
            reportingData.reportName = name
            reportingData.reportDesc = filterName
            reportingData.reportType = filterValue
            FinderEventsManager.reportBeauty(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores professional mode. It first sets the composer node list from the saved selection,
     * then restores FilterDataManager, then replays saved params. Filter params set the resource
     * and its intensity. Composer node params update one key's intensity on a node path.
     */
    protected fun loadLocalStorage(liveCameraEffectWidget: LiveCameraEffectWidget?) {
        localStoredItems.clear()
        val localItems: Set<EffectButtonItem> =
            EffectDataManager.getInstance().loadSelectedItems()
        val refs = java.util.HashSet<EffectButtonItem>()
        refs.addAll(localItems)
        localStoredItems.addAll(localItems)
        val allEffects: Array<Array<String>> =
            EffectDataManager.buildNameArrays(refs)
        // Only the first row of the name arrays is used. Each name gets composerDirPrefix in front
        // of it.
        val effectFiles =  arrayOfNulls<String>(allEffects[0].size)
        for (i in allEffects[0].indices) {
            effectFiles[i] = composerDirPrefix + allEffects[0][i]
            LogManagerLite.getInstance().log("BeautyEffectManager", "loadLocalStorage: setBDComposerNodes" + effectFiles[i])
        }
        liveCameraEffectWidget?.setComposerNodes(effectFiles)
        // This runs after setComposerNodes, so the intensity updates in the loop below refer to
        // nodes in the list just sent.
        FilterDataManager.getInstance().restore()
        var selectset = false
        val paramsList: ArrayList<LocalParamHelper.LocalParam>? = LocalParamDataManager.getLocalParams()
        if (paramsList != null) {
            for (paramData in paramsList) {
                if (paramData.type == "filter" && paramData.selected) {
                    // An empty node name clears the filter by passing an empty resource.
                    if (TextUtils.isEmpty(paramData.node)) {
                        liveCameraEffectWidget?.setFilterResource("")
                    } else {
                        liveCameraEffectWidget?.setFilterResource(filterDirPrefix + paramData.node)
                    }
                    liveCameraEffectWidget?.setFilterIntensity(paramData.value)
                    selectset = true
                } else if (paramData.type == "composer_node" && paramData.selected) {
                    LogManagerLite.getInstance().log(
                        "BeautyEffectManager",
                        "loadLocalStorage: setBDUpdateComposerNodes = " + composerDirPrefix + paramData.node + "," + paramData.key + "," + paramData.value)
                    liveCameraEffectWidget?.updateComposerNodeIntensity(
                        composerDirPrefix + paramData.node,
                         paramData.key,
                         paramData.value
                    )
                }
            }

            // If the list has no selected filter, the filter is cleared. When the param list is
            // null, the filter is left as it is.
            if (!selectset) {
                liveCameraEffectWidget?.setFilterResource("")
            }
        }
    }

    /**
     * Every preference key from here down ends with the user id, so each user has separate values.
     * The readers default to false, 0f or "".
     */
    fun setBeautyProtect(enable: Boolean) {
        PreferenceManagerLite.putBooleanPref("beauty_protect_" + UserUtilsLite.getUserId(), enable)
    }

    fun isBeautyProtect(): Boolean {
        return PreferenceManagerLite.getBooleanPref("beauty_protect_" + UserUtilsLite.getUserId(), false)
    }

    fun setOldWhiten(value: Float) {
        PreferenceManagerLite.putFloatPref("old_beauty_whiten_" + UserUtilsLite.getUserId(), value)
    }

    fun getOldWhiten(): Float {
        return PreferenceManagerLite.getFloatPref("old_beauty_whiten_" + UserUtilsLite.getUserId(), 0f)
    }

    fun setOldSmooth(value: Float) {
        PreferenceManagerLite.putFloatPref("old_beauty_smooth_" + UserUtilsLite.getUserId(), value)
    }

    fun getOldSmooth(): Float {
        return PreferenceManagerLite.getFloatPref("old_beauty_smooth_" + UserUtilsLite.getUserId(), 0f)
    }

    fun setOldThinFace(value: Float) {
        PreferenceManagerLite.putFloatPref("old_beauty_thinface_" + UserUtilsLite.getUserId(), value)
    }

    fun getOldThinFace(): Float {
        return PreferenceManagerLite.getFloatPref("old_beauty_thinface_" + UserUtilsLite.getUserId(), 0f)
    }

    fun setOldBigEyes(value: Float) {
        PreferenceManagerLite.putFloatPref("old_beauty_bigeyes_" + UserUtilsLite.getUserId(), value)
    }

    fun getOldBigEyes(): Float {
        return PreferenceManagerLite.getFloatPref("old_beauty_bigeyes_" + UserUtilsLite.getUserId(), 0f)
    }

    fun setOldSelectFilter(value: String) {
        PreferenceManagerLite.putStringPref("old_select_filter_" + UserUtilsLite.getUserId(), value)
    }

    fun getOldSelectFilter(): String {
        return PreferenceManagerLite.getString("old_select_filter_" + UserUtilsLite.getUserId(), "")
    }

    /**
     * Returns 1 for names starting with "hj_" and 0 for anything else. For example, "hj_warm"
     * gives 1.
     */
    fun getFilterType(filePath: String): Int {
        if(filePath.startsWith("hj_")) {
            return 1
        }
        return 0
    }

    /**
     * Saves the type for the current user and sets the professional flag. 0 means not
     * professional; any other value means professional.
     */
    fun setBeautyType(beautyType: Int) {
        this.beautyType = beautyType
        PreferenceManagerLite.putIntPref("beauty_type_select_" + UserUtilsLite.getUserId(), this.beautyType)
        if (beautyType == 0) {
            LocalParamDataManager.setProfessional(false)
        } else {
            LocalParamDataManager.setProfessional(true)
        }
    }

    fun setUseOnlyByte(useOnlyByte: Boolean) {
        Companion.useOnlyByte = useOnlyByte
        PreferenceManagerLite.putBooleanPref("use_only_byte", useOnlyByte)
    }

    /**
     * Maps a message code to widget calls. It returns true for every code it recognizes, even when
     * the widget or surface is null and nothing happens. It returns false for any other code, so
     * the caller can handle it.
     */
    fun dispatchWhat(liveCameraEffectWidget: LiveCameraEffectWidget?, targetScreenSurface: TargetScreenSurface?, what: Int, arg1: Int, obj: Any?): Boolean {
        return when (what) {
            // Reapplies the filter saved for basic mode. The filter type comes from the saved
            // name's prefix.
            666 -> {
                if(targetScreenSurface != null) {
                    val oldCheckedPathName = getOldSelectFilter()
                    liveCameraEffectWidget?.setFilter(FilterUtilsLite.getFilterPath(oldCheckedPathName), getFilterType(oldCheckedPathName), targetScreenSurface)
                }
                true
            }

            // Clears the filter by passing an empty path, but still passes the type derived from
            // the saved name.
            668 -> {
                if(targetScreenSurface != null) {
                    val oldCheckedPathName = getOldSelectFilter()
                   liveCameraEffectWidget?.setFilter("", getFilterType(oldCheckedPathName), targetScreenSurface)
                }
                true
            }

            // An arg1 of 1 enables effects; any other value disables them.
            701 -> {
                liveCameraEffectWidget?.setEffectEnable(arg1 == 1)
                true
            }

            800, 801 -> {
                if(liveCameraEffectWidget != null){
                    applyBeautyToWidget(liveCameraEffectWidget, targetScreenSurface)
                }
                true
            }

            // Pushes the four stored basic values with the current beauty mode. The fifth argument
            // is always 0f and the sixth is null.
            555, 556, 557, 558 -> {
                liveCameraEffectWidget?.setBeautyParams(getOldSmooth(), getOldWhiten(), getOldThinFace(), getOldBigEyes(),
                    0f, null, getBeautyMode())
                true
            }

            // A Set payload replaces the widget's composer node list, built the same way as in
            // loadLocalStorage.
            559 -> {
                if (obj is Set<*>) {
                    val allEffects: Array<Array<String>> =
                        EffectDataManager.buildNameArrays(obj as Set<EffectButtonItem>)
                    val effectFiles =  arrayOfNulls<String>( allEffects[0].size)
                    for (i in allEffects[0].indices) {
                        effectFiles[i] = composerDirPrefix + allEffects[0][i]
                        LogManagerLite.getInstance().log("BeautyEffectManager", "setBDEffectChange: setBDComposerNodes" + effectFiles[i])
                    }
                    liveCameraEffectWidget?.setComposerNodes(effectFiles)

                    for (effect in allEffects[0]) {
                    }
                }
                true
            }

            // Node keys and the item's own values are used as parallel arrays: key i is paired
            // with value i on the node path carrying composerDirPrefix. An item with no node
            // returns immediately.
            560 -> {
                if (obj is EffectButtonItem) {
                    if ((obj as EffectButtonItem?)!!.getNode() == null) {
                        return true
                    }
                    for (i in (obj as EffectButtonItem?)!!.getNode()!!.getKeys().indices) {
                        val key = composerDirPrefix + (obj as EffectButtonItem?)!!.getNode()!!.getPath()
                        liveCameraEffectWidget?.updateComposerNodeIntensity(key,  (obj as EffectButtonItem?)!!.getNode()!!.getKeys()[i],  (obj as EffectButtonItem?)!!.getValues()[i])
                        LogManagerLite.getInstance().log("BeautyEffectManager", "updateComposerNodeIntensity = " + key +
                                            "  " + (obj as EffectButtonItem?)!!.getNode()!!.getKeys()[i] + " " + (obj as EffectButtonItem?)!!.getValues()[i])
                    }
                }
                true
            }

            // A non-empty String becomes filterDirPrefix plus that name. An empty String clears
            // the filter.
            561 -> {
                if (obj is String) {
                    if (!TextUtils.isEmpty(obj as String?)) {
                        val filterName = filterDirPrefix + obj as String?
                        liveCameraEffectWidget?.setFilterResource(filterName)
                    } else {
                        val filterName = ""
                        liveCameraEffectWidget?.setFilterResource(filterName)
                    }
                }
                true
            }

            562 -> {
                // Only a Float payload is applied as the filter intensity. Other payload types are
                // ignored, but the code still returns true.
                if (obj is Float) {
                    val intensity = (obj as Float).toFloat()
                    liveCameraEffectWidget?.setFilterIntensity(intensity)
                }
                true
            }
            else -> false
        }
    }

    /**
     * A null message returns false. Otherwise what, arg1 and obj are passed on to dispatchWhat.
     */
    fun handleMessage(liveCameraEffectWidget: LiveCameraEffectWidget?, targetScreenSurface: TargetScreenSurface?,msg: Message?): Boolean {
        msg?.apply {
            return dispatchWhat(liveCameraEffectWidget, targetScreenSurface, msg.what, msg.arg1, msg.obj)
        }

        return false
    }

    /**
     * Returns true only when the effective type is 0. While useOnlyByte is true, the type is
     * forced to 1, so this returns false. Otherwise the stored per-user type is read, defaulting
     * to 1. Each call also updates beautyType and LocalParamDataManager's professional flag, but
     * never writes the preference.
     */
    fun isNormalVersion(): Boolean {
        if(useOnlyByte) {
            beautyType = 1
        } else
            beautyType = PreferenceManagerLite.getIntPref(
                "beauty_type_select_" + UserUtilsLite.getUserId(), 1
            )
        if (beautyType == 0) {
            LocalParamDataManager.setProfessional(false)
            return true
        }
        LocalParamDataManager.setProfessional(true)
        return false
    }

    /**
     * Returns 0 when effects are disabled or basic mode is active, and 1 for professional mode.
     * When effects are disabled, isNormalVersion is not called, so its side effects are skipped.
     */
    fun getBeautyMode(): Int {
        if(!effectEnabled) {
            return 0
        }

        return if(isNormalVersion()) {
            0
        } else {
            1
        }
    }

    /**
     * A null widget does nothing. The mode is computed once and passed to setBeautyParams in both
     * branches.
     */
    fun applyBeautyToWidget(liveCameraEffectWidget: LiveCameraEffectWidget?, targetScreenSurface: TargetScreenSurface?) {
        if(liveCameraEffectWidget == null) {
            return
        }
        val beautyMode = getBeautyMode()
        // With effects disabled, getBeautyMode returns 0, so this branch also runs, but the stored
        // beauty type of the current user is left as it is.
        if(beautyMode == 0) { // 普通版
            if (effectEnabled) {
                setBeautyType(0)
            }
            // Basic mode pushes the four stored values. The filter is reapplied only when a
            // surface is given.
            val oldSmooth = getOldSmooth()
            val oldWhiten = getOldWhiten()
            val oldThinFace = getOldThinFace()
            val oldBigEyes = getOldBigEyes()

            liveCameraEffectWidget.setBeautyParams(oldSmooth, oldWhiten, oldThinFace, oldBigEyes,
                0f, null, beautyMode)
            val oldCheckedPathName = getOldSelectFilter()
            if(targetScreenSurface != null) {
                liveCameraEffectWidget?.setFilter(FilterUtilsLite.getFilterPath(oldCheckedPathName), getFilterType(oldCheckedPathName), targetScreenSurface)
            }
        } else { // 专业版

            // Professional mode zeroes the basic parameters before loadLocalStorage applies
            // composer nodes and the filter.
            liveCameraEffectWidget.setBeautyParams(0f, 0f,
                0f, 0f,
                0f, null, beautyMode)
            loadLocalStorage(liveCameraEffectWidget)
        }
    }

    /**
     * Each hide flag removes at most one matching tab and resets that category's params in
     * EffectDataManager. The loop breaks right after the removal, so the ArrayList iterator never
     * advances over the changed list, which would throw ConcurrentModificationException. This
     * method only removes tabs; to bring a tab back, tabItems must be rebuilt first.
     */
    fun refreshTabs() {
        if (hideMeizhuang) {
            it@ for (item in tabItems) {
                if (item.type == 196608) {
                    tabItems.remove(item)
                    break@it
                }
            }
            EffectDataManager.getInstance().resetMakeupParams()
        }

        if (hideHuazhi) {
            it@ for (item in tabItems) {
                if (item.type == 327680) {
                    tabItems.remove(item)
                    break@it
                }
            }
            EffectDataManager.getInstance().resetPaletteParams()
        }

        if (hideBody) {
            it@ for (item in tabItems) {
                if (item.type == 393216) {
                    tabItems.remove(item)
                    break@it
                }
            }
            EffectDataManager.getInstance().resetBodyParams()
        }
    }

    /**
     * For each of meizhuang, huazhi and body, the entry is shown if whitelisted. Otherwise it is
     * hidden if blacklisted or if the device SDK is below minSdk, and shown in all other cases.
     * Each result updates its memory flag and preference. If any flag changed, the full tab list
     * is rebuilt and then pruned again.
     */
    fun applyByteBlackJson(json: String) {

        var hasChanged = false

        try {
            val jsonObject = JSONObject(json)

            val meizhuangInfo = ByteBlackInfo()
            val meizhuangJson = jsonObject.optJSONObject("meizhuang")
            if (meizhuangJson != null) {
                meizhuangInfo.parse(meizhuangJson)
            }

            // The whitelist wins over the blacklist. For example, an entry both whitelisted and
            // blacklisted stays visible.
            val isHideMeizhuang = if(meizhuangInfo.whiteListed) {
                false
            } else if(meizhuangInfo.blackListed) {
                true
            } else if(Build.VERSION.SDK_INT < meizhuangInfo.minSdk) {
                true
            } else {
                false
            }

            if(hideMeizhuang != isHideMeizhuang) {
                hasChanged = true
            }
            hideMeizhuang = isHideMeizhuang
            PreferenceManagerLite.putBooleanPref("byte_hide_meizhuang", isHideMeizhuang)

            val huazhiInfo = ByteBlackInfo()
            val huazhiJson = jsonObject.optJSONObject("huazhi")
            if (huazhiJson != null) {
                huazhiInfo.parse(huazhiJson)
            }

            val isHideHuazhi = if(huazhiInfo.whiteListed) {
                false
            } else if(huazhiInfo.blackListed) {
                true
            } else if(Build.VERSION.SDK_INT < huazhiInfo.minSdk) {
                true
            } else {
                false
            }

            if(hideHuazhi != isHideHuazhi) {
                hasChanged = true
            }
            hideHuazhi = isHideHuazhi
            PreferenceManagerLite.putBooleanPref("byte_hide_huazhi", isHideHuazhi)


            val bodyInfo = ByteBlackInfo()
            val bodyJson = jsonObject.optJSONObject("body")
            if (bodyJson != null) {
                bodyInfo.parse(bodyJson)
            }

            val isHideBody = if(bodyInfo.whiteListed) {
                false
            } else if(bodyInfo.blackListed) {
                true
            } else if(Build.VERSION.SDK_INT < bodyInfo.minSdk) {
                true
            } else {
                false
            }


            if(hideBody != isHideBody) {
                hasChanged = true
            }

            try {
                // When body is hidden, a tips flag is also turned off in preferences. Failures in
                // this step are caught here, so they do not skip the tab rebuild.
                if(isHideBody) {
                    PreferenceManagerLite.setByteEffectShowTipsNew(false)
                }
                hideBody = isHideBody
                PreferenceManagerLite.putBooleanPref("byte_hide_body", isHideBody)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This check is outside the try block. If parsing fails partway, the flags already updated
        // still trigger the rebuild.
        if(hasChanged) {
            tabItems.clear()
            tabItems.addAll(
                arrayListOf(
                    TabItem(65536, R.string.beauty_tab_beauty),
                    TabItem(196608, R.string.beauty_tab_makeup),
                    TabItem(393216, R.string.beauty_tab_body),
                    TabItem(262144, R.string.beauty_tab_filter),
                    TabItem(327680, R.string.beauty_tab_quality)
                )
            )
            refreshTabs()
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by touching outside it. Only OK does anything: for
     * typeClearHistory it first reports a tracker point, then calls onConfirm. Cancel and Trigger
     * do nothing. For any type other than the three constants, no content or button text is set
     * before show.
     */
    fun showDialog(activity: Activity, type: Int, dialogListener: BeautyDialogListener?) {
        val customDialog = CustomDialogNew(activity)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setTitleText("")
        customDialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                if (type == typeClearHistory) {
                    BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointClearHistory())
                }
                dialogListener?.onConfirm()
            }

            override fun Trigger(`object`: Any?) {

            }

            override fun onClickCancel() {

            }
        })

        if (type == typeUpgrade) {
            customDialog.setContent("专业版美颜升级中，敬请期待")
            customDialog.setOkText("确定")
            customDialog.setShowCancel(false)
        } else if (type == typeClearHistory) { // 清除调整项
            customDialog.setContent("确认清除历史调整，还原默认值？")
            customDialog.setOkText("确定")
            customDialog.setCancelText("取消")
            customDialog.setShowCancel(true)

        } else if (type == typeReset) { // 恢复默认
            customDialog.setContent(activity.resources.getString(R.string.beauty_reset_tips))
            customDialog.setOkText("确定")
            customDialog.setShowCancel(false)
        }

        customDialog.show()
    }
}
