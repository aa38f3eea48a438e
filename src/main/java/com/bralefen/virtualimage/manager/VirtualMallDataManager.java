/*
 * Keeps the avatar mall state in one shared, lazily created instance. unitInfos links each unit
 * file to its tab, goods, free flag, client version and replacement units. selectedUnits holds the
 * worn units and tabSelectedUnits holds the unit worn on each tab. parseMallData fills these from
 * the cached goods-list JSON and the preload unit list, and builds the tab model in mallInfo. Tab
 * lookups in the wearing methods depend on that data. selectUnit and updateSelection wear units
 * through setTabUnit, which keeps one unit per tab and notifies the listener only when apply is
 * true. A tab "7" unit is recorded on tabs "8" and "10".
 */
package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.google.gson.Gson;
import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualMallInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualMallMapItemInfo;
import com.bralefen.virtualimage.info.VirtualMallNormalTabInfo;
import com.bralefen.virtualimage.info.VirtualMallSetTabInfo;
import com.bralefen.virtualimage.info.VirtualMallTabInfo;
import com.bralefen.virtualimage.info.VirtualUintMapInfo;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualMallDataManager {

    private static final String TAG = "VirtualMallDataManager";
    /**
     * Created by the first getInstance call and returned unchanged afterwards.
     */
    private static VirtualMallDataManager instance;
    private static final String TAB_KEY = "tab";
    private static final String GOODS_LIST_KEY = "goodsList";
    private DataHandleListener listener;
    /**
     * Stored and returned only; no other method here reads it.
     */
    private String mallType = "M";
    protected ConcurrentHashMap<String, VirtualMallMapItemInfo> mapItems = new ConcurrentHashMap();


    public static VirtualMallDataManager getInstance() {

        if (instance == null) {
            instance = new VirtualMallDataManager();
        }
        return instance;

    }

    public String getMallType() {
        return mallType;
    }

    public void setMallType(String mType) {
        this.mallType = mType;
    }

    //所有已穿戴或选中素材 unitId
    private Set<String> selectedUnits = new HashSet<>();
    //集合中的unit因客户端版本低无法使用
    private Set<String> highVersionUnits = new HashSet<>();

    //某个部位下已穿戴的素材 tabId:unitId
    private ConcurrentHashMap<String, String> tabSelectedUnits = new ConcurrentHashMap<>();
    /**
     * Stays null until parseMallData reaches a non-empty tab array with isUseAvatar true.
     */
    private VirtualMallInfo mallInfo = null;
    /**
     * Keyed by goods id; filled by parseMallData and read by the two build methods to turn goods
     * ids from tab JSON into objects.
     */
    private ConcurrentHashMap<String, VirtualGoodsInfo> goodsInfos = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    /**
     * Keyed by unit file name. Entries come from goods data or from the preload unit list, and
     * later parses update existing entries in place.
     */
    private ConcurrentHashMap<String, VirtualUintMapInfo> unitInfos = new ConcurrentHashMap<>();
    private Gson gson = new Gson();

    public VirtualMallInfo getMallInfo() {
        return mallInfo;
    }


    public ConcurrentHashMap<String, VirtualMallMapItemInfo> getMapItems() {
        return mapItems;
    }

    /**
     * @param units 选中的所有素材
     * @Title: updateSelection
     * @Description: 对底层穿戴素材已穿戴和脱去操作
     */
    public void updateSelection(List<String> units) {

        //临时保存上一套皮肤的穿戴
        List<String> tempList = getSelectedUnits();

        //原穿戴素材关联的替换素材
        for (int i = 0; i < tempList.size(); i++) {

            // getSelectedUnits returns a new list, so these loops can change selectedUnits without
            // breaking their own iteration.
            String unitId = tempList.get(i);
            // With apply false, each previously worn unit's replacement unit is put back on its
            // tab silently, displacing the old unit there.
            applyReplace(null, unitId, false);

        }

        //穿上新素材
        if (units != null) {

            for (int i = 0; i < units.size(); i++) {

                //选择
                String unitId = units.get(i);
                // Passing no position makes selectUnit look up each unit's tab in unitInfos; units
                // with no known tab are skipped.
                selectUnit(null, unitId, false);

            }

        }

        //更新后的最终穿戴
        List<String> finalList = getSelectedUnits();

        // The list is built from a HashSet, so listener callbacks come in no particular order.
        for (int i = 0; i < finalList.size(); i++) {

            //选择
            String unitId = finalList.get(i);
            // Reapplying with apply true fires the callbacks. Each unit already on its tab is
            // reported as removed and then selected again, because setTabUnit finds it as the
            // tab's old unit.
            selectUnit(null, unitId, true);

        }


    }


    //清除所有穿戴时使用
    public void clearSelection() {
        // Empties both collections without calling the listener, so nothing is told that units
        // were taken off.
        if (selectedUnits != null) {
            selectedUnits.clear();
        }
        if (tabSelectedUnits != null) {
            tabSelectedUnits.clear();
        }
    }

    /**
     * @param unitId
     * @Title: isSelected
     * @Description: 当前商品是否已被穿戴
     * @return: boolean
     */
    public boolean isSelected(String unitId) {
        // A null or empty id is never reported as worn.
        if (!TextUtils.isEmpty(unitId)) {
            return selectedUnits.contains(unitId);
        }
        return false;
    }

    /**
     * @param newUnit 更新为新的素材unit
     * @Title: applyReplace
     * @Description: 工程内场景下自动应用该素材关联的替换素材逻辑和type逻辑
     */
    public void applyReplace(String tabId, String newUnit, boolean apply) {

        // Null or empty units are ignored, and so are units whose tab cannot be found from the
        // argument or unitInfos.
        if (!TextUtils.isEmpty(newUnit)) {

            if (TextUtils.isEmpty(tabId)) {
                VirtualUintMapInfo uintMapInfo = unitInfos.get(newUnit);
                if (uintMapInfo != null && !TextUtils.isEmpty(uintMapInfo.getTabId())) {
                    tabId = uintMapInfo.getTabId();
                }
            }

            if (!TextUtils.isEmpty(tabId)) {

                VirtualUintMapInfo uinitMapInfo = getUnitInfo(newUnit);

                // A whole-body unit spreads its replacements onto two tabs: oneReplace goes to "8"
                // and twoReplace to "10". Any other unit puts oneReplace on its own tab.
                if (TextUtils.equals(tabId, "7")) {

                    //全身套装：替换素材分别穿到部位 8 和 10
                    if (uinitMapInfo != null && !TextUtils.isEmpty(uinitMapInfo.getOneReplace())) {
                        setTabUnit("8", uinitMapInfo.getOneReplace(), apply);
                    }

                    if (uinitMapInfo != null && !TextUtils.isEmpty(uinitMapInfo.getTwoReplace())) {
                        setTabUnit("10", uinitMapInfo.getTwoReplace(), apply);
                    }

                } else {

                    // 非全身套装：替换素材穿到当前部位
                    if (uinitMapInfo != null && !TextUtils.isEmpty(uinitMapInfo.getOneReplace())) {
                        setTabUnit(tabId, uinitMapInfo.getOneReplace(), apply);
                    }
                }
            }
        }
    }


    /**
     * @param positon 穿戴素材的部位
     * @param unit    穿戴素材
     * @Title: selectUnit
     * @Description: 穿上素材
     */
    public void selectUnit(String positon, String unit, boolean apply) {

        // Null or empty units are ignored.
        if (!TextUtils.isEmpty(unit)) {

            if (!TextUtils.isEmpty(positon)) {

                // The whole-body unit itself is recorded on tabs "8" and "10". No path in this
                // class writes key "7" into tabSelectedUnits.
                if (TextUtils.equals(positon, "7")) {
                    //当positon等于7时，则同时穿到部位8和10
                    setTabUnit("8", unit, apply);
                    setTabUnit("10", unit, apply);
                } else {


                    //当点击某个部位后，检测当前穿戴套装部位，如果部位标识符等于其他会影响到自己的标识符，则转换到该部位
                    if (TextUtils.equals(positon, "8")) {

                        String curPosition = tabSelectedUnits.get("10");
                        String curPositionTabId = getUnitTabId(curPosition);

                        //如果全身套装的一部分替换了当前的部位，则把该部位影响的套装的部分转为当前部位
                        if (TextUtils.equals(curPositionTabId, "7")) {

                            VirtualUintMapInfo infoMap = getUnitInfo(curPosition);

                            if (infoMap != null && !TextUtils.isEmpty(infoMap.getTwoReplace())) {
                                setTabUnit("10", infoMap.getTwoReplace(), apply);
                            }
                        }


                    } else if (TextUtils.equals(positon, "10")) {

                        String curPosition = tabSelectedUnits.get("8");
                        String curPositionTabId = getUnitTabId(curPosition);

                        //如果全身套装的一部分替换了当前的部位，则把该部位影响的套装的部分转为当前部位
                        if (TextUtils.equals(curPositionTabId, "7")) {

                            VirtualUintMapInfo infoMap = getUnitInfo(curPosition);

                            if (infoMap != null && !TextUtils.isEmpty(infoMap.getOneReplace())) {
                                setTabUnit("8", infoMap.getOneReplace(), apply);
                            }

                        }

                    }

                    // Runs for every position other than "7", after any set on the paired tab has
                    // been split.
                    setTabUnit(positon, unit, apply);
                }
            } else {
                //根据unit 在 unitmap 中获取 positon
                selectUnitOnly(unit, apply);
            }

        }
    }

    /**
     * @param positon 穿戴素材的部位
     * @param unit    穿戴素材
     * @Title: setTabUnit
     * @Description: 某部位穿戴素材
     */
    private void setTabUnit(String positon, String unit, boolean apply) {

        // Null or empty position or unit makes this a no-op.
        if (!TextUtils.isEmpty(positon) && !TextUtils.isEmpty(unit)) {

            //旧已穿素材
            String oldPu = getSelectedUnit(positon);


            //脱下当前部位的素材
            if (!TextUtils.isEmpty(oldPu)) {
                // The old unit leaves the worn set even if it is still mapped on another tab, as a
                // whole-body unit is.
                selectedUnits.remove(oldPu);

                //通知旧素材已脱下
                if (listener != null && apply) {
                    // Callbacks fire only with apply true. The state above changes either way,
                    // which lets updateSelection rebuild silently before notifying.
                    listener.onUnitRemoved(oldPu);
                }

            }

            //穿上新素材
            selectedUnits.add(unit);
            // Overwrites the tab's entry, so each tab holds at most one unit.
            tabSelectedUnits.put(positon, unit);

            //穿好新素材后的提示
            if (listener != null && apply) {
                listener.onUnitSelected(positon, unit);
            }

        }
    }

    /**
     * @param unit 穿戴素材
     * @Title: selectUnitOnly
     * @Description: 按素材所属部位穿戴素材
     */
    private void selectUnitOnly(String unit, boolean apply) {

        if (!TextUtils.isEmpty(unit)) {
            // Units missing from unitInfos, or stored without a tab id, are dropped silently.
            // Units added only from the preload list have no tab id.
            VirtualUintMapInfo uinitMapInfo = unitInfos.get(unit);
            if (uinitMapInfo != null && !TextUtils.isEmpty(uinitMapInfo.getTabId())) {
                selectUnit(uinitMapInfo.getTabId(), unit, apply);
            }

        }
    }

    /**
     * @param fileName   素材id
     * @Title: getUnitTabId
     * @Description: 获取部位id
     */
    public String getUnitTabId(String fileName) {

        // Returns null for empty names, unknown units, and units stored without a tab.
        if (unitInfos != null && !TextUtils.isEmpty(fileName)) {
            //fileName 与 部位匹配
            VirtualUintMapInfo uinitMapInfo = unitInfos.get(fileName);

            if (uinitMapInfo != null) {
                return uinitMapInfo.getTabId();
            }
        }

        return null;
    }

    /**
     * @param fileName   素材id
     * @Title: isUnitFree
     * @Description: 素材是否免费
     */
    public boolean isUnitFree(String fileName) {

        // ConcurrentHashMap rejects a null key with NullPointerException, so fileName must not be
        // null. Unknown units count as not free.
        if (unitInfos != null && unitInfos.get(fileName) != null) {
            VirtualUintMapInfo uinitMapInfo = unitInfos.get(fileName);

            if (uinitMapInfo != null) {
                return uinitMapInfo.isFree();
            }
        }

        return false;
    }

    /**
     * @param positon 穿戴素材的部位
     * @Title: getSelectedUnit
     * @Description: 获取已穿戴的素材
     * @return: String
     */
    public String getSelectedUnit(String positon) {

        // position must be non-null, for the same ConcurrentHashMap reason; an unworn tab yields
        // null.
        if (tabSelectedUnits != null) {
            return tabSelectedUnits.get(positon);
        }
        return null;
    }

    /**
     * @param fileName 素材id
     * @Title: getUnitInfo
     * @Description: 获取素材实例
     * @return: VirtualUintMapInfo
     */

    public VirtualUintMapInfo getUnitInfo(String fileName) {

        // fileName must be non-null; unknown units yield null.
        if (unitInfos != null) {
            return unitInfos.get(fileName);
        }

        return null;

    }


    /**
     * @param fileName 素材id
     * @Title: isClientCompatible
     * @Description: 判断素材的客户端版本是否可以穿戴
     */
    public boolean isClientCompatible(String fileName) {

        // Only units flagged during parseMallData are refused. A null or unknown name passes.
        boolean isOk = !highVersionUnits.contains(fileName);
        if (!isOk) {
            LogManager.getInstance().log("virtual_" + TAG, "use bigclientversion unit:" + fileName);
        }
        return isOk;

    }

    public List<String> getSelectedUnits() {

        // A fresh copy each call, so callers may change it freely.
        List<String> list = new ArrayList<>();
        for (String fileName : selectedUnits) {
            list.add(fileName);
        }
        return list;

    }

    //添加对商城当前商品统计
    public void reportGoodsEvent(String fileName, boolean isWear) {
        // Unknown units send no event. Both event names carry the same goods id and name payload.
        VirtualUintMapInfo info = getUnitInfo(fileName);

        if (info != null) {
            if (isWear) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", info.getGoodsId());
                map.put("name", info.getGoodsName());
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "Commodity_Save", map);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", info.getGoodsId());
                map.put("name", info.getGoodsName());
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "Commodity_ShoppingCart", map);
            }
        }
    }

    public void setDataHandleListener(DataHandleListener listner) {
        this.listener = listner;
    }

    /**
     * @param oldlistItem 已穿戴的数据
     * @Title: parseMallData
     * @Description: 解析商城数据
     */
    public void parseMallData(List<VirtualMallItemInfo> oldlistItem, boolean isUseAvatar) {

        // The cached JSON string is the only input; a null or empty string leaves every map and
        // mallInfo as they were.
        String cacheStr = VirtualGoodsListManager.getGoodsListJson();

        if (cacheStr != null && !TextUtils.isEmpty(cacheStr)) {
            try {
                JSONObject jsonObject = new JSONObject(cacheStr);

                if (jsonObject != null) {

                    if (jsonObject.has(GOODS_LIST_KEY)) {
                        //商品详情
                        JSONArray array = jsonObject.getJSONArray(GOODS_LIST_KEY);
                        if (array != null && array.length() > 0) {
                            VirtualGoodsInfo goodsInfo;
                            for (int i = 0; i < array.length(); i++) {

                                // Each element is re-serialised to text so Gson can map it onto
                                // the bean.
                                goodsInfo = gson.fromJson(array.get(i).toString(), VirtualGoodsInfo.class);

                                // Goods without an id are skipped entirely and get no unit entry.
                                if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.getGoodsId())) {
                                    goodsInfos.put(goodsInfo.getGoodsId(), goodsInfo);
                                    //素材与商品对应（素材id、商品id）
                                    VirtualUintMapInfo uintMapInfo = unitInfos.get(goodsInfo.getUnit());
                                    // Existing entries are reused, so fields from the preload pass
                                    // of an earlier parse, such as replacements and client
                                    // version, survive a later parse.
                                    if (uintMapInfo == null) {
                                        uintMapInfo = new VirtualUintMapInfo();
                                        unitInfos.put(goodsInfo.getUnit(), uintMapInfo);
                                    }

                                    uintMapInfo.setTabId(goodsInfo.getTabId());
                                    uintMapInfo.setGoodsId(goodsInfo.getGoodsId());
                                    uintMapInfo.setGoodsName(goodsInfo.getGoodsName());

                                    // Only an isFree value of exactly 1 counts as free.
                                    if (goodsInfo.getIsFree() == 1) {
                                        uintMapInfo.setFree(true);
                                    } else {
                                        uintMapInfo.setFree(false);
                                    }
                                }
                            }

                            //unitlist
                            if (VirtualGlobal.preLoadBean != null && VirtualGlobal.preLoadBean.unitList != null) {
                                VirtualUintMapInfo uintMapInfo;
                                VirtualUnitBean unitBean;

                                // Rebuilt on every parse, so a unit is refused only if the latest
                                // preload data flags it.
                                highVersionUnits.clear();

                                for (int j = 0; j < VirtualGlobal.preLoadBean.unitList.size(); j++) {

                                    unitBean = VirtualGlobal.preLoadBean.unitList.get(j);

                                    if (unitBean != null) {

                                        uintMapInfo = unitInfos.get(unitBean.fileName);

                                        if (uintMapInfo != null) {

                                            if (unitBean.clientVersion != null) {
                                                uintMapInfo.setClientVersion(unitBean.clientVersion.android);

                                                //客户端版本大于1的素材不可用
                                                if (unitBean.clientVersion.android > 1) {
                                                    highVersionUnits.add(unitBean.fileName);
                                                }
                                            }


                                            //当unit属于整装7时，需要分类8和10的两种部分
                                            if (TextUtils.equals(uintMapInfo.getTabId(), "7")) {
                                                // Only the first two replace entries are checked.
                                                // Each is sorted by its own tab: a tab "8" unit
                                                // becomes oneReplace and a tab "10" unit becomes
                                                // twoReplace. Entries on other tabs or unknown units
                                                // are ignored. Example: replace ["a","b"] with a on
                                                // 10 and b on 8 gives oneReplace b and twoReplace a.
                                                if (unitBean.replace != null && unitBean.replace.size() > 0) {
                                                    String fileName = unitBean.replace.get(0);
                                                    if (!TextUtils.isEmpty(fileName)) {
                                                        VirtualUintMapInfo temp = unitInfos.get(fileName);
                                                        if (temp != null) {
                                                            if (TextUtils.equals(temp.getTabId(), "8")) {
                                                                uintMapInfo.setOneReplace(fileName);
                                                            } else if (TextUtils.equals(temp.getTabId(), "10")) {
                                                                uintMapInfo.setTwoReplace(fileName);
                                                            }
                                                        }
                                                    }
                                                }

                                                if (unitBean.replace != null && unitBean.replace.size() > 1) {
                                                    String fileName = unitBean.replace.get(1);
                                                    if (!TextUtils.isEmpty(fileName)) {
                                                        VirtualUintMapInfo temp = unitInfos.get(fileName);
                                                        if (temp != null) {
                                                            if (TextUtils.equals(temp.getTabId(), "8")) {
                                                                uintMapInfo.setOneReplace(fileName);
                                                            } else if (TextUtils.equals(temp.getTabId(), "10")) {
                                                                uintMapInfo.setTwoReplace(fileName);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A unit that is not a whole-body set takes its
                                                // first replacement, without checking that unit's
                                                // tab.
                                                if (unitBean.replace != null && unitBean.replace.size() > 0) {
                                                    uintMapInfo.setOneReplace(unitBean.replace.get(0));
                                                }
                                            }
                                        } else {


                                            // A preload unit with no goods entry gets a bare entry
                                            // without tab or goods data. It is stored only if it
                                            // has a replacement, though it can still be flagged as
                                            // high version above.
                                            VirtualUintMapInfo temp = new VirtualUintMapInfo();

                                            if (unitBean.clientVersion != null) {
                                                temp.setClientVersion(unitBean.clientVersion.android);

                                                //客户端版本大于1的素材不可用
                                                if (unitBean.clientVersion.android > 1) {
                                                    highVersionUnits.add(unitBean.fileName);
                                                }
                                            }

                                            if (unitBean.replace != null && unitBean.replace.size() > 0) {
                                                temp.setOneReplace(unitBean.replace.get(0));
                                                unitInfos.put(unitBean.fileName, temp);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Tabs are built only when isUseAvatar is true; goods and unit data above are
                    // parsed either way.
                    if (jsonObject.has(TAB_KEY) && isUseAvatar) {
                        JSONArray array = jsonObject.getJSONArray(TAB_KEY);
                        if (array != null && array.length() > 0) {

                            //商城tab数据
                            List<VirtualMallTabInfo> tabInfoList = new ArrayList<>();

                            //我的
                            VirtualMallTabInfo info = new VirtualMallTabInfo();
                            // A fixed first tab, id "-1" and type -1, wraps the caller's worn
                            // items ahead of every server tab.
                            info.setTabName("我的");
                            info.setTabID("-1");
                            info.setType(-1);
                            info.setList(oldlistItem);
                            tabInfoList.add(info);

                            JSONObject tempJsonObject;
                            for (int i = 0; i < array.length(); i++) {

                                //info显示状态
                                tempJsonObject = new JSONObject(array.get(i).toString());
                                // A tab whose isShow key exists and is not 1 is skipped. A tab
                                // without the key still has to pass the bean's getIsShow check
                                // below.
                                if (tempJsonObject.has("isShow") && tempJsonObject.getInt("isShow") != 1) {
                                    continue;
                                }

                                tempJsonObject = new JSONObject(array.get(i).toString());

                                if (tempJsonObject.has("type")) {

                                    // Type 1 tabs are built from groups of goods and type 2 tabs
                                    // from single goods. Any other type is dropped.
                                    int tabType = tempJsonObject.getInt("type");

                                    if (tabType == 1) {

                                        VirtualMallSetTabInfo setTabInfo;
                                        //setTabInfo
                                        setTabInfo = gson.fromJson(array.get(i).toString(), VirtualMallSetTabInfo.class);

                                        if (setTabInfo != null && setTabInfo.getIsShow() == 1) {
                                            VirtualMallTabInfo mallTabInfo = new VirtualMallTabInfo();
                                            mallTabInfo.setTabName(setTabInfo.getTabName());
                                            mallTabInfo.setTabID(setTabInfo.getTabId() + "");
                                            mallTabInfo.setType(1);

                                            List<VirtualMallItemInfo> itemList = buildSetTabItems(setTabInfo);
                                            mallTabInfo.setList(itemList);
                                            tabInfoList.add(mallTabInfo);
                                        }

                                    } else if (tabType == 2) {
                                        //normaltabinfo
                                        VirtualMallNormalTabInfo tabInfo;
                                        tabInfo = gson.fromJson(array.get(i).toString(), VirtualMallNormalTabInfo.class);

                                        if (tabInfo != null && tabInfo.getIsShow() == 1) {
                                            VirtualMallTabInfo mallTabInfo = new VirtualMallTabInfo();
                                            mallTabInfo.setTabName(tabInfo.getTabName());
                                            mallTabInfo.setTabID(tabInfo.getTabId() + "");
                                            mallTabInfo.setType(1);


                                            List<VirtualMallItemInfo> itemList = buildNormalTabItems(tabInfo);
                                            mallTabInfo.setList(itemList);
                                            tabInfoList.add(mallTabInfo);
                                        }
                                    }
                                }
                            }
                            // Replaced only after the whole array is processed. A non-empty array
                            // whose tabs are all hidden still yields a mallInfo holding just the
                            // leading fixed tab.
                            mallInfo = new VirtualMallInfo();
                            mallInfo.setTabList(tabInfoList);
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception, such as malformed JSON or a null unit used as a map key, ends the
                // parse at that point. Entries already stored stay, and mallInfo keeps its old
                // value if the tab section was not finished.
                e.printStackTrace();
            }
        }
    }


    /**
     * 提取套装商品数据
     *
     * @param setTabInfo 套装商品数据
     */
    private List<VirtualMallItemInfo> buildSetTabItems(VirtualMallSetTabInfo setTabInfo) {

        // Returns null, not an empty list, when the tab has no groups; the tab then carries a null
        // list.
        if (setTabInfo != null && setTabInfo.getGroup() != null && setTabInfo.getGroup().size() > 0) {

            VirtualMallItemInfo itemInfo;
            VirtualGoodsInfo goodsInfo;
            List<VirtualMallItemInfo> itemList = new ArrayList<>();
            for (int j = 0; j < setTabInfo.getGroup().size(); j++) {

                itemInfo = new VirtualMallItemInfo();
                itemInfo.setTabType(1);

                VirtualMallSetTabInfo.GroupBean groupBean = setTabInfo.getGroup().get(j);

                // Hidden groups and groups without goods ids are skipped.
                if (groupBean != null && groupBean.getIsShow() == 1) {

                    if (groupBean.getGoods() != null && groupBean.getGoods().size() > 0) {

                        itemInfo.setAmount(groupBean.getAmount());
                        itemInfo.setBorder(groupBean.getBorder());
                        itemInfo.setCorner(groupBean.getCorner());
                        itemInfo.setCorner(groupBean.getCorner());
                        itemInfo.setGender(groupBean.getGender());
                        itemInfo.setGroupId(groupBean.getGroupId());
                        itemInfo.setName(groupBean.getGroupName());
                        itemInfo.setIcon(groupBean.getIcon());

                        for (int m = 0; m < groupBean.getGoods().size(); m++) {
                            // Goods ids not in goodsInfos are dropped, but the group is still
                            // listed even if none of its ids resolve.
                            goodsInfo = goodsInfos.get(groupBean.getGoods().get(m));

                            if (goodsInfo != null) {
                                itemInfo.addGoods(goodsInfo);
                            }
                        }
                        itemList.add(itemInfo);
                    }


                }
            }
            return itemList;
        }
        return null;
    }

    /**
     * 提取单item商品数据
     *
     * @param tabInfo 普通商品数据
     */
    private List<VirtualMallItemInfo> buildNormalTabItems(VirtualMallNormalTabInfo tabInfo) {

        // Returns null for a hidden tab or one with no goods ids.
        if (tabInfo != null && tabInfo.getIsShow() == 1 && tabInfo.getGoods() != null && tabInfo.getGoods().size() > 0) {
            VirtualMallItemInfo itemInfo;
            VirtualGoodsInfo goodsInfo;

            List<VirtualMallItemInfo> itemList = new ArrayList<>();

            for (int j = 0; j < tabInfo.getGoods().size(); j++) {

                itemInfo = new VirtualMallItemInfo();
                itemInfo.setTabType(2);
                goodsInfo = goodsInfos.get(tabInfo.getGoods().get(j));

                // One item per goods id; unknown or hidden goods produce no item.
                if (goodsInfo != null && goodsInfo.getIsShow() == 1) {

                    itemInfo.setAmount(goodsInfo.getAmount());
                    itemInfo.setBorder(goodsInfo.getBorder());
                    itemInfo.setCorner(goodsInfo.getCorner());
                    itemInfo.setGender(goodsInfo.getGender());
                    itemInfo.setName(goodsInfo.getGoodsName());
                    itemInfo.setIcon(goodsInfo.getIcon());
                    itemInfo.addGoods(goodsInfo);
                    itemList.add(itemInfo);
                }
            }
            return itemList;
        }
        return null;
    }

    /**
     * Called from setTabUnit on the caller's thread, and only for calls made with apply true.
     */
    public static interface DataHandleListener {
        public void onUnitRemoved(String unit);

        public void onUnitSelected(String position, String fileName);
    }

}
