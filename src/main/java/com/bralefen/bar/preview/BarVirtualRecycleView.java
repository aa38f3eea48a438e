/*
 * Shows a horizontal strip of virtual items from BarResManager, each with an icon loaded from a
 * local path built from the item number, resourceKey and resourceVersion. setVirtualData fills the
 * strip and scrolls to the selected number. A tap on an icon reaches onClick through the tag set
 * in bind; onClick either shows the item's locked message or calls the listener and moves the
 * highlight. Every change redraws all items through notifyDataSetChanged.
 */
package com.bralefen.bar.preview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;

import java.util.List;

public class BarVirtualRecycleView extends RecyclerView implements View.OnClickListener {

    /**
     * Replaced by each setVirtualData call; it is null until then, which makes the item count
     * zero.
     */
    private List<BarConfig.Virtual> virtualList;

    /**
     * Number of the highlighted item, compared with each item's number in bind.
     */
    private String selectedNumber;
    private String resourceKey;
    private int resourceVersion;
    private OnClickVirtualListener clickListener;

    public interface OnClickVirtualListener {
        void onVirtualClick(BarConfig.Virtual virtual, View v);
    }

    public BarVirtualRecycleView(Context context) {
        super(context);
        initLayout();
    }

    public BarVirtualRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();

    }

    public BarVirtualRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        // adapter is set by a field initializer, which runs after the super constructor and before
        // this call, so it is already non-null here.
        setAdapter(adapter);
    }

    /**
     * Scrolls to the first item whose number equals vNumber, or to position 0 when none does.
     */
    public void setVirtualData(String vNumber, String resKey, int resVersion) {
        this.selectedNumber = vNumber;
        this.resourceKey = resKey;
        this.resourceVersion = resVersion;
        virtualList = BarResManager.getInstance().getVirtualList();
        int pos = 0;
        for (int i = 0; i < virtualList.size(); i++) {
            if (TextUtils.equals(vNumber, virtualList.get(i).number)) {
                pos = i;
                break;
            }
        }

        smoothScrollToPosition(pos);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinding reloads every icon, because the version is part of the icon path.
     */
    public void setResourceVersion(int version) {
        this.resourceVersion = version;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only views tagged with a Virtual item react. A locked item shows its message, if it has one,
     * and changes nothing. The listener runs before selectedNumber is updated.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof BarConfig.Virtual) {
            BarConfig.Virtual virtual = (BarConfig.Virtual) v.getTag();
            if(!virtual.isUnLock()){
                if(!TextUtils.isEmpty(virtual.unlocked_msg)){
                    ToastUtils.showToast(AppEnvLite.getContext(),virtual.unlocked_msg);
                }
                return;
            }

            if (clickListener != null) {
                clickListener.onVirtualClick(virtual, v);
            }
            selectedNumber = virtual.number;
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnClickVirtualListener(OnClickVirtualListener clickListener) {
        this.clickListener = clickListener;
    }

    RecyclerView.Adapter adapter = new RecyclerView.Adapter<VirtualViewHolder>() {
        @NonNull
        @Override
        public VirtualViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the root layout params from the XML are not applied.
            View view = View.inflate(getContext(), R.layout.bar_virtual_item_view, null);
            VirtualViewHolder holder = new VirtualViewHolder(view);
            // Holders are marked not recyclable, so views that scroll off are not put back in the
            // pool for reuse.
            holder.setIsRecyclable(false);
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.virtual_img);
            holder.nameText = (TextView) view.findViewById(R.id.virtual_text);
            holder.lockIcon = (ImageView) view.findViewById(R.id.item_virtual_lock);
            holder.lockBg = (View) view.findViewById(R.id.item_virtual_lock_bg);
            holder.selectBg = (View) view.findViewById(R.id.virtual_select);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull VirtualViewHolder virtualViewHolder, int i) {
            virtualViewHolder.bind(virtualList.get(i));
        }

        @Override
        public int getItemCount() {
            return virtualList != null ? virtualList.size() : 0;
        }
    };

    class VirtualViewHolder extends ViewHolder {

        public SimpleDraweeView imageView;
        public TextView nameText;
        public View selectBg;
        public ImageView lockIcon;
        public View lockBg;

        public VirtualViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(BarConfig.Virtual item) {
            // Only the selected number gets the highlight; locked items get both the lock
            // background and the lock icon.
            if (TextUtils.equals(selectedNumber, item.number)) {
                selectBg.setVisibility(VISIBLE);
            } else {
                selectBg.setVisibility(GONE);
            }

            if(!item.isUnLock()){
                lockBg.setVisibility(View.VISIBLE);
                lockIcon.setVisibility(View.VISIBLE);
            }else{
                lockBg.setVisibility(View.GONE);
                lockIcon.setVisibility(View.GONE);
            }

            // The item is stored as the tag so the shared onClick can tell which item was tapped.
            imageView.setTag(item);
            imageView.setOnClickListener(BarVirtualRecycleView.this);

            // The version is passed to the path lookup as a string.
            String iconPath = BarResManager.getInstance().getVirtualPath(item.number, resourceKey, String.valueOf(resourceVersion));
            FrescoImageLoader loader = FrescoImageLoader.getInstance();
            loader.displayImage(imageView, FrescoImageLoader.toFileUri(iconPath));
            nameText.setText(item.name);
        }
    }
}
