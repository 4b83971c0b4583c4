/*
 * Builds a dialog that collects a phone number and a verification code for the morning pulse
 * monitor screen. Builder.create inflates the layout, sizes the window, keeps references to the
 * input views and wires three buttons. Get-code checks the number, starts a resend countdown and
 * asks the HealthDeviceApi to send a code. Submit checks both fields, shows loading and passes a
 * VerifyInfo to verifyPhone, and cancel dismisses. The view fields and the timer live on the
 * Builder, so listeners and timer refer to the views from the latest create call.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

public class PhoneCheckDialog extends Dialog {

    public PhoneCheckDialog(NewMorningPulseMonitorActivity context, int theme) {
        super(context, theme);
    }

    public PhoneCheckDialog(NewMorningPulseMonitorActivity context) {
        super(context);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private boolean cancelable;
        /**
         * 0 hides the icon; any other value shows it.
         */
        private int iconMode;
        /**
         * Created on the first valid get-code click and reused afterwards unless timerNeedsReset
         * is set.
         */
        private ResendCodeTimer resendTimer;
        private String title;
        private boolean timerNeedsReset;
        /**
         * accountEdit, codeEdit and getCodeButton are assigned in create and read by the click
         * listeners and the timer callbacks.
         */
        private TextView accountEdit;
        private TextView codeEdit;
        private NewMorningPulseMonitorActivity activity;
        /**
         * -111 means no theme was chosen, and create falls back to R.style.Dialog.
         */
        private int themeResId = -111;
        /**
         * The constructor sets these, and create uses them only to hide the button rows when both
         * are null.
         */
        private String submitText;
        private String cancelText;
        private TextView getCodeButton;
        private MyToast toast;
        private HealthDeviceApi presenter;

        public Builder(NewMorningPulseMonitorActivity activity, HealthDeviceApi presenter) {
            this.activity = activity;
            this.presenter = presenter;
            this.toast = new MyToast(activity);
            submitText = "提交";
            cancelText = "返回";
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // Reads title, iconMode and cancelable at call time, so the setters must run before
            // create.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(activity, themeResId == -111 ? R.style.Dialog : themeResId);

            Window dialogWindow = dialog.getWindow();
            View decorView = dialogWindow.getDecorView();
            // Removes the decor padding so the content can fill the window width set below.
            decorView.setPadding(0, 0, 0, 0);
            // 设置窗口的大小
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 90% of the display width, e.g. 1080 px gives 972 px; the height wraps the content
            // and the window is centered.
            int width = (int) (dm.widthPixels * 0.9f);

            lp.width = width; // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            lp.gravity = Gravity.CENTER; // 位置

            dialogWindow.setAttributes(lp);

            final View contentView = inflater.inflate(R.layout.dialog_aerobics_check, null);

            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTv = (TextView) contentView.findViewById(R.id.title);
            if (title != null && !"".equals(title)) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            ImageView iconIv = (ImageView) contentView.findViewById(R.id.iv_icon);
            if (iconMode == 0) {
                iconIv.setVisibility(View.GONE);
            } else {
                iconIv.setVisibility(View.VISIBLE);
            }

            accountEdit = (TextView) contentView.findViewById(R.id.account_edit_tv);
            codeEdit = (TextView) contentView.findViewById(R.id.code_edit_tv);
            getCodeButton = (TextView) contentView.findViewById(R.id.get_code_tv);


            dialog.setCancelable(cancelable);
            // In TV mode, after the first layout, focus is prepared on both buttons and then
            // placed on the positive one. The listener removes itself so this runs once.
            if (MainActivity.isTvMode) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                CommonUtils.requestFocusIfNeeded((Button) contentView
                                        .findViewById(R.id.positiveButton));
                                CommonUtils.requestFocusIfNeeded((Button) contentView
                                        .findViewById(R.id.negativeButton));
                                ((Button) contentView
                                        .findViewById(R.id.positiveButton))
                                        .requestFocus();
                                contentView
                                        .getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        });
            }

            if (submitText == null && cancelText == null) {
                contentView.findViewById(R.id.operation_layout_above_line)
                        .setVisibility(View.GONE);
                contentView.findViewById(R.id.operation_layout).setVisibility(View.GONE);
            }

            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed number is checked for emptiness first, then format. Either
                    // failure shows a toast, returns focus to the number field and sends no code.
                    if (StringUtils.isEmpty(accountEdit.getText().toString().trim())) {
                        toast.showMessage("请输入手机号码", Toast.LENGTH_SHORT, null);
                        accountEdit.requestFocus();
                        return;
                    } else if (!StringUtils.isPhoneNumber(accountEdit.getText().toString().trim())) {
                        toast.showResource(R.string.account_illegal, Toast.LENGTH_SHORT, null);
                        accountEdit.requestFocus();
                        return;
                    }
                    // The timer is built on the first click or when flagged, and the flag is
                    // cleared so later clicks reuse it.
                    if (resendTimer == null || timerNeedsReset) {
                        resendTimer = new ResendCodeTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
                        timerNeedsReset = false;
                    }

                    // The countdown starts before the request goes out; its ticks disable the
                    // button until it finishes.
                    resendTimer.start();
                    presenter.sendVerifyCode(accountEdit.getText().toString().trim());

                }
            });
            // set the confirm button
            ((Button) contentView.findViewById(R.id.positiveButton))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in order: empty number, empty code, then invalid number.
                            // Only the last moves focus back to the number field.
                            if (StringUtils.isEmpty(accountEdit.getText().toString().trim())) {
                                toast.showMessage("请输入手机号码", Toast.LENGTH_SHORT, null);
                                return;
                            } else if (StringUtils.isEmpty(codeEdit.getText().toString().trim())) {
                                toast.showMessage("请输入验证码", Toast.LENGTH_SHORT, null);
                                return;
                            } else if (!StringUtils.isPhoneNumber(accountEdit.getText().toString().trim())) {
                                toast.showResource(R.string.account_illegal, Toast.LENGTH_SHORT, null);
                                accountEdit.requestFocus();
                                return;
                            }

                            VerifyInfo verifyInfo = new VerifyInfo();
                            verifyInfo.setPhone(accountEdit.getText().toString().trim());
                            verifyInfo.setVerifyCode(codeEdit.getText().toString().trim());
                            // Loading is shown here. Hiding it and closing the dialog depend on
                            // the result of verifyPhone.
                            activity.showLoading();
                            presenter.verifyPhone(verifyInfo);
                        }
                    });
            // set the cancel button
            ((Button) contentView.findViewById(R.id.negativeButton))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * Both setters return the Builder for chaining.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Countdown that shows the seconds left on the get-code button and restores it when time
         * runs out.
         */
        private class ResendCodeTimer extends TimeoutCountDown {

            public ResendCodeTimer(long totalMillis) {
                super(totalMillis);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The button update is skipped when no get-code view is bound.
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.resend_verify_code);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(false);
                    // Whole seconds by integer division, e.g. 59,400 ms shows 59 followed by the
                    // unit string.
                    getCodeButton.setText(millisUntilFinished / 1000
                            + activity.getResources().getString(R.string.resend_verify_code_unit));
                }
            }
        }
    }
}
