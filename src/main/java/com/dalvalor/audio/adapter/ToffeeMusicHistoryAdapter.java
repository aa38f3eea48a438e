/*
 * Lists ToffeeMusicItemBean entries as rows inflated from R.layout.H, one row per element of
 * items. onBindViewHolder only attaches a click handler to each row that has an item, and the
 * handler calls getHistoryListener and ignores its result. MusicHistoryListener declares no
 * methods.
 */
package com.dalvalor.audio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * description ： 历史播放页
 */

public class ToffeeMusicHistoryAdapter extends RecyclerView.Adapter<ToffeeMusicHistoryAdapter.ViewHolder> {
    /**
     * Starts empty; getItemCount reports its size, so the list shows as many rows as it holds.
     */
    private List<ToffeeMusicItemBean> items;

    public ToffeeMusicHistoryAdapter(Context context) {
        items = new ArrayList<>();
        init();
    }

    private void init() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        ToffeeMusicItemBean item = null;
        if (position < items.size()) {
            item = items.get(position);
        }
        if (item == null) {
            return;
        }
        // A fresh handler replaces any earlier one when a recycled row is bound again.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHistoryListener();
            }
        });
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the XML root's layout_ attributes are not applied to
        // the row.
        View view =
                (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.H,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView image;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            // Only the image view with id Y0 is looked up, and binding leaves it unchanged.
            image = (ImageView) rootView.findViewById(R.id.Y0);
        }
    }

    // 未设置监听，始终为 null
    private MusicHistoryListener getHistoryListener() {
        return null;
    }

    public interface MusicHistoryListener {
    }
}
