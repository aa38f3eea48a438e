/*
 * Compound list item that inflates pk_list_item_view into itself and keeps references to the
 * segmentation view, name labels and method views. setPkData hands the left source and a fixed
 * second image source to PKBitmapHelper, which loads them into the segmentation view.
 */
package com.bralefen.main.exploretag.pk;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.exploretag.pk.utils.PKBitmapHelper;

public class PkFeedItemView extends ConstraintLayout {
    private PkSegmentationView segmentationView;
    private ImageView methodIconView;
    private TextView leftNameView;
    private TextView rightNameView;
    private TextView methodView;
    /**
     * Each constructor chains down to the three-argument one, so initView runs exactly once per
     * instance.
     */
    public PkFeedItemView(Context context) {
        this(context, null);
    }
    public PkFeedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PkFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's children become children of this ConstraintLayout
        // and the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.pk_list_item_view, this, true);
        segmentationView = findViewById(R.id.pk_seg_view);
        leftNameView = findViewById(R.id.tv_pk_left_name);
        rightNameView = findViewById(R.id.tv_pk_right_name);
        methodView = findViewById(R.id.tv_pk_method);
        methodIconView = findViewById(R.id.iv_pk_method);
    }

    public void setPkData(String left, String right) {
        // A new helper is created on every call.
        new PKBitmapHelper().load(segmentationView, left, "http://img.example/ee9d739ad4868d231c834ff04dfb2ee1-320_320.jpg");
    }
}
