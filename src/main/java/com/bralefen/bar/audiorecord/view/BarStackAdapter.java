/*
 * Supplies topic cards to a StackLayout, where one shared state field (0 loading, 1 content, 2
 * error) decides how every card is drawn. The constructor fills five null placeholders so loading
 * cards show before data arrives. setTopics replaces the list, and setState switches every card's
 * mode, each followed by notifyDataSetChanged. Tapping any card in error state switches back to
 * loading, calls BarStackListener.onRefresh and logs an analytics event.
 */
package com.bralefen.bar.audiorecord.view;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.VoiceTopicBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.stackcard.StackLayout;

import java.util.ArrayList;
import java.util.List;

public class BarStackAdapter extends StackLayout.Adapter {

    private BarStackListener listener;

    // 0: loading, 1: content, 2: error
    public int state = 0;

    private List<VoiceTopicBean> topics = new ArrayList<>();

    /**
     * Filled by addSelectedTopic with references to the topic objects at the given indexes.
     */
    private List<VoiceTopicBean> selectedTopics = new ArrayList<>();

    /**
     * One listener shared by every card; it logs the state on each tap but acts only in error
     * state 2.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("barlive", "onclick error stack layout = " + state);
            if (state == 2) {
                state = 0;
                setState(state);
                if (listener != null) {
                    listener.onRefresh();
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_RecordingPage_RefreshBtnClick");
            }
        }
    };

    public List<VoiceTopicBean> getTopics() {
        return topics;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list don't
     * reach the adapter.
     */
    public void setTopics(List<VoiceTopicBean> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    @Override
    public StackLayout.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(viewGroup, i);
    }

    /**
     * The cast holds because createViewHolder only ever creates this adapter's ViewHolder.
     */
    @Override
    public void onBindViewHolder(StackLayout.ViewHolder viewHolder, int i) {
        bindViewHolder((ViewHolder) viewHolder, i);
    }

    /**
     * Five null placeholders make getItemCount return 5, and bind in loading state needs no topic.
     */
    public BarStackAdapter() {
        for (int i = 0; i < 5; i++) {
            topics.add(null);
        }
        notifyDataSetChanged();
    }

    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_audiorecord_stack_item, parent, false));
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        holder.bind(topics.get(position));
    }

    @Override
    public int getItemCount() {
        return this.topics.size();
    }

    /**
     * index must be within topics, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public void addSelectedTopic(int index) {
        selectedTopics.add(topics.get(index));
        notifyDataSetChanged();
    }

    /**
     * A position at or past the end returns null instead of throwing; a negative position still
     * throws.
     */
    public VoiceTopicBean getTopic(int position) {
        if (topics != null && topics.size() > position) {
            return topics.get(position);
        } else {
            return null;
        }
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * Appends the same topic object to the end of the list unless its id is "-1". The topic at
     * position must be non-null, or reading id throws.
     */
    public void addTopic(int position) {
        if (!TextUtils.equals(topics.get(position).id, "-1")) {
            topics.add(topics.get(position));
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends StackLayout.ViewHolder {
        TextView titleText;
        TextView contentText;
        TextView contentGuideText;
        ViewLoading loadingView;
        TextView errorTitleText;
        TextView errorContentText;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(itemClickListener);
            titleText = (TextView) itemView.findViewById(R.id.stack_item_title);
            contentText = (TextView) itemView.findViewById(R.id.stack_item_content);
            contentGuideText = (TextView) itemView.findViewById(R.id.stack_item_content_guide);
            loadingView = (ViewLoading) itemView.findViewById(R.id.stack_loading);
            errorTitleText = (TextView) itemView.findViewById(R.id.stack_item_error_title);
            errorContentText = (TextView) itemView.findViewById(R.id.stack_item_error_content);

        }

        /**
         * In content state a topic with id "0" shows only the guide text, other topics show title
         * and content, and a null topic leaves those views as they were. An unknown state changes
         * nothing.
         */
        public void bind(VoiceTopicBean topic) {
            switch (state) {
                case 0:
                    loadingView.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    contentGuideText.setVisibility(View.GONE);
                    errorContentText.setVisibility(View.GONE);
                    errorTitleText.setVisibility(View.GONE);
                    break;
                case 1:
                    loadingView.setVisibility(View.GONE);
                    errorContentText.setVisibility(View.GONE);
                    errorTitleText.setVisibility(View.GONE);
                    if (topic != null) {
                        if (TextUtils.equals(topic.id, "0")) {
                            titleText.setVisibility(View.GONE);
                            contentText.setVisibility(View.GONE);
                            contentGuideText.setVisibility(View.VISIBLE);
                            contentGuideText.setText(topic.content);
                        } else {
                            titleText.setVisibility(View.VISIBLE);
                            contentText.setVisibility(View.VISIBLE);
                            contentGuideText.setVisibility(View.GONE);
                            titleText.setText(topic.topic);
                            contentText.setText(topic.content);
                        }
                    }

                    break;
                case 2:
                    loadingView.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    contentGuideText.setVisibility(View.GONE);
                    errorContentText.setVisibility(View.VISIBLE);
                    errorTitleText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setListener(BarStackListener listener) {
        this.listener = listener;
    }


    public interface BarStackListener {
        void onRefresh();
    }


}
