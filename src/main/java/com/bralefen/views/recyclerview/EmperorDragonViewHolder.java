package com.bralefen.views.recyclerview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/** The emperor dragon's picture at the head of the live room's audience row. */
public class EmperorDragonViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imageView;

    private EmperorDragonViewHolder(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    public static EmperorDragonViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new EmperorDragonViewHolder(view);
    }

    /** No picture clears the view. */
    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView).load(url).into(imageView);
    }
}
