/*
 * Shows a questionnaire as CheckBoxes bound to the state of each option in the problem list passed
 * to the constructor. That list is kept by reference, so answers change those same objects. The
 * adapter starts read-only with every option disabled until setReadOnly(false). A click goes
 * through choose, which updates option states, rebuilds the list of chosen answers across all
 * problems, saves it with RecordStorage and rebinds every row.
 */
package com.obnoro.kangxi.business.ui.adapter.medication;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.model.record.QuestionnaireProblem;
import com.obnoro.kangxi.business.model.record.QuestionsOptionsInfo;
import com.obnoro.kangxi.business.model.record.req.ChooseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活问卷: 每个问题一行, 选项逐个列出. 选项的state为1表示已选; problemtype为2的问题可多选, 其余单选.
 * 每次选择后把全部已选项存入RecordStorage, 保存按钮提交的就是这份列表.
 */
public class QuestionnaireAdapter extends RecyclerView.Adapter<QuestionnaireAdapter.ProblemViewHolder> {

    private final int multipleChoice = 2;
    private final int chosen = 1;

    private Context context;
    private List<QuestionnaireProblem> problems;
    /**
     * Starts true, so options can't be ticked until setReadOnly(false) is called.
     */
    private boolean readOnly = true;

    public QuestionnaireAdapter(Context context, List<QuestionnaireProblem> problems) {
        this.context = context;
        this.problems = problems == null ? new ArrayList<QuestionnaireProblem>() : problems;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return problems.size();
    }

    @Override
    public ProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire, parent, false);
        return new ProblemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProblemViewHolder holder, int position) {
        final QuestionnaireProblem problem = problems.get(position);
        // Questions are numbered from 1 by position, so the first one shows "1. " before its text.
        holder.titleText.setText((position + 1) + ". " + problem.getQuestionstr());
        holder.optionsLayout.removeAllViews();
        if (problem.getQuestionsOptionsInfos() == null) {
            return;
        }
        for (final QuestionsOptionsInfo option : problem.getQuestionsOptionsInfos()) {
            CheckBox optionView = new CheckBox(context);
            optionView.setText(option.getTitle());
            optionView.setChecked(option.getState() == chosen);
            optionView.setEnabled(!readOnly);
            // A CheckBox toggles its own mark when clicked. choose ends by notifying, so every box
            // is then rebound from the option states.
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(problem, option);
                }
            });
            holder.optionsLayout.addView(optionView);
        }
    }

    private void choose(QuestionnaireProblem problem, QuestionsOptionsInfo option) {
        // The new state is the reverse of the stored one, so clicking a chosen option deselects
        // it. In a single-choice question that leaves no option chosen.
        boolean select = option.getState() != chosen;
        // 单选题先清除其它选项
        if (problem.getProblemtype() != multipleChoice) {
            // The option list is not null here, because the clicked option came from it in
            // onBindViewHolder.
            for (QuestionsOptionsInfo other : problem.getQuestionsOptionsInfos()) {
                other.setState(0);
            }
        }
        option.setState(select ? chosen : 0);

        // The whole answer list is rebuilt from every problem on each click, in question then
        // option order, so the saved list matches the current states. Problems with no options are
        // skipped.
        List<ChooseReq> chooseList = new ArrayList<>();
        for (QuestionnaireProblem p : problems) {
            if (p.getQuestionsOptionsInfos() == null) {
                continue;
            }
            for (QuestionsOptionsInfo o : p.getQuestionsOptionsInfos()) {
                if (o.getState() == chosen) {
                    ChooseReq req = new ChooseReq();
                    req.setQuestionsid(p.getQuestionsid());
                    req.setOptionsid(o.getId());
                    chooseList.add(req);
                }
            }
        }
        RecordStorage.saveChooseList(context, chooseList);
        notifyDataSetChanged();
    }

    class ProblemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        LinearLayout optionsLayout;

        ProblemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.question_title);
            optionsLayout = (LinearLayout) itemView.findViewById(R.id.question_options_ll);
        }
    }
}
