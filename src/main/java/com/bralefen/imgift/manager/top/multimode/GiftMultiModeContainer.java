/*
 * Horizontal strip that lists the sub-gifts of a multi-mode main gift and lets the user pick one.
 * A GiftMultiModeContainerManager, created with this container, reacts to gift events and calls
 * showGifts, setAuthor, show and hide. The inner RecyclerAdapter copies the sub-gift list and
 * binds each row. Tapping a row records the pick on the main gift, saves it in GiftManagerCache,
 * rebinds the list and posts GIFT_ITEM_VIEW_CHANGED on the event subject, which must be bound
 * before the first tap; a long press posts a GiftLongClickEvent on the EventBus.
 */
package com.bralefen.imgift.manager.top.multimode;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.event.GiftLongClickEvent;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;

public class GiftMultiModeContainer extends RelativeLayout {

    //主Item和副Item的间距
    public static final int spacing = DisplayUtils.dip2px(3 * 2.0f);
    /**
     * Extra left inset given only to the first item, on top of spacing; both values come from
     * DisplayUtils.dip2px, with 6.0f for spacing and 4.0f here.
     */
    public static final int halfSpacing = DisplayUtils.dip2px(2 * 2.0f);
    public GiftMultiModeContainerManager manager = new GiftMultiModeContainerManager(this);

