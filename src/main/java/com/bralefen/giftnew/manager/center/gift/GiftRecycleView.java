/*
 * Shows one gift category as a grid of gift tiles, binding entries of a GiftModelListContainer to
 * item views whose kind depends on the display mode, the source type and whether a gift is a PK
 * free gift. Callers set the category, source type, layout and listeners, then pass gifts to
 * setGifts, which filters, optionally reorders, rebuilds the position map of PK free gifts and
 * redraws. One selected gift is tracked by the model's selected flag plus the
 * R.id.tag_selected_gift tag on the item view that the item view listener reports as current. Both
 * the click and the bind paths clear the old tag before setting the new one and notify the select
 * listener. setCategory should run before setLandscape, since the column count reads displayMode,
 * and setOrder needs a layout manager already set.
 */
package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftBattleItemView;
import com.bralefen.detail.gift.GiftBattleLandItemView;
import com.bralefen.detail.gift.GiftGridLayouManager;
import com.bralefen.detail.gift.GiftItemView;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftProgressItemView;
import com.bralefen.detail.gift.GiftVideoItemView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftOrderType;
import com.bralefen.giftnew.NamedGiftManager;
import com.bralefen.imgift.event.GiftLongClickEvent;
import com.bralefen.giftnew.manager.HeartBeatGiftManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.TimeGiftInfo;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.gradual.NoAlphaItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftRecycleView extends RecyclerView {

    /**
     * Implemented by the hosting Context; when it is, initView replaces this grid's recycled view
     * pool with the one returned, so every grid given the same pool reuses item views.
     */
    public interface GiftItemViewPoolProvider {
        RecycledViewPool getRecycledViewPool();
    }

    /**
     * Click listeners only receive the view, so they reach the bound model through this holder,
     * which onCreateViewHolder stores as the item view's plain tag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public GiftBaseItemView giftItemView;
        public GiftModel giftModel;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The model is stored even when no item view is attached, so later clicks see the latest
         * bound gift; the flags are forwarded unchanged to the item view's own bind.
         */
        public void bindGift(GiftModel giftModel, boolean selected, boolean inAstro, boolean isNamedFocusGift, boolean isNamedFocusTab) {
            this.giftModel = giftModel;
            if (this.giftItemView != null) {
                this.giftItemView.bindGift(giftModel, selected, inAstro, isNamedFocusGift, isNamedFocusTab);
            }
        }
    }

    /**
     * Every item gets the same left and right inset and a bottom gap but no top offset, so two
     * tiles side by side sit 2 × horizontalSpacing apart and rows are separated only by
     * verticalSpacing.
     */
    public class SpacesItemDecoration extends ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;

        public SpacesItemDecoration(int horSpacing, int verSpacing) {

            this.horizontalSpacing = horSpacing;
            this.verticalSpacing = verSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; 0 is the
     * plain gift tile.
     */
    private final int typeProgress = 1;
    private final int typeVideo = 2;
    private final int typeBattle = 3;
    private final int typeBattleLand = 4;

    private int horizontalSpacing;
    private int verticalSpacing;
    private int itemHeight;
    /**
     * One params instance per tile kind, shared by every created item of that kind; the heights
     * come from dimension resources read in initView.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private int battleItemHeight;
    private int battleLandItemHeight;
    private AbsListView.LayoutParams battleLayoutParams;
    private AbsListView.LayoutParams battleLandLayoutParams;

    /**
     * The list the adapter reads. setGifts and reset replace it with a new container rather than
     * changing it in place.
     */
    private GiftModelListContainer giftList = new GiftModelListContainer(new ArrayList());
    private List<GiftModel> gifts = new ArrayList();
    /**
     * Maps adapter position to PK free gift. Positions move when the list is replaced or
     * reordered, so mapPkFreeGifts must run after either, as setGifts and setOrder do.
     */
    private Map<Integer,GiftModel> pkFreeGifts = new HashMap();
    private AuchorBean anchorBean;
    private String categoryName;
    /**
     * Mode 3 is handled as battle mode: battle tile types, a 3-column grid, and clicks routed to
     * onBattleGiftClick instead of selection.
     */
    private int displayMode;
    private GiftPanelView.GiftSelectListener selectListener = null;
    private GiftViewPager.OnGiftItemViewListener itemViewListener = null;
    private boolean landScape;
    private boolean compactGrid;
    private int sourceType;
    private Adapter adapter = new Adapter<ViewHolder>() {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Battle tiles get their own heights; every other view type uses the standard item
            // height. The holder is set as the view's tag so the click listeners can find it.
            GiftBaseItemView itemView;
            switch (viewType) {
                case typeBattle:
                    itemView = new GiftBattleItemView(getContext());
                    break;
                case typeBattleLand:
                    itemView = new GiftBattleLandItemView(getContext());
                    break;
                case typeVideo:
                    itemView = new GiftVideoItemView(getContext());
                    break;
                case typeProgress:
                    itemView = new GiftProgressItemView(getContext());
                    break;
                case 0:
                    itemView = new GiftItemView(getContext());
                    break;
                default:
                    itemView = null;
            }
            if (viewType == typeBattle)
                itemView.setLayoutParams(battleLayoutParams);
            else if (viewType == typeBattleLand) {
                itemView.setLayoutParams(battleLandLayoutParams);
            } else
                itemView.setLayoutParams(itemLayoutParams);
            ViewHolder comicViewHolder = new ViewHolder(itemView);
            comicViewHolder.giftItemView = itemView;
            itemView.setTag(comicViewHolder);
            return comicViewHolder;
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Listeners are attached on every bind and removed in onViewRecycled, so a view
            // waiting in a shared pool holds no listener until it is bound here again.
            holder.giftItemView.setOnClickListener(clickListener);
            holder.giftItemView.setOnLongClickListener(longClickListener);
            GiftModel giftModel = null;
            // A position past the list leaves the model null; the holder is then bound with null
            // and clicks on it return early.
            if (position < giftList.size())
            giftModel = giftList.getGiftAt(position);
            holder.position = position;
            boolean inAstro = false;
            // inAstro is set only when the gift has a non-empty astro value equal to the current
            // anchor's astro; without an anchor it stays false.
            if (giftModel != null && anchorBean != null && !TextUtils.isEmpty(giftModel.getAstro())) {
                if (TextUtils.equals(anchorBean.astro, giftModel.getAstro())) {
                    inAstro = true;
                }
            }
            if (giftModel != null && giftModel.isMultiModeGift()) {
                LogManagerLite.getInstance().log("MultiModeGift", "onBindViewHolder----giftId:" + giftModel.giftid + ",giftName:" + giftModel.giftname
                        + ",bindSize:" + (giftModel.multiModelGiftList != null ? giftModel.multiModelGiftList.size() : 0));
            }
            // Binding a model whose selected flag is set makes this view the selection: it is
            // drawn selected, a different gift tagged on the current view is unselected, this view
            // takes the tag, and both listeners hear of it. Scrolling a selected gift back into
            // view therefore announces it again.
            if (giftModel != null && giftModel.isSelected()) {
                boolean isNamedFocusGift = false;
                boolean isNamedFocusTab = false;
                NamedGiftManager namedGiftManager = NamedGiftManager.INSTANCE;
                // Named-focus flags apply only when exactly one uid is selected and that uid has
                // an active named gift with this gift's name. The tab flag also needs the gift to
                // lack this category's flag and the category name to equal getUidsText.
                if (namedGiftManager.getSelectUids().size() == 1) {
                    String uid = (String) namedGiftManager.getSelectUids().get(0);
                    if (namedGiftManager.containsUid(uid) && namedGiftManager.hasActiveGift(uid, giftModel.giftname)) {
                        isNamedFocusGift = true;
                        if (!namedGiftManager.hasGiftCategoryFlag(giftModel.giftname, categoryName)) {
                            isNamedFocusTab = categoryName.equals(namedGiftManager.getUidsText());
                        }
                    }
                }
                giftModel.categoryName = categoryName;
                holder.bindGift(giftModel, true, inAstro, isNamedFocusGift, isNamedFocusTab);
                if(findCurrentItemView() != null) {
                    View currentView = findCurrentItemView();
                    holder.giftItemView.getTag(R.id.tag_selected_gift);
                    currentView.getTag(R.id.tag_selected_gift);
                    if (currentView.getTag(R.id.tag_selected_gift) instanceof GiftModel) {
                        GiftModel tagModel = (GiftModel) currentView.getTag(R.id.tag_selected_gift);
                        // Matching gift ids mean the same gift bound again, so the tag on the
                        // current view is kept.
                        if (!TextUtils.equals(giftModel.giftid, tagModel.giftid)) {
                            tagModel.setSelected(false);
                            currentView.setTag(R.id.tag_selected_gift, null);
                        }
                    }
                }
                holder.giftItemView.setTag(R.id.tag_selected_gift, giftModel);
                if (itemViewListener != null) {
                    itemViewListener.onItemViewSelected(holder.giftItemView);
                }
                if (selectListener != null) {
                    selectListener.onGiftSelected(giftModel);
                }
            } else {
                // Same named-focus rules as the selected branch, but the model is bound unselected
                // and no listener is called.
                boolean isNamedFocusGift = false;
                boolean isNamedFocusTab = false;
                NamedGiftManager namedGiftManager = NamedGiftManager.INSTANCE;
                if (namedGiftManager.getSelectUids().size() == 1) {
                    String uid = (String) namedGiftManager.getSelectUids().get(0);
                    if (giftModel != null && namedGiftManager.containsUid(uid) && namedGiftManager.hasActiveGift(uid, giftModel.giftname)) {
                        boolean hasCategoryFlag = namedGiftManager.hasGiftCategoryFlag(giftModel.giftname, categoryName);
                        boolean isCurrentTab = categoryName.equals(namedGiftManager.getUidsText());
                        isNamedFocusTab = !hasCategoryFlag && isCurrentTab;
                        giftModel.categoryName = categoryName;
                        isNamedFocusGift = true;
                    }
                }
                holder.bindGift(giftModel, false, inAstro, isNamedFocusGift, isNamedFocusTab);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Battle mode wins over a video source, which wins over PK progress tiles; a PK free
            // gift in a video-source grid still gets typeVideo.
            if (displayMode == 3) {
                if (landScape) {
                    return typeBattleLand;
                }
                return typeBattle;
            }
            if (GiftBaseCache.isVideoSource(sourceType)) {
                return typeVideo;
            }
            int type = 0;
            if (position < giftList.size()) {
                GiftModel giftModel = giftList.getGiftAt(position);
                if (giftModel != null && giftModel.isPKFreeGift()) {
                    type = typeProgress;
                }
            }
            return type;
        }

        @Override
        public int getItemCount() {
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            // Detach listeners before the view goes back to the pool, matching the attach in
            // onBindViewHolder.
            holder.giftItemView.setOnClickListener(null);
            holder.giftItemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }
    };
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Always returns true, which consumes the long press so it does not also fire a click.
            // An event is posted only when the underlying real gift has a long-click scheme.
            ViewHolder holder = (ViewHolder) ((GiftBaseItemView) v).getTag();
            if (holder == null) {
                return true;
            }
            GiftModel gift = holder.giftModel;
            if (gift == null || gift.getRealGiftModel() == null) {
                return true;
            }
            if (!TextUtils.isEmpty(gift.getRealGiftModel().getLongClickTagScheme())) {
                GiftLongClickEvent event = new GiftLongClickEvent();
                event.url = gift.getRealGiftModel().getLongClickTagScheme();
                event.giftId = gift.getRealGiftModel().giftid;
                EventBusManager.getInstance().getEventBus().post(event);
            }
            return true;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            GiftBaseItemView item = (GiftBaseItemView) view;
            ViewHolder holder = (ViewHolder) item.getTag();
            if (holder == null) {
                return;
            }
            GiftModel gift = holder.giftModel;
            if (gift == null) {
                return;
            }
            // Battle clicks bypass selection entirely; no selected flags or tags are touched.
            if (displayMode == 3) {
                if (selectListener != null) {
                    selectListener.onBattleGiftClick(gift, sourceType);
                }
                return;
            }
            // H5 dialog gifts open through the listener and leave the current selection as it is.
            if (gift.isH5DialogGift()) {
                if(selectListener != null){
                    selectListener.onH5DialogGiftClick(gift);
                }
            }  else if(gift.isRedPacket()){
                if (findCurrentItemView() != null) {
                    findCurrentItemView().setUnselectedStyle();
                    if (findCurrentItemView().getTag(R.id.tag_selected_gift) instanceof GiftModel) {
                        GiftModel tag = (GiftModel) findCurrentItemView().getTag(R.id.tag_selected_gift);
                        tag.setSelected(false);
                        findCurrentItemView().setTag(R.id.tag_selected_gift, null);
                    }
                }
                if(selectListener != null){
                    selectListener.onGiftSelected(gift);
                }
            }else {
                // The previous tag is read before anything changes, so the old model's selected
                // flag can be reset below.
                GiftBaseItemView currentView = findCurrentItemView();
                GiftModel tagModel = null;
                if (currentView != null && currentView.getTag(R.id.tag_selected_gift) instanceof GiftModel) {
                    tagModel = (GiftModel) currentView.getTag(R.id.tag_selected_gift);
                }
                // Tapping the already selected tile toggles it off and reports onGiftUnselected.
                if (item.isSelected()) {
                    item.setUnselectedStyle();
                    gift.setSelected(false);
                    item.setTag(R.id.tag_selected_gift, null);
                    if(selectListener != null){
                        selectListener.onGiftUnselected();
                    }
                }else{
                    // The old tile is unstyled and untagged before the new gift is flagged, so at
                    // most one model holds the tag.
                    if (currentView != null) {
                        currentView.setUnselectedStyle();
                        if (tagModel != null) {
                            tagModel.setSelected(false);
                        }
                        currentView.setTag(R.id.tag_selected_gift, null);
                    }
                    gift.setSelected(true);

                    item.setSelectedStyle();
                    item.startBlink();
                    if (itemViewListener != null) {
                        itemViewListener.onItemViewSelected(item);
                    }
                    // onItemViewSelected(item) has just been called, so the current view is
                    // expected to be this item now, and the tag lands on it; swapping these two
                    // steps would tag the old view.
                    if(findCurrentItemView() != null) {
                        findCurrentItemView().setTag(R.id.tag_selected_gift, gift);
                    }
                    if (selectListener != null) {
                        selectListener.onGiftSelected(gift);
                    }
                }
            }
        }
    };

    private boolean touchEnabled = true;


    public GiftRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Selection lookup is delegated to the item view listener; without one there is no current
     * view, so clicks and binds cannot clear a previous selection.
     */
    private GiftBaseItemView findCurrentItemView() {
        if (itemViewListener != null) {
            return itemViewListener.getSelectedItemView();
        } else {
            return null;
        }
    }

    /**
     * The host pool is applied after setAdapter; the spacing decoration and fixed-size flag are
     * set once here.
     */
    private void initView(Context context) {
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.gift_item_vertical_space);
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.gift_item_horizontal_space);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.gift_item_height);
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        battleItemHeight = getResources().getDimensionPixelSize(R.dimen.gift_battle_item_height);
        battleLandItemHeight = getResources().getDimensionPixelSize(R.dimen.gift_battle_land_item_height);
        battleLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, battleItemHeight);
        battleLandLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, battleLandItemHeight);
        setItemAnimator(new NoAlphaItemAnimator());
        setHasFixedSize(true);
        addItemDecoration(new SpacesItemDecoration(horizontalSpacing, verticalSpacing));
        setAdapter(adapter);
        new StringBuilder().append("init() called with: context = [").append(context).append("]");
        // share item views with other gift pages when the host provides a pool
        if (context instanceof GiftItemViewPoolProvider) {
            GiftItemViewPoolProvider poolProvider = (GiftItemViewPoolProvider) context;
            setRecycledViewPool(poolProvider.getRecycledViewPool());
        }
    }

    /**
     * Drops the list, PK map and anchor; clearSelection(false) ends with notifyDataSetChanged,
     * which redraws the now empty grid.
     */
    public void reset() {
        giftList = new GiftModelListContainer(new ArrayList());
        if (pkFreeGifts != null) {
            pkFreeGifts.clear();
        }
        clearSelection(false);
        anchorBean = null;
    }

    /**
     * Notifies every position whose id matches, so duplicated gifts all refresh; an empty id does
     * nothing.
     */
    public void refreshGiftById(String giftId) {
        if (adapter == null || giftList == null || TextUtils.isEmpty(giftId)) {
            return;
        }

        for (int i = 0; i < giftList.size(); i++) {
            String currentId = giftList.getGiftAt(i).giftid;
            if (TextUtils.equals(giftId, currentId)) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Compares each name with every gift, notifying each match; with 3 names and 20 gifts that is
     * 60 comparisons.
     */
    public void refreshGiftsByName(List<String> nameList) {
        if (adapter == null || giftList == null || nameList.isEmpty()) {
            return;
        }

        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            for (int j = 0; j < giftList.size(); j++) {
                String currentName = giftList.getGiftAt(j).giftname;
                if (TextUtils.equals(name, currentName)) {
                    adapter.notifyItemChanged(j);
                }
            }
        }
    }

    /**
     * Requesting the current order does nothing and keeps the scroll position; otherwise the list
     * is reordered, PK positions remapped, the grid redrawn and scrolled to the top.
     */
    public void setOrder(GiftOrderType type) {
        if (type == giftList.getOrderType()) {
            return;
        }
        if (giftList != null) {
            giftList.reorder(type);
            mapPkFreeGifts();
        }
        adapter.notifyDataSetChanged();
        getLayoutManager().scrollToPosition(0);
    }

    /**
     * Keys are positions in the current order, which refreshProgressItems passes straight to
     * notifyItemChanged.
     */
    private void mapPkFreeGifts() {
        pkFreeGifts.clear();
        if (giftList != null && giftList.size() > 0) {
            int size = giftList.size();
            for (int i = 0; i < size; i++) {
                GiftModel g = giftList.getGiftAt(i);
                if (g != null && g.isPKFreeGift()) {
                    pkFreeGifts.put(i, g);
                }
            }
        }
    }

    /**
     * Smooth-scrolls only when the id is found; an unknown id gives a negative index and nothing
     * happens.
     */
    public void scrollToGift(String giftId) {
        int index = giftList.indexOfGiftId(giftId);
        new StringBuilder().append("position gift:").append(giftId).append(",index:").append(index);
        if (index >= 0) {
            LayoutManager lm = getLayoutManager();
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext());
            smoothScroller.setTargetPosition(index);
            if (lm != null) {
                lm.startSmoothScroll(smoothScroller);
            }
        }
    }

    /**
     * With isCallback true the item view listener is told the selection is gone (null) and the
     * grid is not redrawn; with false the grid is fully redrawn and the listener is not told.
     */
    public void clearSelection(boolean isCallback) {
        if (findCurrentItemView() != null) {
            GiftBaseItemView item = findCurrentItemView();
            item.setUnselectedStyle();
            if (item.getTag(R.id.tag_selected_gift) instanceof GiftModel) {
                GiftModel selectedModel = (GiftModel) item.getTag(R.id.tag_selected_gift);
                selectedModel.setSelected(false);
                item.setTag(R.id.tag_selected_gift, null);
            }
            if (isCallback) {
                if (itemViewListener != null) {
                    itemViewListener.onItemViewSelected(null);
                }
            }
        }
        if (!isCallback) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
    }


    public void setCategory(int displayMode, String categoryName) {
        this.displayMode = displayMode;
        this.categoryName = categoryName;
    }

    public void setItemViewListener(GiftViewPager.OnGiftItemViewListener list) {
        this.itemViewListener = list;
    }

    public void setSelectListener(GiftPanelView.GiftSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Column count: landscape or battle mode gives 3, portrait with isSingle gives 4, otherwise 5.
     */
    public void setLandscape(boolean landScape, boolean isSingle) {
        new StringBuilder().append("setLandScape:").append(landScape);
        this.landScape = landScape;
        this.compactGrid = isSingle;
        GridLayoutManager layoutManager;
        if (landScape || displayMode == 3) {
            layoutManager = new GiftGridLayouManager(getContext(), 3);
        } else {
            if (isSingle)
                layoutManager = new GiftGridLayouManager(getContext(), 4);
            else {
                layoutManager = new GiftGridLayouManager(getContext(), 5);
            }
        }
        setLayoutManager(layoutManager);
    }

    /**
     * A gift that is both locked and hidden is kept only while its unlock info exists and has not
     * timed out; every other gift passes through.
     */
    public void setGifts(List<GiftModel> gList, @Nullable GiftOrderType mGiftOrderType) {
        List<GiftModel> list = new ArrayList();
        for (GiftModel model : gList) {
            // hidden locked gifts are only shown while their unlock time is running
            if (model.isLockGift() && model.isHideGift()) {
                TimeGiftInfo info = HeartBeatGiftManager.INSTANCE.getUnlockInfo(model.giftid);
                if (info == null || info.isTimeOut()) {
                    continue;
                }
            }
            list.add(model);
        }
        giftList = new GiftModelListContainer(list);
        if (mGiftOrderType != null) {
            giftList.reorder(mGiftOrderType);
        }
        mapPkFreeGifts();
        adapter.notifyDataSetChanged();
        // Restores scroll only on special displays with a grid layout: the remembered gift for
        // this source type must share the first gift's category, and the first gift with its id
        // that is still flagged selected is scrolled to.
        LayoutManager lm = getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            if (DisplayUtils.isSpecialDisplay()){
                GridLayoutManager glm = (GridLayoutManager) lm;
                if (giftList == null || giftList.isEmpty()) {
                    return;
                }
                GiftModel model = giftList.getGiftAt(0);
                if (model == null) {
                    return;
                }
                // scroll to the remembered selected gift of this category
                JSONObject object = GiftManagerCache.getInstance().getLastSelectedGift(sourceType);
                if (object == null || !TextUtils.equals(object.optString("categoryID"), model.categoryID)) {
                    return;
                }
                String giftId = object.optString("giftID");
                for (int i = 0; i < giftList.size(); i++) {
                    GiftModel curModel = giftList.getGiftAt(i);
                    if (curModel != null && TextUtils.equals(curModel.giftid, giftId) && curModel.isSelected()) {
                        glm.scrollToPosition(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Redraws all tiles because inAstro on each depends on the anchor.
     */
    public void setAnchorBean(AuchorBean auchorBean) {
        new StringBuilder().append("setLiveAuchorBean: ").append(auchorBean.nickname);
        this.anchorBean = auchorBean;
        adapter.notifyDataSetChanged();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Only PK gifts with progress above -1 are notified; any exception while iterating is printed
     * and the rest skipped.
     */
    public void refreshProgressItems() {
        if (adapter == null || giftList == null || pkFreeGifts == null || pkFreeGifts.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<Integer, GiftModel>> it = pkFreeGifts.entrySet().iterator();
        try {
            while (it.hasNext()) {
                Map.Entry<Integer, GiftModel> entry = it.next();
                GiftModel gift = entry.getValue();
                if (gift != null && gift.progress > -1) {
                    adapter.notifyItemChanged(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ACTION_MOVE is swallowed, so taps still reach the tiles while scrolling is blocked.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // while touch is disabled, swallow move events so the list cannot scroll
        if (!touchEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
