/*
 * Drives the views of one seat tile in a multi-person room: a video number badge, a user name, an
 * income counter with an icon, a mute button, the three-avatar fans rank and an empty-seat
 * placeholder. bindViews must run first, because every other method reads the views it looks up.
 * setControlViewState stores isMe and permission, and canControl later reads them to decide
 * whether the live and other states show the mute button. The show*State, resetViews and
 * hideAllViews methods each switch the tile into one visual state by showing or hiding views.
 * Clicks on the mute button, the speaker view and the rank layout are forwarded to the listener
 * set through setOnClickControlView.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.PRoomUseRankBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;

/**
 * 麦位的 视频 状态
 */

public class ProomVideoGroup {
    private ImageView coverMaskView;
    private ImageView muteButton;
    private TextView videoNumText;
    private TextView emptyNumText;
    private TextView userNameText;
    private TextView incomeNumText;
    private View bottomMaskView;
    private ImageView avatarFrameView;
    private View emptyIconView;
    private TextView emptyText;
    private LinearLayout fansRankLayout;
    private SimpleDraweeView rankFirstView;
    private SimpleDraweeView rankSecondView;
    private SimpleDraweeView rankThirdView;
    /**
     * Holds the three rank avatars in display order, so updateUserRank and hideUserRank can index
     * them by rank position.
     */
    private SimpleDraweeView rankViews[] = new SimpleDraweeView[3];
    private View facousView;


    private ProomRadioGroup.OnClickControlView controlClickListener;

    private Context context;

    /**
     * Last icon URL that was loaded into the income text; it starts empty so the first non-empty
     * URL always differs from it.
     */
    private String lastIncomeUrl = "";

    private boolean isMe;
    private PRoomPermission permission;

