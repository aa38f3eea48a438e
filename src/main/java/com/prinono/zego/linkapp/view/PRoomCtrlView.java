/*
 * Builds the control panel of a link-mic room as a five-column grid of icons and forwards taps on
 * them to a LianmaiCtrlCallback. initView creates the adapter and fills it from generateIcons,
 * which picks icons by the room state read from ProomStateGetter and by the mode given to the
 * constructor, keeping most of the beans it creates in fields. supportCamera and
 * supportLargeSubtitle later change those same beans or their place in the adapter, so they need
 * initView to have run first. getRowCount reports how many grid rows the current icons take.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.prinono.zego.linkapp.adapter.PRoomCtrlIconsAdapter;
import com.prinono.zego.linkapp.adapter.PRoomCtrlIconsCallback;
import com.prinono.zego.linkapp.bean.PRoomCtrlIconBean;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PRoomCtrlView extends BaseViewController implements PRoomCtrlIconsCallback {
    /**
     * Keys stored on each icon bean; onCtrlIconClicked matches a tapped bean's key against these
     * to choose which callback method to call.
     */
    private static final String CTRL_SWITCHCAMERA = "ctrl_switchCamera";
    private static final String CTRL_MEIYAN = "ctrl_meiyan";
    private static final String CTRL_FACEU = "ctrl_faceU";
    private static final String CTRL_AUDIOVIDEO = "ctrl_audioVideo";
    private static final String CTRL_LARGESUBTITLE = "ctrl_largeSubtitle";
    private static final String CTRL_QUIT = "ctrl_quit";
    private static final String CTRL_VIRTUAL_SELECT = "ctrl_virtual_select";
    private static final String CTRL_VIRTUAL_BG_SELECT = "ctrl_virtual_bg_select";

    /**
     * Number of grid columns, and also the divisor in getRowCount.
     */
    private static final int SPAN_COUNT = 5;

    /**
     * Kept so later calls can change these exact beans; the camera-related and virtual ones stay
     * null when generateIcons skips them.
     */
    private PRoomCtrlIconBean mSwitchCamera;
    private PRoomCtrlIconBean mMeiyan;
    private PRoomCtrlIconBean mFaceU;
    private PRoomCtrlIconBean mAudioVideo;
    private PRoomCtrlIconBean mLargeSubtitle;
    private PRoomCtrlIconBean mVirtualSelect;
    private PRoomCtrlIconBean mVirtualBgSelect;

    /**
     * Limits whether mMeiyan and mFaceU can be enabled, both when they are built and in
     * supportCamera.
     */
    private boolean mSupportFaceU;

    /**
     * Only the value "ar" is checked; it swaps the camera icons for the two virtual-select icons.
     */
    private String mode;
    private PRoomCtrlIconsAdapter mAdapter;

    /**
     * May be null, in which case taps are dropped.
     */
    private LianmaiCtrlCallback mLianmaiCtrlCallback;

    public PRoomCtrlView(boolean supportFaceU, String mode) {
        this.mSupportFaceU = supportFaceU;
        this.mode = mode;
    }

    /**
     * List order is grid order, and supportLargeSubtitle relies on the subtitle icon coming right
     * after the audio/video icon. For example, outside yuezhan with a mode other than "ar" this
     * returns six icons, which getRowCount turns into two rows; in "ar" mode it returns five
     * icons, which fit in one row.
     */
    private ArrayList<PRoomCtrlIconBean> generateIcons() {
        ArrayList<PRoomCtrlIconBean> iconBeans = new ArrayList<>();
        //ar和ar约战不展示切换前后摄像头和美颜
        if (!ProomStateGetter.isYuezhan()) {
            if (TextUtils.equals(mode, "ar")) {
                mVirtualSelect = new PRoomCtrlIconBean();
                mVirtualSelect.setCtrl(CTRL_VIRTUAL_SELECT);
                mVirtualSelect.setIconImgRes(R.drawable.proom_ctrl_virtual_select);
                mVirtualSelect.setIconText(StringUtils.getString(R.string.proom_ctrl_virtual_select));
                iconBeans.add(mVirtualSelect);

                mVirtualBgSelect = new PRoomCtrlIconBean();
                mVirtualBgSelect.setCtrl(CTRL_VIRTUAL_BG_SELECT);
                mVirtualBgSelect.setIconImgRes(R.drawable.proom_ctrl_virtual_bg_select);
                mVirtualBgSelect.setIconText(StringUtils.getString(R.string.proom_ctrl_virtual_bg_select));
                iconBeans.add(mVirtualBgSelect);
            } else {
                mSwitchCamera = new PRoomCtrlIconBean();
                mSwitchCamera.setCtrl(CTRL_SWITCHCAMERA);
                mSwitchCamera.setIconImgRes(R.drawable.proom_ctrl_switch_camera);
                mSwitchCamera.setIconText(StringUtils.getString(R.string.switch_camera));
                iconBeans.add(mSwitchCamera);

                mMeiyan = new PRoomCtrlIconBean();
                mMeiyan.setCtrl(CTRL_MEIYAN);
                mMeiyan.setIconImgRes(R.drawable.proom_ctrl_meiyan);
                mMeiyan.setIconText(StringUtils.getString(R.string.proom_ctrl_meiyan));
                // Starts enabled only when mSupportFaceU is true; supportCamera can later disable
                // it but never enables it past this limit.
                mMeiyan.setEnabled(mSupportFaceU);
                iconBeans.add(mMeiyan);

                mFaceU = new PRoomCtrlIconBean();
                mFaceU.setCtrl(CTRL_FACEU);
                mFaceU.setIconImgRes(R.drawable.proom_ctrl_faceu);
                mFaceU.setIconText(StringUtils.getString(R.string.proom_ctrl_faceu));
                mFaceU.setEnabled(mSupportFaceU);
                iconBeans.add(mFaceU);
            }
        }
        mAudioVideo = new PRoomCtrlIconBean();
        mAudioVideo.setCtrl(CTRL_AUDIOVIDEO);
        mAudioVideo.setIconImgRes(R.drawable.proom_ctrl_audio_video);
        mAudioVideo.setIconText(StringUtils.getString(R.string.proom_ctrl_audio_video));
        iconBeans.add(mAudioVideo);

        mLargeSubtitle = new PRoomCtrlIconBean();
        mLargeSubtitle.setCtrl(CTRL_LARGESUBTITLE);
        mLargeSubtitle.setIconImgRes(R.drawable.proom_ctrl_large_subtitle);
        mLargeSubtitle.setIconText(StringUtils.getString(R.string.proom_ctrl_large_subtitle));
        iconBeans.add(mLargeSubtitle);

        //约战结束之后不展示退出按钮
        if (!ProomStateGetter.isYuezhan() || !ProomStateGetter.isYuezhanFinished()) {
            // The quit bean is not kept in a field, so no later call changes it.
            PRoomCtrlIconBean quit = new PRoomCtrlIconBean();
            quit.setCtrl(CTRL_QUIT);
            quit.setIconImgRes(R.drawable.proom_ctrl_quit);
            quit.setIconText(StringUtils.getString(R.string.proom_ctrl_quit));
            iconBeans.add(quit);
        }
        return iconBeans;
    }

    /**
     * Rounds up: 7 icons give 7 / 5 = 1 with remainder 2, so 2 rows, while 5 icons give exactly 1.
     * It needs initView first, because mAdapter is created there.
     */
    public int getRowCount() {
        int itemCount = mAdapter.getItemCount();
        int rows = itemCount / SPAN_COUNT;
        int mod = itemCount % SPAN_COUNT;
        if (mod > 0) {
            rows++;
        }
        return rows;
    }

    @Override
    public void initView() {
        super.initView();
        RecyclerView rvIcons = (RecyclerView) findViewById(R.id.rv_ctrl_icons);
        // The adapter reports taps back to this class through onCtrlIconClicked.
        mAdapter = new PRoomCtrlIconsAdapter();
        mAdapter.setPRoomCtrlIconsCallback(this);
        rvIcons.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        rvIcons.setLayoutManager(layoutManager);

        // 8dp converted to pixels is the only nonzero spacing passed to the decoration.
        rvIcons.addItemDecoration(new GridItemDecoration(0, 0, DisplayUtils.dip2px(8.0F), 0));
        // Data is set last, after the adapter, layout manager and decoration are attached.
        mAdapter.setData(generateIcons());
    }

    @Override
    public void onCtrlIconClicked(@NotNull PRoomCtrlIconBean iconBean) {
        String ctrl = iconBean.getCtrl();
        if (TextUtils.equals(ctrl, CTRL_SWITCHCAMERA)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onSwitchCameraClick();
        } else if (TextUtils.equals(ctrl, CTRL_MEIYAN)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onMeiyanClick();
        } else if (TextUtils.equals(ctrl, CTRL_FACEU)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onFaceUClick();
        } else if (TextUtils.equals(ctrl, CTRL_AUDIOVIDEO)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            // The audio/video icon always passes false to onAudioClick.
            mLianmaiCtrlCallback.onAudioClick(false);
        } else if (TextUtils.equals(ctrl, CTRL_LARGESUBTITLE)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onLargeSubtitleClick();
        } else if (TextUtils.equals(ctrl, CTRL_QUIT)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onQuitLianmaiClick();
        } else if (TextUtils.equals(ctrl, CTRL_VIRTUAL_SELECT)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onVirtualSelect();
        } else if (TextUtils.equals(ctrl, CTRL_VIRTUAL_BG_SELECT)) {
            if (mLianmaiCtrlCallback == null) {
                return;
            }
            mLianmaiCtrlCallback.onVirtualBgSelect();
        }
    }

    public void setLianmaiCtrlCallback(LianmaiCtrlCallback lianmaiCtrlCallback) {
        mLianmaiCtrlCallback = lianmaiCtrlCallback;
    }

    /**
     * Each bean is checked for null because generateIcons creates none of these three in yuezhan
     * or "ar" mode. The two effect icons need both flags, so with mSupportFaceU false they stay
     * disabled even when support is true.
     */
    public void supportCamera(boolean support) {
        if (mSwitchCamera != null) {
            mSwitchCamera.setEnabled(support);
        }
        if (mMeiyan != null) {
            mMeiyan.setEnabled(mSupportFaceU && support);
        }
        if (mFaceU != null) {
            mFaceU.setEnabled(mSupportFaceU && support);
        }
        // The beans are changed in place, so the whole list is redrawn to show their new enabled
        // states.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes the single subtitle bean built in generateIcons, so toggling it back and
     * forth reuses the same object.
     */
    public void supportLargeSubtitle(boolean support) {
        //之前有没有
        boolean hasLargeSubtitle = mAdapter.contains(mLargeSubtitle);
        if (hasLargeSubtitle && !support) {
            mAdapter.removeItem(mLargeSubtitle);
        }
        if (!hasLargeSubtitle && support) {
            // Reinserts the bean right after the audio/video icon, its place in generateIcons; if
            // that icon is not found (-1), nothing is added.
            int index = mAdapter.getItemPosition(mAudioVideo);
            if (index != -1) {
                mAdapter.addItem(mLargeSubtitle, index + 1);
            }
        }
    }
}
