/*
 * Builds, caches and restores the tree of effect buttons for four groups (face, makeup, palette
 * and body), where each leaf item carries a ComposerNode with a path, one or more keys and float
 * intensities. getGroup builds a group on first request through the matching build method and
 * keeps it in the per-instance itemCache, while default intensities come from the static
 * defaultValues map through lookupFloatValues. loadSelectedItems reads saved params from
 * LocalParamDataManager, purges ignored keys, tops up default selections with addDefaultKeys and
 * then walks each group that getGroup returns, two levels deep, to restore values and collect
 * selected leaves. Items and saved params are matched on "path+firstKey" strings, and
 * buildNameArrays turns a selection into parallel path and description arrays.
 */
package com.bralefen.beauty.manager;

import android.text.TextUtils;

import com.bralefen.baseui.R;
import com.bralefen.beauty.model.ColorItem;
import com.bralefen.beauty.model.ComposerNode;
import com.bralefen.beauty.model.EffectButtonItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single instance reached through getInstance owns the group cache, while defaults, ignored keys
 * and resource ids are static and shared.
 */
public class EffectDataManager {
    // 美颜资源名
    static String androidLiteId = "beauty_Android_lite";
    /**
     * These resource ids become ComposerNode paths in the build methods; androidLiteId also forms
     * the "+smooth", "+whiten" and "+sharp" default keys in addDefaultKeys, so changing it changes
     * which saved params match the face items.
     */
    static String beauty4ItemsId = "beauty_4Items";
    static String reshapeLiteId = "reshape_lite";
    static String allSlimPath = "body/allslim";

    /**
     * Assigned by the first getInstance call and returned afterwards; because itemCache is an
     * instance field, cached trees live as long as this reference does.
     */
    public static EffectDataManager instance;

    /**
     * Filled once by initIgnoredParamKeys in the static initializer; loadSelectedItems deletes any
     * saved composer_node param whose "node+key" string is in this set before it can select an
     * item.
     */
    private static final Set<String> ignoredParamKeys = new HashSet<>();
    /**
     * Maps an item type to its default intensity; the static block stores Float values only,
     * although lookupFloatValues also accepts float[] entries, and it resolves types absent from
     * the map, such as 66816, to {0.0}.
     */
    private static final Map<Integer, Object> defaultValues;
    private static HashSet<Integer> defaultEnabledTypes;

    /**
     * Keyed by the exact groupType passed to getGroup; clearItemCache empties it so the next
     * getGroup builds fresh trees with default values.
     */
    private final Map<Integer, EffectButtonItem> itemCache = new HashMap<>();
    /**
     * Replaced with the newly built tree each time buildBasicGroup runs.
     */
    private EffectButtonItem lastBasicGroup = null;

    static {
        // Runs first in the class initializer, so the ignored set is complete before any instance
        // or static method reads it.
        initIgnoredParamKeys();

        // Per-type default intensities; most are 0.0, while a few items, for example 65792 at 0.7
        // and 131584 at 0.35, start above zero.
        Map<Integer, Object> defaults = new HashMap<>();
        defaults.put(65792, 0.7f);
        defaults.put(66048, 0.35f);
        defaults.put(66304, 0.3f);
        defaults.put(66560, 0.0f);
        defaults.put(131584, 0.35f);
        defaults.put(131840, 0.0f);
        defaults.put(132096, 0.0f);
        defaults.put(132864, 0.0f);
        defaults.put(133120, 0.0f);
        defaults.put(133376, 0.0f);
        defaults.put(132608, 0.0f);
        defaults.put(140544, 0.0f);
        defaults.put(136448, 0.35f);
        defaults.put(137216, 0.0f);
        defaults.put(137472, 0.0f);
        defaults.put(138496, 0.0f);
        defaults.put(141824, 0.0f);
        defaults.put(142336, 0.0f);
        defaults.put(151808, 0.0f);
        defaults.put(152320, 0.0f);
        defaults.put(152576, 0.0f);
        defaults.put(140800, 0.0f);
        defaults.put(196864, 0.5f);
        defaults.put(197120, 0.3f);
        defaults.put(198400, 0.35f);
        defaults.put(198144, 0.35f);
        defaults.put(327936, 0.25f);
        defaults.put(328192, 0.0f);
        defaults.put(328448, 0.37f);
        defaults.put(328704, 0.7f);
        defaults.put(328960, 0.0f);
        defaults.put(329216, 0.0f);
        defaults.put(329472, 0.0f);
        defaults.put(329728, 0.0f);
        defaults.put(329984, 0.0f);
        defaults.put(330240, 0.0f);
        defaults.put(330496, 0.0f);
        defaults.put(395520, 0.0f);
        defaults.put(393472, 0.0f);
        defaults.put(395264, 0.0f);
        defaults.put(393984, 0.0f);
        defaults.put(393728, 0.0f);
        defaults.put(394240, 0.0f);
        defaults.put(394752, 0.0f);
        // Wrapped read-only so no caller can change the shared defaults; lookupFloatValues builds
        // new arrays from these values instead of handing out shared ones.
        defaultValues = Collections.unmodifiableMap(defaults);

        defaultEnabledTypes = new HashSet<>();
        defaultEnabledTypes.add(65792);
        defaultEnabledTypes.add(66048);
        defaultEnabledTypes.add(66304);
        defaultEnabledTypes.add(131584);
        defaultEnabledTypes.add(136448);
    }

    private static Map<Integer, Object> getDefaultValueMap() {
        return defaultValues;
    }

    /**
     * Lazily creates the instance on the first call; later calls return that same object together
     * with its itemCache.
     */
    public static EffectDataManager getInstance() {
        if (instance == null) {
            instance = new EffectDataManager();
        }
        return instance;
    }

    /**
     * Entries use the same "node+key" form that loadSelectedItems builds from a saved param, so
     * each string must join the param's node and key with a single "+". The local variable refers
     * to the same static set, not a copy.
     */
    private static void initIgnoredParamKeys() {
        Set<String> ignoredParamKeys = EffectDataManager.ignoredParamKeys;
        ignoredParamKeys.add("pupil/hunxuezong+Internal_Makeup_Pupil");
        ignoredParamKeys.add("pupil/kekezong+Internal_Makeup_Pupil");
        ignoredParamKeys.add("pupil/mitaofen+Internal_Makeup_Pupil");
        ignoredParamKeys.add("pupil/shuiguanghei+Internal_Makeup_Pupil");
        ignoredParamKeys.add("pupil/xingkonglan+Internal_Makeup_Pupil");
        ignoredParamKeys.add("pupil/chujianhui+Internal_Makeup_Pupil");
        ignoredParamKeys.add("hair/anlan+");
        ignoredParamKeys.add("hair/molv+");
        ignoredParamKeys.add("hair/shenzong+");
        ignoredParamKeys.add("facial/jingzhi+Internal_Makeup_Facial");
        ignoredParamKeys.add("wocan/ziran+Internal_Makeup_WoCan");
        ignoredParamKeys.add("beauty_4Items+BEF_BEAUTY_BRIGHTEN_EYE");
        ignoredParamKeys.add("beauty_4Items+BEF_BEAUTY_REMOVE_POUCH");
        ignoredParamKeys.add("double_eye_lid/newmoon+BEF_BEAUTY_EYE_SINGLE_TO_DOUBLE");
    }

    /**
     * Cached trees are dropped; holders of earlier item references keep their old objects, but
     * getGroup returns newly built trees with default values from now on.
     */
    public void clearItemCache() {
        itemCache.clear();
    }

