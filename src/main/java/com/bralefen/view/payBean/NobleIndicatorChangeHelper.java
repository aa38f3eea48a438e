/*
 * Rotates a noble indicator image on the main thread and opens an H5 page chosen by which image is
 * currently showing. scheduleRefresh queues one refresh message, either at once or after five
 * seconds. Each handled message toggles the image and queues the next one, so the toggle repeats
 * every five seconds until cancelRefresh removes the pending message. openNobleEntry reads the
 * view's state to choose between the noble-open page and the privilege page. When neither image is
 * shown, it falls back to the current user's noble status.
 */
package com.bralefen.view.payBean;

import android.os.Looper;
import android.os.Message;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.detail.gift.views.NobleChangeImageView;
import com.bralefen.gift.R;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;

public class NobleIndicatorChangeHelper implements WeakHandler.IHandler {

    static final int MSG_REFRESH = 288;

    /**
     * Built on the main looper, so refresh messages, and with them the image toggles, are handled
     * on the main thread whichever thread schedules them.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private final NobleChangeImageView nobleView;

    public NobleIndicatorChangeHelper(NobleChangeImageView nobleChangeImageView) {
        this.nobleView = nobleChangeImageView;
    }

    public void openNobleEntry(String creator,String jumper) {
        if (nobleView.isNobleImageShown()) {
            openH5Page(H5UrlConstants.NOBLE_OPEN_URL,creator,jumper);
        } else if (nobleView.isNormalImageShown()) {
            openH5Page(H5UrlConstants.getNoblePrivilegeUrl(),creator,jumper);
        } else {
            // Neither image is reported as shown, so the target page follows the signed-in user's
            // noble status instead of the view state.
            if (AuthorBeanHelper.isNoble(UserUtils.getMyAuchorBean())) {
                openH5Page(H5UrlConstants.NOBLE_OPEN_URL,creator,jumper);
            } else {
                // Non-noble users get the privilege page with a fixed title and a right-hand
                // history button in grey, instead of the order-confirm title that openH5Page sets.
                JumpUtils.H5Inner.create(H5UrlConstants.getNoblePrivilegeUrl()).setTitle(StringUtilsLite.getString(R.string.gift_noble_privilege,new Object[0])).setCreator(creator).setJumper(jumper).setUsePageTitle(false).setRightButtonText(StringUtilsLite.getString(R.string.gift_history,new Object[0])).setRightButtonColor("#979393").setRightButtonUrl("https://web.app.example/static/html/noble/history.html").start();
            }
        }
    }

    private void openH5Page(String url,String creator,String jumper) {
        JumpUtils.H5Inner.create(url).setCreator(creator).setJumper(jumper).setUsePageTitle(false).setTitle(StringUtilsLite.getString(R.string.gift_order_confirm,new Object[0])).start();
    }

    public void scheduleRefresh(boolean immediately) {
        // Any pending refresh is dropped first, so repeated calls keep at most one message queued
        // instead of stacking several timers.
        handler.removeMessages(MSG_REFRESH);
        if (immediately) {
            handler.sendEmptyMessage(MSG_REFRESH);
        } else {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 5000L);
        }
    }

    public void cancelRefresh(){
        handler.removeMessages(MSG_REFRESH);
    }

    @Override
    public void handleMessage(Message msg) {
        nobleView.toggleNobleImage();
        // Requeuing after every toggle forms the five-second loop; it only stops when
        // cancelRefresh or a later scheduleRefresh removes the pending message.
        scheduleRefresh(false);
    }
}
