/*
 * Expiry-status callback for FansGroupServerTimestamp.getExpireStatus; it writes the text and
 * color it receives into the owning holder's status view.
 */
package com.bralefen.fansgroup.view;

class JoinedFansGroupViewHolder$1 implements FansGroupServerTimestamp.CallBack {
    final JoinedFansGroupViewHolder holder;

    JoinedFansGroupViewHolder$1(JoinedFansGroupViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setStatusText(String text, int color) {
        this.holder.statusView.setText(text);
        this.holder.statusView.setTextColor(color);
    }
}
