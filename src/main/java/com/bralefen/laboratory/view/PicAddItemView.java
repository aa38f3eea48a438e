/*
 * Renders one picture slot that shows an add button until a photo is set, then shows the photo
 * with rounded corners plus a delete button. Clicks on the add and delete views reach onClick,
 * which tells the optional PicListener which action happened and, for delete, which PhotoItem this
 * slot holds.
 */
package com.bralefen.laboratory.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.resources.utils.Resource;

public class PicAddItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView photoView;
    private ImageView deleteView;
    private ImageView addView;

    public interface PicListener {
        void onDeleteClick(PicAddItemView view, PhotoItem photoItem);

        void onAddClick(PicAddItemView view);
    }

    private PicListener listener = null;

    private PhotoItem photoItem;

    public PicAddItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PicAddItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicAddItemView(Context context) {
        this(context, null);

    }

    private void initView(Context context) {
        // 加载布局
        View.inflate(context, R.layout.D5, this);
        photoView = (ImageView) findViewById(R.id.wn);


        addView = (ImageView) findViewById(R.id.Ym);
        deleteView = (ImageView) findViewById(R.id.hn);
        // Starting state: only the add view is visible, and the photo and delete views stay gone
        // until a photo is shown.
        if (addView != null) {
            addView.setVisibility(View.VISIBLE);
        }
        if (photoView != null) {
            photoView.setVisibility(View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
        }
        // This view handles both clicks itself and tells them apart by view id in onClick.
        deleteView.setOnClickListener(this);
        addView.setOnClickListener(this);
    }

    private void showPhoto(Uri uri) {
        // A null uri leaves the slot in its add state with the add button still shown.
        if (photoView == null || uri == null) {
            return;
        }
        //显示imageview，隐藏添加按钮。
        if (addView != null) {
            addView.setVisibility(View.GONE);
        }

        if (photoView != null) {
            photoView.setVisibility(View.VISIBLE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(View.VISIBLE);
        }

        // Corner radius for the loaded image, taken from Resource.dp(8).
        int radius = Resource.INSTANCE.dp(8);
        GlideImageLoader.getInstance().loadRoundImage(uri, photoView, radius);

    }

    public void setPhoto(PhotoItem photoItem) {
        this.photoItem = photoItem;
        // photoItem is stored before showing so that a later delete click can report it. The
        // delete view only becomes visible through this path, so photoItem is already set by the
        // time it can be clicked.
        showPhoto(photoItem.imageUri);
    }

    public void setPicListener(PicListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are matched by view id, and with no listener set they are ignored.
        if (id == R.id.Ym) {
            if (listener != null) {
                listener.onAddClick(this);
            }
        } else if (id == R.id.hn) {
            if (listener != null) {
                listener.onDeleteClick(this, photoItem);
            }
        }
    }
}
