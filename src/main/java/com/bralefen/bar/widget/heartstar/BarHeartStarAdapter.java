package com.bralefen.bar.widget.heartstar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.heartstar.BarHeartMoreItem;
import com.bralefen.bar.bean.heartstar.BarHeartSenderItem;
import com.bralefen.bar.widget.BarVoicePlayer;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The senders of the hearts to me, one card a page (virtual image, name, voice), and at the end,
 * while more pages follow, a card that loads the next page or offers a retry after a failure.
 * The selected card is the one the pager rests on; a card's voice plays on a tap, one at a time.
 */
public class BarHeartStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RetryLoadMoreListener {
        void onRetryLoadMore();
    }

    private static final int TYPE_SENDER = 0;
    private static final int TYPE_MORE = 1;

    private final Context context;
    private final RetryLoadMoreListener retryListener;
    private final List<BarHeartSenderItem> senders = new ArrayList<>();
    private final BarHeartMoreItem moreItem = new BarHeartMoreItem();
    private boolean hasMore;
    private int selectedPosition;
    private BarVoicePlayer voicePlayer;
    private BarHeartSenderItem playingSender;

    public BarHeartStarAdapter(Context context, RetryLoadMoreListener retryListener) {
        this.context = context;
        this.retryListener = retryListener;
    }

    /** A first page: the list starts over at its first card. */
    public void setSenders(List<BarHeartSenderItem> list, boolean more) {
        stopVoicePlayback();
        senders.clear();
        selectedPosition = 0;
        appendSenders(list, more);
    }

    public void appendSenders(List<BarHeartSenderItem> list, boolean more) {
        if (list != null) {
            senders.addAll(list);
        }
        hasMore = more;
        notifyDataSetChanged();
    }

    public void setMoreItemLoading(boolean loading) {
        moreItem.status = loading ? BarHeartMoreItem.STATUS_LOADING : BarHeartMoreItem.STATUS_NONE;
        notifyDataSetChanged();
    }

    /** The next page failed: the last card offers a retry. */
    public void setMoreEnd() {
        moreItem.status = BarHeartMoreItem.STATUS_ERROR;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** The sender of the card the pager rests on (null on the load-more card or an empty list). */
    public BarHeartSenderItem getSelectedSender() {
        return selectedPosition >= 0 && selectedPosition < senders.size() ? senders.get(selectedPosition) : null;
    }

    public void setHeartedBySuid(String suid) {
        for (BarHeartSenderItem item : senders) {
            if (suid != null && suid.equals(item.sender_suid)) {
                item.setHearted();
            }
        }
        notifyDataSetChanged();
    }

    public void stopPlayingHolderVoice() {
        stopVoicePlayback();
        notifyDataSetChanged();
    }

    public void stopVoicePlayback() {
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        playingSender = null;
    }

    public void releaseVoicePlayer() {
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        playingSender = null;
    }

    private void toggleVoice(BarHeartSenderItem sender) {
        if (sender == playingSender) {
            stopPlayingHolderVoice();
            return;
        }
        stopVoicePlayback();
        if (voicePlayer == null) {
            voicePlayer = new BarVoicePlayer(false);
        }
        playingSender = sender;
        voicePlayer.play(sender.getSenderVoice());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return senders.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < senders.size() ? TYPE_SENDER : TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SENDER ? R.layout.item_bar_heart_sender : R.layout.item_bar_heart_more;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_MORE) {
            TextView text = view.findViewById(R.id.bar_heart_more_text);
            text.setText(moreItem.isError() ? R.string.bar_heart_list_more_retry : R.string.bar_heart_list_more_loading);
            view.setOnClickListener(v -> {
                if (moreItem.isError() && retryListener != null) {
                    retryListener.onRetryLoadMore();
                }
            });
            return;
        }
        final BarHeartSenderItem sender = senders.get(position);
        FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) view.findViewById(R.id.bar_heart_sender_virtual), sender.sender_virtual);
        ((TextView) view.findViewById(R.id.bar_heart_sender_name)).setText(sender.getSenderNickName());
        TextView voice = view.findViewById(R.id.bar_heart_sender_voice);
        if (sender.isVoiceDelete() || !sender.isVoiceExist()) {
            voice.setVisibility(View.GONE);
        } else {
            voice.setVisibility(View.VISIBLE);
            voice.setText(sender == playingSender ? "■ " + sender.sender_voice_duration + "\"" : "▶ " + sender.sender_voice_duration + "\"");
            voice.setOnClickListener(v -> toggleVoice(sender));
        }
    }
}
