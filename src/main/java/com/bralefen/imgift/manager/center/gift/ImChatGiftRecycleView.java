/*
 * Shows a list of gift models as a grid of item views, picking one of five item view kinds per row
 * from the view mode, the landscape flag, the category and whether the gift is a PK free gift.
 * Selection is shared with an outside owner: the selected item view is read and written through
 * itemViewListener, and the selected model is stored on that view as a keyed tag so clicks, binds
 * and clearSelection can deselect it. Callers set the listeners, view mode, category and landscape
 * flag (which installs the layout manager), then the gifts. setGifts also indexes PK free gifts by
 * position so refreshProgress can rebind just those rows.
 */
package com.bralefen.imgift.manager.center.gift;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftBattleItemView;
import com.bralefen.detail.gift.GiftBattleLandItemView;
import com.bralefen.detail.gift.GiftGridLayouManager;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftProgressItemView;
import com.bralefen.detail.gift.GiftVideoItemView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imgift.event.GiftLongClickEvent;
import com.bralefen.imgift.view.ImChatGiftItemView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.gradual.NoAlphaItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Grid of gift items. The one selected item view is tracked through itemViewListener, not here.
 * The selected GiftModel is also stored on that view under the R.id.im_chat_gift_selected_model tag, so it can be
 * deselected when another item is picked.
 */
