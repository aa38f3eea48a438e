/*
 * Shows a single detail card with an icon, a name line and a message line. setAwardItem fills all
 * three from an award bean and overwrites them on every call. setContent reuses the same three
 * views for an avatar, a nickname and a level, and it skips any empty argument, so the earlier
 * value stays in place.
 */
package com.bralefen.guard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.guard.model.ArenaAwardItemBean;

public class ArenaAwardDetailView extends RelativeLayout {
    private ImageView iconView;
    private TextView nameText;
    private TextView messageText;

    public ArenaAwardDetailView(Context context, AttributeSet attrs) {
        super(context,attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with this view as the parent, so the children attach here and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_arena_award_detail, this);

        iconView = findViewById(R.id.arena_award_detail_icon);
        nameText = findViewById(R.id.arena_award_detail_name);
        messageText = findViewById(R.id.arena_award_detail_message);
    }

    public void setAwardItem(ArenaAwardItemBean bean){
        GlideImageLoader.Companion.getInstance().loadImage(bean.icon, iconView, GlideImageLoader.ImageFitType.CenterCrop, -1, -1);
        nameText.setText(bean.showName);
        messageText.setText(bean.message);
    }

    public void setContent(String avatarUrl,String nickName,String level){
        if (!TextUtils.isEmpty(avatarUrl)){
            GlideImageLoader.Companion.getInstance().loadImage(avatarUrl, iconView, GlideImageLoader.ImageFitType.CenterCrop, -1, -1);
        }
        if (!TextUtils.isEmpty(nickName)){
            nameText.setText(nickName);
        }
        if (!TextUtils.isEmpty(level)){
            messageText.setText(level);
        }
    }
}
