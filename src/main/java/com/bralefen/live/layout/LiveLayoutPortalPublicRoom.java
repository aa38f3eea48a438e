/*
 * Positions the link video views of a portrait public room from a mic layout description.
 * setupVideoViews first hides every view and anchors it bottom-right, with the live view doing its
 * own landscape layout. Each refresh, video change or hide then runs updateLayout, which switches
 * the live view to manual z-order and places view i from layout detail i. It then binds each
 * content entry to the slot its layout_index names and hides views past the content count.
 * Rectangles come from computeRect, which turns percentage coordinates into pixels. After the last
 * content is placed, the lowest visible view bottom on screen is posted to the optional height
 * callback.
 */
package com.bralefen.live.layout;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LayoutBean;
import com.bralefen.live.layout.bean.LayoutDetailsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.List;

public class LiveLayoutPortalPublicRoom extends LiveLayoutBase {
    private static final String TAG = "LayoutPortalPublicRoom";

    /**
     * Optional listener; while it is null, updateLayout still measures but reports nothing.
     */
    private VideoLayoutChangeDammnHeightCallabck heightCallback;

    @Override
    public void onLayoutDatasChanged(LiveLayoutDatas datas) {
        super.onLayoutDatasChanged(datas);
        if (datas == null) {
            return;
        }
        if (datas.liveView == null) {
            return;
        }
        // Mounts are stopped on every data change as long as the data and its live view exist.
        datas.liveView.stopMounts();
    }

    @Override
    public void onLayoutRefresh() {
        updateLayout();
    }

    @Override
    public void onVideoViewChanged(LinkVideoView videoView) {
        updateLayout();
    }

    @Override
    public void setupVideoViews() {
        super.setupVideoViews();
        // State before any mic layout arrives: stickers on, automatic landscape layout and
        // automatic z-order; updateLayout turns the last two around.
        layoutDatas.liveView.setShowSticker(true);

        layoutDatas.liveView.setAutoCalcLayoutWhenLandscapeVideo(true);
        layoutDatas.liveView.setUseManualZorder(false);

        // Each view starts hidden and pinned to the parent's bottom-right corner, and these params
        // are also stored as its original params.
        for (LinkVideoView videoView : layoutDatas.getVideoViews()) {
            videoView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(videoLayoutParams);
            videoView.setOriginalLayoutParams(videoLayoutParams);
            videoView.updateVideoLayout();
        }

    }

    @Override
    public void onLayoutHidden() {
        layoutDatas.liveView.setShowSticker(false);
        updateLayout();
    }

