package com.bralefen.xiehou.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.glide.GlideImageLoader;
import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * One card of the meet stack: the live's video over its cover, the SEI background with the
 * anchor's avatar, the room's show mode, the last chat messages, the swipe hints and the guide
 * marks, and the anchor's name with the "直接降临" reminder at the bottom.
 */
public class SwipeStackItemView extends FrameLayout {
    public final QHVCTextureView textureView;
    public final ImageView coverView;
    public final ImageView backgroundView;
    public final AvatarView avatarView;
    public final ShowModeView showModeView;
    public final RecyclerView chatRecyclerView;
    public final TextView leftSwipeHint;
    public final TextView rightSwipeHint;
    public final View leftSwipeGuide;
    public final View rightSwipeGuide;
    public final View scaleGuide;
    public final TextView nameView;
    public final TextView reminderView;

    public SwipeStackItemView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.DKGRAY);
        textureView = new QHVCTextureView(context);
        textureView.setVisibility(INVISIBLE);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundView.setVisibility(INVISIBLE);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        avatarView = new AvatarView(context);
        avatarView.setVisibility(INVISIBLE);
        int avatar = (int) (80 * density);
        addView(avatarView, new LayoutParams(avatar, avatar, Gravity.CENTER));
        showModeView = new ShowModeView(context);
        showModeView.setVisibility(INVISIBLE);
        addView(showModeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        chatRecyclerView = new RecyclerView(context);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(chatRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (120 * density), Gravity.BOTTOM));
        leftSwipeHint = hint(context, "✕", Color.rgb(0x66, 0x66, 0x66), Gravity.CENTER_VERTICAL | Gravity.END, density);
        rightSwipeHint = hint(context, "♥", Color.rgb(0xFF, 0x44, 0x66), Gravity.CENTER_VERTICAL | Gravity.START, density);
        leftSwipeGuide = guide(context, "← 左滑跳过", Gravity.CENTER);
        rightSwipeGuide = guide(context, "右滑喜欢 →", Gravity.CENTER);
        scaleGuide = guide(context, "点击进入直播间", Gravity.CENTER);
        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bottom.setPadding(pad, pad, pad, pad);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(16);
        bottom.addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        reminderView = new TextView(context);
        reminderView.setTextColor(Color.WHITE);
        reminderView.setBackgroundColor(Color.rgb(0xFF, 0x44, 0x66));
        reminderView.setPadding(pad, pad / 2, pad, pad / 2);
        reminderView.setText("直接降临");
        bottom.addView(reminderView);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView hint(Context context, String text, int color, int gravity, float density) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(48);
        view.setTextColor(color);
        view.setAlpha(0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        params.leftMargin = params.rightMargin = (int) (24 * density);
        addView(view, params);
        return view;
    }

    private View guide(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        view.setTextSize(18);
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /** The room's show mode: its icon, two animations and the description. */
    public static class ShowModeView extends LinearLayout {
        public final ImageView modeIcon;
        public final LottieAnimationView primaryAnimationView;
        public final LottieAnimationView secondaryAnimationView;
        public final TextView modeText;

        public ShowModeView(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.argb(0x66, 0, 0, 0));
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            modeIcon = new ImageView(context);
            addView(modeIcon, new LayoutParams(size, size));
            primaryAnimationView = new LottieAnimationView(context);
            addView(primaryAnimationView, new LayoutParams(size, size));
            secondaryAnimationView = new LottieAnimationView(context);
            addView(secondaryAnimationView, new LayoutParams(size, size));
            modeText = new TextView(context);
            modeText.setTextColor(Color.WHITE);
            addView(modeText);
        }
    }

    /** The anchor's avatar, which pulses while the anchor speaks. */
    public static class AvatarView extends ImageView {
        private boolean speaking;

        public AvatarView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        public void bindAvatar(String frameUrl, String avatarUrl) {
            GlideImageLoader.Companion.getInstance().loadImage(avatarUrl, this);
        }

        public void startSpeaking() {
            if (speaking) {
                return;
            }
            speaking = true;
            animate().scaleX(1.1f).scaleY(1.1f).setDuration(300);
        }

        public void stopSpeaking() {
            speaking = false;
            animate().cancel();
            setScaleX(1);
            setScaleY(1);
        }
    }
}