    /**
     * Walks the leaves of the four groups two levels deep and hands each to resetItemNode, which
     * clears the parent's selected child for single-select parents and leaves multi-select parents
     * alone; no values are written here. Since getGroup is used, a group not yet cached is built
     * first, and a hidden group comes back null and is skipped.
     */
    public void resetAllItems() {
        EffectButtonItem beautyGroup = getGroup(65536);
        if (beautyGroup != null) {
            for (EffectButtonItem subItem : beautyGroup.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        resetItemNode(item);
                    }
                } else {
                    resetItemNode(subItem);
                }
            }
        }
        EffectButtonItem groupMakeup = getGroup(196608);
        if (groupMakeup != null) {
            for (EffectButtonItem subItem : groupMakeup.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        resetItemNode(item);
                    }
                } else {
                    resetItemNode(subItem);
                }
            }
        }
        EffectButtonItem itemPalette = getGroup(327680);
        if (itemPalette != null) {
            for (EffectButtonItem subItem : itemPalette.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        resetItemNode(item);
                    }
                } else {
                    resetItemNode(subItem);
                }
            }
        }
        EffectButtonItem groupSlim = getGroup(393216);
        if (groupSlim != null) {
            for (EffectButtonItem subItem : groupSlim.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        resetItemNode(item);
                    }
                } else {
                    resetItemNode(subItem);
                }
            }
        }
    }

    /**
     * Hidden groups are rejected before the cache is consulted, so a hidden makeup or palette tree
     * is not returned even if it was cached earlier. The builder is chosen from the upper bits:
     * 196864 & ~0xffff = 196608 selects buildMakeupGroup, but the result is cached under 196864,
     * separately from the 196608 tree. A type whose upper bits match no case returns null and
     * nothing is cached, so each such call reruns the switch.
     */
    public EffectButtonItem getGroup(int groupType) {
        if ((BeautyEffectManager.Companion.getHideMeizhuang() && groupType == 196608) || (BeautyEffectManager.Companion.getHideHuazhi() && groupType == 327680)) {
            return null;
        }
        EffectButtonItem result = itemCache.get(groupType);
        if (result != null) {
            return result;
        }
        switch (groupType & ~0xffff) {
            case 65536:
                result = createFaceGroup();
                break;
            case 196608:
                result = buildMakeupGroup();
                break;
            case 327680:
                result = buildPaletteGroup();
                break;
            case 393216:
                result = buildBodyGroup();
                break;
        }
        if (result != null) {
            itemCache.put(groupType, result);
        }
        return result;
    }

    /**
     * Builds three views of the saved composer_node params: selectedKeys holds only selected ones,
     * savedKeys holds every remaining one, and savedValues maps a key to its saved value when the
     * node is non-empty. After addDefaultKeys tops up selectedKeys, each group's leaves pass
     * through collectItem, which restores values and adds selected leaves to the result. When
     * LocalParamDataManager returns null, only default keys can select items.
     */
    public Set<EffectButtonItem> loadSelectedItems() {
        HashSet<EffectButtonItem> selectedItems = new HashSet<>();
        Set<String> selectedKeys = new HashSet<>();
        Set<String> savedKeys = new HashSet<>();
        HashMap<String, Float> savedValues = new HashMap<>();
        ArrayList<LocalParamHelper.LocalParam> params = LocalParamDataManager.getLocalParams();
        if (params != null) {
            for (LocalParamHelper.LocalParam param : params) {
                // Params of any other type are skipped and stay in storage untouched.
                if (param.type.equals("composer_node")) {
                    // 已废弃的参数直接从本地删除
                    if (ignoredParamKeys.contains(param.node + "+" + param.key)) {
                        // Deleting here removes the ignored param from local storage as a side
                        // effect of loading, so later loads do not meet it again; continue keeps
                        // it out of all three collections.
                        LocalParamDataManager.deleteParam(param.node, param.key);
                        continue;
                    }
                    if (param.selected) {
                        selectedKeys.add(param.node + "+" + param.key);
                    }
                    // Recorded whether or not the param is selected, so addDefaultKeys can tell
                    // that a lip or blush choice exists even when it is switched off.
                    savedKeys.add(param.node + "+" + param.key);
                    if (!TextUtils.isEmpty(param.node)) {
                        savedValues.put(param.node + "+" + param.key, param.value);
                    }
                }
            }
        }
        // isDefaultKeyAdded is true when at least one default key had to be added; collectItem
        // then re-applies every selected leaf through LocalParamDataManager.applyParam, not only
        // the new defaults. Example: with nothing saved and no group hidden, nine default keys are
        // added and each matching leaf is applied.
        boolean isDefaultKeyAdded = addDefaultKeys(selectedKeys, savedKeys);
        // Children that have children act as containers: their own node is not checked, only their
        // children are, which covers the face shape and nose-lip lists and the four makeup lists.
        EffectButtonItem beautyGroup = getGroup(65536);
        if (beautyGroup != null) {
            for (EffectButtonItem subItem : beautyGroup.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        collectItem(selectedItems, savedValues, selectedKeys, item, isDefaultKeyAdded);
                    }
                } else {
                    collectItem(selectedItems, savedValues, selectedKeys, subItem, isDefaultKeyAdded);
                }
            }
        }
        // getGroup returns null for 196608 only while the makeup group is hidden, and then its
        // leaves are neither collected nor applied.
        EffectButtonItem groupMakeup = getGroup(196608);
        if (groupMakeup != null) {
            for (EffectButtonItem subItem : groupMakeup.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        collectItem(selectedItems, savedValues, selectedKeys, item, isDefaultKeyAdded);
                    }
                } else {
                    collectItem(selectedItems, savedValues, selectedKeys, subItem, isDefaultKeyAdded);
                }
            }
        }
        // Likewise null only while getHideHuazhi() is true, leaving palette leaves untouched.
        EffectButtonItem itemPalette = getGroup(327680);
        if (itemPalette != null) {
            for (EffectButtonItem subItem : itemPalette.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        collectItem(selectedItems, savedValues, selectedKeys, item, isDefaultKeyAdded);
                    }
                } else {
                    collectItem(selectedItems, savedValues, selectedKeys, subItem, isDefaultKeyAdded);
                }
            }
        }
        // getGroup has no hide check for 393216, so the body leaves are visited on every load.
        EffectButtonItem groupSlim = getGroup(393216);
        if (groupSlim != null) {
            for (EffectButtonItem subItem : groupSlim.getChildren()) {
                if (subItem.hasChildren()) {
                    for (EffectButtonItem item : subItem.getChildren()) {
                        collectItem(selectedItems, savedValues, selectedKeys, item, isDefaultKeyAdded);
                    }
                } else {
                    collectItem(selectedItems, savedValues, selectedKeys, subItem, isDefaultKeyAdded);
                }
            }
        }
        return selectedItems;
    }

    /**
     * Resets one leaf to its default intensity and then syncs it with paramSet. The first value is
     * overwritten from lookupFloatValues using the item's progress type as the fallback mode, e.g.
     * type 133376 has default 0.0 and with progress type 1 becomes 0.5. Leaves without a node,
     * path or first key are skipped entirely; a node with no values skips the reset but still goes
     * through selection.
     */
    private void updateItemState(EffectButtonItem item, Set<String> paramSet) {
        if (item.getNode() == null || TextUtils.isEmpty(item.getNode().getPath())) return;
        if (item.getNode().getKeys() == null || TextUtils.isEmpty(item.getNode().getKeys()[0])) return;
        if (item.getNode().getValues() != null && item.getNode().getValues().length > 0) {
            item.getNode().getValues()[0] = lookupFloatValues(item.getType(), item.getNode().getPath(), item.getProgressType())[0];
            // 带颜色的腮红，颜色使用定义的值
            if (item.getType() == 197120) {
                if (TextUtils.equals(item.getNode().getPath(), "blush/standard/mitao")) {
                    float[] rgba = {0.3f, 0.98f, 0.722f, 0.855f};
                    item.getNode().setValues(rgba);
                }
                else if (TextUtils.equals(item.getNode().getPath(), "blush/standard/shaishang")) {
                    float[] rgba = {0.3f, 1.0f, 0.565f, 0.443f};
                    item.getNode().setValues(rgba);
                }
            }
        }
        // A leaf whose "path+firstKey" is in paramSet is marked selected and applied; any other
        // leaf has its param cleared. The parent must be non-null for selected leaves because
        // isSingleSelect is called on it; in-group selection is set only under multi-select
        // parents.
        if (paramSet.contains(item.getNode().getPath() + "+" + item.getNode().getKeys()[0])) {
            item.setSelected(true);
            if (!item.getParent().isSingleSelect()) {
                item.setSelectedInGroup(true);
            }
            LocalParamDataManager.applyParam(item);
        }
        else {
            LocalParamDataManager.clearParam(item);
        }
    }

    /**
     * Only index 0 is zeroed, so extra values such as the colour components of the two standard
     * blushes survive; nodes without values are left alone.
     */
    private void clearItemValue(EffectButtonItem item) {
        if (item.getNode() != null && item.getNode().getValues() != null && item.getNode().getValues().length > 0) {
            item.getNode().getValues()[0] = 0.0f;
        }
    }

    /**
     * Items without a parent, or under a multi-select parent, are left unchanged; for a
     * single-select parent the selected child is cleared.
     */
    private void resetItemNode(EffectButtonItem item) {
        if (item.getParent() != null) {
            if(!item.getParent().isSingleSelect()) {
                return;
            }
            item.getParent().setSelectChild(null);
        }
    }

    /**
     * Each non-null item is appended, but it is marked selected only when its first value is above
     * zero; e.g. an old smooth value of 0.0 adds the smooth item unselected.
     */
    private void addActiveItem(ArrayList<EffectButtonItem> list, EffectButtonItem item) {
        if (list == null || item == null) {
            return;
        }
        if (item.getNode() != null &&
            item.getNode().getValues() != null && item.getNode().getValues().length > 0 &&
            item.getNode().getValues()[0] > 0) {
            item.setSelected(true);
        }
        list.add(item);
    }

    /**
     * Returns true, so buildFaceGroup includes the whiten item.
     */
    private boolean isWhitenEnabled() {
        return true;
    }

    /**
     * Depth-first walk that calls LocalParamDataManager.resetParam on each leaf; container nodes
     * themselves are not reset. The shown callers pass freshly built trees, so the leaves reset
     * are new objects carrying default values, not the cached ones.
     */
    private void applyLeaves(EffectButtonItem node) {
        if (node == null) {
            return;
        }
        if (node.hasChildren()) {
            EffectButtonItem[] items = node.getChildren();
            for (EffectButtonItem item : items) {
                applyLeaves(item);
            }
        } else {
            LocalParamDataManager.resetParam(node);
        }
    }

    /**
     * Restores the saved value for the leaf's "path+firstKey" into index 0 and flags it restored,
     * whether or not the key is selected. A selected key marks the leaf, adds it to the result
     * and, when default keys were added during this load, applies it. Example: a saved but
     * unselected "reshape_lite+Internal_Deform_Eye" at 0.5 gets value 0.5 but stays out of the
     * result. Selected leaves need a non-null parent for the isSingleSelect check.
     */
    private void collectItem(Set<EffectButtonItem> list, HashMap<String, Float> cacheMap, Set<String> paramSet, EffectButtonItem item, boolean isDefaultKeyAdded) {

        if (item.getNode() == null || TextUtils.isEmpty(item.getNode().getPath())) {
            return;
        }
        if (item.getNode().getKeys() == null || TextUtils.isEmpty(item.getNode().getKeys()[0])) {
            return;
        }
        String key = item.getNode().getPath() + "+" + item.getNode().getKeys()[0];
        Float defaultValue = cacheMap.get(key);
        if (defaultValue != null && item.getNode().getValues() != null && item.getNode().getValues().length > 0) {
            item.getNode().getValues()[0] = defaultValue;
            item.setValueRestored(true);
        }
        if (paramSet.contains(key)) {
            item.setSelected(true);
            if (!item.getParent().isSingleSelect()) {
                item.setSelectedInGroup(true);
            }
            list.add(item);
            if (isDefaultKeyAdded) {
                LocalParamDataManager.applyParam(item);
            }
        }
    }

    // 补全默认选中的美颜、美妆和花纸参数，有新增时返回 true
    private boolean addDefaultKeys(Set<String> paramSet, Set<String> keySet) {
        // Adds missing defaults to paramSet in place and reads keySet only for the lip and blush
        // checks. The three face keys, the eye shadow check and the palette keys test paramSet, so
        // a saved but unselected lip or blush blocks its default while an unselected eye shadow
        // does not. Example: with both sets empty and no group hidden, nine keys are added and
        // true is returned; when all nine are already selected nothing is added and false comes
        // back.
        boolean isDefaultKeyAdded = false;
        // Matches the "path+key" string of the smooth node built from androidLiteId, e.g.
        // "beauty_Android_lite+smooth".
        String androidKey = getAndroidLiteId() + "+smooth";
        if (!paramSet.contains(androidKey)) {
            paramSet.add(androidKey);
            isDefaultKeyAdded = true;
        }
        androidKey = getAndroidLiteId() + "+whiten";
        if (!paramSet.contains(androidKey)) {
            paramSet.add(androidKey);
            isDefaultKeyAdded = true;
        }
        androidKey = getAndroidLiteId() + "+sharp";
        if (!paramSet.contains(androidKey)) {
            paramSet.add(androidKey);
            isDefaultKeyAdded = true;
        }
        // Makeup defaults are skipped while getHideMeizhuang() is true, matching getGroup's
        // refusal to return the makeup group then.
        if (!BeautyEffectManager.Companion.getHideMeizhuang()) {
            boolean hasDouShaFenParam = false;
            // Lists every lip path built in buildMakeupItems; any saved one, selected or not,
            // counts as an existing lip choice, otherwise doushafen is selected by default.
            String[] doushafenKeys = new String[]{
                    "lip/lite/fuguhong",
                    "lip/lite/shaonvfen",
                    "lip/lite/yuanqiju",
                    "lip/lite/xiyouse",
                    "lip/lite/xiguahong",
                    "lip/lite/sironghong",
                    "lip/lite/zangjuse",
                    "lip/lite/meizise",
                    "lip/lite/shanhuse",
                    "lip/lite/doushafen"
            };
            for (String doushafenKey : doushafenKeys) {
                if (keySet.contains(doushafenKey + "+Internal_Makeup_Lips")) {
                    hasDouShaFenParam = true;
                    break;
                }
            }
            if (!hasDouShaFenParam) {
                paramSet.add("lip/lite/doushafen+Internal_Makeup_Lips");
                isDefaultKeyAdded = true;
            }

            // Same rule for the seven blush paths, all of which buildMakeupItems creates; the
            // colour blush mitao is the fallback choice.
            String[] qianxiawanskeys = new String[]{
                    "blush/lite/weixun",
                    "blush/lite/richang",
                    "blush/standard/mitao",
                    "blush/lite/tiancheng",
                    "blush/lite/qiaopi",
                    "blush/lite/xinji",
                    "blush/standard/shaishang"
            };
            boolean hasqianxiawanskeys = false;
            for (String qianxiawans : qianxiawanskeys) {
                if (keySet.contains(qianxiawans + "+Internal_Makeup_Blusher")) {
                    hasqianxiawanskeys = true;
                    break;
                }
            }
            if (!hasqianxiawanskeys) {
                paramSet.add("blush/standard/mitao+Internal_Makeup_Blusher"); // 默认加一个
                isDefaultKeyAdded = true;
            }

            // The seven eye shadow paths built in buildMakeupItems, tested against paramSet, so
            // only a selected eye shadow prevents naichase from being added. No eyebrow default is
            // added anywhere in this method.
            String[] eyeskeys = new String[]{
                    "eyeshadow/wanxiahong",
                    "eyeshadow/shaonvfen",
                    "eyeshadow/qizhifen",
                    "eyeshadow/meizihong",
                    "eyeshadow/jiaotangzong",
                    "eyeshadow/yuanqiju",
                    "eyeshadow/naichase"
            };
            boolean hasEyesKeys = false;
            for (String eyekey : eyeskeys) {
                if (paramSet.contains(eyekey + "+Internal_Makeup_Eye")) {
                    hasEyesKeys = true;
                    break;
                }
            }
            if (!hasEyesKeys) {
                paramSet.add("eyeshadow/naichase+Internal_Makeup_Eye"); // 默认加一个
                isDefaultKeyAdded = true;
            }
        }
        // These three keys match the temperature, saturation and light buttons in
        // buildPaletteGroup, which start at 0.25, 0.37 and 0.7.
        if(!BeautyEffectManager.Companion.getHideHuazhi()) {
            if (!paramSet.contains("palette/color+Intensity_Temperature")) {
                paramSet.add("palette/color+Intensity_Temperature");
                isDefaultKeyAdded = true;
            }
            if (!paramSet.contains("palette/color+Intensity_Saturation")) {
                paramSet.add("palette/color+Intensity_Saturation");
                isDefaultKeyAdded = true;
            }
            if (!paramSet.contains("palette/light+Intensity_Light")) {
                paramSet.add("palette/light+Intensity_Light");
                isDefaultKeyAdded = true;
            }
        }
        return isDefaultKeyAdded;
    }

    private String getReshapeLiteId() {
        return reshapeLiteId;
    }

    private String getAndroidLiteId() {
        return androidLiteId;
    }

    /**
     * Keeps the first item met for each node path, in the iteration order of setItems, and skips
     * items without a node; several palette buttons share one path, so they collapse into one
     * entry. Descriptions are filled in selection order, then refilled after the codes are
     * reordered so that arrayDesces[i] belongs to arrayCodes[i]. Row 0 of the result holds paths
     * and row 1 descriptions.
     */
    public static String[][] buildNameArrays(Set<EffectButtonItem> setItems) {
        List<EffectButtonItem> uniqueItems = new ArrayList<>();
        Set<String> codes = new HashSet<>();
        for (EffectButtonItem item : setItems) {
            if(item.getNode() == null) {
                continue;
            }
            if (codes.contains(item.getNode().getPath())) {
                continue;
            }
            codes.add(item.getNode().getPath());
            uniqueItems.add(item);
        }

        String[] arrayCodes = new String[uniqueItems.size()];
        String[] arrayDesces = new String[uniqueItems.size()];
        // 通过循环遍历，给数组元素赋值
        for (int i = 0; i < uniqueItems.size(); i++) {
            arrayCodes[i] = uniqueItems.get(i).getNode().getPath();
            arrayDesces[i] = uniqueItems.get(i).getNode().getDesc();
        }
        arrayCodes = reorderPaletteCodes(arrayCodes);
        // Paths are unique after deduplication and reordering only permutes them, so exactly one
        // item matches each index.
        for (int i = 0; i < arrayCodes.length; i++) {
            for (EffectButtonItem uniqueItem : uniqueItems) {
                if (TextUtils.equals(uniqueItem.getNode().getPath(), arrayCodes[i])) {
                    arrayDesces[i] = uniqueItem.getNode().getDesc();
                }
            }
        }
        String[][] nameArrays = new String[][]{arrayCodes, arrayDesces};
        return nameArrays;
    }

    // 注意：花纸要按照特定顺序
    private static String[] reorderPaletteCodes(String[] originCodes) {
        // Codes matched with == against the five palette paths move to the end in the order of
        // paletteCodes, while all other codes keep their relative order. Example: matching entries
        // ["palette/light", "reshape_lite", "palette/color"] become ["reshape_lite",
        // "palette/color", "palette/light"]. The length is preserved for input without duplicates.
        String[] orderCodes = new String[]{};
        String[] paletteCodes = new String[]{"palette/color", "palette/contrast","palette/light","palette/vignette","palette/particle"};
        String[] remainCodes = originCodes;
        for (int i = 0; i < originCodes.length; i++) {
            String code = originCodes[i];
            for (int j = 0; j < paletteCodes.length; j++) {
                // Each match grows orderCodes by one copied slot and rebuilds remainCodes without
                // that code; the list removal drops the first equal entry.
                if (code ==  paletteCodes[j]) {
                    // 扩容数组
                    String[] newOrderCodes = new String[orderCodes.length + 1];
                    System.arraycopy(orderCodes, 0, newOrderCodes, 0, orderCodes.length);
                    // 将新元素添加到数组末尾
                    newOrderCodes[orderCodes.length] = code;
                    // 从剩余数组中移除花纸
                    List<String> mutableList = new ArrayList<>(Arrays.asList(remainCodes));
                    mutableList.remove(code);
                    remainCodes = new String[mutableList.size()];
                    mutableList.toArray(remainCodes);
                    orderCodes = newOrderCodes;
                }
            }
        }
        String[] orderRemains = new String[]{};
        // 花纸按固定顺序附加在后面
        for (int i = 0; i < paletteCodes.length; i++) {
            // The outer loop over paletteCodes fixes the output order, so matched codes come out
            // as color, contrast, light, vignette, particle regardless of their input order.
            for (int j = 0; j < orderCodes.length; j++) {
                if (paletteCodes[i] == orderCodes[j]) {
                    // 扩容数组
                    String[] newOrderRemains = new String[orderRemains.length + 1];
                    System.arraycopy(orderRemains, 0, newOrderRemains, 0, orderRemains.length);
                    // 将新元素添加到数组末尾
                    newOrderRemains[orderRemains.length] = orderCodes[j];
                    orderRemains = newOrderRemains;
                }
            }
        }
        // Non-palette codes come first and the ordered palette codes are appended after them.
        List<String> mutableList = new ArrayList<>(Arrays.asList(remainCodes));
        mutableList.addAll(Arrays.asList(orderRemains));
        String[] newArray = new String[mutableList.size()];
        mutableList.toArray(newArray);
        return newArray;
    }

    /**
     * Builds a new basic tree on each call; it does not go through itemCache, and the result is
     * also kept in lastBasicGroup.
     */
    public EffectButtonItem getBasicGroup(int type) {
        return buildBasicGroup();
    }

    /**
     * Seeds the four basic items from BeautyEffectManager's old smooth, whiten, big-eyes and
     * thin-face values instead of the default map, and addActiveItem selects the ones above zero.
     * The group type is 65536, as with the face group, but this tree is separate from the cached
     * one.
     */
    private EffectButtonItem buildBasicGroup() {
        String androidLite = getAndroidLiteId();
        ArrayList<EffectButtonItem> sourceSubList = new ArrayList<EffectButtonItem>();
        sourceSubList.add(new EffectButtonItem(-1, R.drawable.K, R.string.h0));
        addActiveItem(sourceSubList, new EffectButtonItem(65792, R.drawable.s1, R.string.L,
                new ComposerNode(androidLite, "smooth", BeautyEffectManager.Companion.getInstance().getOldSmooth())));
        addActiveItem(sourceSubList, new EffectButtonItem(66048, R.drawable.t1, R.string.N,
                new ComposerNode(androidLite, "whiten", BeautyEffectManager.Companion.getInstance().getOldWhiten())));
        addActiveItem(sourceSubList, new EffectButtonItem(66816, R.drawable.Y3, R.string.H,
                new ComposerNode(androidLite, "bigeyes", BeautyEffectManager.Companion.getInstance().getOldBigEyes())));
        addActiveItem(sourceSubList, new EffectButtonItem(67072, R.drawable.Z3, R.string.M,
                new ComposerNode(androidLite, "thinface", BeautyEffectManager.Companion.getInstance().getOldThinFace())));
        lastBasicGroup = new EffectButtonItem(65536, sourceSubList.toArray(new EffectButtonItem[sourceSubList.size()]));
        return lastBasicGroup;
    }

    /**
     * Works on the siblings of group (its parent's children), walking two levels like
     * loadSelectedItems; a null or parentless group leaves every item unchanged. In the normal
     * version each sibling leaf's first value is zeroed and the method returns without touching
     * selection.
     */
    public void updateSubItems(EffectButtonItem group) {

        // 普通版处理
        if (BeautyEffectManager.Companion.getInstance().isNormalVersion()) {
            if (group != null
                    && group.getParent() != null
                    && group.getParent().hasChildren()) {
                EffectButtonItem[] basicSubItems = group.getParent().getChildren();
                for (EffectButtonItem basicSubItem : basicSubItems) {
                    if (basicSubItem.hasChildren()) {
                        EffectButtonItem[] subItems = basicSubItem.getChildren();
                        for (EffectButtonItem subItem : subItems) {
                            clearItemValue(subItem);
                        }
                    } else {
                        clearItemValue(basicSubItem);
                    }
                }
            }
            return;
        }
        // 专业版处理
        HashSet<String> keySet = new HashSet<>();
        // Passing the same empty set as both arguments means the lip and blush checks see only
        // keys added earlier in this call, so keySet ends up holding just the default keys, nine
        // when no group is hidden. Each sibling leaf then gets its default value back and is
        // selected and applied when it is a default, or has its param cleared otherwise; e.g.
        // "blush/lite/weixun" is cleared and "blush/standard/mitao" selected.
        addDefaultKeys(keySet, keySet);
        if (group != null
                && group.getParent() != null
                && group.getParent().hasChildren()) {
            EffectButtonItem[] basicSubItems = group.getParent().getChildren();
            for (EffectButtonItem basicSubItem : basicSubItems) {
                if (basicSubItem.hasChildren()) {
                    EffectButtonItem[] subItems = basicSubItem.getChildren();
                    for (EffectButtonItem subItem : subItems) {
                        updateItemState(subItem, keySet);
                    }
                } else {
                    updateItemState(basicSubItem, keySet);
                }
            }
        }
    }

    /**
     * Passes the leaves of a newly built body tree, not the cached items, to resetParam.
     */
    public void resetBodyParams() {
        applyLeaves(buildBodyGroup());
    }

    /**
     * The palette tree is built even while getHideHuazhi() is true, since this path does not
     * consult getGroup.
     */
    public void resetPaletteParams() {
        applyLeaves(buildPaletteGroup());
    }

    /**
     * Likewise builds the makeup tree regardless of getHideMeizhuang().
     */
    public void resetMakeupParams() {
        applyLeaves(buildMakeupGroup());
    }

    /**
     * Mode 0 keeps zero defaults at 0.0; e.g. 395520 gives {0.0}.
     */
    public static float[] getFloatValues(int beautyType) {
        return lookupFloatValues(beautyType, null, 0);
    }

    /**
     * Any non-zero fallbackMode turns a 0.0 default into 0.5; e.g. 141824 with mode 2 gives {0.5},
     * while 131584 keeps 0.35.
     */
    public static float[] getFloatValuesWithFallback(int beautyType, int fallbackMode) {
        return lookupFloatValues(beautyType, null, fallbackMode);
    }

    // fallbackMode 非0时，默认值为0则改用0.5
    public static float[] lookupFloatValues(int beautyType, String beautyKey, int fallbackMode) {
        // 豆沙粉口红使用固定的默认强度
        if (beautyType == 196864 && TextUtils.equals(beautyKey, "lip/lite/doushafen")) {
            // doushafen gets 0.3 whatever the fallback mode, while other lip paths under 196864
            // read 0.5 from the map; any other beautyKey, including null, skips this branch.
            return new float[] { 0.3f };
        }
        // A Float entry becomes a one-element array and a float[] entry is copied, so callers can
        // write into the result without touching the map; a missing type yields {0.0}. Only index
        // 0 decides the fallback, so a 0.0 default with fallbackMode 1 returns {0.5}, e.g. 133376,
        // while 327936 stays {0.25}.
        float[] defaultCache = null;

        Object listObj = getDefaultValueMap().get(beautyType);
        if (listObj != null) {
            if (listObj instanceof Float) {
                defaultCache = new float[] { (Float) listObj };
            } else if (listObj instanceof float[]) {
                float[] src = (float[]) listObj;
                defaultCache = Arrays.copyOf(src, src.length);
            }
        }
        float[] defaultValues = (defaultCache != null) ? defaultCache : new float[] { 0.0f };
        if (fallbackMode != 0 && defaultValues[0] == 0.0f) {
            return new float[] { 0.5f };
        }
        return defaultValues;
    }

    /**
     * Delegates to buildFaceGroup; getGroup caches what it returns.
     */
    private EffectButtonItem createFaceGroup() {
        return buildFaceGroup();
    }

    /**
     * Builds the face tree: the type -1 entry and four direct intensity items, followed by a face
     * shape container and a container of eye, nose, mouth and teeth items. Default values come
     * from the map; chin, forehead, nose, nose move and mouth zoom use fallback modes, so they
     * start at 0.5 instead of 0.0.
     */
    private EffectButtonItem buildFaceGroup() {
        String androidLite = getAndroidLiteId();
        ArrayList<EffectButtonItem> sourceSubList = new ArrayList<EffectButtonItem>();
        sourceSubList.add(new EffectButtonItem(-1, R.drawable.K, R.string.h0));
        sourceSubList.add(new EffectButtonItem(65792,
                R.drawable.s1, R.string.L, new ComposerNode(androidLite, "smooth", getFloatValues(65792)[0])));
        if (isWhitenEnabled()) {
            sourceSubList.add(new EffectButtonItem(66048,
                    R.drawable.t1, R.string.N, new ComposerNode(androidLite, "whiten", getFloatValues(66048)[0])));
        }
        sourceSubList.add(new EffectButtonItem(66304,
                R.drawable.r1, R.string.J, new ComposerNode(androidLite, "sharp", getFloatValues(66304)[0])));

        sourceSubList.add(new EffectButtonItem(66560,
                R.drawable.j1, R.string.I, new ComposerNode(androidLite, "clear", getFloatValues(66560)[0])));

        // getReshapeLiteId returns reshapeLiteId, so nodes built with reshapeId and with
        // reshapeLiteId share the same path.
        String reshapeId = getReshapeLiteId();

        EffectButtonItem groupShape = null;
        {
            EffectButtonItem item = new EffectButtonItem(-1,
                    R.drawable.K, R.string.h0);
            int count = 0;
            // Nine slots for the type -1 entry and eight shape items; the size must equal the
            // number of count++ writes, since too few slots throw ArrayIndexOutOfBoundsException
            // and spare ones stay null, which the two-level walks in this class would dereference.
            EffectButtonItem[] subItems = new EffectButtonItem[9];
            subItems[count++] = item;

            item = new EffectButtonItem(131584,
                    R.drawable.i1, R.string.Y, new ComposerNode(reshapeLiteId, "Internal_Deform_Overall", getFloatValues(131584)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(131840,
                    R.drawable.n1, R.string.Z, new ComposerNode(reshapeLiteId, "Internal_Deform_Face", getFloatValues(131840)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(132096,
                    R.drawable.m1, R.string.V, new ComposerNode(reshapeLiteId, "Internal_Deform_CutFace", getFloatValues(132096)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(132864,
                    R.drawable.k1, R.string.T, new ComposerNode(reshapeLiteId, "Internal_Deform_Zoom_Cheekbone", getFloatValues(132864)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(133120,
                    R.drawable.p1, R.string.X, new ComposerNode(reshapeLiteId, "Internal_Deform_Zoom_Jawbone", getFloatValues(133120)[0]));
            subItems[count++] = item;

            // Chin and forehead use fallback mode 1, so their 0.0 defaults start at 0.5; the same
            // 1 is passed as the last constructor argument.
            item = new EffectButtonItem(133376,
                    R.drawable.l1, R.string.U, new ComposerNode(reshapeLiteId, "Internal_Deform_Chin", getFloatValuesWithFallback(133376, 1)[0]), 1);
            subItems[count++] = item;

            item = new EffectButtonItem(132608,
                    R.drawable.o1, R.string.a0, new ComposerNode(reshapeLiteId, "Internal_Deform_Forehead", getFloatValuesWithFallback(132608, 1)[0]), 1);
            subItems[count++] = item;

            // The smile-fold item sits on beauty4ItemsId rather than the reshape resource.
            item = new EffectButtonItem(140544,
                    R.drawable.q1, R.string.K, new ComposerNode(beauty4ItemsId, "BEF_BEAUTY_SMILES_FOLDS", getFloatValues(140544)[0]));
            subItems[count++] = item;

            // Both face containers carry type 131328.
            groupShape = new EffectButtonItem(131328,
                    R.drawable.l2, R.string.W, subItems);
        }


        EffectButtonItem groupNoseLip = null;
        {
            int count = 0;
            // Eleven slots: the type -1 entry plus ten items; the same sizing rule as the shape
            // array applies.
            EffectButtonItem[] subItems = new EffectButtonItem[11];

            EffectButtonItem item = null;
            item = new EffectButtonItem(-1,
                    R.drawable.K, R.string.h0);
            subItems[count++] = item;

            item = new EffectButtonItem(136448,
                    R.drawable.C1, R.string.R, new ComposerNode(reshapeLiteId, "Internal_Deform_Eye", getFloatValues(136448)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(137216,
                    R.drawable.A1, R.string.P, new ComposerNode(reshapeId, "Internal_Deform_Eye_Move", getFloatValues(137216)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(137472,
                    R.drawable.D1, R.string.S, new ComposerNode(reshapeId, "Internal_Eye_Spacing", getFloatValues(137472)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(138496,
                    R.drawable.B1, R.string.Q, new ComposerNode(reshapeId, "Internal_Deform_RotateEye", getFloatValues(138496)[0]));
            subItems[count++] = item;

            // Fallback mode 2 behaves like 1 in lookupFloatValues, since only zero versus non-zero
            // matters; this nose default becomes 0.5.
            item = new EffectButtonItem(141824,
                    R.drawable.J1, R.string.f0, new ComposerNode(reshapeLiteId, "Internal_Deform_Nose", getFloatValuesWithFallback(141824, 2)[0]), 2);
            subItems[count++] = item;
            item = new EffectButtonItem(142336,
                    R.drawable.I1, R.string.e0, new ComposerNode(reshapeLiteId, "Internal_Deform_MovNose", getFloatValuesWithFallback(142336, 1)[0]), 1);
            subItems[count++] = item;

            item = new EffectButtonItem(151808,
                    R.drawable.H1, R.string.d0, new ComposerNode(reshapeLiteId, "Internal_Deform_ZoomMouth", getFloatValuesWithFallback(151808, 1)[0]), 1);
            subItems[count++] = item;

            item = new EffectButtonItem(152320,
                    R.drawable.E1, R.string.b0, new ComposerNode(reshapeId, "Internal_Deform_MovMouth", getFloatValues(152320)[0]));
            subItems[count++] = item;

            item = new EffectButtonItem(152576,
                    R.drawable.F1, R.string.c0, new ComposerNode(reshapeId, "Internal_Deform_MouthCorner", getFloatValues(152576)[0]));
            subItems[count++] = item;

            // The teeth item also uses the beauty4ItemsId path.
            item = new EffectButtonItem(140800,
                    R.drawable.G1, R.string.O, new ComposerNode(beauty4ItemsId, "BEF_BEAUTY_WHITEN_TEETH", getFloatValues(140800)[0]));
            subItems[count++] = item;

            groupNoseLip = new EffectButtonItem(131328,
                    R.drawable.C2, R.string.g0, subItems);
        }

        // Containers go after the direct items, so the face list reads: type -1 entry, smooth,
        // whiten, sharp, clear, shape container, then the eye-nose-mouth container.
        sourceSubList.add(groupShape);
        sourceSubList.add(groupNoseLip);

        EffectButtonItem[] items = sourceSubList.toArray(new EffectButtonItem[sourceSubList.size()]);
        return new EffectButtonItem(65536, items);
    }

    /**
     * Five slots: the type -1 entry plus four containers whose children come from
     * buildMakeupItems; each container shares its type with its leaves, and the trailing false is
     * passed to each.
     */
    private EffectButtonItem buildMakeupGroup() {
        EffectButtonItem[] makeups = new EffectButtonItem[5];
        int count = 0;

        EffectButtonItem item = new EffectButtonItem(-1,
                R.drawable.K, R.string.h0);
        makeups[count++] = item;

        item = new EffectButtonItem(
                196864,
                R.drawable.x1,
                R.string.J2,
                buildMakeupItems(196864),
                false);
        makeups[count++] = item;
        item = new EffectButtonItem(
                197120,
                R.drawable.u1,
                R.string.G2,
                buildMakeupItems(197120),
                false);
        makeups[count++] = item;

        item = new EffectButtonItem(
                198400,
                R.drawable.v1,
                R.string.I2,
                buildMakeupItems(198400),
                false);
        makeups[count++] = item;

        item = new EffectButtonItem(
                198144,
                R.drawable.w1,
                R.string.H2,
                buildMakeupItems(198144),
                false);
        makeups[count++] = item;


        return new EffectButtonItem(196608, makeups);
    }

    /**
     * Twelve slots: the type -1 entry plus eleven buttons. Several buttons share a path and differ
     * only by key, e.g. four on "palette/light", so buildNameArrays reports one entry per path.
     * With mode 1 the hue, contrast, highlight and light-sensation buttons start at 0.5, while
     * shadow, particle, fade and vignette use mode 0 and start at 0.0.
     */
    private EffectButtonItem buildPaletteGroup() {

        EffectButtonItem[] outMakeups = new EffectButtonItem[12];

        int count = 0;
        EffectButtonItem item = new EffectButtonItem(-1, R.drawable.K,R.string.h0);
        outMakeups[count++] = item;

        EffectButtonItem temperatureButton =  new EffectButtonItem(327936,
                R.drawable.x2,R.string.c3, new ComposerNode("palette/color", "Intensity_Temperature", getFloatValuesWithFallback(327936, 1)[0]), 1);
        outMakeups[count++] = temperatureButton;

        EffectButtonItem hueButton =  new EffectButtonItem(328192,
                R.drawable.A2,R.string.d3, new ComposerNode("palette/light", "Intensity_Hue", getFloatValuesWithFallback(328192, 1)[0]), 1);
        outMakeups[count++] = hueButton;

        EffectButtonItem saturationButton =  new EffectButtonItem(328448,
                R.drawable.u2,R.string.a3, new ComposerNode("palette/color", "Intensity_Saturation", getFloatValuesWithFallback(328448, 1)[0]), 1);
        outMakeups[count++] = saturationButton;

        EffectButtonItem exposerButton =  new EffectButtonItem(328704,
                R.drawable.f2,R.string.U2, new ComposerNode("palette/light", "Intensity_Light", getFloatValuesWithFallback(328704, 1)[0]), 1);
        outMakeups[count++] = exposerButton;

        EffectButtonItem contrastButton =  new EffectButtonItem(328960,
                R.drawable.g2,R.string.V2, new ComposerNode("palette/contrast", "Intensity_Contrast", getFloatValuesWithFallback(328960, 1)[0]), 1);
        outMakeups[count++] = contrastButton;

        EffectButtonItem brightenButton =  new EffectButtonItem(329216,
                R.drawable.n2,R.string.X2, new ComposerNode("palette/light", "Intensity_Highlight", getFloatValuesWithFallback(329216, 1)[0]), 1);
        outMakeups[count++] = brightenButton;

        EffectButtonItem shallowButton =  new EffectButtonItem(329472,
                R.drawable.v2,R.string.b3, new ComposerNode("palette/color", "Intensity_Shadow", getFloatValuesWithFallback(329472, 0)[0]), 0);
        outMakeups[count++] = shallowButton;

        EffectButtonItem sensationButton =  new EffectButtonItem(329728,
                R.drawable.o2,R.string.Y2, new ComposerNode("palette/light", "Intensity_Light_Sensation", getFloatValuesWithFallback(329728, 1)[0]), 1);
        outMakeups[count++] = sensationButton;

        EffectButtonItem particleButton =  new EffectButtonItem(329984,
                R.drawable.r2,R.string.Z2, new ComposerNode("palette/particle", "Intensity_Particle", getFloatValuesWithFallback(329984, 0)[0]), 0);
        outMakeups[count++] = particleButton;

        EffectButtonItem fadeButton =  new EffectButtonItem(330240,
                R.drawable.m2,R.string.W2, new ComposerNode("palette/color", "Intensity_Fade", getFloatValuesWithFallback(330240, 0)[0]), 0);
        outMakeups[count++] = fadeButton;

        EffectButtonItem vignetteButton =  new EffectButtonItem(330496,
                R.drawable.B2,R.string.e3, new ComposerNode("palette/vignette", "Intensity_Vignette", getFloatValuesWithFallback(330496, 0)[0]), 0);
        outMakeups[count++] = vignetteButton;


        return new EffectButtonItem(327680, outMakeups);
    }

    /**
     * Eight slots: the type -1 entry plus seven items on allSlimPath, each with mode 0 and a 0.0
     * default, so every body item starts at 0.0. Only the hip item passes a trailing 0 argument.
     */
    private EffectButtonItem buildBodyGroup() {

        EffectButtonItem[] outMakeups = new EffectButtonItem[8];

        int count = 0;
        EffectButtonItem item = new EffectButtonItem(-1, R.drawable.K,R.string.h0);
        outMakeups[count++] = item;

        EffectButtonItem headButton =  new EffectButtonItem(395520,
                R.drawable.e1,R.string.E, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_SHRINK_HEAD", getFloatValuesWithFallback(395520, 0)[0]));
        outMakeups[count++] = headButton;

        EffectButtonItem waistButton =  new EffectButtonItem(393472,
                R.drawable.d1,R.string.F, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_THIN", getFloatValuesWithFallback(393472, 0)[0]));
        outMakeups[count++] = waistButton;

        EffectButtonItem armButton =  new EffectButtonItem(395264,
                R.drawable.f1,R.string.A, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_SLIM_ARM", getFloatValuesWithFallback(395264, 0)[0]));
        outMakeups[count++] = armButton;

        EffectButtonItem legButton =  new EffectButtonItem(393984,
                R.drawable.g1,R.string.C, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_SLIM_LEG", getFloatValuesWithFallback(393984, 0)[0]));
        outMakeups[count++] = legButton;

        EffectButtonItem lengthButton =  new EffectButtonItem(393728,
                R.drawable.c1,R.string.D, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_LONG_LEG", getFloatValuesWithFallback(393728, 0)[0]));
        outMakeups[count++] = lengthButton;

        EffectButtonItem waist2Button =  new EffectButtonItem(394240,
                R.drawable.h1,R.string.G, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_SLIM_WAIST", getFloatValuesWithFallback(394240, 0)[0]));
        outMakeups[count++] = waist2Button;

        EffectButtonItem hipButton =  new EffectButtonItem(394752,
                R.drawable.b1,R.string.B, new ComposerNode(allSlimPath, "BEF_BEAUTY_BODY_ENHANCE_HIP", getFloatValuesWithFallback(394752, 0)[0]), 0);
        outMakeups[count++] = hipButton;


        return new EffectButtonItem(393216, outMakeups);
    }

     /**
      * Chooses the list by type & ~0xff, so a type differing only in its low byte, such as 196865,
      * gets the lip list; unknown types return null. Each list starts with a type -1 entry, and
      * its leaves share the container's type.
      */
     private EffectButtonItem[] buildMakeupItems(int type) {
            switch (type & ~0xff) {
                case 196864: {
                    EffectButtonItem lipsItem = new EffectButtonItem(
                            -1,
                            R.drawable.K,
                            R.string.h0);

                    // doushafen is the only lip looked up with its path, so it starts at 0.3;
                    // every other lip uses getFloatValues and starts at 0.5.
                    EffectButtonItem lipsItem1 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.f2,
                            new ComposerNode("lip/lite/doushafen", "Internal_Makeup_Lips", lookupFloatValues(196864, "lip/lite/doushafen", 0)[0]));

                    EffectButtonItem lipsItem2 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.g2,
                            new ComposerNode("lip/lite/fuguhong", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem3 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.j2,
                            new ComposerNode("lip/lite/shaonvfen", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem4 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.n2,
                            new ComposerNode("lip/lite/yuanqiju", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem5 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.m2,
                            new ComposerNode("lip/lite/xiyouse", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem6 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.l2,
                            new ComposerNode("lip/lite/xiguahong", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem7 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.k2,
                            new ComposerNode("lip/lite/sironghong", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem8 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.o2,
                            new ComposerNode("lip/lite/zangjuse", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem10 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.h2,
                            new ComposerNode("lip/lite/meizise", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    EffectButtonItem lipsItem11 = new EffectButtonItem(
                            196864,
                            R.drawable.x1,
                            R.string.i2,
                            new ComposerNode("lip/lite/shanhuse", "Internal_Makeup_Lips", getFloatValues(196864)[0]));

                    // Eleven slots filled in display order, with doushafen right after the type -1
                    // entry.
                    EffectButtonItem[] lipss = new EffectButtonItem[11];
                    lipss[0] = lipsItem;
                    lipss[1] = lipsItem1;
                    lipss[2] = lipsItem2;
                    lipss[3] = lipsItem3;
                    lipss[4] = lipsItem4;
                    lipss[5] = lipsItem5;
                    lipss[6] = lipsItem6;
                    lipss[7] = lipsItem7;
                    lipss[8] = lipsItem8;
                    lipss[9] = lipsItem10;
                    lipss[10] = lipsItem11;

                    return lipss;
                }

                case 197120: {

                    EffectButtonItem blushItem = new EffectButtonItem(
                            -1,
                            R.drawable.K,
                            R.string.h0);

                    EffectButtonItem blushItem1 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.q0,
                            new ComposerNode("blush/lite/weixun", "Internal_Makeup_Blusher", getFloatValues(197120)[0]));

                    EffectButtonItem blushItem2 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.n0,
                            new ComposerNode("blush/lite/richang", "Internal_Makeup_Blusher", getFloatValues(197120)[0]));

                    // Colour blush with four keys and four values: index 0 (0.3) pairs with
                    // Internal_Makeup_Blusher and indices 1 to 3 pair with R, G, B and equal the
                    // ColorItem components; only the first key forms its "path+key" match string,
                    // and updateItemState writes the same four numbers back on reset.
                    EffectButtonItem blushItem3 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.l0,
                            new ComposerNode("blush/standard/mitao", new String[]{"Internal_Makeup_Blusher", "R", "G", "B"}, new float[]{0.3f, 0.98f, 0.722f, 0.855f}),
                            new ColorItem(R.string.j0, 0.98f, 0.722f, 0.855f));

                    EffectButtonItem blushItem4 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.p0,
                            new ComposerNode("blush/lite/tiancheng", "Internal_Makeup_Blusher", getFloatValues(197120)[0]));

                    EffectButtonItem blushItem5 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.m0,
                            new ComposerNode("blush/lite/qiaopi", "Internal_Makeup_Blusher", getFloatValues(197120)[0]));

                    EffectButtonItem blushItem6 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.r0,
                            new ComposerNode("blush/lite/xinji", "Internal_Makeup_Blusher", getFloatValues(197120)[0]));

                    // Second colour blush with the same layout as mitao and its own three colour
                    // components.
                    EffectButtonItem blushItem7 = new EffectButtonItem(
                            197120,
                            R.drawable.u1,
                            R.string.o0,
                            new ComposerNode("blush/standard/shaishang", new String[]{"Internal_Makeup_Blusher", "R", "G", "B"}, new float[]{0.3f, 1.0f, 0.565f, 0.443f}),
                            new ColorItem(R.string.k0, 1.0f, 0.565f, 0.443f));
                    // Eight slots: the type -1 entry plus seven blushes, matching the seven blush
                    // paths checked in addDefaultKeys.
                    EffectButtonItem[] blusher = new EffectButtonItem[8];
                    blusher[0] = blushItem;
                    blusher[1] = blushItem1;
                    blusher[2] = blushItem2;
                    blusher[3] = blushItem3;
                    blusher[4] = blushItem4;
                    blusher[5] = blushItem5;
                    blusher[6] = blushItem6;
                    blusher[7] = blushItem7;

                    return blusher;
                }

                case 198400: {

                    EffectButtonItem browItem = new EffectButtonItem(
                            -1,
                            R.drawable.K,
                            R.string.h0);

                    // Eyebrow items default to 0.35; addDefaultKeys adds no eyebrow key, so none
                    // is selected by default.
                    EffectButtonItem browItem1 = new EffectButtonItem(
                            198400,
                            R.drawable.v1,
                            R.string.d1,
                            new ComposerNode("eyebrow/lite/BR01", "Internal_Makeup_Brow", getFloatValues(198400)[0]));

                    EffectButtonItem browItem2 = new EffectButtonItem(
                            198400,
                            R.drawable.v1,
                            R.string.a1,
                            new ComposerNode("eyebrow/lite/BK01", "Internal_Makeup_Brow", getFloatValues(198400)[0]));

                    EffectButtonItem browItem3 = new EffectButtonItem(
                            198400,
                            R.drawable.v1,
                            R.string.b1,
                            new ComposerNode("eyebrow/lite/BK02", "Internal_Makeup_Brow", getFloatValues(198400)[0]));

                    EffectButtonItem browItem4 = new EffectButtonItem(
                            198400,
                            R.drawable.v1,
                            R.string.c1,
                            new ComposerNode("eyebrow/lite/BK03", "Internal_Makeup_Brow", getFloatValues(198400)[0]));

                    // Five slots: the type -1 entry plus four eyebrows.
                    EffectButtonItem[] brow = new EffectButtonItem[5];
                    brow[0] = browItem;
                    brow[1] = browItem1;
                    brow[2] = browItem2;
                    brow[3] = browItem3;
                    brow[4] = browItem4;

                    return brow;
                }

                case 198144: {

                    EffectButtonItem eyesItem = new EffectButtonItem(
                            -1,
                            R.drawable.K,
                            R.string.h0);

                    // naichase is listed first here and is also the eye shadow default added by
                    // addDefaultKeys.
                    EffectButtonItem eyesItem1 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.V0,
                            new ComposerNode("eyeshadow/naichase", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    EffectButtonItem eyesItem2 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.Y0,
                            new ComposerNode("eyeshadow/wanxiahong", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    EffectButtonItem eyesItem3 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.X0,
                            new ComposerNode("eyeshadow/shaonvfen", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    EffectButtonItem eyesItem4 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.W0,
                            new ComposerNode("eyeshadow/qizhifen", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    EffectButtonItem eyesItem5 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.U0,
                            new ComposerNode("eyeshadow/meizihong", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    EffectButtonItem eyesItem6 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.T0,
                            new ComposerNode("eyeshadow/jiaotangzong", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    EffectButtonItem eyesItem7 = new EffectButtonItem(
                            198144,
                            R.drawable.w1,
                            R.string.Z0,
                            new ComposerNode("eyeshadow/yuanqiju", "Internal_Makeup_Eye", getFloatValues(198144)[0]));

                    // Eight slots: the type -1 entry plus seven eye shadows.
                    EffectButtonItem[] eyes = new EffectButtonItem[8];
                    eyes[0] = eyesItem;
                    eyes[1] = eyesItem1;
                    eyes[2] = eyesItem2;
                    eyes[3] = eyesItem3;
                    eyes[4] = eyesItem4;
                    eyes[5] = eyesItem5;
                    eyes[6] = eyesItem6;
                    eyes[7] = eyesItem7;

                    return eyes;
                }
                default:
                    // Reached for types outside the four makeup lists; buildMakeupGroup passes
                    // only those four.
                    return null;
            }
        }
}