public class ImChatGiftRecycleView extends RecyclerView {
    /**
     * When this equals 3, every row uses a battle view type and clicks go to onBattleGiftClick
     * instead of changing the selection.
     */
    private int viewMode;
    /**
     * Its astro value is compared with each gift's astro in onBindViewHolder to decide
     * highlightAudience; null turns highlighting off.
     */
    private AuchorBean anchor;
    private int categoryId;
    private int bottomSpacing;
    private int sideSpacing;
    private int itemHeight;
    private int battleItemHeight;
    private int landItemHeight;
    /**
     * Built once in init and shared by every holder of the matching view type, so all those rows
     * get the same height.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private AbsListView.LayoutParams battleLayoutParams;
    private AbsListView.LayoutParams landLayoutParams;
    private boolean landscape;
    private ImChatGiftPanelView.GiftSelectListener giftSelectListener;
    private ImChatGiftViewPager.OnGiftItemViewListener itemViewListener;
    
    /**
     * Kept by reference from setGifts; reset and setGifts(null) leave it null, and getItemCount
     * then reports 0.
     */
    private List<GiftModel> gifts = new ArrayList<>();
    /**
     * Maps adapter position to PK free gift; rebuilt by setGifts and read by refreshProgress to
     * rebind only those positions.
     */
    private Map<Integer, GiftModel> pkFreeGifts = new HashMap<>();
    /**
     * The adapter and listener fields are initialised after super returns and before this body
     * runs, so init can already install the adapter.
     */
    public ImChatGiftRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        giftSelectListener = null;
        itemViewListener = null;
        init(context);
    }

    public ImChatGiftRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        giftSelectListener = null;
        itemViewListener = null;
        init(context);
    }

    /**
     * Attached only to plain gift views; their button press is forwarded as onSendClick.
     */
    private final ImChatGiftItemView.GiftItemListener giftItemListener = new ImChatGiftItemView.GiftItemListener() {

        @Override
        public void onButtonClick() {
            if (giftSelectListener != null) {
                giftSelectListener.onSendClick();
            }
        }
    };
    /**
     * Reads the item dimensions once and wires animator, spacing and adapter; no layout manager is
     * set here, so setLandscape must be called before rows can be laid out.
     */
    private void init(Context context) {


        Resources resources = getResources();
        bottomSpacing = resources.getDimensionPixelSize(R.dimen.im_chat_gift_bottom_spacing);
        sideSpacing = resources.getDimensionPixelSize(R.dimen.im_chat_gift_side_spacing);
        itemHeight = resources.getDimensionPixelSize(R.dimen.im_chat_gift_item_height);
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);

        battleItemHeight = resources.getDimensionPixelSize(R.dimen.im_chat_gift_battle_item_height);
        landItemHeight = resources.getDimensionPixelSize(R.dimen.im_chat_gift_land_item_height);
        battleLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, battleItemHeight);
        landLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, landItemHeight);

        
        setItemAnimator(new NoAlphaItemAnimator());
        // Tells RecyclerView that adapter changes do not change its own size, so item updates skip
        // a full relayout of the list view itself.
        setHasFixedSize(true);
        // Adds sideSpacing on both sides and bottomSpacing below every item.
        addItemDecoration(new SpacesItemDecoration(sideSpacing, bottomSpacing));
        setAdapter(adapter);

    }

    /**
     * Five view types; the constants returned by getItemViewType are the only values
     * onCreateViewHolder handles.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolder>() {

        private final int giftType = 0;
        private final int progressType = 1;
        private final int videoType = 2;
        private final int battleType = 3;
        private final int battleLandType = 4;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GiftBaseItemView itemView = null;
            switch (viewType) {
                case giftType:
                    ImChatGiftItemView giftView = new ImChatGiftItemView(getContext());
                    itemView = giftView;
                    giftView.setGiftItemListener(giftItemListener);
                    break;
                case videoType:
                    itemView = new GiftVideoItemView(getContext());
                    break;
                case progressType:
                    itemView = new GiftProgressItemView(getContext());
                    break;
                case battleType:
                    itemView = new GiftBattleItemView(getContext());
                    break;
                case battleLandType:
                    itemView = new GiftBattleLandItemView(getContext());
                    break;
            }

            // Battle and battle-landscape rows get their own heights; gift, video and progress
            // rows share itemLayoutParams.
            if (viewType == battleType) {
                itemView.setLayoutParams(battleLayoutParams);
            } else if (viewType == battleLandType) {
                itemView.setLayoutParams(landLayoutParams);
            } else {
                itemView.setLayoutParams(itemLayoutParams);
            }
            ViewHolder holder = new ViewHolder(itemView);
            holder.giftView = itemView;
            // One click listener and one long-click listener serve every holder; they find the
            // holder again through the untagged view tag set below.
            itemView.setOnClickListener(clickListener);
            holder.giftView.setOnLongClickListener(longClickListener);

            // The untagged slot holds the ViewHolder; the keyed im_chat_gift_selected_model slot
            // is a separate tag used for selection.
            holder.giftView.setTag(holder);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in a fixed order: viewMode 3 overrides everything, then a video category
            // overrides the PK free check. Example: viewMode 3 with landscape true gives
            // battleLandType whatever the gift is.
            if (viewMode == 3) {
                if (landscape) {
                    return battleLandType;
                }
                return battleType;
            }

            if (GiftBaseCache.isVideoCategory(categoryId)) {
                return videoType;
            } else if (position < gifts.size() && gifts.get(position) != null && gifts.get(position).isPKFreeGift()) {
                return progressType;
            } else {
                return giftType;
            }
        }

        @Override
        public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Stays null when position is past the list, and bind then receives null.
            GiftModel gift = null;

            if (position < gifts.size()) {
                gift = gifts.get(position);
            }

            holder.position = position;

            // Highlights only when both astro values are non-empty and equal; an empty gift astro
            // never highlights.
            boolean highlightAudience = gift != null && anchor != null && !TextUtils.isEmpty(gift.getAstro()) && TextUtils.equals(anchor.astro, gift.getAstro());
            if (gift != null && gift.isMultiModeGift()) {
                LogManagerLite.getInstance().log("MultiModeGift", "onBindViewHolder----giftId:" + gift.giftid + ",giftName:" + gift.giftname + ",bindSize:" + (gift.multiModelGiftList != null ? gift.multiModelGiftList.size() : 0));
            }


            // Binding a selected gift makes this view the current selection: a previously selected
            // view holding a different gift id is deselected, this view takes the model tag and is
            // handed to itemViewListener, and onGiftSelect fires again on each such bind.
            if (gift != null && gift.isSelected()) {
                holder.bind(gift, true, highlightAudience);

                if (getCurrentItemView() != null) {
                    GiftBaseItemView selectedView = getCurrentItemView();
                    if (holder.giftView.getTag(R.id.im_chat_gift_selected_model) == selectedView.getTag(R.id.im_chat_gift_selected_model)) {
                    }
                    if (selectedView.getTag(R.id.im_chat_gift_selected_model) instanceof GiftModel) {
                        GiftModel model = (GiftModel) selectedView.getTag(R.id.im_chat_gift_selected_model);
                        // Same gift id means the selected view is being rebound to the same gift,
                        // so its model stays selected.
                        if (!TextUtils.equals(gift.giftid, model.giftid)) {
                            model.setSelected(false);
                            selectedView.setTag(R.id.im_chat_gift_selected_model, null);
                        }
                    }
                }

                holder.giftView.setTag(R.id.im_chat_gift_selected_model, gift);

                if (itemViewListener != null) {
                    itemViewListener.setSelectedItemView(holder.giftView);
                }

                if (giftSelectListener != null) {
                    giftSelectListener.onGiftSelect(gift);
                }
            } else {
                holder.bind(gift, false, highlightAudience);
            }

        }
    };

    /**
     * Returns true in every case, which consumes the long press so no click follows it.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            GiftBaseItemView itemView = (GiftBaseItemView) v;
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder == null) {
                return true;
            }
            GiftModel gift = holder.gift;
            // Only gifts whose real model has a non-empty long-click scheme post an event,
            // carrying that scheme and the real model's gift id.
            if (gift != null && gift.getRealGiftModel() != null && !TextUtils.isEmpty(gift.getRealGiftModel().getLongClickTagScheme())) {
                GiftLongClickEvent event = new GiftLongClickEvent();
                event.url = gift.getRealGiftModel().getLongClickTagScheme();
                event.giftId = gift.getRealGiftModel().giftid;
                EventBusManager.getInstance().getEventBus().post(event);
            }
            return true;
        }
    };

    /**
     * Resolves the clicked holder's gift and either reports a battle click, handles a red packet
     * without selecting it, or moves the selection to this item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GiftBaseItemView itemView = (GiftBaseItemView) view;
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder == null) {
                return;
            }
            GiftModel gift = holder.gift;
            if (gift == null) {
                return;
            }
            // In battle mode the click is reported with the current category and selection state
            // is left alone.
            if (viewMode == 3) {
                if (giftSelectListener != null) {
                    giftSelectListener.onBattleGiftClick(gift, categoryId);
                }
                return;
            }
            // A red packet clears any current selection (style, model flag and tag) and is
            // reported, but is never marked selected itself.
            if (gift.isRedPacket()) {
                if (getCurrentItemView() != null) {
                    getCurrentItemView().setUnselectedStyle();
                    if (getCurrentItemView().getTag(R.id.im_chat_gift_selected_model) instanceof GiftModel) {
                        GiftModel model = (GiftModel) getCurrentItemView().getTag(R.id.im_chat_gift_selected_model);
                        model.setSelected(false);
                        getCurrentItemView().setTag(R.id.im_chat_gift_selected_model, null);
                    }
                }

                if (giftSelectListener != null) {
                    giftSelectListener.onGiftSelect(gift);
                }
            } else {
                GiftBaseItemView selectedView = getCurrentItemView();
                GiftModel gift2 = null;
                if (selectedView != null && selectedView.getTag(R.id.im_chat_gift_selected_model) instanceof GiftModel) {
                    gift2 = (GiftModel) selectedView.getTag(R.id.im_chat_gift_selected_model);
                }
                // Clicking an already selected item does nothing. The old view and model are
                // cleared first, then the new model and view are marked, then the view is
                // registered and tagged, then the listener is told.
                if (!itemView.isSelected()) {
                    if (selectedView != null) {
                        selectedView.setUnselectedStyle();
                        if (gift2 != null) {
                            gift2.setSelected(false);
                        }
                        selectedView.setTag(R.id.im_chat_gift_selected_model, null);
                    }
                    gift.setSelected(true);
                    itemView.setSelectedStyle();
                    itemView.invalidate();

                    if (itemViewListener != null) {
                        itemViewListener.setSelectedItemView(itemView);
                    }

                    // The tag is written through getCurrentItemView, so with no itemViewListener
                    // no view gets the model tag.
                    if (getCurrentItemView() != null) {
                        getCurrentItemView().setTag(R.id.im_chat_gift_selected_model, gift);
                    }

                    if (giftSelectListener != null) {
                        giftSelectListener.onGiftSelect(gift);
                    }
                }
            }
        }
    };

    /**
     * Returns null when no itemViewListener is set, which turns all selection-tag handling in this
     * class into no-ops.
     */
    private GiftBaseItemView getCurrentItemView() {
        if (itemViewListener != null) {
            return itemViewListener.getSelectedItemView();
        }
        return null;
    }

    private boolean scrollEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling off, only ACTION_MOVE is swallowed; down and up still reach the items, so
        // taps and long presses keep working while drags do not scroll.
        if (!scrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The model from the last bind; the click listeners read it instead of looking up the list
         * by position.
         */
        public GiftModel gift;
        public GiftBaseItemView giftView;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(GiftModel gift, boolean selected, boolean highlightAudience) {
            this.gift = gift;
            if (giftView != null) {
                giftView.bindGift(gift, selected, highlightAudience, false, false);
            }
        }
    }

    /**
     * Gives every item the same left, right and bottom offsets and no top offset.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;

        public SpacesItemDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        }
    }

    /**
     * gifts is nulled before clearSelection(false), so its notifyDataSetChanged shows zero rows.
     */
    public void reset() {
        gifts = null;
        if (pkFreeGifts != null) {
            pkFreeGifts.clear();
        }
        clearSelection(false);
        anchor = null;
    }

    /**
     * Rebinds every position whose gift id matches, so duplicates are all refreshed; an empty id
     * or null list does nothing.
     */
    public void notifyGiftChanged(String giftId) {
        if (adapter != null && gifts != null && !TextUtils.isEmpty(giftId)) {
            for (int i = 0; i < gifts.size(); i++) {
                if (gifts.get(i) != null && TextUtils.equals(giftId, gifts.get(i).giftid)) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * With isSelect true the selected view is also dropped from itemViewListener and no refresh
     * happens; with false the listener keeps its view reference but every row is rebound.
     */
    public void clearSelection(boolean isSelect) {
        if (getCurrentItemView() != null) {
            GiftBaseItemView lastSelectItemView = getCurrentItemView();
            lastSelectItemView.setUnselectedStyle();
            if (lastSelectItemView.getTag(R.id.im_chat_gift_selected_model) instanceof GiftModel) {
                GiftModel lastSelectGift = (GiftModel) lastSelectItemView.getTag(R.id.im_chat_gift_selected_model);
                lastSelectGift.setSelected(false);
                lastSelectItemView.setTag(R.id.im_chat_gift_selected_model, null);
            }
            if (isSelect) {
                if (itemViewListener != null) {
                    itemViewListener.setSelectedItemView(null);
                }
            }
        }

        if (!isSelect) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }
    public void setItemViewListener(ImChatGiftViewPager.OnGiftItemViewListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    public void setGiftSelectListener(ImChatGiftPanelView.GiftSelectListener giftSelectListener) {
        this.giftSelectListener = giftSelectListener;
    }

    /**
     * Both branches install a new GiftGridLayouManager with the same argument 3, so the landscape
     * flag only changes the view type chosen in getItemViewType.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if (!landscape && viewMode != 3) {
            setLayoutManager(new GiftGridLayouManager(getContext(), 3));
        } else {
            setLayoutManager(new GiftGridLayouManager(getContext(), 3));
        }
    }

    /**
     * Rebuilds the PK free index, refreshes all rows, then may scroll to the last selected gift.
     */
    public void setGifts(List<GiftModel> gifts) {
        this.gifts = gifts;
        pkFreeGifts.clear();
        if (this.gifts != null && this.gifts.size() > 0) {
            int pos = 0;
            for (int i = 0, len = this.gifts.size(); i < len; i++) {
                GiftModel gift = this.gifts.get(i);
                if (gift != null && gift.isPKFreeGift()) {
                    // pos always equals i, so the keys are adapter positions. Example: PK free
                    // gifts at indexes 2 and 5 give keys 2 and 5.
                    pkFreeGifts.put(pos, gift);
                }
                pos++;
            }
        }
        adapter.notifyDataSetChanged();

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Scrolling needs a GridLayoutManager and the DisplayUtils flag; the stored last selection
        // must belong to the same categoryID as the first gift.
        if (layoutManager instanceof GridLayoutManager) {
            if (!DisplayUtils.isScrollToSelectedEnabled()) {
                return;
            }

            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            if (gifts != null && !gifts.isEmpty()) {
                GiftModel firstGift = gifts.get(0);
                if (firstGift == null) {
                    return;
                }
                JSONObject obj = GiftManagerCache.getInstance().getLastSelectedGift(categoryId);
                if (obj != null && TextUtils.equals(obj.optString("categoryID"), firstGift.categoryID)) {
                    String giftId = obj.optString("giftID");
                    // Scrolls to the first gift with the stored id that is also selected. Example:
                    // a match at index 7 gives scrollToPosition(7).
                    for (int i = 0; i < gifts.size(); i++) {
                        GiftModel model = gifts.get(i);
                        if (model != null && TextUtils.equals(model.giftid, giftId) && model.isSelected()) {
                            gridLayoutManager.scrollToPosition(i);
                            break;
                        }
                    }
                }
            }

        }
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
        // Rebinds every row so highlightAudience is recomputed against the new anchor.
        adapter.notifyDataSetChanged();
    }

    public void setCategoryId(int categoryId) {
        // Causes no refresh; the new id is used on the next bind and by setGifts' scroll lookup,
        // so it should be set before setGifts.
        this.categoryId = categoryId;
    }

    /**
     * Rebinds only PK free positions whose progress is above -1; any exception is printed and not
     * rethrown.
     */
    public void refreshProgress() {
        if (adapter == null || gifts == null || (pkFreeGifts == null || pkFreeGifts.size() <= 0)) {
            return;
        }

        try {
            Iterator<Map.Entry<Integer, GiftModel>> entries = pkFreeGifts.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, GiftModel> entry = entries.next();
                GiftModel model = entry.getValue();
                if (model != null && model.progress > -1) {
                    adapter.notifyItemChanged(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
