/*
 * Controller for the link application panel, made of a progress bar, a status icon with text and
 * one action button. The LiveLinkViewCallback methods switch the panel between preparing, failed,
 * ready-to-apply, applied and linking states. Each state sets the button's label, colors and
 * background. A click on the button is dispatched by comparing its current label with string
 * resources, so the label doubles as the panel state. That label picks apply, quit or abandon on
 * the LinkCallback. The panel also serves as the download listener for the invite dialog, and a
 * completed download applies for the link directly.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.utils.VideoUtil;
import com.prinono.zego.bean.LinkStateInfo;
import com.prinono.zego.linkapp.callback.LinkCallback;
import com.prinono.zego.linkapp.callback.LiveLinkViewCallback;
import com.prinono.zego.widgets.LianMaiInviteDialog;

public  class LiveLinkView extends BaseViewController implements View.OnClickListener, LiveLinkViewCallback,
        DownloadIndicatorDialog.DownloadListener {
    public static final String TAG = "wzt-zego";
    private View link_status;
    private ImageView img_link_status;
    private TextView txt_link_status;
    private ProgressBar link_prepare_progress;
    private Button btn_link;

    /**
     * May be null; every call through it is guarded.
     */
    private LinkCallback mLinkCallback;

    public LiveLinkView(LinkCallback mLinkCallback) {
        this.mLinkCallback = mLinkCallback;
    }

    @Override
    public void initView() {
        findViewById(R.id.link_close).setOnClickListener(this);

        link_status = findViewById(R.id.link_status);
        img_link_status = (ImageView) findViewById(R.id.img_link_status);
        txt_link_status = (TextView) findViewById(R.id.txt_link_status);
        link_prepare_progress = (ProgressBar) findViewById(R.id.link_prepare_progress);

        btn_link = (Button) findViewById(R.id.btn_link);
        btn_link.setOnClickListener(this);
    }


    private int getColor(int id) {
        // Resolves the color through the content view's resources, so it needs initView to have
        // run.
        return getContentView().getResources().getColor(id);
    }

    @Override
    public void onFailed(DynamicLoadListener.CompleteType type){

    }


    @Override
    public void onClick(View v) {
        // A close click only asks the owner to dismiss; the button click goes through doStartLink.
        int id = v.getId();
        if (id == R.id.link_close) {
            if (mLinkCallback != null) {
                mLinkCallback.dismissDialog();
            }
        } else if (id == R.id.btn_link) {
            doStartLink();
        }
    }

    /**
     * Dispatch by label. The link_apply label takes the apply path and the link_quit label quits.
     * Any other label goes to abandonLiveLink, including the abandon and hang-up labels set by
     * switchToApplied and switchToLinking.
     */
    private void doStartLink() {
        String text = btn_link.getText().toString();
        if (text.equals(StringUtils.getString(R.string.link_apply))) {
            // When this returns true the apply is left to the dialog, with this view as its
            // listener, and onSuccess later calls applyToLink.
            if (LianMaiInviteDialog.showADialog(getContext(), this)) {
                return;
            } else if (VideoUtil.isBusy()) {
                VideoUtil.showBusyTip(getContext());
                if (mLinkCallback != null) {
                    mLinkCallback.dismissDialog();
                }
            } else {
                if (mLinkCallback != null) {
                    mLinkCallback.applyToLink();
                }
            }
        } else if (text.equals(StringUtils.getString(R.string.link_quit))) {
            if (mLinkCallback != null) {
                mLinkCallback.quitLiveLink();
            }
        } else {
            if (mLinkCallback != null) {
                mLinkCallback.abandonLiveLink();
            }
        }
    }

    @Override
    public void onPrepareLink() {
        // Only the progress bar stays visible while preparing.
        link_prepare_progress.setVisibility(View.VISIBLE);
        btn_link.setVisibility(View.GONE);
        link_status.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareFailed() {
        // Hides the button, so the failed state offers no action besides closing.
        link_prepare_progress.setVisibility(View.GONE);
        link_status.setVisibility(View.VISIBLE);
        img_link_status.setImageResource(R.drawable.link_status_failed);
        txt_link_status.setText(StringUtils.getString(R.string.link_prepare_failed));
        btn_link.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareSuccess(int isApplied, String mLinkid) {
        // A value of 2 shows the applied state. Any other value shows the apply button and at once
        // runs the apply path. The link id becomes the status text in both cases; for example
        // isApplied 2 with "abc" shows "abc" and an abandon button.
        if (isApplied == 2) {
            switchToApplied(mLinkid);
        } else {
            switchToPrepare(mLinkid, true);
        }
    }

    @Override
    public void onLinkDisabled() {
        // Shows the same failed UI as a preparation failure.
        onPrepareFailed();
    }

    @Override
    public void onLinkApplySuccess() {
        // An empty name makes switchToApplied fall back to its default text.
        switchToApplied("");
    }

    @Override
    public void refresh(int mode) {
        // 1 shows the apply button with the prepare tip and no automatic apply. 2 shows the
        // applied state with default text. 4 shows linking, and any other value leaves the panel
        // unchanged.
        switch (mode) {
            case LinkStateInfo.LINK_STATE_START:
                switchToPrepare(StringUtils.getString(R.string.link_prepare_tip), false);
                break;
            case LinkStateInfo.LINK_STATE_STOP:
                switchToApplied("");
                break;
            case 4:
                switchToLinking();
                break;
        }
    }

    @Override
    public void onSuccess() {
        if (mLinkCallback != null) {
            mLinkCallback.applyToLink();
        }
    }

    /**
     * showProgress does not show the progress bar; when true it calls doStartLink, which takes the
     * apply path because the label was just set to link_apply.
     */
    private void switchToPrepare(String anchorName, boolean showProgress) {
        link_prepare_progress.setVisibility(View.GONE);
        link_status.setVisibility(View.VISIBLE);
        img_link_status.setImageResource(R.drawable.link_status_normal);
        txt_link_status.setText(anchorName);
        btn_link.setVisibility(View.VISIBLE);
        btn_link.setBackgroundResource(R.drawable.btn_link_apply_bg);
        btn_link.setTextColor(getColor(R.color.link_btn_apply_text));
        btn_link.setText(R.string.link_apply);
        if (showProgress) {
            doStartLink();
        }
    }

    private void switchToApplied(String anchorName) {
        link_prepare_progress.setVisibility(View.GONE);
        link_status.setVisibility(View.VISIBLE);
        img_link_status.setImageResource(R.drawable.link_status_applied);
        // Null or empty names are replaced by the default applied text.
        if (TextUtils.isEmpty(anchorName)) {
            anchorName = StringUtils.getString(R.string.link_applied_default);
        }
        txt_link_status.setText(anchorName);

        btn_link.setVisibility(View.VISIBLE);
        btn_link.setBackgroundResource(R.drawable.btn_link_cancel_bg);
        btn_link.setTextColor(getColor(R.color.link_btn_cancel_text));
        btn_link.setText(R.string.link_abandon);
    }

    /**
     * The hang-up label is not one doStartLink checks for, so a click in this state calls
     * abandonLiveLink.
     */
    private void switchToLinking() {
        link_prepare_progress.setVisibility(View.GONE);
        link_status.setVisibility(View.VISIBLE);
        img_link_status.setImageResource(R.drawable.link_status_normal);
        txt_link_status.setText(StringUtils.getString(R.string.link_linking_status));
        btn_link.setVisibility(View.VISIBLE);
        btn_link.setBackgroundResource(R.drawable.btn_link_cancel_bg);
        btn_link.setTextColor(getColor(R.color.link_btn_cancel_text));
        btn_link.setText(R.string.link_hang_up);
    }

    private boolean hasBeenInitialized() {
        return DynamicLoaderMgr.getInstance().isLoaded();
    }
}
