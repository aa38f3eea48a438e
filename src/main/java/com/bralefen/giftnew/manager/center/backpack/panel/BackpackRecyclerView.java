package com.bralefen.giftnew.manager.center.backpack.panel;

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

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the backpack items of one pager page: five columns in portrait (a page holds ten items,
 * two rows) and four in landscape (a category's whole list). A tap selects the item and tells the
 * panel's select listener; the selected item's view is the one a use animates from.
 */
public class BackpackRecyclerView extends RecyclerView {
    private final List<BackpackItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private BackpackPanelManager.BackpackSelectListener selectListener;
    private boolean landscape;

    public BackpackRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public BackpackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new GridLayoutManager(context, 5));
        setAdapter(adapter);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        ((GridLayoutManager) getLayoutManager()).setSpanCount(landscape ? 4 : 5);
    }

    public void setSelectListener(BackpackPanelManager.BackpackSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setItems(List<BackpackItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The view of the selected item while it is laid out on this page, else null.
     */
    public View getSelectedItemView() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                ViewHolder holder = findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    /**
     * Drops an item that is used up; the listener hears of it, so a selected item is unselected.
     */
    public void removeItem(BackpackItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.remove(index);
        adapter.notifyItemRemoved(index);
        if (selectListener != null) {
            selectListener.onItemRemoved(item);
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * With doRequest the page's items are dropped until the reloaded list is bound.
     */
    public void refresh(boolean doRequest) {
        if (doRequest) {
            items.clear();
        }
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(BackpackItem item) {
        // A tap on the selected item keeps it selected; the others move the selection.
        for (BackpackItem other : items) {
            if (other != item) {
                other.setSelected(false);
            }
        }
        if (selectListener != null) {
            selectListener.onItemSelected(item);
        }
        adapter.notifyDataSetChanged();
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
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
