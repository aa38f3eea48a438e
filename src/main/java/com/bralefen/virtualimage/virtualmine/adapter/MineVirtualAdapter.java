package com.bralefen.virtualimage.virtualmine.adapter;

import android.view.View;

import com.bralefen.virtualimage.virtualmine.bean.VirtualImageBean;

/** The user's virtual image list; its cells report clicks through {@link OnItemClickListener}. */
public class MineVirtualAdapter {
    public interface OnItemClickListener {
        /** A cell away from the centre was tapped: the list moves it to the centre. */
        void onItemClick(View childView, int currentPosition, int targetPosition);

        /** A control (id) of the cell at position was tapped. */
        void onItemClick(View itemView, int id, int position, VirtualImageBean imageBean);
    }
}