    /**
     * Looks up every child view from root and wires the click handlers; the rankViews slots stay
     * null until this runs. The listener is read when a click happens, so setOnClickControlView
     * may be called before or after this method.
     */
    public void bindViews(Context context, View root) {
        this.context = context;
        coverMaskView = root.findViewById(R.id.proom_cover_video_mask);
        muteButton = root.findViewById(R.id.proom_cover_video_mute);
        avatarFrameView = root.findViewById(R.id.proom_avator_frame);
        videoNumText = root.findViewById(R.id.proom_video_num_tv);
        emptyNumText = root.findViewById(R.id.proom_video_empty_num_tv);
        userNameText = root.findViewById(R.id.proom_video_user_tv);
        incomeNumText = root.findViewById(R.id.proom_video_income_num);
        bottomMaskView = root.findViewById(R.id.proom_video_bottom_mask);
        emptyIconView = root.findViewById(R.id.proom_video_empty_iv);
        emptyText = root.findViewById(R.id.proom_video_empty_tv);
        fansRankLayout = root.findViewById(R.id.layout_proom_fans_contribute_rank);
        rankFirstView = root.findViewById(R.id.proom_fans_contribute_rank_first_iv);
        rankSecondView = root.findViewById(R.id.proom_fans_contribute_rank_second_iv);
        rankThirdView = root.findViewById(R.id.proom_fans_contribute_rank_third_iv);
        facousView = (SimpleDraweeView) root.findViewById(R.id.proom_fans_contribute_facous);
        rankViews[0] = rankFirstView;
        rankViews[1] = rankSecondView;
        rankViews[2] = rankThirdView;
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlClickListener != null) {
                    controlClickListener.onMuteClick();
                }

            }
        });

        facousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlClickListener != null) {
                    controlClickListener.onSpeakerClick();
                }
            }
        });
    }

    /**
     * Picks the badge background from sex: "F" gives the female background, "M" the male one, and
     * any other value the unknown one. sex is compared with equals, so it must not be null.
     */
    public void updateVideoNum(String sex, String str) {
        if (videoNumText != null) {
            videoNumText.setText(str);
            if (sex.equals("F")) {
                videoNumText.setBackgroundResource(R.drawable.proom_radio_num_female_bg);
            } else if (sex.equals("M")) {
                videoNumText.setBackgroundResource(R.drawable.proom_radio_num_male_bg);
            } else {
                videoNumText.setBackgroundResource(R.drawable.proom_radio_num_unkonw_bg);
            }
        }

        // The empty-seat number only takes the new text while it is visible, which is the case
        // after resetViews shows it.
        if (emptyNumText != null && emptyNumText.getVisibility() == View.VISIBLE) {
            emptyNumText.setText(str);
        }
    }

    public void updateIncome(String str) {
        if (incomeNumText != null) {
            incomeNumText.setText(str);
        }
    }

    public void setIncomeVisible(boolean visible) {
        if (incomeNumText != null) {
            incomeNumText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Takes one of four paths. Empty url and not me: the cached URL is cleared and the default
     * icon is shown. Non-empty url equal to the cached one and me: nothing is done, so the same
     * icon is not fetched again. Otherwise, when the income text exists, me starts a Fresco bitmap
     * load and not me shows the default icon without touching the cached URL.
     */
    public void loadIncomeIcon(final String url, boolean isMe) {
        if (TextUtils.isEmpty(url) && !isMe) {
            lastIncomeUrl = "";
            showDefaultIncomeIcon();
            return;
        }
        if (!TextUtils.isEmpty(url) && lastIncomeUrl.equals(url) && isMe) {
            return;
        }
        if (incomeNumText != null) {
            if (isMe) {
                // The cache is updated only in the success callback, so a reload of the same URL
                // can start again until one load has finished.
                FrescoImageLoader.getInstance().loadBitmap(url, AppEnvLite.getContext(), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null || bitmap.isRecycled()) {
                            return;
                        }
                        // The bitmap goes through Bitmap.createBitmap before the work is posted to
                        // the UI thread, where the view is changed.
                        final Bitmap bmp = Bitmap.createBitmap(bitmap);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bundled income drawable sets the size: if it reports a
                                // minimum of 36x36, a downloaded 120x120 image is scaled to 36x36,
                                // so the custom icon takes the same space as the default one.
                                Drawable drawable = incomeNumText.getResources().getDrawable(R.drawable.proom_tai_income);
                                Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, drawable.getMinimumWidth(), drawable.getMinimumHeight(), true);
                                BitmapDrawable iconDrawable = new BitmapDrawable(scaledBmp);
                                iconDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                incomeNumText.setCompoundDrawables(iconDrawable, null, null, null);
                                lastIncomeUrl = url;
                            }
                        });
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the left icon is removed entirely instead of falling
                                // back to the default one, and the cache is cleared so the next
                                // call loads again.
                                incomeNumText.setCompoundDrawables(null, null, null, null);
                                lastIncomeUrl = "";
                            }
                        });
                    }
                });
            } else {
                showDefaultIncomeIcon();
            }
        }
    }

    /**
     * Posted to the UI thread, because loadIncomeIcon can reach it from any caller thread.
     */
    private void showDefaultIncomeIcon() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = incomeNumText.getResources().getDrawable(R.drawable.proom_tai_income);
                LivingLog.e("PROOM7", String.format("showLocalDefaultIncomeIcon drawable.getMinimumWidth:%d,drawable.getMinimumHeight:%d", drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; without bounds the icon would not take up space.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                incomeNumText.setCompoundDrawables(drawable, null, null, null);
            }
        });

    }


    /**
     * Shows one avatar per rank entry, up to three, and hides the unused slots. With two entries,
     * slots 0 and 1 load avatars and slot 2 is set to GONE. With an empty list all three are
     * hidden and the layout's visibility and gravity stay as they were. The layout is made
     * clickable in every non-null case.
     */
    public void updateUserRank(PRoomUseRankBean info) {
        LivingLog.e("PROOM7", String.format("updateUserRank"));
        if (info == null) {
            return;
        }

        if (info.rank.size() > 0) {
            fansRankLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        for (int i = 0; i < rankViews.length; i++) {
            if (i < info.rank.size()) {
                fansRankLayout.setVisibility(View.VISIBLE);
                rankViews[i].setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(rankViews[i], info.rank.get(i).user.avatar);
            }
        }
        if (rankViews.length > info.rank.size()) {
            for (int i = info.rank.size(); i < rankViews.length; i++) {
                rankViews[i].setVisibility(View.GONE);
            }
        }
        fansRankLayout.setClickable(true);
        fansRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlClickListener != null) {
                    controlClickListener.onAvatarClick();
                }
            }
        });
    }

    /**
     * Hides only the avatars and turns off clicks; the layout's own visibility is left to the
     * caller.
     */
    public void hideUserRank() {
        for (int i = 0; i < rankViews.length; i++) {
            rankViews[i].setVisibility(View.GONE);
        }
        fansRankLayout.setClickable(false);
    }

    /**
     * When shown, the speaker view shares the rank layout, so the layout is made visible, aligned
     * right and its avatars are hidden.
     */
    public void setFacousVisible(boolean visible) {
        facousView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            fansRankLayout.setVisibility(View.VISIBLE);//TODO 暂时借用用户排名view的位置
            fansRankLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            hideUserRank();
        }
    }

    private boolean canControl(){
        return PRoomPermission.hasControlPermission(permission) || isMe;
    }

    /**
     * The stored isMe and permission also feed canControl, which showLiveState and showOtherState
     * read later, so this call must come before them for the mute button to reflect the new
     * rights. bringToFront moves the button to the top of its parent's drawing order.
     */
    public void setControlViewState(boolean isMe,PRoomPermission permission) {
        LivingLog.e("PROOM6",String.format("ProomVideoGroup setControlViewState isMe:%b",isMe));
        this.permission = permission;
        this.isMe = isMe;
        boolean canControl = isMe || PRoomPermission.hasControlPermission(permission);
        if (muteButton != null) {
            muteButton.setVisibility(canControl ? View.VISIBLE : View.GONE);
            muteButton.setClickable(canControl);
            muteButton.bringToFront();
        }
    }

    public void setOnClickControlView(ProomRadioGroup.OnClickControlView listener) {
        controlClickListener = listener;
    }

    /**
     * Live state: cover mask and empty placeholders hidden, name, income, bottom mask and number
     * shown, with the unmute icon only for a user who can control the seat.
     */
    public void showLiveState(AuchorBean info) {
        hideView(coverMaskView);
        if (canControl()) {
            showView(muteButton);
            muteButton.setImageResource(R.drawable.ic_proom_radio_unmute);
        } else {
            hideView(muteButton);
        }
        hideView(emptyIconView);
        hideView(emptyText);
        hideView(emptyNumText);
        showView(userNameText);
        showView(incomeNumText);
        showView(bottomMaskView);
        showView(videoNumText);

        updateUserName(info);
    }

    /**
     * Muted state: unlike the live state, the mute button and its muted icon are shown without
     * checking canControl.
     */
    public void showMutedState(AuchorBean info) {
        hideView(emptyIconView);
        hideView(emptyText);
        hideView(emptyNumText);
        hideView(coverMaskView);
        muteButton.setVisibility(View.VISIBLE);
        muteButton.setImageResource(R.drawable.ic_proom_radio_mute);
        showView(userNameText);
        showView(incomeNumText);
        showView(bottomMaskView);
        showView(videoNumText);

        updateUserName(info);
    }

    /**
     * Same as the live state except that the bottom mask is hidden and the cover mask is left as
     * it was.
     */
    public void showOtherState(AuchorBean info) {
        hideView(emptyIconView);
        hideView(emptyText);
        if (canControl()) {
            showView(muteButton);
            muteButton.setImageResource(R.drawable.ic_proom_radio_unmute);
        } else {
            hideView(muteButton);
        }
        hideView(bottomMaskView);
        hideView(emptyNumText);
        showView(videoNumText);
        showView(userNameText);
        showView(incomeNumText);
        showView(videoNumText);

        updateUserName(info);
    }

    /**
     * Shows the muted icon whatever canControl returns, hides the bottom mask, and leaves the
     * cover mask and the number badge background untouched.
     */
    public void showOfflineState(AuchorBean info) {
        hideView(emptyIconView);
        hideView(emptyText);
        showView(muteButton);
        muteButton.setImageResource(R.drawable.ic_proom_radio_mute);
        hideView(bottomMaskView);
        hideView(emptyNumText);
        showView(videoNumText);
        showView(userNameText);
        showView(incomeNumText);

        updateUserName(info);
    }


    /**
     * Turns the tile into an empty seat: content views are hidden, the placeholder icon, number
     * and call-to-connect text are shown, the income is reset to "0", and loadIncomeIcon("",
     * false) clears the cached URL and restores the default icon.
     */
    public void resetViews() {
        hideView(coverMaskView);
        hideView(muteButton);
        hideView(userNameText);
        hideView(incomeNumText);
        hideView(bottomMaskView);
        hideView(videoNumText);
        hideView(avatarFrameView);
        hideView(fansRankLayout);
        showView(emptyIconView);
        showView(emptyNumText);

        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("我要连线");
        }
        if (incomeNumText != null) {
            incomeNumText.setText("0");
        }
        if (incomeNumText != null) {
            loadIncomeIcon("", false);
        }
    }

    /**
     * info must not be null, because its name is read whenever the name view exists.
     */
    private void updateUserName(AuchorBean info) {
        if (userNameText != null) {
            userNameText.setText(info.getVerifiedName());
        }
    }


    /**
     * Unlike resetViews, this also hides the empty-seat placeholders and keeps both the income
     * icon and the cached URL.
     */
    public void hideAllViews() {
        hideView(coverMaskView);
        hideView(muteButton);
        hideView(avatarFrameView);
        hideView(videoNumText);
        hideView(userNameText);
        hideView(incomeNumText);
        hideView(bottomMaskView);
        hideView(emptyIconView);
        hideView(emptyText);
        hideView(emptyNumText);
        hideView(fansRankLayout);
        if (incomeNumText != null) {
            incomeNumText.setText("0");
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
