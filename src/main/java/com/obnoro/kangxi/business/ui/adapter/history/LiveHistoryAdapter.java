/*
 * Shows questionnaire history, where LiveHistoryMergeConvert groups the answered
 * QuestionnaireProblemList records into LiveMergeHistory rows, and each row lists one text line
 * per question. The base adapter keeps the records and draws the month headers; this class only
 * merges records and fills each row's content layout. A null listener is passed and bindItem sets
 * no click handler, so rows get no tap handling from this adapter.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.history.QuestionnaireProblemList;
import com.obnoro.kangxi.business.model.record.history.QuestionsOptionsInfos;
import com.obnoro.kangxi.business.model.record.history.merge.LiveHistoryMergeConvert;
import com.obnoro.kangxi.business.model.record.history.merge.LiveMergeHistory;

import java.util.List;

/**
 * 生活问卷历史记录: 同一天回答的问题合并为一行, 每个问题一行 "问题：选项"
 */
public class LiveHistoryAdapter extends MonthHistoryAdapter<QuestionnaireProblemList, LiveMergeHistory> {

    private LiveHistoryMergeConvert mergeConvert = new LiveHistoryMergeConvert();

    public LiveHistoryAdapter(Context context, int typeorder) {
        super(context, R.layout.item_live_history, null);
    }

    @Override
    protected List<LiveMergeHistory> toItems(List<QuestionnaireProblemList> records) {
        return mergeConvert.buildMergeRecord(records);
    }

    @Override
    protected String getDate(LiveMergeHistory item) {
        return item.getDate();
    }

    @Override
    protected void bindItem(HistoryViewHolder holder, LiveMergeHistory item, int position) {
        // The content layout is looked up on every bind and emptied first, because a recycled row
        // still holds the question lines of the row it showed last.
        LinearLayout contentLayout = (LinearLayout) holder.itemView.findViewById(R.id.history_content_ll);
        contentLayout.removeAllViews();
        for (QuestionnaireProblemList problem : item.getList()) {
            StringBuilder options = new StringBuilder();
            // A question with no option list still gets a line, which ends right after the colon.
            if (problem.getQuestionsOptionsInfos() != null) {
                for (QuestionsOptionsInfos option : problem.getQuestionsOptionsInfos()) {
                    if (options.length() > 0) {
                        options.append("、");
                    }
                    options.append(option.getTitle());
                }
            }
            TextView problemText = new TextView(context);
            problemText.setText(problem.getQuestionstr() + "：" + options);
            contentLayout.addView(problemText);
        }
    }
}
