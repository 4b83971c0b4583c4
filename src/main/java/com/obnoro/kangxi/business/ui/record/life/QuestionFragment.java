/*
 * Fragment that shows an editable questionnaire from a QuestionsInfo passed in its arguments, with
 * an optional memo and a save button. onCreateView inflates the layout, binds the views and fills
 * the adapter, and only then sets viewReady, which the message and click handlers check before
 * acting. Saving sends the choice list held by RecordStorage, not data read from the adapter,
 * through the repository, and state messages with the success or failure codes show a toast.
 */
package com.obnoro.kangxi.business.ui.record.life;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.QuestionsInfo;
import com.obnoro.kangxi.business.model.record.req.ChooseReq;
import com.obnoro.kangxi.business.ui.adapter.medication.QuestionnaireAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public class QuestionFragment extends BasicFragment implements View.OnClickListener{

    private RecordRepository presenter;
    private QuestionsInfo questionsInfo;
    private TextView memoTextView;
    private Button saveButton;
    private View rootView;
    /**
     * Set true at the end of onCreateView; message and click handlers return early until then.
     */
    private boolean viewReady;
    private EasyRecyclerView recyclerView;
    private QuestionnaireAdapter adapter;

    /**
     * The info goes into the arguments under the key that initContent reads back.
     */
    public static QuestionFragment newInstance(QuestionsInfo questionsInfo) {
        Bundle args = new Bundle();
        args.putSerializable("recordquestion",questionsInfo);
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initExtras() { }

    private void initViews() {
        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.easyRecyclerView);
        recyclerView.setRefreshingColorResources(R.color.maincolor);
        memoTextView = (TextView) rootView.findViewById(R.id.remark_tv);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);
    }

    private void initContent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            questionsInfo = (QuestionsInfo) arguments.get("recordquestion");
        }
        // Requires the argument set by newInstance; questionsInfo is used here with no null check.
        adapter = new QuestionnaireAdapter(getContext(), questionsInfo.getQuestionnaireProblemList());
        // Editable mode, so answers can be chosen.
        adapter.setReadOnly(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The memo is shown only when non-empty; otherwise the view is set to GONE.
        if (!StringUtils.isEmpty(questionsInfo.getMemo())) {
            memoTextView.setText(questionsInfo.getMemo());
            memoTextView.setVisibility(View.VISIBLE);

        } else {
            memoTextView.setVisibility(View.GONE);
        }
        saveButton.setOnClickListener(this);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_life_question, container, false);
        AppLog.debug("QuestionFragment","onCreateView");
        initExtras();
        initViews();
        initContent();
        viewReady = true;
        return rootView;
    }

    @Override
    protected void initData() {
        // presenter is set here rather than in onCreateView; onClick relies on it.
        presenter = getService(RecordRepository.class);

    }


    @Override
    public void handleStateMessage(Message msg) {
        if (!viewReady) return;
        int msgCode = msg.what;
        int messageId;
        switch (msgCode) {
            // Each of these two codes maps to the modify success or failure string; any other code
            // shows nothing.
            case 170001008:
                messageId = R.string.person_information_modify_success;
                break;
            case 170001009:
                messageId = R.string.person_information_modify_fail;
                break;
            default:
                return;
        }
        showToast(messageId, 0, null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!viewReady) return;
    }


    @Override
    public void onClick(View v) {
        if (!viewReady) return;
        switch (v.getId()) {

            case R.id.save_btn:
                // Choices are read from RecordStorage; a null or empty list sends no request.
                List<ChooseReq> list = RecordStorage.loadChooseList(getContext());
                if (list != null && list.size() > 0) {
                    presenter.saveChooseRecords(list);
                }
                break;
        }
    }

}
