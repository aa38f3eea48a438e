package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.views.BackpackPagerView;
import com.engine.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The old gift panel's backpack grid of one page: five columns in portrait, four in landscape. A
 * tap selects an item and tells the pager's callback; a tap on the selected item uses it.
 */
public class BackpackRecyclerView extends RecyclerView {
    private final List<BackpackItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private BackpackPagerView.BackpackPagerCallBackListener callBack;

    public BackpackRecyclerView(Context context) {
        this(context, null);
    }

    public BackpackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 5));
        setAdapter(adapter);
    }

    public void setLandScape(boolean landscape) {
        ((GridLayoutManager) getLayoutManager()).setSpanCount(landscape ? 4 : 5);
    }

    public void setBackpackCallBack(BackpackPagerView.BackpackPagerCallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setItems(List<BackpackItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** Unselects the page's items; fromBackpackClick also drops them until the list is bound again. */
    public void clearSelection(boolean fromBackpackClick) {
        for (BackpackItem item : items) {
            item.setSelected(false);
        }
        if (fromBackpackClick) {
            items.clear();
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    /** The view of the selected item while it is laid out on this page, else null. */
    public View getSelectedItemView() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                ViewHolder holder = findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private void onItemTap(BackpackItem item) {
        if (item.isSelected) {
            if (callBack != null) {
                callBack.onItemUse(item);
            }
            return;
        }
        for (BackpackItem other : items) {
            other.setSelected(other == item);
        }
        adapter.notifyDataSetChanged();
        if (callBack != null) {
            callBack.onItemClick(item);
        }
    }

    private static class ItemHolder extends ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView count;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.backpack_item_icon);
            name = view.findViewById(R.id.backpack_item_name);
            count = view.findViewById(R.id.backpack_item_count);
        }
    }

    private class ItemAdapter extends Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backpack_panel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            final BackpackItem item = items.get(position);
            holder.name.setText(item.name);
            holder.count.setText(item.user_property == null ? "" : "x" + item.user_property.free_num);
            GlideImageLoader.Companion.getInstance().loadImage(item.icon, holder.icon);
            holder.itemView.setSelected(item.isSelected);
            holder.itemView.setOnClickListener(v -> onItemTap(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
