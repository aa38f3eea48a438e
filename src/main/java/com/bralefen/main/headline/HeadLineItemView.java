/*
 * A clickable headline card with a left and a right image, a title and a subtitle; bind fills them
 * from a HeadLineDataBean and a tap opens the bean's target in the in-app H5 page. HeadLineView
 * creates two of these and rebinds them as it rotates.
 */
package com.bralefen.main.headline;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.bean.feed.HeadLineFeed;
import com.bralefen.utils.JumpUtils;

/**
 * 头条图片视图
 */
 public class HeadLineItemView extends RelativeLayout {
    private ImageView imageLeft=null;
    private ImageView imageRight=null;
    private TextView titleView=null;
    private TextView subTitleView=null;
    private String target=null;
    private String title = "";

    public HeadLineItemView(Context context) {
        this(context, null);
    }

    public HeadLineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadLineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout is inflated into this view itself; each setter below checks its view for null
     * before using it.
     */
    private void initView(Context context) {
        inflate(context, R.layout.A8, this);
        imageLeft=(ImageView)this.findViewById(R.id.Bn);
        imageRight=(ImageView)this.findViewById(R.id.Rn);
        titleView=(TextView)this.findViewById(R.id.gZ);
        subTitleView=(TextView)this.findViewById(R.id.UX);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty target makes the tap do nothing.
                if(!TextUtils.isEmpty(target)){
                    JumpUtils.H5Inner.url(target).start(getContext());
                }
            }
        });
    }

    public void bind(HeadLineFeed.HeadLineDataBean bean){
        // target and title are reset first so a rebound or null bean never keeps the previous
        // item's link; with a null bean the images and texts are left as they were.
        target=null;
        title = "";
        if(bean!=null){
            loadLeftImage(bean.getImageL());
            loadRightImage(bean.getImageR());
            title = bean.getTitle();
            setTitle(title);
            setSubTitle(bean.getSubTitle());
            target=bean.getTarget();
        }
    }
    public void setSubTitle(String sub){
        if(subTitleView!=null)
            subTitleView.setText(sub);
    }
    public void loadLeftImage(String url) {
        if(imageLeft!=null){
            // Loaded center-cropped through the shared GlideImageLoader instance.
            GlideImageLoader.Companion.getInstance().load(url, this.imageLeft, GlideImageLoader.ImageFitType.CenterCrop);
        }
    }

    public void loadRightImage(String url){
        if(this.imageRight!=null){
            GlideImageLoader.Companion.getInstance().load(url, this.imageRight, GlideImageLoader.ImageFitType.CenterCrop);
        }
    }

    public void setTitle(String title) {
        if(titleView!=null){
            titleView.setText(title);
        }
    }
}
