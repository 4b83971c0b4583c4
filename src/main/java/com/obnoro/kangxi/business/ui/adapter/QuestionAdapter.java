/*
 * Shows a user's questions, each with the asker's name, a time, and the question text followed by
 * any reply; each row can collapse to three lines. An expandedStates list runs parallel to
 * questions with one flag per item, and every path that adds items also adds flags, so indexes
 * stay aligned. Tapping a row flips its flag and rebinds just that row. setQuestions must run
 * before addQuestions, because only setQuestions gives the questions list a value.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.setting.UserQuestionInfo;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * One listener is shared by every row and finds the row through its tag.
     */
    private ToggleClickListener toggleListener;
    private List<UserQuestionInfo> questions;
    /**
     * Has the same length as questions; false means collapsed.
     */
    private List<Boolean> expandedStates;

    public QuestionAdapter(Context context) {
        this.context = context;
        this.toggleListener = new ToggleClickListener();
    }

    /**
     * Returns the last question's id as text, or an empty string when there are none.
     */
    public String getLastId() {
        if (questions != null && questions.size() > 0) {
            return "" + questions.get(questions.size() - 1).getId();
        }
        return "";
    }

    /**
     * Null or empty input is ignored. Otherwise one false flag is added per new item before
     * appending, so new rows start collapsed and flags still match by index.
     */
    public void addQuestions(List<UserQuestionInfo> questionInfos) {
        if (questionInfos != null && questionInfos.size() > 0) {
            if (expandedStates == null) {
                expandedStates = new ArrayList<>();
            }
            for (int i = 0; i < questionInfos.size(); i++) {
                expandedStates.add(false);
            }
            questions.addAll(questionInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Resets every flag, so replacing the list collapses all rows; null becomes an empty list.
     */
    public void setQuestions(List<UserQuestionInfo> questions) {
        expandedStates = new ArrayList<>();
        if (questions == null) {
            questions = new ArrayList<>();
        }
        this.questions = questions;
        for (int i = 0; i < questions.size(); i++) {
            expandedStates.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (questions == null) return 0;
        else return questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserQuestionInfo questionInfo = questions.get(position);
        if (questionInfo != null) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            String ask = StringUtils.isEmpty(questions.get(position).getAskContent()) ? "" : questions.get(position).getAskContent();
            // A reply, if present, follows after a blank line: question A with reply B shows A, a
            // blank line, then B; without a reply only A shows.
            String answer = StringUtils.isEmpty(questions.get(position).getReply()) ? "" : ("\n\n" + questions.get(position).getReply());
            viewHolder.contentText.setText(ask+answer);
            viewHolder.timeText.setText(StringUtils.isEmpty(questions.get(position).getCreatetime()) ? "" : questions.get(position).getCreatetime());
            viewHolder.rowLayout.setOnClickListener(toggleListener);
            // The tag is set on each bind, so the toggle flips the flag of the row's current
            // position.
            viewHolder.rowLayout.setTag(position);
            viewHolder.nameText.setText(StringUtils.isEmpty(questions.get(position).getAskerName()) ? "" : questions.get(position).getAskerName());

            // Collapsed rows show at most 3 lines; expanded rows lift the limit with
            // Integer.MAX_VALUE.
            if (!expandedStates.get(position)) {
                viewHolder.contentText.setMaxLines(3);
            } else {
                viewHolder.contentText.setMaxLines(Integer.MAX_VALUE);
            }
            // Requests a fresh layout so the row's height follows the new line limit.
            viewHolder.contentText.requestLayout();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView contentText;
        TextView timeText;
        TextView nameText;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.question_row_layout);
            contentText = (TextView) itemView.findViewById(R.id.question_content_tv);
            timeText = (TextView) itemView.findViewById(R.id.question_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


    /**
     * 点击
     */
    class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing if no list has been set yet.
            if (expandedStates != null) {
                int position = (Integer) v.getTag();
                // For example, a collapsed row at index 2 has its flag turned from false to true,
                // and a second tap turns it back.
                expandedStates.set(position, !(expandedStates.get(position)));
                // Only this row is rebound, which applies the new line limit without refreshing
                // the others.
                notifyItemChanged(position);
            }
        }
    }
}
