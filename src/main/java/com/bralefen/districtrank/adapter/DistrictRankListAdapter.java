/*
 * Binds DistrictRankBean rows with RankItemHolder and passes each newly created holder the
 * callback given to setCallback.
 */
package com.bralefen.districtrank.adapter;

import android.view.LayoutInflater;

import com.bralefen.base.adpter.ArrayListAdapter;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.viewholder.RankItemHolder;

public class DistrictRankListAdapter extends ArrayListAdapter<DistrictRankBean> {

    public interface DistrictRankItemCallback {
    }

    private DistrictRankItemCallback callback;

    @Override
    protected ViewHolder<DistrictRankBean> createViewHolder(int position, LayoutInflater inflater) {
        RankItemHolder holder = new RankItemHolder(inflater);
        // The callback is read only when a holder is created, so holders made before a later
        // setCallback keep the value they got.
        holder.setCallback(callback);
        return holder;
    }

    public void setCallback(DistrictRankItemCallback callback) {
        this.callback = callback;
    }

}
