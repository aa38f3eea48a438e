package com.bralefen.districtrank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.districtrank.adapter.DistrictRankListAdapter;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.dialog.DistrictMyRankDialog;
import com.bralefen.districtrank.dialog.DistrictRankListDialog;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LiveHostRankView extends CustomBaseView implements View.OnClickListener, DistrictMyRankDialog.DistrictRankCallback, DistrictRankListAdapter.DistrictRankItemCallback {

    public interface LiveHostRankCallback {
        void onLocationChanged(String province, String city);

        void onLoadComplete();

        void onClose();
    }

    private TextView closeButton;

    private TextView localEntranceView;

    private DistrictMyRankDialog myRankDialog;

    private ViewSwitcher viewSwitcher;

    private LiveHostRankCallback callback;

    private String province;

    private String city;

    private DistrictRankListDialog rankListDialog;

    private boolean isAnchor = false;

    private int myRank = Integer.MAX_VALUE;

    private Timer timer = null;

    private TimerTask timerTask = null;

    private DistrictRankBean myRankBean;

    private String rankType = "";

    public LiveHostRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        PreferenceManager.setFlag("new_user_level_sunshine_rank_show");
        viewSwitcher = (ViewSwitcher) findViewById(R.id.cbf);
        Animation InAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.cd);
        InAnimation.setDuration(360);
        Animation OutAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.ce);
        OutAnimation.setDuration(360);
        viewSwitcher.setInAnimation(InAnimation);
        viewSwitcher.setOutAnimation(OutAnimation);
        closeButton = (TextView) findViewById(R.id.cvk);
        closeButton.setOnClickListener(this);
        localEntranceView = (TextView) findViewById(R.id.djq);
        localEntranceView.setOnClickListener(this);
    }

    private void showMyRankDialog(DistrictRankBean bean) {
        if (bean == null) {
            return;
        }
        if (myRankDialog == null) {
            myRankDialog = new DistrictMyRankDialog(getContext());
            myRankDialog.setCallback(this);
        }
        myRankDialog.setData(bean, province, city);
        myRankDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cvk:
                if (callback == null)
                    return;
                callback.onClose();
                break;
            case R.id.djq:
                if (isAnchor) {
                    EventAgentWrapper.onEvent(getContext(), "live_anchor_local_entrance");
                } else {
                    EventAgentWrapper.onEvent(getContext(), "live_audience_local_entrance");
                }

                if (myRankBean == null || !myRankBean.hasLocation) {
                    return;
                }
                if (isAnchor && myRank <= 20 && myRank > 0) {
                    showMyRankDialog(myRankBean);
                } else {
                    onNearbyClick();
                }
                break;
        }
    }

    @Override
    public void onNearbyClick() {
        if (rankListDialog == null) {
            rankListDialog = new DistrictRankListDialog(getContext(), this);
        }
        rankListDialog.reload(province, city, rankType);
        rankListDialog.show();
    }

    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a12;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimers();
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        if (myRankBean == null || callback == null) {
            ToastUtils.showToast(getContext(), R.string.aur);
            return;
        }
        DistrictRankUtil.shareRankImage(getContext(), myRankBean.avatar, bitmap, callback);
    }
}
