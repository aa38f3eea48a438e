package com.bralefen.imchat.pickimage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One square cell of the picture picker: the picture and a check box in its top corner. A tap on
 * the picture opens the preview at this position; the box checks the picture while the picker
 * allows more. A picture whose file is gone is reported for removal.
 */
public class GalleryItemView extends FrameLayout {

    /** Told of what the user does with a cell. */
    public interface ItemCheckListener {
        void onItemClick(int pos);

        void onItemRemoved(String image_url);

        boolean canCheckMore();

        void onCheckedChanged(PickImageActivity.GalleryItem item);
    }

    private final ImageView imageView;
    private final CheckBox checkBox;
    private PickImageActivity.GalleryItem item;
    private int position;
    private int maxCount;
    private ItemCheckListener listener;

    public GalleryItemView(Context context, int itemSize) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(itemSize, itemSize));
        checkBox = new CheckBox(context);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        if (item == null) {
            return;
        }
        if (!item.checked && listener != null && !listener.canCheckMore()) {
            checkBox.setChecked(false);
            return;
        }
        item.checked = !item.checked;
        checkBox.setChecked(item.checked);
        if (listener != null) {
            listener.onCheckedChanged(item);
        }
    }

    public void setItem(PickImageActivity.GalleryItem item) {
        this.item = item;
        checkBox.setChecked(item.checked);
        if (item.filePath != null && !new File(item.filePath).exists()) {
            imageView.setImageDrawable(null);
            final String url = item.urlString();
            // Reported after this layout pass, since the picker drops the item and redraws.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onItemRemoved(url);
                    }
                }
            });
            return;
        }
        Glide.with(getContext()).load(item.imageUri).into(imageView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemCheckListener(ItemCheckListener listener) {
        this.listener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
