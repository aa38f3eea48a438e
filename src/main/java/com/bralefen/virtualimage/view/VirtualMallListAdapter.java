/*
 * Binds VirtualMallMapItemInfo items into rows inflated from virtual_mall_list_item_view and shows
 * each item's name. Each row holder keeps the model it was last bound with and, on a tap, passes
 * that model to the listener set through setOnGiftClickListener; with no listener set, taps do
 * nothing.
 */
package com.bralefen.virtualimage.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.qihoo.qchatkit.adapter.BaseRVAdapter;
import com.bralefen.virtualimage.info.VirtualMallMapItemInfo;

public class VirtualMallListAdapter extends BaseRVAdapter<VirtualMallMapItemInfo> {

    /**
     * Read at click time, so a listener set after rows are bound still receives later taps.
     */
    private OnGiftClickListener clickListener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_mall_list_item_view, parent, false));
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnGiftClickListener {
        void onGiftClick(VirtualMallMapItemInfo giftInfo);
    }

    class GiftViewHolder extends BaseViewHolder<VirtualMallMapItemInfo> implements View.OnClickListener {

        private SimpleDraweeView imageView;
        private TextView nameView;
        private VirtualMallMapItemInfo giftInfo;

        private GiftViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, and the holder itself handles the tap in onClick.
            itemView.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
        }

        @Override
        public void setModel(VirtualMallMapItemInfo giftInfo, int position) {
            // Stored before the null check, so a tap on a row bound with null reports null rather
            // than an item from an earlier bind.
            this.giftInfo = giftInfo;
            if (giftInfo == null) {
                return;
            }
            nameView.setText(giftInfo.getName());
        }

        @Override
        public void onClick(View v) {
            if (clickListener == null)
                return;
            // giftInfo is null when the row was bound with a null model.
            clickListener.onGiftClick(giftInfo);
        }
    }

}
