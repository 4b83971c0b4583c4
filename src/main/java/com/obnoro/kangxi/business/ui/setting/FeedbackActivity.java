/*
 * Feedback form. The submit button reads the entered text and sends it through the presenter
 * unless it is blank. The handled success code shows a toast and closes the screen. The back area
 * and the submit button both use this activity's onClick, which tells them apart by view id.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

public class FeedbackActivity extends BasicActivity implements View.OnClickListener {
    private AppMessageView presenter;

    private HeaderView headerView;
    // 反馈内容
    private EditText contentEdit;

    //提交
    private Button submitButton;

    /**
     * Submits the entered feedback text unless it is blank.
     */
    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        // The trim is used only for this check, and the untrimmed text is what gets sent. So "  hi
        // " is submitted as it is, while "   " is dropped without any message.
        if (TextUtils.isEmpty(content.trim())) {
         return;
        }
        presenter.submitFeedback(content);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleMessage(Message msg) {
        // Only the success code is handled. Any other message, including a failure, leaves the
        // screen open with no toast.
        super.handleMessage(msg);
        switch (msg.what) {
            case 80001019:
                super.showToast(R.string.submit_feedback_success, Toast.LENGTH_SHORT, null);
                finish();
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.feedback_header_title);
        headerView.backImage.setImageResource(R.mipmap.back);

        contentEdit = (EditText) findViewById(R.id.feedback_content_edit_tx);
        submitButton = (Button) findViewById(R.id.submit_action_button);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(AppMessageView.class);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.backLayout:
                finish();
                break;
            case R.id.submit_action_button:
                submitFeedback();
                break;
        }
    }
}
