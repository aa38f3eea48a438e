/*
 * Builds and runs a bottom dialog with a tab strip over a two-page ViewPager: a link-request page
 * and a mic-queue ("MaiXu") page, each backed by its own item view. showDialog stores the caller's
 * options, builds the dialog once on first use, passes the room id, listener and this object to
 * both item views, reloads both lists, shows the dialog and then registers for PuserChangeBean
 * events. The list views report back through the ProomDialogManagerCallBack methods, which toggle
 * a loading dialog, refresh the confirm button or reload the lists. The confirm button sends the
 * chosen action to the listener and dismisses the dialog, and every dismissal unregisters from the
 * event bus.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStripEx;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.dialog.eventbusbean.PuserChangeBean;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkRequestListDialogLXSQItemView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkRequestListDialogMaiXuItemView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomPagerSlidingTabStrip;
import com.bralefen.focuslottery.LotteryProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PRoomManagerLinkRequestListDialog implements View.OnClickListener, ProomDialogManagerCallBack {
    
    /**
     * Created lazily from the main dialog's context by ensureProgressDialog, so it stays null
     * until initDialog has run.
     */
    private ProgressDialog progressDialog;
    private Dialog dialog;
    private ViewPager viewPager;
    private ProomDialogViewPagerAdapter pagerAdapter;
    /**
     * Page order is fixed by initDialog: index 0 is the link-request view and index 1 is the
     * mic-queue view, matching the adapter's title order.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private TextView actionButton;
    /**
     * Passed as-is to onConfirmMaiXu, but sent inverted to the mic-queue list as
     * setMicDisabled(!micAllowed).
     */
    private boolean micAllowed = true;
    protected int tabPosition = 0;
    
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener;
    
    private PRoomManagerLinkRequestListDialogLXSQItemView linkRequestItemView;
    private PRoomManagerLinkRequestListDialogMaiXuItemView maiXuItemView;
    
    private View rootView;
    private PagerSlidingTabStripEx.OnTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnTabClickListener() {
        
        @Override
        public void onTabClick(int position) {
            // The page switches only when the clicked position is non-negative and differs from
            // the current page, but tabPosition records every clicked position.
            if (position != viewPager.getCurrentItem() && viewPager != null && position >= 0) {
                viewPager.setCurrentItem(position);
            }
            tabPosition = position;
        }
    };
    private RelativeLayout contentLayout;
    private boolean maiXuMode = false;
    private boolean isSelfHost = false;
    /**
     * Sent to onConfirmLink with isSelfHost when confirming outside mic-queue mode; -1 until
     * showDialog supplies a value.
     */
    private int selectedIndex = -1;
    private String roomId;
    
    /**
     * Does nothing before the main dialog exists, so onModeChanged(true) before the first
     * showDialog shows no loading dialog.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null && dialog != null) {
            progressDialog = new ProgressDialog(dialog.getContext());
        }
    }
    
    /**
     * Runs only once per instance, because showDialog calls it only while dialog is null, so the
     * first Activity passed in is the one used from then on. An offscreen limit of 2 with two
     * pages keeps both pages attached.
     */
    private void initDialog(Activity activity) 
    {
        maiXuItemView = new PRoomManagerLinkRequestListDialogMaiXuItemView(activity);
        linkRequestItemView = new PRoomManagerLinkRequestListDialogLXSQItemView(activity);
        pageViews.add(linkRequestItemView.getView());
        pageViews.add(maiXuItemView.getView());
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.proom_link_request_dialog, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.cb);
        pagerAdapter = new ProomDialogViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        ProomPagerSlidingTabStrip tabStrip = (ProomPagerSlidingTabStrip) rootView.findViewById(R.id.ig);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTypeface(Typeface.DEFAULT, 1);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColorResource(R.color.proom_link_request_tab_text);
        tabStrip.H(tabClickListener);
        actionButton = (TextView) rootView.findViewById(R.id.Zx);
        actionButton.setOnClickListener(this);
        
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.gO);
        dialog = new Dialog(activity, com.bralefen.baseui.R.style.i);
        // Content height is 392dp, the same height the nested ProgressDialog uses.
        dialog.setContentView(rootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(392.0f)));
        dialog.setCanceledOnTouchOutside(true);
        // Dismissing by touching outside also goes through here, so the selection is reset and
        // event delivery stops however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(linkRequestItemView!=null){
                    linkRequestItemView.resetSelection();
                }
                unregisterEventBus();
            }
        });
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = DisplayUtils.getScreenHeight();
        lp.width = DisplayUtils.getScreenWidth();
        w.setAttributes(lp);
        // Both list views report back through this object's callback methods.
        this.maiXuItemView.getListView().setManagerCallBack(this);
        this.linkRequestItemView.getListView().setManagerCallBack(this);
    }
    
    private boolean isDialogNotShowing() {
        return dialog == null || ! dialog.isShowing();
    }

    
    /**
     * Mic-queue mode marks the button selected, shows the Wg text and hides contentLayout.
     * Otherwise the button is unselected, shows Vg and contentLayout is visible. contentLayout is
     * assigned in the same initDialog as actionButton, so the single null check covers both.
     */
    private void updateConfirmButton() {
        if (actionButton == null) {
            return;
        }
        if (maiXuMode) {
            actionButton.setSelected(true);
            actionButton.setText(R.string.Wg);
            contentLayout.setVisibility(View.GONE);
        }
        else {
            actionButton.setSelected(false);
            actionButton.setText(R.string.Vg);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onModeChanged(boolean maiXuMode) 
    {
        // The parameter acts as a loading flag: true shows the progress dialog and false dismisses
        // it if it is showing.
        if (maiXuMode) {
            ensureProgressDialog();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        else {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
    
    @Override
    public void onDataLoaded() {
        updateConfirmButton();
    }
    
    /**
     * Reports stopped whenever the dialog is absent or hidden, including before the first
     * showDialog.
     */
    @Override
    public boolean isStopped() 
    {
        return isDialogNotShowing();
    }
    
    @Override
    public void onLinksDeleted() 
    {
        refreshItemViews();
    }
    
    
    /**
     * Unregisters before dismissing. The dismiss listener then unregisters again, which the
     * isRegistered guard makes harmless.
     */
    public void dismissDialog() {
        unregisterEventBus();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
    
    public boolean isDialogShowing(){
        return dialog != null && dialog.isShowing();
    }
    
    /**
     * Reloads both lists before the flag changes, then updates the button for the new mode. It
     * needs initDialog to have run, because refreshItemViews uses both item views without null
     * checks.
     */
    public void setMaiXuMode(boolean maiXuMode){
        refreshItemViews();
        this.maiXuMode = maiXuMode;
        updateConfirmButton();
    }
    
    public void refreshMaiXuItem() {
        if(this.maiXuItemView!=null){
            this.maiXuItemView.clearList();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Zx) {
            if (maiXuMode) {
                if (itemClickListener != null) {
                    itemClickListener.onConfirmMaiXu(micAllowed);
                }
                
            } else {
                if (this.itemClickListener != null) {
                    this.itemClickListener.onConfirmLink(selectedIndex, isSelfHost);
                }
                
            }
            dismissDialog();
        }
    }
    
    /**
     * PuserChangeBean events only arrive between registerEventBus in showDialog and
     * unregisterEventBus when the dialog is dismissed.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(PuserChangeBean data) {
        refreshMaiXuItem();
    }
    
    /**
     * Both item views are dereferenced directly, so this throws a NullPointerException if called
     * before the first showDialog.
     */
    public void refreshItemViews() 
    {
        this.maiXuItemView.loadLinkRequests();
        this.linkRequestItemView.loadLinkRequests(true);
    }
    
    /**
     * greenrobot EventBus throws if a subscriber registers twice, so both helpers check
     * isRegistered and can be called repeatedly.
     */
    private void unregisterEventBus() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
    
    private void registerEventBus(){
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }
    
    /**
     * The order matters. Fields are stored first so updateConfirmButton sees the new maiXuMode.
     * Lists are reloaded before show. Event registration comes last, so PuserChangeBean refreshes
     * arrive only while the dialog is up. Later calls reuse the built dialog and reconfigure it
     * with the new values.
     */
    public void showDialog(Activity activity, String roomId, boolean isLive, boolean micAllowed, boolean maiXuMode, boolean allowLinkmic,
                           boolean isSelfHost, int selectedIndex,PRoomManagerLXSQListView.OnItemClickListener itemClickListener) 
    {
        this.roomId = roomId;
        this.micAllowed = micAllowed;
        this.maiXuMode = maiXuMode;
        this.isSelfHost = isSelfHost;
        this.selectedIndex = selectedIndex;
        if (dialog == null) {
            initDialog(activity);
        }
        // The mic-queue list gets the room id, the inverted mic permission and the link-mic
        // permission. The link-request list only needs the room id.
        if (maiXuItemView.getListView() != null) {
            maiXuItemView.getListView().setRoomId(this.roomId);
            maiXuItemView.getListView().setMicDisabled(!micAllowed);
            maiXuItemView.getListView().setAllowLinkmic(allowLinkmic);
        }
        if (linkRequestItemView.getListView() != null) {
            linkRequestItemView.getListView().setRoomId(this.roomId);
        }
        updateConfirmButton();
        this.itemClickListener = itemClickListener;
        this.maiXuItemView.setRoomId(this.roomId)
                          .setCallBack(this)
                          .setItemClickListener(itemClickListener);
        this.linkRequestItemView.setRoomId(this.roomId)
                                .setItemClickListener(itemClickListener)
                                .setCallBack(this);
        refreshItemViews();
        dialog.show();
        registerEventBus();
    }
    
    
    /**
     * Adapter over the shared pageViews list, which holds exactly the two pages added in
     * initDialog.
     */
    private class ProomDialogViewPagerAdapter extends PagerAdapter{
        private ArrayList<View> views;
        private List<String> titles;
        
        public ProomDialogViewPagerAdapter(ArrayList<View> pageViews){
            views = pageViews;
            titles = Arrays.asList("上麦申请","麦序");
        }
        
        /**
         * Checks against the title list, so a position beyond the two titles gets an empty title
         * even if more views existed.
         */
        private boolean isValidPosition(int position){
            return position >= 0 && position < titles.size();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position, using the same list that instantiateItem added from.
            container.removeView(views.get(position));
        }
        
        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if(!isValidPosition(position)) return "";
            return titles.get(position);
        }
        
        // the page key is the position itself; isViewFromObject maps it back to the view
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return position;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns an Integer, so toString gives a digit string that parses
            // back to the page index. For example, key 1 matches views.get(1), the mic-queue page.
            return view == views.get(Integer.parseInt(object.toString()));
        }
    }
    
    /**
     * A loading dialog sized to 392dp so it covers the same height as the main dialog's content.
     */
    private static class ProgressDialog extends LotteryProgressDialog {
        public ProgressDialog(Context context) {
            super(context);
        }
        
        @Override
        protected int getDialogHeight() {
            return DisplayUtils.dpToPx(392.0F);
        }
    }
    
    
}
