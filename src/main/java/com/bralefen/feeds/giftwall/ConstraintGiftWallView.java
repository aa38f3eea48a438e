/*
 * Shows a card that starts hidden and becomes visible only when bindData gets a non-empty JSON
 * object. The title and content text come from that object, and the icon is loaded into the image
 * view through Glide. A click sends a signed-out user to login; a signed-in user's click reports
 * an event and opens the object's link in an in-app H5 page. initView runs from both constructors,
 * and it must run before bindData because bindData writes to the child views that initView finds.
 */
package com.bralefen.feeds.giftwall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.glide.GlideImageLoader;
import com.bralefen.feeds.R;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.jump.JumpActivityUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstraintGiftWallView extends ConstraintLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;

    public ConstraintGiftWallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConstraintGiftWallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.e0, this);
        // The card stays hidden until bindData has confirmed there is data to show, so an unbound
        // card takes up no space.
        setVisibility(View.GONE);
        iconView = findViewById(R.id.X);
        titleView = findViewById(R.id.b2);
        contentView = findViewById(R.id.a2);
    }

    // 数据为空时不显示
    // json为空对象时不显示
    public void bindData(String json) {
        if (TextUtils.isEmpty(json)) {
            setVisibility(View.GONE);
            return;
        }
        // Missing keys fall back to empty strings. If parsing throws, the view is hidden.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.length() == 0) {
                setVisibility(View.GONE);
                return;
            }
            // The card is shown only after both the empty-string check and the empty-object check
            // have passed.
            setVisibility(View.VISIBLE);
            titleView.setText(jsonObject.optString("title", ""));
            contentView.setText(jsonObject.optString("content", ""));
            GlideImageLoader.Companion.getInstance().loadImage(jsonObject.optString("iconUrl", ""), iconView);

            // The link is captured as a final value for the listener. Each bindData call that gets
            // this far replaces the listener, so a click uses the link from the latest such call.
            final String linkUrl = jsonObject.optString("linkUrl", "");
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login is checked when the card is clicked, not when it is bound. If the
                    // context is not an Activity, a signed-out user's click does nothing.
                    if (!UserUtilsLite.isUserLogin()) {
                        if (getContext() instanceof Activity) {
                            JumpActivityUtils.jumpToLogin((Activity) getContext());
                        }
                        return;
                    }
                    // This event is reported only for signed-in users, because the login branch
                    // above returns before reaching it.
                    FinderEventsManager.reportGiftWallClick("动态", "");
                    JumpUtils.H5Inner.url(linkUrl).start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            setVisibility(View.GONE);
        }
    }
}
