/*
 * Shows the user's owned virtual images in a horizontal, scaled, center-snapping carousel, with a
 * button that opens VirtualEditActivity. Data flows from refreshData through requestData's async
 * HTTP call into onRequestSucceeded, which filters the list, fills the adapter, picks the item
 * flagged current and scrolls to it. Outside code drives visibility through setVisibilitys: the
 * requested state is kept in visibleFlag and applied once hasData is set, and until then it starts
 * a load instead. While attached, the view is registered on the event bus so that a
 * LiveVirtualImageViewUpdateBean can force a reload, and the destroyed flag keeps late responses
 * from touching views after detach.
 */
package com.bralefen.virtualimage.virtualmine;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.VirtualEditActivity;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.virtualmine.adapter.MineVirtualAdapter;
import com.bralefen.virtualimage.virtualmine.bean.MineVirtualBean;
import com.bralefen.virtualimage.virtualmine.bean.VirtualImageBean;
import com.bralefen.virtualimage.virtualmine.view.CenterSnapHelper;
import com.bralefen.virtualimage.virtualmine.view.ScaleLayoutManager;
import com.bralefen.virtualimage.virtualmine.view.ScrollHelper;
import com.bralefen.virtualimage.virtualmine.view.ViewPagerLayoutManager;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveVirtualImageView extends RelativeLayout {
    /**
     * Called by every constructor. It inflates live_virtual_layout into this view, wires the
     * carousel and the button, and starts with the main layout hidden until data and a visible
     * request arrive.
     */
    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.live_virtual_layout, this);
        mainLayout = (RelativeLayout) findViewById(R.id.virtual_main_layout);
        // swallow clicks so they do not reach views underneath
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.minevirtualactivity_recycleview);
        buyButton= (Button) findViewById(R.id.minevirtual_holder_button_buy);
        currentText=(TextView)findViewById(R.id.minevirtual_holder_currenttext);
        backLayout=(FrameLayout)findViewById(R.id.minevirtual_holder_back);
        snapHelper=new CenterSnapHelper();
        layoutManager=new ScaleLayoutManager(context,0);
        adapter=new LiveVirtualAdapter();
        adapter.setOnItemClickListener(new MineVirtualAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int currentPosition, int targetPosition) {
                // Hands the tapped child to ScrollHelper, which scrolls the carousel to it.
                ScrollHelper.scrollToView(recyclerView,childView);
            }

            @Override
            public void onItemClick(View itemView, int id, int position, VirtualImageBean imageBean) {
                switch (id){
                    case R.id.minevirtual_holder_button_buy:
                        if(null!=mineBean){
                        }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        // With a cache size of zero, no off-screen cards are kept in the view cache, so cards that
        // scroll back in are rebound through onBindViewHolder.
        recyclerView.setItemViewCacheSize(0);
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getItem returns null for an out-of-range position, so selectedImage can become
                // null here.
                VirtualImageBean bean=adapter.getItem(position);
                selectedImage=bean;

            }

            @Override
            public void onPageReleased(int position) {
            }
        });
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click with from=1, opens the editor, and only then notifies the owner
                // through closeCallBack.
                EventAgentWrapper.onEvent(BaseApplication.getContext(),"MyImage_EntranceBtn_Click","from","1");
                VirtualEditActivity.start(v.getContext());
                if(null != closeCallBack){

                    closeCallBack.onClose();
                }
            }
        });
        // Stays hidden until setVisibilitys asks for VISIBLE after a successful load.
        setMainVisible(false);
    }

    public void setmCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /**
     * Optional; while it is null, the button only logs the click and opens the editor.
     */
    private CloseCallBack closeCallBack=null;

    private RecyclerView recyclerView;
    private RelativeLayout mainLayout;
    private Button buyButton;
    private FrameLayout backLayout;
    private TextView currentText;
    private ScaleLayoutManager layoutManager;
    private CenterSnapHelper snapHelper;
    private LiveVirtualAdapter adapter;
    /**
     * Set on detach and cleared on attach; the request callbacks check it, so a response that
     * arrives while the view is off-window leaves the views untouched.
     */
    private boolean destroyed=false;

    public LiveVirtualImageView(Context context) {
        super(context);
        initView(context);
    }

    public LiveVirtualImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveVirtualImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public VirtualImageBean getSelectedImage() {
        return selectedImage;
    }

    /**
     * Null until a non-null response has been stored in mineBean.
     */
    public VirtualCommonBean getCommonBean(){
        if(null != mineBean)
            return mineBean.common;
        return null;
    }

    /**
     * Becomes true only after a response with a non-empty list has been applied; this class never
     * resets it.
     */
    public boolean isHasData() {
        return hasData;
    }

    /**
     * mineBean holds the last non-null response; currentImage is the item flagged current at load
     * time, while selectedImage follows the page the carousel settles on.
     */
    private MineVirtualBean mineBean;
    private VirtualImageBean currentImage;
    private VirtualImageBean selectedImage;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        destroyed = false;
        // The isRegistered guard keeps a repeated attach from registering this view a second time.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so refreshData can touch views
     * directly; events with needsRefresh false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveVirtualImageViewUpdateBean eventBean) {
        if(null != eventBean && eventBean.needsRefresh){
            refreshData();
        }
    }

    /**
     * Posted on the event bus to ask attached instances to reload their data.
     */
    public static class LiveVirtualImageViewUpdateBean{
        boolean needsRefresh = false;

        public LiveVirtualImageViewUpdateBean(boolean needsRefresh){
            this.needsRefresh = needsRefresh;
        }
    }

    /**
     * Below API 21 the layout is always hidden, whatever the argument. The return value is the
     * visibility actually applied, not whether anything changed: setMainVisible(true) returns
     * false on API 19 and true on API 21 or later.
     */
    private boolean setMainVisible(boolean visible){
        if(Build.VERSION.SDK_INT < 21){
            visible = false;
        }
        if(visible){
            mainLayout.setVisibility(VISIBLE);
        }else{
            mainLayout.setVisibility(GONE);
        }
        return visible;
    }

    /**
     * Does nothing while the virtual image preference is off, so no request is sent.
     */
    public void refreshData(){
        if (!PreferenceManager.isVirtualImageEnabled()) {
            return;
        }
        requestData();
    }

    private boolean hasData = false;
    private boolean requesting = false;
    /**
     * Index of the item flagged current, or -1 when no item is flagged; the carousel scrolls back
     * to it when the view is shown again.
     */
    private int currentPosition=0;

    private void requestData() {
        // Without a network connection this shows a toast and hides the view, and the requesting
        // flag is left unchanged.
        if(!isNetworkAvailable()){
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.chat_net_error));
            setMainVisible(false);
            return;
        }
        // Without a user id, the request is skipped silently and the view keeps its current state.
        if (TextUtils.isEmpty(UserUtils.getUserId())) {
            return;
        }
        LivingLog.d("getData","66666");
        // Only one request runs at a time, and calls made meanwhile are dropped. Both the success
        // and failure callbacks clear the flag before checking destroyed, so a response that
        // arrives after detach still allows the next request.
        if(requesting == true)
            return;
        requesting = true;
        ModelRequestListener mRequestListener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
                onAsyncData((MineVirtualBean) response);

            }

            @Override
            public void onFailure(HttpError e, int errno, String error, Object response) {
                onRequestFailed(e, errno, error, (MineVirtualBean) response);
            }

            @Override
            public void onResponse(Object response) {
                onRequestSucceeded((MineVirtualBean) response);
            }

            public void onRequestSucceeded(MineVirtualBean image) {
                requesting = false;
                if (destroyed) {
                    return;
                }
                LivingLog.d("getData","10---10----10");
                // A null body hides the parts only when nothing was loaded before, so a carousel
                // that already has items keeps showing them.
                if(image==null){
                    if(adapter.getItemCount()<=0){
                        setMainVisible(false);
                        backLayout.setVisibility(GONE);
                        currentText.setVisibility(GONE);
                        recyclerView.setVisibility(GONE);
                        buyButton.setVisibility(GONE);
                    }
                    return;
                }
                // Stored before the list check, so getCommonBean reflects this response even when
                // its list is empty; in that case the adapter keeps its previous items and hasData
                // stays as it was.
                mineBean=image;
                if(mineBean.list==null||mineBean.list.size()<=0){
                    return;
                }

                // only images that are already owned are shown
                ArrayList<VirtualImageBean> list = new ArrayList<>();
                // Keeps server order; if every entry has needBuy 1, the adapter is emptied, yet
                // the parts below are still made visible.
                for(int i=0;i<mineBean.list.size();i++){
                    if(mineBean.list.get(i).needBuy != 1){
                        list.add(mineBean.list.get(i));
                    }
                }
                adapter.setItems(list);
                // Returns -1 when no kept item has isCurrent 1, and getItem(-1) then gives null
                // for both currentImage and selectedImage. For example, with isCurrent values 0,
                // 1, 0, currentPosition is 1.
                currentPosition=findCurrentPosition();
                currentImage=adapter.getItem(currentPosition);

                selectedImage = adapter.getItem(currentPosition);

                backLayout.setVisibility(VISIBLE);
                currentText.setVisibility(VISIBLE);
                recyclerView.setVisibility(VISIBLE);
                buyButton.setVisibility(VISIBLE);
                // Posted so the scroll runs after the layout pass that notifyDataSetChanged
                // triggers.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollHelper.scrollToPosition(recyclerView, currentPosition);
                    }
                });

                hasData = true;
                // Applies the visibility last requested through setVisibilitys, so a load that
                // finishes while the view is hidden leaves it hidden.
                setMainVisible(visibleFlag);
            }

            public void onRequestFailed(HttpError e, int errno, String error, MineVirtualBean response) {
                requesting = false;
                if (destroyed) {
                    return;
                }
                // As with a null body, the parts are hidden only when the carousel has nothing to
                // show.
                if(adapter.getItemCount()<=0){
                    setMainVisible(false);
                    backLayout.setVisibility(GONE);
                    currentText.setVisibility(GONE);
                    recyclerView.setVisibility(GONE);
                    buyButton.setVisibility(GONE);
                }
            }

            public void onAsyncData(MineVirtualBean image) {
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.VirtualImage.MINE_VIRTUAL_LIST, mRequestListener);
        request.setModelClass(MineVirtualBean.class);
        HttpClient.executeAsync(request);
    }



    private boolean visibleFlag = false;

    /**
     * Any value other than View.VISIBLE, such as INVISIBLE, counts as hidden. While the preference
     * is off, the view is always hidden and no load starts.
     */
    public void setVisibilitys(int visibility) {
        if(false == PreferenceManager.isVirtualImageEnabled()){
            visibleFlag = false;
            setMainVisible(visibleFlag);
            return;
        }
        visibleFlag = visibility == View.VISIBLE ? true : false;
        if(hasData){
            boolean changed = setMainVisible(visibleFlag);
            // Returns early whenever the layout ends up hidden, including a VISIBLE request below
            // API 21.
            if(!changed)
                return;

            int current = layoutManager.getCurrentPosition();
            // If the carousel rests on a page other than the stored current item, it is scrolled
            // back to that item after the view has been shown.
            if (current != currentPosition) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollHelper.scrollToPosition(recyclerView, currentPosition);
                    }
                });
            }
        }else{
            // Without data, a load starts instead, and its success applies visibleFlag.
            refreshData();
        }
    }

    /**
     * Linear scan that returns the first index whose isCurrent equals 1, or -1 when no item
     * matches or the adapter is empty.
     */
    private int findCurrentPosition(){
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).isCurrent == 1)
                return i;
        }
        return -1;
    }

    class LiveVirtualAdapter extends RecyclerView.Adapter<LiveVirtualAdapter.ViewHolder> {
        public LiveVirtualAdapter() {
            super();
        }

        /**
         * Copies the elements into this adapter's own list, so later changes to the caller's list
         * do not reach the adapter.
         */
        public void setItems(ArrayList<VirtualImageBean> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        public MineVirtualAdapter.OnItemClickListener itemClickListener;

        public void setOnItemClickListener(MineVirtualAdapter.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_virtual_holder_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VirtualImageBean image = items.get(position);
            if (image != null) {
                FrescoImageLoader.getInstance().loadImage(holder.coverImage, image.screenShot);
            }
            // A fresh listener is set on every bind. It reports the view's current adapter
            // position, and its last argument is always 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, recyclerView.getChildAdapterPosition(v), 0);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public VirtualImageBean getItem(int position) {
            // The valid range is 0 to size minus 1; positions such as -1 or size return null.
            if (items != null && (items.size() > position & position >= 0)) {
                return items.get(position);
            }
            return null;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView coverImage;

            ViewHolder(View itemView) {
                super(itemView);
                coverImage = (SimpleDraweeView) itemView.findViewById(R.id.minevirtual_holder_image);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Each card is fixed at 40 dp wide.
                params.width = DisplayUtils.dip2px(40f);
                itemView.setLayoutParams(params);
                params = coverImage.getLayoutParams();
                params.height = DisplayUtils.dip2px(80f);
                // The cover is 80 dp tall, and its width is the height divided by 3.8, truncated:
                // at density 2 the height is 160 px, which gives a width of 42 px.
                params.width = (int) (params.height / 3.8);
                coverImage.setLayoutParams(params);
            }
        }
        public ArrayList<VirtualImageBean> items = new ArrayList<>();
    }

    public interface CloseCallBack{
        void onClose();
    }

    /**
     * Checks connectivity through NetworkUtils using the application context.
     */
    private boolean isNetworkAvailable() {
        if(NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
            return true;
        }
        return false;
    }
}