    private void updateLayout() {

        if (layoutDatas.liveView == null) {
            return;
        }

        if (layoutDatas.getVideoViews() == null) {
            return;
        }

        // From here on positions come from the mic layout, so automatic landscape calculation is
        // off and z-order is set per view in layoutVideoView.
        layoutDatas.liveView.setAutoCalcLayoutWhenLandscapeVideo(false);
        layoutDatas.liveView.setUseManualZorder(true);

        int width = layoutDatas.liveView.getViewWidth();
        int height = layoutDatas.liveView.getViewHeight();
        LiveMicLayoutBean layoutBean = layoutDatas.getMicLayout();
        if (layoutBean == null) {
            return;
        }
        //更新位置设置
        int layoutCount = layoutBean.getLayout().getDetails().size();
        // Detail i goes to video view i, so the view list must hold at least as many views as
        // there are details, or get throws IndexOutOfBoundsException.
        for (int index = 0; index < layoutCount; index++) {
            LayoutDetailsBean details = layoutBean.getLayout().getDetails().get(index);

            LinkVideoView view = layoutDatas.getVideoViews().get(index);
            layoutVideoView(width, height, layoutBean.getLayout(), details, index, view);
        }

        //更新内容显示
        int count = layoutBean.getContents().size();
        final int layoutMode = layoutBean.getLayout_mode();
        boolean showGift = layoutBean.showGift();
        // Contents may point at slots in any order through layout_index; the same index picks both
        // the detail and the view, so content lands on the view laid out for that slot.
        for (int index = 0; index < count; index++) {
            ContentsBean contentBean = layoutBean.getContents().get(index);
            int layout_index = contentBean.getLayout_index();

            LayoutDetailsBean details = layoutBean.getLayout().getDetails().get(layout_index);
            LinkVideoView videoView = layoutDatas.getVideoViews().get(layout_index);
            bindContent(details, layoutMode, contentBean, showGift, layoutBean.getIncomeIconUrl(), videoView);

            Rect rect = computeRect(layoutBean.getLayout(), details);
            // A null rect ends the whole update, so later contents are not bound and the trailing
            // views are not hidden.
            if (rect == null) {
                return;
            }
            videoView.setPosRect(rect);
            RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoViewLayoutParams.width = rect.width();
            videoViewLayoutParams.height = rect.height();

            // 这个必须要设置，不然会被移动到底部
            videoViewLayoutParams.bottomMargin = 0;
            videoViewLayoutParams.alignWithParent = false;

            // Passing 0 removes the bottom and right anchoring rules added in setupVideoViews, so
            // only the rect's size and position place the view.
            videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            videoView.setOriginalLayoutParams(videoViewLayoutParams);

            // 最后一个视图布局后，回调可见视图的最低点
            if (index == count - 1) {
                // Posted so the measurement runs after the pending layout pass, when screen
                // locations and heights reflect the new sizes.
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        long lowestBottom = getLowestBottom(layoutDatas.getVideoViews());
                        if (heightCallback != null) {
                            heightCallback.onHeightChanged(lowestBottom);
                        }
                    }
                });
            }
        }

        // content 之后的view隐藏
        for (int index = count; index < layoutDatas.getVideoViews().size(); index++) {
            LinkVideoView view = layoutDatas.getVideoViews().get(index);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Places one view from its detail: the rect goes to the live view's renderer, is mirrored in
     * the layout params and is applied to x/y after a post.
     */
    private void layoutVideoView(int width, int height, LayoutBean layout, LayoutDetailsBean details, int index, final LinkVideoView view) {
        if (details == null) {
            return;
        }

        final Rect rect = computeRect(layout, details);

        if (rect == null) {
            return;
        }


        // The detail's position in the list is passed as its z-order value.
        layoutDatas.liveView.setViewLayoutAndZorder(view.getRenderView(), rect, index);
        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        videoViewLayoutParams.width = rect.width();
        videoViewLayoutParams.height = rect.height();

        // 这个必须要设置，不然会被移动到底部
        videoViewLayoutParams.bottomMargin = 0;
        videoViewLayoutParams.alignWithParent = false;

        videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        view.setLayoutParams(videoViewLayoutParams);
        view.setOriginalLayoutParams(videoViewLayoutParams);
        // x and y are set in a post so they apply after the new params are laid out; with the
        // alignment rules cleared, the params only give size.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setX(rect.left);
                view.setY(rect.top);
            }
        });

        view.updateVideoLayout();
        // Zoom and drag follow the detail's flags; the user overlay is hidden on every pass.
        view.setSupportZoom(details.isZoomable());
        view.setSupportDrag(details.isMovable());
        view.setUserViewVisible(View.GONE);
    }

    /**
     * Frame defaults to screen size; when both ratios are positive, height becomes screen width
     * times height_ratio/width_ratio, e.g. width 1080 with ratios 16 and 9 gives 1920.
     */
    private Rect computeRect(LayoutBean layoutBean, LayoutDetailsBean details) {
        float width = DisplayUtils.getWidth();
        float height = DisplayUtils.getHeight();
        // 带大屏比例，高度计算扩充
        boolean hasRatio = (layoutBean.getScreen_height_ratio() > 0) && (layoutBean.getScreen_width_ratio() > 0);
        if (hasRatio) {
            float ratio = Float.valueOf(layoutBean.getScreen_height_ratio()) / Float.valueOf(layoutBean.getScreen_width_ratio());
            width = DisplayUtils.getWidth();
            height = DisplayUtils.getWidth() * ratio;
        }
        Rect rect = new Rect();
        // Percentages from the top-left corner: on 1080x1920 with x 0, y 10, width 50, height 25
        // the rect is left 0, top 192, right 540, bottom 672; in ratio mode the status bar height
        // is subtracted from top.
        if (TextUtils.equals(details.getBase(), "top_left")) {
            float x = (details.getX() * width / 100);
            float y = (details.getY() * height / 100);
            float w = (details.getWidth() * width / 100);
            float h = (details.getHeight() * height / 100);
            rect.left = (int) x;
            rect.right = (int) (rect.left + w);
            if (hasRatio) {
                rect.top = (int) (y - DisplayUtils.getStatusBarHeight(AppEnvLite.getContext()));
            } else {
                rect.top = (int) y;
            }
            rect.bottom = (int) (rect.top + h);
            LivingLog.e("PROOM5", String.format("getVievLayout [left:%d,right:%d,top:%d,bottom:%d]", rect.left, rect.right, rect.top, rect.bottom));
        } else if (TextUtils.equals(details.getBase(), "bottom_right")) {
            float x = (100 - details.getX()) * width / 100;
            float y = (100 - details.getY()) * height / 100;
            float w = (details.getWidth() * width / 100);
            float h = (details.getHeight() * height / 100);

            rect.right = (int) x;
            rect.left = (int) (rect.right - w);
            rect.bottom = (int) y;
            rect.top = (int) (rect.bottom - h);
        } else {
            // Any other base logs with a stack trace and returns null, which makes layoutVideoView
            // skip the view and updateLayout stop.
            Log.e(TAG, "updateVideoViewLayout unsupport base=" + details.getBase(), new RuntimeException("log"));
            return null;
        }
        return rect;
    }

    /**
     * The wide flag is true only in layout_mode 1 when the slot spans more than 80 percent of the
     * frame width; content type 0 hides the view, any other type shows it.
     */
    private void bindContent(LayoutDetailsBean details, int layout_mode, ContentsBean contentBean, boolean showGift, String incomeIconUrl, LinkVideoView view) {
        view.setContent(layout_mode, contentBean, layout_mode == 1 && details.getWidth() > 80, showGift, incomeIconUrl);
        if (contentBean.getType() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private LinkVideoView findViewByUid(String uid) {
        for (LinkVideoView view : layoutDatas.getVideoViews()) {
            SlaveLink link = view.getSlaveLink();
            if (link == null) {
                continue;
            }
            if (TextUtils.equals(link.getGuest().getUid(), uid)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Bottom is measured in screen coordinates as top on screen plus height, and only visible
     * views count; with none visible the result stays -1.
     */
    private long getLowestBottom(List<LinkVideoView> list) {
        long maxBottom = -1;
        for (LinkVideoView view : list) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            final int viewBottom = location[1] + view.getHeight();

            if (view.getVisibility() == View.VISIBLE && viewBottom > maxBottom) {
                maxBottom = viewBottom;
            }
        }
        return maxBottom;
    }

    /**
     * Receives the result of getLowestBottom: a screen y in pixels, or -1 when no view is visible.
     */
    public interface VideoLayoutChangeDammnHeightCallabck {
        void onHeightChanged(long height);
    }

    /**
     * @param callback 用于传回可见视频视图在屏幕上的最低点
     */
    public void setHeightCallback(VideoLayoutChangeDammnHeightCallabck callback) {
        heightCallback = callback;
    }

}
