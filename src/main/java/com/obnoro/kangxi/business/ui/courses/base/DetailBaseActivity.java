/*
 * Base course-detail screen that restores the sign-up state from saved state or from the launch
 * intent, then picks the action label and which data to load. A signed-up state loads the practice
 * detail; any other state loads the course introduction. The abstract showTokenInvalidDialog
 * answer from the subclass chooses which presenter performs the load. The right button opens a
 * quit confirmation that leaves the practice, and both back paths pause downloads through
 * sessionTracker.
 */
package com.obnoro.kangxi.business.ui.courses.base;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.download.CourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.Action;
import com.obnoro.kangxi.business.model.courses.practice.PracticePlanDetail;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;

/**
 * @Title: 课程详情基类
 */
public abstract class DetailBaseActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Course id passed to every load call and to leavePractice.
     */
    private int courseId;
    /**
     * Only the value 1 counts as signed up; any other value, including the default 0 when the
     * intent has no extra, takes the introduction branch.
     */
    private int signUpState;
    private HealthContract quitController;
    private PracticePlanDetail planDetail;
    private CourseDownloadInfo downloadInfo;

    private TextView actionText;
    private RelativeLayout rightBtnLayout;

    private PracticeLogContract planEnrollPresenter;
    private PracticeContract courseEnrollPresenter;
    private com.obnoro.kangxi.business.presenter.practice.PracticeContract sessionTracker;

    // Storage Permissions
    static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            // The key must match the one written in onSaveInstanceState. On a first launch
            // signUpState is read from the launch intent.
            signUpState = savedInstanceState.getInt("intent_sign_up");
        } else {
            signUpState = getIntent().getIntExtra("intent_sign_up", 0);
        }

        //签约过的
        if (1 == signUpState) {
            // Example: launched with intent_sign_up 1 and a subclass returning true gives the
            // start text, a disabled right button and
            // planEnrollPresenter.loadPlanDetail(courseId).
            actionText.setText(R.string.start_action_text);
            // A disabled view receives no clicks, so the quit case in onClick cannot be reached
            // from it while it stays disabled.
            rightBtnLayout.setEnabled(false);
            // True routes the load to planEnrollPresenter, false to courseEnrollPresenter; the
            // same split applies in the not-signed-up branch.
            if (showTokenInvalidDialog()) {
                planEnrollPresenter.loadPlanDetail(courseId);
            } else {
                courseEnrollPresenter.loadPracticeDetail(courseId);
            }
        } else {//未签约过的
            actionText.setText(R.string.join_action_text);
            if (showTokenInvalidDialog()) {
                planEnrollPresenter.loadIntroduction(courseId);
            } else {
                courseEnrollPresenter.loadIntroduction(courseId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the default back handling. The backLayout click also calls it, so both
        // exit paths call pauseDownload().
        sessionTracker.pauseDownload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving under the same key lets a recreated activity take the same branch in onCreate.
        outState.putInt("intent_sign_up", signUpState);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through both cases and do nothing.
        switch (v.getId()) {
            case R.id.right_btn_Layout://退出课程方案
                showQuitCourseDialog();
                break;
            case R.id.backLayout://返回键
                sessionTracker.pauseDownload();
                DetailBaseActivity.this.finish();
                break;
        }
    }

    /**
     * Subclass hook whose result chooses between the two presenters in onCreate.
     */
    abstract protected boolean showTokenInvalidDialog();

    private void showQuitCourseDialog() {
        //退出课程确认对话框
        CustomDialog.Builder builder = new CustomDialog.Builder(DetailBaseActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.quit_course_hint);
        builder.setMessage(R.string.quit_course_toast_msg);
        builder.setPositiveButton(R.string.quit_course_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disabled first so the dialog cannot be opened again while the leave request is
                // under way.
                rightBtnLayout.setEnabled(false);
                // Requires planDetail to be set with at least one action, since get(0) on an empty
                // list throws.
                quitController.leavePractice(((Action) planDetail.getActions().get(0)).getUcourseid(), courseId, "1");
                // Cleared after the leave request is sent.
                downloadInfo = null;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Nothing is shown until the built dialog's show() is called.
        builder.build().show();
    }
}
