/*
 * Shows a list of question strings in a RecyclerView and reports the text of a tapped question to
 * a callback. The adapter keeps its own ArrayList and copies the given entries into it, from the
 * constructor or from setQuestionsList. Later changes to the caller's list therefore do not show
 * until setQuestionsList is called again. Each bind gives the row a new click listener that holds
 * the question text for that position.
 */
package com.qihoo.qchatkit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

// 常见问题数据适配器
public class AskQuestionAdapter extends RecyclerView.Adapter<AskQuestionAdapter.ViewHolder> {

    /**
     * Owned by the adapter and never null, so getItemCount and onBindViewHolder need no null
     * checks.
     */
    private List<String> questionsList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return this.questionsList.size();
    }

    public void setQuestionsList(List<String> questionsList) {
        // Clears first, so a null or empty argument leaves an empty list. The whole list is then
        // redrawn, because no finer change is reported.
        this.questionsList.clear();
        if (questionsList != null && questionsList.size() > 0) {
            this.questionsList.addAll(questionsList);
        }

        this.notifyDataSetChanged();
    }

    public AskQuestionAdapter(List<String> questionsList, ItemClickCallback itemClickCallback) {
        if (questionsList != null && questionsList.size() > 0) {
            this.questionsList.addAll(questionsList);
        }

        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String quesiton = this.questionsList.get(position);
        holder.tvQuestion.setText(quesiton);
        // The listener is set again on every bind because rows are recycled. Capturing the text
        // instead of the position keeps the callback tied to the question shown.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.onClickItem(quesiton);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ask_question, viewGroup, false);
        return new ViewHolder(itemView);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView tvQuestion;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tvQuestion = rootView.findViewById(R.id.tv_ask_question);
        }
    }

    /**
     * May stay null, in which case taps are ignored.
     */
    private ItemClickCallback itemClickCallback;

    public interface ItemClickCallback{
        void onClickItem(String content);
    }
}
