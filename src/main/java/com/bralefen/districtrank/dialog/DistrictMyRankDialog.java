/*
 * A bottom dialog that shows the current user's rank card for a district and lets the user share
 * it as an image or go to nearby. setData first fills the card from the bean passed in. It then
 * asks DistrictRankUtil for the user's own rank and refills the card when a non-null reply
 * arrives; failures are only logged. The share button snapshots the card's drawing cache into a
 * new bitmap and hands it to the callback while a spinning icon and loading view are shown. Both
 * show and detaching from the window reset that loading state.
 */
package com.bralefen.districtrank.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

public class DistrictMyRankDialog extends CustomBaseDialog {

    private View rootView;
    private RoundedImageView avatarView;
    private View cardView;
    private TextViewWithFont nicknameText;
    private TextViewWithFont expText;
    private TextViewWithFont descText;
    private Button shareButton;
    private Button nearbyButton;
    private View loadingView;
    private ImageView refreshIcon;

    public interface DistrictRankCallback {
        void onBitmapCaptured(Bitmap bitmap);

        void onNearbyClick();
    }

    private DistrictRankCallback callback;

    /**
     * The views are looked up on the dialog after setContentView. This dialog is the click
     * listener for cjt, ow and oa, so all three clicks arrive in onClick.
     */
    public DistrictMyRankDialog(Context context) {
        super(context, R.style.s_);
        rootView = LayoutInflater.from(context).inflate(R.layout.kk, null, false);
        setContentView(rootView);
        findViewById(R.id.cjt).setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.b03);
        cardView = findViewById(R.id.au0);
        nicknameText = (TextViewWithFont) findViewById(R.id.dkx);
        expText = (TextViewWithFont) findViewById(R.id.djt);
        descText = (TextViewWithFont) findViewById(R.id.dkw);
        shareButton = (Button) findViewById(R.id.ow);
        shareButton.setOnClickListener(this);
        nearbyButton = (Button) findViewById(R.id.oa);
        nearbyButton.setOnClickListener(this);
        loadingView = findViewById(R.id.bke);
        refreshIcon = (ImageView) findViewById(R.id.b09);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.oa) {
            // The event is recorded even when no callback is set and nothing else happens.
            EventAgentWrapper.onEvent(getContext(), "live_anchor_local_nearby");
            if (callback == null) {
                return;
            }
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closing.
            dismiss();
            callback.onNearbyClick();
        } else if (id == R.id.ow) {
            if (callback == null) {
                return;
            }
            refreshIcon.clearAnimation();
            // Turns the icon a full circle about its centre every 1200 ms and repeats with no end
            // until setLoading(false) clears the animation.
            Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            anim.setDuration(1200L);
            refreshIcon.startAnimation(anim);
            // The loading state is cleared again once the capture below succeeds or fails.
            setLoading(true);
            // capture the rank card as a bitmap for sharing
            cardView.setDrawingCacheEnabled(true);
            // The drawing cache can be null or empty, for example when the card has zero size.
            // That case shows toast aur, ends loading and passes nothing to the callback.
            Bitmap bitmap = cardView.getDrawingCache();
            if (!BitmapUtilsLite.isBitmapAvailable(bitmap) || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                ToastUtils.showToast(v.getContext(), R.string.aur);
                setLoading(false);
                return;
            }
            try {
                // Any Throwable here shows the same aur toast. That includes OutOfMemoryError
                // while creating the bitmap and an exception thrown by the callback itself.
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap);
                callback.onBitmapCaptured(bitmap1);
            } catch (Throwable t) {
                ToastUtils.showToast(v.getContext(), R.string.aur);
            }
            setLoading(false);
        }
        if (id == R.id.cjt) {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setLoading(false);
    }

    @Override
    public void show() {
        // Every show starts with the card views visible and the loading view hidden, whatever
        // state an earlier share left behind.
        super.show();
        setLoading(false);
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @SuppressLint("DefaultLocale")
    public void setData(DistrictRankBean bean, String districtId, String rankKey) {
        bindRank(bean);
        requestMyRank(districtId, rankKey);
    }

    private void bindRank(DistrictRankBean bean) {
        if (bean == null) {
            return;
        }
        FrescoImageLoader.getInstance().displayImage(avatarView, bean.avatar, "user_avatar");
        nicknameText.setText(bean.nickname);
        // The exp line is built from string resource dg with authorexp as its argument.
        expText.setText(StringUtils.getString(R.string.dg, bean.authorexp));
        descText.setText(bean.text);
    }


    private void requestMyRank(String districtId, String rankKey) {
        // Only onResponse changes the UI. A failed request keeps whatever bindRank showed from
        // setData, and onAsyncResponse does nothing.
        ModelRequestListener l = new ModelRequestListener<DistrictRankBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, DistrictRankBean bean) {
                LivingLog.d("DistrictMyRankDialog", "onFailure:errmsg:", errmsg, "errno:", errno);
            }

            @Override
            public void onResponse(DistrictRankBean bean) {
                if (bean == null) {
                    return;
                }
                LivingLog.d("DistrictMyRankDialog", "getMyRankForDlg:data:", bean.data);
                bindRank(bean);
            }

            @Override
            public void onAsyncResponse(DistrictRankBean response) {

            }
        };
        // Sends the current user's id from UserUtilsLite along with the district and rank key.
        DistrictRankUtil.getMyRank(districtId, rankKey, UserUtilsLite.getUserId(), l);
    }

    /**
     * While loading, loadingView is shown and the views b22 and bud are hidden. Ending loading
     * reverses this and also stops the icon's rotation. Each call looks b22 and bud up again with
     * findViewById.
     */
    private void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        findViewById(R.id.b22).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.bud).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        if (!isLoading && refreshIcon != null) {
            refreshIcon.clearAnimation();
        }
    }

    /**
     * Without a callback, share and nearby clicks return early.
     */
    public void setCallback(DistrictRankCallback callback) {
        this.callback = callback;
    }
}
