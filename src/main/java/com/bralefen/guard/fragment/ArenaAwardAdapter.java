/*
 * Turns a list of award items into rows that show an icon loaded through Glide, a number and a
 * display name, and passes taps on the icon to an optional listener. The list is supplied by
 * setItems or emptied by clear, and each is followed by a full data-set refresh. Each holder
 * remembers the row index it was last bound to, so its click handler can look the item up again.
 */
package com.bralefen.guard.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.guard.model.ArenaAwardItemBean;

import java.util.ArrayList;
import java.util.List;

public class ArenaAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list so counting and clearing work before setItems, which later swaps in
     * the caller's own list object rather than a copy.
     */
    private List<ArenaAwardItemBean> items = new ArrayList<>();
    protected Context context;
    private OnItemClickListener itemClickListener;

    /**
     * Empties the current list in place, so after setItems this also empties the list the caller
     * passed in.
     */
    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, such as setItems(null) leaves behind, counts as zero rows.
        return this.items != null ? this.items.size() : 0;
    }

    public void setItems(List<ArenaAwardItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(View.inflate(parent.getContext(), R.layout.k9, null));
    }

    public ArenaAwardAdapter(Context context) {
        this.context = context;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numView;
        private ImageView iconView;
        /**
         * Index recorded by bind; the icon click reads the item at this index, so it reflects the
         * row as of the last bind.
         */
        private int position;

        public ItemHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.Gm);
            this.numView = (TextView) itemView.findViewById(R.id.qH);
            numView.setTypeface(GlobalFunctionsLite.getTypeface());
            this.nameView = (TextView) itemView.findViewById(R.id.eG);
            this.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is fetched before the listener check and may be null if the list
                    // holds null entries.
                    ArenaAwardItemBean item = items.get(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, v);
                    }
                }
            });
        }

        public void bind(int p) {
            this.position = p;
            ArenaAwardItemBean item = items.get(p);
            // A null entry leaves the recycled views showing whatever they were last bound to.
            if (item != null) {
                GlideImageLoader.Companion.getInstance().loadImage(item.icon, this.iconView, GlideImageLoader.ImageFitType.CenterCrop);
                this.numView.setText(item.num);
                this.nameView.setText(item.showName);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ArenaAwardItemBean item, View view);
    }
}
