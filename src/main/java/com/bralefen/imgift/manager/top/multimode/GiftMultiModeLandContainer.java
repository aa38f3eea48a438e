/*
 * Shows a vertical, scrollable list of the sub-gifts of a multi-mode gift in landscape and lets
 * the user pick one. A paired GiftMultiModeLandContainerManager listens on the GiftEventSubject
 * passed to setEventSubject and calls showGifts, setAuthor, show and hide here. showGifts hands
 * the main gift and its sub-gift list to the inner adapter, then scrolls to the sub-gift the main
 * gift currently resolves to. Each row shows a name, a price with any price buff applied, a
 * discount label, an icon and a tag or astro badge. A tap records the choice on the main gift and
 * in GiftManagerCache, redraws the rows and posts GIFT_ITEM_VIEW_CHANGED back to the subject; a
 * long press posts a GiftLongClickEvent on the event bus.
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

public class GiftMultiModeLandContainer extends RelativeLayout {

    private RecyclerView recyclerView;
    /**
     * Created with this container as its target, so the events it observes drive show, hide,
     * setAuthor and showGifts here.
     */
    public GiftMultiModeLandContainerManager manager = new GiftMultiModeLandContainerManager(this);
    private RecyclerAdapter adapter;
    /**
     * Pixel gap between rows, converted once from 10dp when the class loads and shared by every
     * instance.
     */
    public static final int itemSpacing = DisplayUtils.dip2px(10f);
    /**
     * Set by setEventSubject; row taps post through it, so setEventSubject must be called before
     * any row is tapped.
     */
    private GiftEventSubject eventSubject;

    public GiftMultiModeLandContainer(@NonNull Context context) {
        this(context, null);
    }

    public GiftMultiModeLandContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMultiModeLandContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view, then wires the list with a fixed-size vertical
     * LinearLayoutManager, the spacing decoration and the adapter. The adapter starts empty until
     * showGifts supplies items.
     */
    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.gift_multi_mode_land_container, this);
        recyclerView = findViewById(R.id.multi_mode_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();
        recyclerView.addItemDecoration(new SpacesItemDecoration(itemSpacing));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes the manager from the subject it subscribed to, so that subject stops delivering
     * events to this container.
     */
    public void unsubscribe() {
        if (manager != null) {
            manager.unsubscribe();
        }
    }

    public GiftEventSubject getEventSubject() {
        return eventSubject;
    }

    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
    }

    /**
     * Stores the subject for posting tap events and subscribes the manager to it, so events from
     * that subject reach this container from then on.
     */
    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        manager.subscribe(eventSubject);
    }

    /**
     * The author is only read when a row is bound, so rows already on screen keep their badges
     * until they are redrawn.
     */
    public void setAuthor(AuchorBean author) {
        adapter.setAuthor(author);
    }

    public void showGifts(GiftModel mainGift, ArrayList<GiftModel> giftModels) {
        // Both arguments are required; if either is null, nothing is logged, updated or scrolled.
        if (mainGift == null || giftModels == null) {
            return;
        }
        LogManager.getInstance().log("MultiModeGift", "GiftMultiModeLandContainer-maingift:" + mainGift.giftid + ",subgifts size:" + giftModels.size());
        if (adapter != null) {
            adapter.updateGifts(mainGift, giftModels);
        }
        // Defaults to the first row. The loop picks the index of the entry that is the very same
        // object as mainGift.getRealGiftModel(), compared by reference; if that is the third
        // entry, the list scrolls to index 2.
        int selectPosition = 0;
        for (int i = 0; i < giftModels.size(); i++) {
            GiftModel giftModel = giftModels.get(i);
            if (mainGift.getRealGiftModel() == giftModel) {
                selectPosition = i;
                break;
            }
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(selectPosition);
        }
    }

    /** The lazy holder's name for showGifts. */
    public void setGiftList(GiftModel mainGift, ArrayList<GiftModel> gifts) {
        showGifts(mainGift, gifts);
    }

    public void show() {
        setVisibility(VISIBLE);
    }


    /**
     * Holds its own list of sub-gifts plus the main gift and author used when binding rows and
     * handling taps.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        public ArrayList<GiftModel> gifts = new ArrayList<>();
        public GiftModel mainGift;
        public AuchorBean author;

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            GiftModel gift = gifts.get(position);
            // A null entry is not bound, so the recycled row keeps whatever it showed before.
            if (gift != null) {
                holder.bind(gift, position, author);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_multi_mode_land_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

        public void setAuthor(AuchorBean author) {
            this.author = author;
        }

        public void updateGifts(GiftModel mainGift, ArrayList<GiftModel> list) {
            // mainGift is replaced even when the list is null. Otherwise the list's references are
            // copied into gifts, so later changes to the caller's list do not reach the rows, and
            // every row is redrawn.
            this.mainGift = mainGift;
            if (list == null) {
                return;
            }
            gifts.clear();
            gifts.addAll(list);
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private TextView nameView;
            private TextView priceView;
            private TextView discountView;
            private ImageView iconView;
            private ImageView tagIconView;
            private ImageView astroIconView;
            private TextView tagView;
            public int position;
            public GiftModel gift;
            private View rootView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
                nameView = itemView.findViewById(R.id.gift_name);
                priceView = itemView.findViewById(R.id.gift_price);
                discountView = itemView.findViewById(R.id.gift_discount);
                iconView = itemView.findViewById(R.id.gift_icon);
                tagIconView = itemView.findViewById(R.id.gift_tag_icon);
                astroIconView = itemView.findViewById(R.id.gift_astro_icon);
                tagView = itemView.findViewById(R.id.gift_tag_text);
            }

            public void bind(GiftModel giftModel, int position, AuchorBean author) {
                // The holder stores itself as the root view's tag; onClick and onLongClick read
                // the gift back from that tag.
                rootView.setTag(this);
                this.gift = giftModel;
                this.position = position;
                nameView.setText(gift.giftname);
                try {
                    GiftPropertyModel giftProperty = gift.property;
                    // With no property or an empty description, the price line falls back to the
                    // gift name.
                    if (giftProperty == null || TextUtils.isEmpty(giftProperty.desc)) {
                        priceView.setText(gift.giftname);
                    } else {
                        BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
                        String title = StringUtils.getLeadingNumber(giftProperty.desc);
                        String property = "price";
                        String postfix;
                        // The description is shown unchanged when it has no leading number or when
                        // the gift is excluded from buffs.
                        if (TextUtils.isEmpty(title) || BuffGiftManager.isBuffExcluded(gift.platform, gift)) {
                            priceView.setText(giftProperty.desc);
                        } else {
                            // replace the leading number of the description with the (possibly buffed) price
                            postfix = giftProperty.desc.substring(title.length());
                            // For a desc of "100 per gift" with title "100", postfix is " per
                            // gift". With amount 101 and a price ratio of 0.75, 101 × 0.75 = 75.75
                            // rounds up to 76, which is stored as the display amount, and the row
                            // shows "76 per gift". A computed price of 0 shows the raw description
                            // instead.
                            long priceValue = gift.amount;
                            if (buffGiftManager.hasBuff(property)) {
                                priceValue = (long) Math.ceil(priceValue * buffGiftManager.getBuffRatio(property));
                            }
                            gift.setDisplayAmount(priceValue);
                            StringBuilder sb = new StringBuilder();
                            sb.append(priceValue);
                            sb.append(postfix);
                            priceView.setText(priceValue == 0 ? giftProperty.desc : sb.toString());
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the price steps above falls back to the raw description, or
                    // to the gift name when there is no property.
                    GiftPropertyModel giftProperty = gift.property;
                    priceView.setText(giftProperty == null ? gift.giftname : giftProperty.desc);
                }
                // The discount label appears only for a gift that is not excluded while a price
                // buff is active. The ratio times ten keeps its decimal only when it has a
                // fraction: 0.75 shows 7.5, and 0.5 shows 5.
                if (!BuffGiftManager.isBuffExcluded(giftModel.platform, giftModel) && BuffGiftManager.getInstance().hasBuff("price")) {
                    discountView.setVisibility(View.VISIBLE);
                    float discount = BuffGiftManager.getInstance().getBuffRatio("price") * 10;
                    int zhe = (int) discount;
                    if (Math.abs(discount - zhe) > 0) {
                        discountView.setText(StringUtils.getString(R.string.gift_discount_format, "" + discount));
                    } else {
                        discountView.setText(StringUtils.getString(R.string.gift_discount_format, "" + zhe));
                    }
                } else {
                    discountView.setVisibility(View.GONE);
                }
                // The background follows the gift's own selected flag, which a tap changes through
                // the main gift before all rows are redrawn.
                if (giftModel.isSelected()) {
                    rootView.setBackgroundResource(R.drawable.gift_item_selected_bg);
                } else {
                    rootView.setBackgroundResource(R.drawable.gift_item_normal_bg);
                }
                GlideImageLoader.Companion.getInstance().loadImage(giftModel.icon, iconView, null, -1, -1);
                tagView.setText(gift.getLongClickTagText());
                // A matching astro between the author and the gift takes priority: the astro badge
                // shows and the tag icon hides. Otherwise the tag icon shows only for a non-empty
                // tag, which is loaded as its image.
                if (author != null && !TextUtils.isEmpty(giftModel.getAstro()) && TextUtils.equals(author.astro, giftModel.getAstro())) {
                    astroIconView.setVisibility(View.VISIBLE);
                    tagIconView.setVisibility(View.GONE);
                } else {
                    astroIconView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(giftModel.getTag())) {
                        tagIconView.setVisibility(View.GONE);
                    } else {
                        tagIconView.setVisibility(View.VISIBLE);
                        GlideImageLoader.Companion.getInstance().loadImage(giftModel.getTag(), tagIconView, null, -1, -1);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Each early return leaves the selection unchanged and posts nothing.
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null)
                    return;
                GiftModel giftModel = holder.gift;
                if (giftModel == null) {
                    return;
                }
                if (RecyclerAdapter.this.mainGift == null) {
                    return;
                }
                // The chosen sub-gift id is set on the main gift before
                // resetMultiModeGiftSelectStatus runs. The pair is also saved in GiftManagerCache,
                // keyed by the main gift id.
                RecyclerAdapter.this.mainGift.setSelectMultiModeGiftId(giftModel.giftid);
                RecyclerAdapter.this.mainGift.resetMultiModeGiftSelectStatus();
                GiftManagerCache.getInstance().saveMultiModeSelection(RecyclerAdapter.this.mainGift.giftid, giftModel.giftid);
                LogManagerLite.getInstance().log("MultiModeGift", "GiftMultiModeLandContainer----onClick-- mainGiftId:" + RecyclerAdapter.this.mainGift.giftid + ",mainGiftName:" + RecyclerAdapter.this.mainGift.giftname + ",subGiftId:" + giftModel.giftid + ",subGiftName:" + giftModel.giftname);
                // Redraws every row so their backgrounds follow the new selection, then notifies
                // observers with the main gift id as the event data.
                RecyclerAdapter.this.notifyDataSetChanged();
                getEventSubject().postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_ITEM_VIEW_CHANGED, "multigift-click", RecyclerAdapter.this.mainGift.giftid));
            }

            @Override
            public boolean onLongClick(View v) {
                // Every path returns true, so the long press is consumed and a click is not also
                // delivered for it.
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null)
                    return true;
                GiftModel giftModel = holder.gift;
                if (giftModel == null || giftModel.getRealGiftModel() == null) {
                    return true;
                }
                // The scheme and id come from the real gift the entry resolves to, not from the
                // entry itself; nothing is posted when the scheme is empty.
                GiftModel realGift = giftModel.getRealGiftModel();
                if (TextUtils.isEmpty(realGift.getLongClickTagScheme())) {
                    return true;
                }
                GiftLongClickEvent event = new GiftLongClickEvent();
                event.url = realGift.getLongClickTagScheme();
                event.giftId = realGift.giftid;
                EventBusManager.getInstance().getEventBus().post(event);
                return true;
            }
        }

    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // The first row gets spacing above and below, and later rows only below. Every gap,
            // including both outer edges, is therefore one spacing wide; three rows get four gaps.
            if (childAdapterPosition == 0) {
                outRect.bottom = outRect.top = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }


}