    /**
     * Adapter over its own copy of the sub-gift list. mainGift is the parent gift whose selection
     * a tap changes, and author is compared with each gift's astro value when a row is bound.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        public GiftModel mainGift;
        public ArrayList<GiftModel> subGifts = new ArrayList<>();
        public AuchorBean author;

        /**
         * Each holder is its own click and long-click listener and stores itself as the root
         * view's tag in bind; that tag is how the listeners find the bound gift.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public GiftModel gift;
            public int position;
            private View rootView;
            private TextView nameText;
            private TextView priceText;
            private TextView discountText;
            private ImageView iconImage;
            private ImageView tagImage;
            private ImageView astroImage;
            private TextView longClickTagText;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);

                nameText = itemView.findViewById(R.id.gift_name);
                priceText = itemView.findViewById(R.id.gift_price);
                discountText = itemView.findViewById(R.id.gift_discount);
                iconImage = itemView.findViewById(R.id.gift_icon);
                tagImage = itemView.findViewById(R.id.gift_tag);
                astroImage = itemView.findViewById(R.id.gift_astro);
                longClickTagText = itemView.findViewById(R.id.gift_long_click_tag);
            }

            /**
             * Fills one row from the gift and the live author. setTag(this) must stay, since both
             * listeners read the holder back from the view tag.
             */
            public void bind(GiftModel gift, int position, AuchorBean author) {
                rootView.setTag(this);
                this.gift = gift;
                this.position = position;

                nameText.setText(this.gift.giftname);
                GiftPropertyModel property = this.gift.property;
                try {
                    // The price text comes from property.desc: if a leading number is found, the
                    // rest of desc after that many characters is kept as the unit. With no desc,
                    // the gift name fills the price slot.
                    if (property != null && !TextUtils.isEmpty(property.desc)) {
                        BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
                        String str = StringUtils.getLeadingNumber(property.desc);
                        String unit = "";
                        String price = "";
                        if (!TextUtils.isEmpty(str)) {
                            unit = property.desc.substring(str.length());
                        }
                        // Excluded gifts and descriptions without a leading number show desc
                        // unchanged, so no buff is applied to them.
                        if (TextUtils.isEmpty(str) || BuffGiftManager.isBuffExcluded(this.gift.platform, this.gift)) {
                            price = property.desc;
                        } else {
                            long displayAmount = this.gift.amount;
                            if (buffGiftManager.hasBuff("price")) {
                                // Rounds up after applying the price buff: an amount of 99 with
                                // ratio 0.8 gives ceil(79.2) = 80, shown as 80 followed by the
                                // unit.
                                displayAmount = (long) Math.ceil(this.gift.amount * buffGiftManager.getBuffRatio("price"));
                            }
                            // Hands the computed amount to the gift model before the text is
                            // chosen; a result of 0 falls back to showing desc.
                            this.gift.setDisplayAmount(displayAmount);
                            if (displayAmount == 0) {
                                price = property.desc;
                            } else {
                                price = displayAmount + unit;
                            }
                        }
                        priceText.setText(price);
                    } else {
                        priceText.setText(this.gift.giftname);
                    }
                } catch (Exception e) {
                    if (property == null) {
                        priceText.setText(this.gift.giftname);
                    } else {
                        priceText.setText(property.desc);
                    }
                }

                // The discount badge appears only while a price buff is active and the gift is not
                // excluded. The ratio is scaled by 10, so 0.85 gives 8.5 and is shown as 8.5,
                // while 0.8 gives a whole 8 that is shown without a decimal.
                if (!BuffGiftManager.isBuffExcluded(gift.platform, gift) && BuffGiftManager.getInstance().hasBuff("price")) {
                    discountText.setVisibility(View.VISIBLE);
                    float rate = BuffGiftManager.getInstance().getBuffRatio("price");
                    rate *= 10;
                    float ceil = (int) rate;
                    if (Math.abs(rate - ceil) > 0) {
                        discountText.setText(StringUtils.getString(R.string.gift_discount_format, rate + ""));
                    } else {
                        discountText.setText(StringUtils.getString(R.string.gift_discount_format, (int) ceil + ""));
                    }
                } else {
                    discountText.setVisibility(View.GONE);
                }
                // The background follows the gift's selected state; after a tap the whole list is
                // rebound, so every row picks up the new state.
                if (gift.isSelected()) {
                    rootView.setBackgroundResource(R.drawable.gift_multi_mode_item_selected_bg);
                } else {
                    rootView.setBackgroundResource(R.drawable.gift_multi_mode_item_normal_bg);
                }
                GlideImageLoader.Companion.getInstance().loadImage(gift.icon, iconImage, null, -1, -1);
                longClickTagText.setText(gift.getLongClickTagText());
                // When the author's astro equals the gift's non-empty astro, the astro badge
                // replaces the tag image. Otherwise the tag image is loaded from getTag, or hidden
                // when that value is empty.
                if (author != null && !TextUtils.isEmpty(gift.getAstro()) && TextUtils.equals(author.astro, gift.getAstro())) {
                    astroImage.setVisibility(View.VISIBLE);
                    tagImage.setVisibility(View.GONE);
                } else {
                    astroImage.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(gift.getTag())) {
                        tagImage.setVisibility(View.GONE);
                    } else {
                        tagImage.setVisibility(View.VISIBLE);
                        GlideImageLoader.Companion.getInstance().loadImage(gift.getTag(), tagImage, null, -1, -1);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // Reads the holder from the tag set in bind rather than using this, and ignores
                // views with no bound gift.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null || holder.gift == null) return;
                // Nothing happens until setGifts has supplied a main gift. The pick is written to
                // the main gift and the cache before notifyDataSetChanged, so the rebind sees the
                // new selection; the posted event carries the main gift's id.
                if (mainGift != null) {
                    mainGift.setSelectMultiModeGiftId(holder.gift.giftid);
                    mainGift.resetMultiModeGiftSelectStatus();
                    GiftManagerCache.getInstance().saveMultiModeSelection(mainGift.giftid, holder.gift.giftid);
                    LogManagerLite.getInstance().log("MultiModeGift", "GiftMultiModeContainer----onClick-- mainGiftId:" + mainGift.giftid + ",mainGiftName:" + mainGift.giftname + ",subGiftId:" + holder.gift.giftid + ",subGiftName:" + holder.gift.giftname);
                    notifyDataSetChanged();
                    getEventSubject().postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_ITEM_VIEW_CHANGED, "multigift-click", mainGift.giftid));
                }
            }

            @Override
            public boolean onLongClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Both paths return true, which consumes the long press so a click is not also
                // delivered. The event is posted only when the real gift model has a non-empty
                // scheme.
                if (holder == null || holder.gift == null) return true;
                if (holder.gift.getRealGiftModel() != null && !TextUtils.isEmpty(holder.gift.getRealGiftModel().getLongClickTagScheme())) {
                    GiftLongClickEvent giftLongClickEvent = new GiftLongClickEvent();
                    giftLongClickEvent.url = holder.gift.getRealGiftModel().getLongClickTagScheme();
                    giftLongClickEvent.giftId = holder.gift.getRealGiftModel().giftid;
                    EventBusManager.getInstance().getEventBus().post(giftLongClickEvent);
                }
                return true;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Null entries in the list are skipped, so the recycled holder keeps showing its
            // previous contents.
            GiftModel item = subGifts.get(position);
            if (item != null) {
                holder.bind(item, position, this.author);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.gift_multi_mode_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return subGifts.size();
        }

        public void setAuthor(AuchorBean author) {
            this.author = author;
        }

        /**
         * mainGift is replaced even when gifts is null, but a null list keeps the previous
         * sub-gifts and skips the refresh.
         */
        public void setGifts(GiftModel mainGift, ArrayList<GiftModel> gifts) {
            this.mainGift = mainGift;
            if (gifts == null) return;
            // The adapter copies the entries into its own ArrayList, so later changes to the
            // caller's list do not reach it until the next call.
            subGifts.clear();
            subGifts.addAll(gifts);
            notifyDataSetChanged();
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * The first item gets a left inset of spacing plus halfSpacing and a right inset of
         * spacing; every other item gets only a right inset, which leaves one gap between
         * neighbours.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                outRect.left = spacing + halfSpacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }

    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private GiftEventSubject eventSubject;

    public GiftMultiModeContainer(@NonNull Context context) {
        this(context, null);
    }

    public GiftMultiModeContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMultiModeContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_multi_mode_container, this, true);
        recyclerView = findViewById(R.id.gift_multi_mode_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
        recyclerView.setAdapter(adapter);
    }

    public void release() {
        if (this.manager != null) {
            this.manager.release();
        }
    }

    public GiftEventSubject getEventSubject() {
        return eventSubject;
    }

    public void hide() {
        // Only a VISIBLE container is switched to GONE; an INVISIBLE one stays INVISIBLE.
        if (getVisibility() != VISIBLE) return;
        setVisibility(View.GONE);
    }

    public void bindEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        this.manager.bindEventSubject(eventSubject);
    }

    public void setAuthor(AuchorBean author) {
        adapter.setAuthor(author);
    }

    public void showGifts(GiftModel mainGift, ArrayList<GiftModel> subGifts) {
        // If either argument is null, the current list and scroll position stay as they are.
        if (mainGift == null || subGifts == null) return;
        LogManager.getInstance().log("MultiModeGift", "GiftMultiModeContainer-maingift:" + mainGift.giftid + ",subgifts size:" + subGifts.size());
        if (adapter != null) {
            adapter.setGifts(mainGift, subGifts);
        }
        int position = 0;
        // Scrolls to the sub-gift that is the same object as the main gift's real model, compared
        // by reference, or to index 0 when none matches.
        for (int i = 0; i < subGifts.size(); i++) {
            if (mainGift.getRealGiftModel() == subGifts.get(i)) {
                position = i;
                break;
            }
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /** The lazy holder's name for showGifts. */
    public void setGiftList(GiftModel mainGift, ArrayList<GiftModel> gifts) {
        showGifts(mainGift, gifts);
    }

    /** The lazy holder's name for bindEventSubject. */
    public void setEventSubject(GiftEventSubject eventSubject) {
        bindEventSubject(eventSubject);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
