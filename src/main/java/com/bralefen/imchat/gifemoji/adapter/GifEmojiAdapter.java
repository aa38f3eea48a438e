/*
 * Shows GIF results in a RecyclerView, one animated thumbnail per EmojiBean, and reports a tapped
 * item through ItemClickCallback. The list is kept by reference, so its size drives getItemCount,
 * and a caller that changes it must notify the adapter. selectedPosition is only stored and
 * returned here.
 */
package com.bralefen.imchat.gifemoji.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.gifemoji.model.HotGifListBean;

import java.util.List;

public class GifEmojiAdapter extends RecyclerView.Adapter<GifEmojiAdapter.ViewHolder> {
    private List<HotGifListBean.EmojiBean> emojis;
    private ItemClickCallback clickCallback;
    private int selectedPosition;

    public interface ItemClickCallback {
        void onItemClick(HotGifListBean.EmojiBean emojiBean);
    }

    public GifEmojiAdapter(List<HotGifListBean.EmojiBean> emojis, ItemClickCallback clickCallback) {
        this.emojis = emojis;
        this.clickCallback = clickCallback;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final HotGifListBean.EmojiBean emoji = emojis.get(position);
        // A bean without a thumb GIF URL gets its image cleared, since a recycled holder may still
        // show an earlier GIF.
        if (emoji.getThumb() != null && !TextUtils.isEmpty(emoji.getThumb().getGif())) {
            FrescoImageLoader.getInstance().loadAnimatedImage(holder.imageView, emoji.getThumb().getGif(), true);
            // Warms the image cache with the origin GIF, so a later load of that URL can come from
            // cache.
            FrescoImageLoader.getInstance().prefetchImage(emoji.getOrigin().getGif(), AppEnvLite.getContext());
        } else {
            holder.imageView.setImageResource(0);
        }

        // Set on every bind so the listener captures the bean at this position, not one from an
        // earlier use of the holder.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallback != null) {
                    clickCallback.onItemClick(emoji);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.p1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View emojiView = LayoutInflater.from(parent.getContext()).inflate(R.layout.r, parent, false);
        ViewHolder viewHolder = new ViewHolder(emojiView);
        return viewHolder;
    }

}
