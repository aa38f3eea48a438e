/*
 * Shows a horizontal, centre-snapping carousel of the signed-in user's owned virtual images, a
 * background screenshot of the current anchor's virtual image, and a button that opens the virtual
 * image editor. onPositionChanged drives it: while scrollReady is false it loads the user's list
 * through refresh and loadMineVirtuals, and once loaded it shows the container only at position 0
 * and scrolls back to focusIndex. At position 0 it also fetches the anchor's hall image through
 * loadAnchorImage, whose screenshot becomes the background, falling back to the user's own current
 * image. The focused carousel item is posted to the bound GiftEventSubject, so bindEventSubject
 * must run first or those events are dropped. The detached flag and the requesting and
 * anchorRequesting flags are shared by the network callbacks: results are dropped after detach,
 * and at most one request of each kind is in flight.
 */
package com.bralefen.imgift.manager.virtual;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.support.v7.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.VirtualEditActivity;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualNetManager;
import com.bralefen.virtualimage.virtualmine.adapter.MineVirtualAdapter;
import com.bralefen.virtualimage.virtualmine.bean.MineVirtualBean;
import com.bralefen.virtualimage.virtualmine.bean.VirtualImageBean;
import com.bralefen.virtualimage.virtualmine.view.CenterSnapHelper;
import com.bralefen.virtualimage.virtualmine.view.ScaleLayoutManager;
import com.bralefen.virtualimage.virtualmine.view.ScrollHelper;
import com.bralefen.virtualimage.virtualmine.view.ViewPagerLayoutManager;
import com.qihoo.qchatkit.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveVirtualImageView  extends RelativeLayout {
    private boolean detached = false;
    private ImageView bgImage;
    private ConstraintLayout constraintContainer;
    private Button buyButton;
    private TextView emptyText;
    /**
     * Pixel sizes derived from 72dp with integer truncation; for example, if dpToPx returns 216,
     * itemSpacing is 54 and imageSize is 56 (216 / 3.8 = 56.84). These are the size arguments
     * passed to the Glide loads below.
     */
    private int itemSize = DisplayUtils.dpToPx(72.0f);
    private int itemSpacing = itemSize / 4;
    private int imageSize = (int) (itemSize/3.8);

    private ScaleLayoutManager layoutManager;
    private CenterSnapHelper snapHelper;
    private RecyclerView recyclerView;
    private LiveVirtualAdapter adapter;
    public GiftVirtualViewManager viewManager = new GiftVirtualViewManager(this);
    private GiftEventSubject eventSubject;
    private VirtualHallImageInfo hallInfo;
    private AuchorBean anchor;

    /**
     * Adapter index of the item marked isCurrent, or -1 when none is; the carousel is scrolled
     * back to it when shown.
     */
    private int focusIndex = 0;
    /**
     * Becomes true only after a non-empty list response; while false, onPositionChanged reloads
     * the list instead of showing the carousel.
     */
    private boolean scrollReady = false;
    /**
     * Single-flight guard for loadMineVirtuals, cleared in both callbacks.
     */
    private boolean requesting = false;
    // true while the view sits on the first page
    private boolean atStart = false;
    private MineVirtualBean mineBean;
    /**
     * Linear scan for the first item with isCurrent == 1; -1 is passed straight to getItem, which
     * returns null for it, so an empty or unmarked list yields a null current bean.
     */
    private int findCurrentIndex() {
        for (int i=0; i< adapter.getItemCount();i++) {
            if (adapter.getItem(i).isCurrent == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Single-flight guard for the anchor request; a second call while one is pending returns at
     * once, and the callbacks issue a follow-up request if the anchor changed meanwhile.
     */
    private AtomicBoolean anchorRequesting = new AtomicBoolean(false);
    /**
     * The guards run in order: feature preference, network (with a toast), anchor present, image
     * not already loaded for this uid, uid present, no request pending. Only then is the uid
     * captured and the hall request sent.
     */
    private void loadAnchorImage() {
        if (!PreferenceManager.isVirtualImageEnabled()) {
            return;
        }
        if(!isNetworkAvailable()) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.chat_net_error));
            return;
        }

        if (anchor == null) {
            return;
        }
        // already showing this anchor's image
        if (hallInfo != null && anchor != null  && TextUtils.equals(hallInfo.getCurrent().getUid(), anchor.getUid())) {
            return;
        }
        if(anchor.getUid() == null) {
            return;
        }

        if (anchorRequesting.get()) {
            return;
        }

        anchorRequesting.set(true);
        // Captured so the callbacks can tell whether the anchor was replaced while the request was
        // pending.
        final String requestedUid = anchor.getUid();
        ModelRequestListener listener = new ModelRequestListener<VirtualHallImageInfo>() {
            @Override
            public void onAsyncResponse(VirtualHallImageInfo response) {
            }

            @Override
            public void onResponse(VirtualHallImageInfo response) {
                anchorRequesting.set(false);

                if (detached || anchor == null) {
                    return;
                }
                // The anchor changed while this request was in flight, so the new anchor's image is
                // fetched.
                if (!TextUtils.equals(requestedUid, anchor.getUid())) {
                    loadAnchorImage();
                    return;
                }

                // A response is kept only if its current uid matches the anchor; otherwise
                // hallInfo stays null, so the next loadAnchorImage call requests again.
                if (response != null && response.getCurrent() != null) {
                    if(TextUtils.equals( anchor.getUid() ,response.getCurrent().getUid())){
                        hallInfo = response;
                        loadScreenshot(response.getCurrent().getScreenShot());
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VirtualHallImageInfo response) {
                anchorRequesting.set(false);

                if (detached) {
                    return;
                }
                if (anchor != null && !TextUtils.equals(requestedUid, anchor.getUid())) {
                    loadAnchorImage();
                    return;
                }
                // An empty URL makes loadScreenshot fall back to the user's own current image.
                loadScreenshot("");
            }
        };
        VirtualNetManager.requestHallImages(anchor.getUid(), true,listener);
    }


    private boolean isNetworkAvailable() {
        if (NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The preference can force the view hidden, and the returned value is the visibility actually
     * applied, which onPositionChanged uses to decide whether to re-centre. The change is posted
     * to the UI thread so callers on any thread may use it, and INVISIBLE keeps the container's
     * layout space.
     */
    private boolean setViewVisible(boolean visible) {
        if (!PreferenceManager.isVirtualImageViewEnabled()) {
            visible = false;
        }
        final boolean shown = visible;
        com.bralefen.thread.ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    constraintContainer.setVisibility(VISIBLE);
                }
                else {
                    constraintContainer.setVisibility(INVISIBLE);
                }
            }
        });
        return shown;
    }

    /**
     * Sends the focused bean (possibly null) to the gift event subject; with no subject bound the
     * event is silently skipped.
     */
    private void dispatchFocusBean(VirtualCurrentBean bean) {
        if (eventSubject != null) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_CURRENT_VIRTUAL_BEAN,"setFocusVirtualCurrentBean", bean));
        }
    }

    /**
     * If both the given URL and the user's own current screenshot are empty, nothing is loaded and
     * the previous background stays. The load is posted to bgImage so it runs on the view's thread
     * after pending layout.
     */
    private void loadScreenshot(String url) {
        // fall back to the user's own current image
        if (TextUtils.isEmpty(url) && VirtualCommonManager.getInstance().getCurrentVirtual() != null) {
            url = VirtualCommonManager.getInstance().getCurrentVirtual().getScreenShot();
        }

        if(!TextUtils.isEmpty(url)) {
            final String u = url;
            bgImage.post(new Runnable() {
                @Override
                public void run() {
                    GlideImageLoader.Companion.getInstance().loadImage(u, bgImage, GlideImageLoader.ImageFitType.Default, -1, -1, imageSize, itemSize);
                }
            });
        }
    }

    public LiveVirtualImageView(Context context) {
        this(context, null);
    }

    public LiveVirtualImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveVirtualImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout must supply the container, recycler, buy button, title and background ids looked
     * up here. Item clicks scroll the tapped item to the centre, the snap helper then settles on
     * it, and the page listener posts the newly selected bean.
     */
    private void initView(Context context) {
        View.inflate(context, com.bralefen.R.layout.live_virtual_image_view, this);
        constraintContainer = findViewById(com.bralefen.R.id.virtual_container);
        recyclerView = findViewById(com.bralefen.R.id.virtual_recycler);
        buyButton = findViewById(com.bralefen.R.id.virtual_buy);
        emptyText = findViewById(com.bralefen.R.id.virtual_title);

        snapHelper = new CenterSnapHelper();
        this.layoutManager = new ScaleLayoutManager(context, RecyclerView.HORIZONTAL);
        this.layoutManager.setScale(1.0f);
        this.adapter = new LiveVirtualAdapter();

        adapter.setOnItemClickListener(new MineVirtualAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type, VirtualImageBean bean) {

            }

            @Override
            public void onItemClick(View view, int position, int type) {
                ScrollHelper.scrollToView(recyclerView, view);
            }
        });


        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        // With no view cache, items scrolled off screen are rebound through onBindViewHolder when
        // they return.
        recyclerView.setItemViewCacheSize(0);

        this.bgImage = findViewById(com.bralefen.R.id.virtual_background);

        this.layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                VirtualCurrentBean bean = adapter.getItem(position);
                dispatchFocusBean(bean);
            }
        });

        this.buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without hall info the editor opens with empty property and uid and allow set to
                // true; the gift view is then asked to hide through the event subject.
                boolean allow = true;
                String property = "";
                String uid = "";
                if (hallInfo != null) {
                    if (hallInfo.getCurrent() != null) {
                        property = hallInfo.getCurrent().getProperty();
                        uid = hallInfo.getCurrent().uid;
                    }
                    allow = hallInfo.allow;
                }

                VirtualEditActivity.start(v.getContext(),property, uid,allow);

                if (eventSubject != null) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW,"virtual_buy"));
                }
            }
        });

        // Hidden until a list has loaded and the panel is on its first page.
        setViewVisible(false);

    }


    /**
     * Gated by the same preference as loadAnchorImage, so a disabled feature triggers no list
     * request.
     */
    public void refresh() {
        if (!PreferenceManager.isVirtualImageEnabled()) {
            return;
        }
        loadMineVirtuals();
    }

    public void bindEventSubject(GiftEventSubject subject) {
        this.eventSubject = subject;
        viewManager.setGiftEventSubject(this.eventSubject);
    }

    /** The lazy holder's name for bindEventSubject. */
    public void setEventSubject(GiftEventSubject subject) {
        bindEventSubject(subject);
    }

    /** The lazy holder's names for updateAnchor. */
    public void bindAuthor(AuchorBean bean) {
        updateAnchor(bean);
    }

    public void updateAuthor(AuchorBean bean) {
        updateAnchor(bean);
    }

    /** The lazy holder shows the carousel when the panel is up (its first page) and hides it when it goes. */
    public void playAnimation() {
        onPositionChanged(0);
    }

    public void stopAnimation() {
        setViewVisible(false);
    }

    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** A reset panel is no longer shown: the next show loads the list again. */
    public void setShowing(boolean showing) {
        setScrollReady(showing);
    }

    public void clearHallInfo() {
        hallInfo = null;
    }

    public void resetScrollReady() {
        setScrollReady(false);
    }

    public void setAnchor(AuchorBean bean) {
        anchor = bean;
    }

    public void setScrollReady(boolean ready) {
        scrollReady = ready;
    }

    /**
     * For example, position 2 sets atStart false, hides a loaded carousel and skips the anchor
     * request, while position 0 shows it and re-scrolls only when the layout manager's current
     * item differs from focusIndex. Before the list has loaded, any position triggers refresh, and
     * a later response applies atStart itself.
     */
    public void onPositionChanged(int position) {
        if (!PreferenceManager.isVirtualImageEnabled()) {
            atStart = false;
            setViewVisible(false);
            return;
        }
        atStart = (position == 0);

        if (scrollReady) {
            if (setViewVisible(atStart)) {
                if (layoutManager.getCurrentPosition() != focusIndex) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ScrollHelper.scrollToPosition(recyclerView, focusIndex);
                        }
                    });
                }
            }
        }
        else {
            refresh();
        }
        if (atStart) {
            loadAnchorImage();
        }
    }


    /**
     * A bean with the same uid as the current anchor is ignored. Otherwise hall info is cleared so
     * the uid check in loadAnchorImage does not skip the new anchor, the background falls back to
     * the user's own image, and the new anchor's image is requested. A null bean clears the
     * anchor, and no request is made.
     */
    public void updateAnchor(AuchorBean bean) {
        if (anchor != null && bean != null && TextUtils.equals(anchor.getUid(), bean.getUid())) {
            return;
        }
        setAnchor(bean);
        clearHallInfo();
        loadScreenshot("");
        loadAnchorImage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // The isRegistered checks keep repeated attach and detach calls from registering twice or
        // unregistering when not registered, both of which EventBus rejects.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Pending network callbacks check this flag and return without touching the views.
        detached = true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveVirtualImageViewUpdateBean event) {
        if (event != null && event.isUpdate) {
            refresh();
        }
    }

    /**
     * Returns early with no network (hiding the container), with no signed-in user id, or while a
     * list request is pending. On success it replaces the adapter items and finds the current
     * item, then sets scrollReady.
     */
    private void loadMineVirtuals() {
        if(!isNetworkAvailable()) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.chat_net_error));
            setViewVisible(false);
            return;
        }

        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }

        if (requesting) {
            return;
        }
        requesting = true;

        ModelRequestListener listener = new ModelRequestListener<MineVirtualBean>() {
            @Override
            public void onAsyncResponse(MineVirtualBean response) {
            }

            @Override
            public void onResponse(MineVirtualBean response) {
                requesting = false;
                if (detached) {
                    return;
                }

                // A null response or a failure hides everything only when nothing was loaded
                // before; an existing list stays on screen.
                if (response == null) {
                    if (adapter.getItemCount() <= 0) {
                        setViewVisible(false);
                        emptyText.setVisibility(GONE);
                        recyclerView.setVisibility(GONE);
                        buyButton.setVisibility(GONE);
                    }
                    return;
                }

                mineBean = response;
                // An empty list leaves the adapter and scrollReady unchanged, so the next
                // onPositionChanged requests the list again.
                if (mineBean.list != null && mineBean.list.size() > 0) {
                    // only images the user already owns
                    ArrayList<VirtualCurrentBean> data = new ArrayList<>();
                    for (int i = 0; i< mineBean.list.size(); i ++){
                        // Items with needBuy equal to 1 are dropped, so for example a list of five
                        // with two needing purchase shows three.
                        if (mineBean.list.get(i).needBuy != 1){
                            data.add(mineBean.list.get(i));
                        }
                    }
                    adapter.setItems(data);
                    focusIndex = findCurrentIndex();
                    // The item at focusIndex is stored as the shared current image, which is what
                    // loadScreenshot falls back to, and is also posted as the focused bean.
                    VirtualCommonManager.getInstance().setCurrentVirtual(adapter.getItem(focusIndex));
                    setViewVisible(atStart);
                    dispatchFocusBean(adapter.getItem(focusIndex));
                    emptyText.setVisibility(VISIBLE);
                    recyclerView.setVisibility(VISIBLE);
                    buyButton.setVisibility(VISIBLE);
                    // Posted so the scroll happens after the RecyclerView has laid out the new
                    // items.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ScrollHelper.scrollToPosition(recyclerView, focusIndex);
                        }
                    });
                    setScrollReady(true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, MineVirtualBean response) {
                requesting = false;
                if (detached) {
                    return;
                }
                if (adapter.getItemCount() <= 0) {
                    setViewVisible(false);
                    emptyText.setVisibility(GONE);
                    recyclerView.setVisibility(GONE);
                    buyButton.setVisibility(GONE);
                }
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.VirtualImage.MINE_VIRTUAL_LIST,listener);
        HttpClient.executeAsync(request);
    }

    /**
     * Holds its own copy of the data; setItems replaces it wholesale and redraws every item.
     */
    private class LiveVirtualAdapter extends RecyclerView.Adapter<LiveVirtualAdapter.ViewHolder> {

        public ArrayList<VirtualCurrentBean> items = new ArrayList<>();
        public void setItems(ArrayList<VirtualCurrentBean> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Returns null for any index outside the list, including -1 from findCurrentIndex.
         */
        public VirtualCurrentBean getItem(int pos) {
            if (items == null) {
                return null;
            }
            if (items.size() > pos && pos >= 0) {
                return items.get(pos);
            }
            return null;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VirtualCurrentBean bean = items.get(position);
            if (bean != null) {
                GlideImageLoader.Companion.getInstance().loadImage(bean.screenShot, holder.cover, GlideImageLoader.ImageFitType.Default, -1, -1, itemSpacing, itemSize);
            }
            // The position is read from the RecyclerView at click time rather than captured at
            // bind time, so it stays correct after items move; type is always 0.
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
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bralefen.R.layout.item_live_virtual_image, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView cover;

            ViewHolder(View view) {
                super(view);
                this.cover = view.findViewById(com.bralefen.R.id.virtual_cover);
            }
        }

        public MineVirtualAdapter.OnItemClickListener itemClickListener;
        public void setOnItemClickListener(MineVirtualAdapter.OnItemClickListener clickListener) {
            this.itemClickListener = clickListener;
        }
    }

    /**
     * Only forwards to the view manager; this view's own event bus registration ends in
     * onDetachedFromWindow.
     */
    public void release() {
        if (viewManager != null) {
            viewManager.release();
        }
    }

    /**
     * Event posted on the app's EventBus to ask every attached view to reload its list.
     */
    public static class LiveVirtualImageViewUpdateBean {
        public boolean isUpdate;
        public LiveVirtualImageViewUpdateBean(boolean update) {
            this.isUpdate = update;
        }
    }
}
