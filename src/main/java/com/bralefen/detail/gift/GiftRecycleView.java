/*
 * Shows gifts as a grid in a RecyclerView and tracks which one is selected. setList stores the
 * list, records PK-free gifts by position, refreshes the inner adapter and may scroll back to the
 * gift last chosen for the current platform. The adapter picks a cell class per platform and gift,
 * and binds each cell with its selected state and whether its astro matches the live anchor's. The
 * click listener toggles selection and reports it to the OnGiftSelectListener. One static
 * selectedView, whose model is kept under the gift_item_value tag, lets the adapter, the click
 * handler and clearSelection agree on which cell is selected.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.gradual.NoAlphaItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftRecycleView extends RecyclerView {
    private AbsListView.LayoutParams itemLayoutParams;
    private int itemHeight;
    private int itemSpacing;
    private int platform;

    public GiftRecycleView(Context context) {
        super(context);
        init(context);
    }

    public GiftRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, after field initializers, so giftAdapter already exists when it
     * is attached here.
     */
    private void init(Context context) {
        Resources resources = getResources();
        itemSpacing = resources.getDimensionPixelSize(R.dimen.gift_item_verticalspacing);
        itemHeight = resources.getDimensionPixelSize(R.dimen.gift_item_height);
        // The -1 width is MATCH_PARENT, so each cell fills its column and has a fixed height taken
        // from the dimension resource.
        itemLayoutParams = new AbsListView.LayoutParams(-1, itemHeight);
        setItemAnimator(new NoAlphaItemAnimator());
        setHasFixedSize(true);
        // The decoration adds spacing only below each cell, so rows are separated while columns
        // stay flush.
        addItemDecoration(new SpacesItemDecoration(itemSpacing));
        setAdapter(giftAdapter);
    }


    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Sets only outRect.bottom, leaving the left, right and top offsets at zero.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {

            outRect.bottom = space;

        }
    }

    /**
     * Picks three columns in landscape and five in portrait; setList can only scroll to a saved
     * selection once a grid layout manager is set.
     */
    public void setLandScape(boolean isLandScape) {
        if (isLandScape) {
            // 横屏
            setLayoutManager(new GiftGridLayouManager(getContext(), 3));
        } else {
            // 竖屏
            setLayoutManager(new GiftGridLayouManager(getContext(), 5));
        }
    }

    private List<GiftModel> giftList = new ArrayList<>();
    /**
     * Maps adapter positions to PK-free gifts so refreshPkFreeGifts can update just those cells
     * without scanning the list.
     */
    private Map<Integer, GiftModel> pkFreeGifts = new HashMap<>(); // PK专享

    private AuchorBean liveAuchor;


    /**
     * Stores the caller's list reference and rebuilds the PK index from it. For example, [A, PK1,
     * B, PK2] gives keys 1 and 3.
     */
    public void setList(List<GiftModel> list) {
        giftList = list;
        pkFreeGifts.clear();
        if (giftList != null && giftList.size() > 0) {
            // 初始化PK专享信息
            int size = giftList.size();
            for (int i = 0; i < size; i++) {
                GiftModel gift = giftList.get(i);
                if (gift != null && gift.isPKFreeGift()) {
                    pkFreeGifts.put(i, gift);
                }
            }
        }
        giftAdapter.notifyDataSetChanged();
        // 设置在展示选中礼物
        LayoutManager layoutManager = getLayoutManager();
        // Restoring the scroll position needs a GridLayoutManager and the DisplayUtils flag;
        // otherwise the list keeps its current scroll position.
        if (layoutManager instanceof GridLayoutManager && DisplayUtils.shouldLocateSelectedGift()) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // 进去后要定位到选择项
            if (giftList == null || giftList.isEmpty()) {

                return;
            }
            GiftModel firstGift = giftList.get(0);
            if (firstGift == null) {
                return;
            }
            JSONObject json = GiftManagerCache.getInstance().getLastSelectedGift(platform);
            if (json != null) {
                // The saved gift only applies when its categoryID equals the first gift's, which
                // means the list is taken to be that saved category.
                if (TextUtils.equals(json.optString("categoryID"), firstGift.categoryID)) {
                    String giftId = json.optString("giftID");
                    // 定位
                    for (int i = 0; i < giftList.size(); i++) {
                        GiftModel gift = giftList.get(i);
                        if (gift != null && TextUtils.equals(gift.giftid, giftId)) {
                            // Scrolls only to a matching gift that is still flagged selected, and
                            // stops at the first one found.
                            if (gift.isSelected()) {
                                gridLayoutManager.scrollToPosition(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void setLiveAuchorBean(AuchorBean auchor) {
        liveAuchor = auchor;
        giftAdapter.notifyDataSetChanged();
    }

    public GiftModel getGift(int position) {
        // Returns null when no list is set or the position is past the end.
        if (giftList != null && position < giftList.size()) {
            return giftList.get(position);
        }
        return null;
    }

    public GiftBaseItemView getSelectedView() {
        return selectedView;
    }

    private GiftPagerView.OnGiftSelectListener giftSelectListener = null;
    /**
     * Adapter that reads giftList, liveAuchor, platform and the static selectedView from the
     * enclosing view, so any change to them needs a notify call to show up.
     */
    private RecyclerView.Adapter giftAdapter = new RecyclerView.Adapter<ViewHolder>() {
        private final int TYPE_ITEM = 0;
        private final int TYPE_PROGRESS = 1;
        private final int TYPE_VIDEO = 2;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GiftBaseItemView giftItemView = null;
            switch (viewType) {
                case TYPE_ITEM:
                    giftItemView = new GiftItemView(getContext());
                    break;
                case TYPE_PROGRESS:
                    giftItemView = new GiftProgressItemView(getContext());
                    break;
                case TYPE_VIDEO:
                    giftItemView = new GiftVideoItemView(getContext());
                    break;
            }

            // All cells share one LayoutParams instance built in init.
            giftItemView.setLayoutParams(itemLayoutParams);
            final ViewHolder vh = new ViewHolder(giftItemView);
            vh.giftView = giftItemView;

            vh.giftView.setOnClickListener(itemClickListener);
            // The plain tag holds the ViewHolder so the click listener can find the cell's model;
            // the gift_item_value tag is kept separately for the selected model.
            vh.giftView.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GiftModel gift = null;
            // A position past the end of the list binds a null gift instead of failing.
            if (position < giftList.size()) {
                gift = giftList.get(position);
            }
            holder.position = position;
            boolean isAuchorAstro = false;
            // The astro highlight is set only when the gift has a non-empty astro equal to the
            // anchor's.
            if (gift != null && liveAuchor != null && !TextUtils.isEmpty(gift.getAstro()) && TextUtils.equals(liveAuchor.astro, gift.getAstro())) {
                isAuchorAstro = true;
            }
            if (gift != null && gift.isSelected()) {
                holder.bind(gift, true, isAuchorAstro);
                if (selectedView != null) {
                    // 只应该同时有一个选中
                    Object tag = holder.giftView.getTag(R.id.gift_item_value);
                    Object tag1 = selectedView.getTag(R.id.gift_item_value);
                    // If another cell's model is selected with a different giftid, that model is
                    // unselected and untagged, so at most one model keeps the selected flag after
                    // rebinding.
                    if (selectedView.getTag(R.id.gift_item_value) instanceof GiftModel) {
                        GiftModel selectedViewGift = (GiftModel) selectedView.getTag(R.id.gift_item_value);
                        if (!TextUtils.equals(gift.giftid, selectedViewGift.giftid)) {
                            selectedViewGift.setSelected(false);
                            selectedView.setTag(R.id.gift_item_value, null);
                        }
                    }
                }
                holder.giftView.setTag(R.id.gift_item_value, gift);
                // The cell bound last for a selected gift becomes the shared selection, which
                // keeps it in step with recycled views.
                selectedView = holder.giftView;

                // 需调用设置当前选中
                if (giftSelectListener != null && !giftSelectListener.hasPendingAction()) {
                    // Rebinding a selected gift tells the listener again, unless it reports a
                    // pending action.
                    giftSelectListener.onGiftSelected(gift);
                }
            } else {
                holder.bind(gift, false, isAuchorAstro);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero items, which is why reset can set giftList to null and still
            // call notifyDataSetChanged without the bind code running.
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // On a video platform every cell is a video cell; otherwise PK-free gifts get progress
            // cells and all others get plain cells.
            if (GiftBaseCache.isVideoPlatform(platform)) {
                return TYPE_VIDEO;
            } else {
                if (position < giftList.size()) {
                    GiftModel gift = giftList.get(position);
                    if (gift != null && gift.isPKFreeGift()) {
                        return TYPE_PROGRESS;
                    } else {
                        return TYPE_ITEM;
                    }
                }
                return TYPE_ITEM;
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public GiftBaseItemView giftView;
        public int position;
        /**
         * The bound gift is kept here because the click handler reads the model from the holder,
         * not from the list.
         */
        public GiftModel model;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(GiftModel model, boolean isSelected, boolean isAuchorAstro) {
            this.model = model;
            if (giftView != null) {
                giftView.bindGift(model, isSelected, isAuchorAstro, false, false);
            }
        }
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A guest click only asks the listener to show its prompt and changes no selection.
            if (!(UserUtils.isLoggedIn())) {
                if (giftSelectListener != null) {
                    giftSelectListener.onRequestShow();
                }
                return;
            }

            if (null != giftSelectListener && giftSelectListener.shouldBlockSend()) {
                return;
            }

            GiftBaseItemView clickItemView = (GiftBaseItemView) v;
            ViewHolder vh = (ViewHolder) clickItemView.getTag();
            if (vh == null) {
                return;
            }
            GiftModel itemGift = vh.model;
            if (itemGift == null) {
                return;
            }

            // A red packet clears any previous selection but is not marked selected or stored as
            // selectedView; the listener just receives it.
            if (itemGift.isRedPacket()) {
                if (selectedView != null) {
                    selectedView.setUnselectedStyle();
                    if (selectedView.getTag(R.id.gift_item_value) instanceof GiftModel) {
                        ((GiftModel) selectedView.getTag(R.id.gift_item_value)).setSelected(false);
                        selectedView.setTag(R.id.gift_item_value, null);
                    }
                }
                if (giftSelectListener != null) {
                    giftSelectListener.onGiftSelected(itemGift);
                }

            } else {
                // 涂鸦礼物数量限制
                HashSet<String> prepareTuyaGiftIds = TuyaViewStateManager.getInstance().getTuyaGiftIds();
                // At most five distinct graffiti gifts may be prepared at once. With five ids
                // already prepared, clicking a sixth graffiti gift shows the toast, while clicking
                // one of the five still goes through.
                if (itemGift.isTuyaGift() && prepareTuyaGiftIds != null && prepareTuyaGiftIds.size() >= 5 && !prepareTuyaGiftIds.contains(itemGift.giftid)) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.gift_max_graffiti_gift, 5));
                    return;
                }

                GiftBaseItemView lastClickedView = selectedView;
                GiftModel lastModel = null;
                if (lastClickedView != null && lastClickedView.getTag(R.id.gift_item_value) instanceof GiftModel) {
                    lastModel = (GiftModel) lastClickedView.getTag(R.id.gift_item_value);
                }
                // Clicking the cell that is already selected turns the selection off and calls
                // onSelectionCleared instead of onGiftSelected.
                if (clickItemView.isSelected()) {
                    // 点击当前选中
                    clickItemView.setUnselectedStyle();
                    itemGift.setSelected(false);
                    clickItemView.setTag(R.id.gift_item_value, null);

                    if (giftSelectListener != null) {
                        giftSelectListener.onSelectionCleared();
                    }
                } else {
                    // 与上个选中不一致
                    if (lastClickedView != null) {
                        lastClickedView.setUnselectedStyle();
                        if (lastModel != null) {
                            lastModel.setSelected(false);
                        }
                        lastClickedView.setTag(R.id.gift_item_value, null);
                    }

                    // 选中礼物
                    itemGift.setSelected(true);
                    clickItemView.setSelectedStyle();
                    clickItemView.startBlink();
                    selectedView = clickItemView;
                    selectedView.setTag(R.id.gift_item_value, itemGift);

                    if (giftSelectListener != null) {
                        giftSelectListener.onGiftSelected(itemGift);
                    }
                }
            }
        }
    };

    private static GiftBaseItemView selectedView = null; // 当前选中项，所有实例共享

    // 清除选中状态
    public void clearSelection(boolean reset) {
        if (selectedView != null) {
            selectedView.setUnselectedStyle();
            if (selectedView.getTag(R.id.gift_item_value) instanceof GiftModel) {
                ((GiftModel) selectedView.getTag(R.id.gift_item_value)).setSelected(false);
                selectedView.setTag(R.id.gift_item_value, null);
            }
            if (reset) {
                selectedView = null;
            }
        }
        if (!reset) {
            giftAdapter.notifyDataSetChanged();
        }
    }

    public void reset() {
        // The list is cleared before clearSelection(false) so the rebind it triggers sees zero
        // items.
        giftList = null;
        if (pkFreeGifts != null) {
            pkFreeGifts.clear();
        }
        clearSelection(false);
        liveAuchor = null;
    }

    /**
     * Positions come from the last setList, so they match the adapter only while that list is
     * unchanged.
     */
    public void refreshPkFreeGifts() {
        if (giftAdapter != null && giftList != null && pkFreeGifts != null && pkFreeGifts.size() > 0) {
            Iterator<Map.Entry<Integer, GiftModel>> iterator = pkFreeGifts.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<Integer, GiftModel> entry = iterator.next();
                    GiftModel gift = entry.getValue();
                    if (gift != null) {
                        // A progress of -1 or less is skipped, so only gifts with a progress value
                        // get their cell rebound.
                        if (gift.progress > -1) {
                            giftAdapter.notifyItemChanged(entry.getKey());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean canScroll = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While scrolling is disabled, only move events are consumed, so down and up still arrive
        // and taps keep working.
        if (!canScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener listener) {
        this.giftSelectListener = listener;
    }
}
