/*
 * Builds a styled dialog from the inflated dialog_custom layout. Callers chain Builder setters,
 * then call build or show; the setters only store values, and build reads every field at call
 * time. build creates a fresh CustomDialog, makes its window 78% of the screen width and centred,
 * and shows or hides the title, icon, button row and body from what was set. When both a message
 * and a content view are set, the message wins and the content view is never attached. On TV mode,
 * focus is moved to the positive button after the first layout pass.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Collects the dialog's settings; every setter except setTheme returns this for chaining. Call
     * order between setters does not matter, since nothing is applied until build.
     */
    public static class Builder {

        private Context context;

        /**
         * 对话框主题(-111 表示使用默认的 R.style.Dialog)
         */
        private int theme;

        private String positiveText;

        private String negativeText;

        private String message;

        private String title;

        /**
         * 是否显示标题(标题为空时也不显示)
         */
        private boolean showTitle = true;

        private int icon;

        /**
         * Both listeners receive the built dialog and DialogInterface.BUTTON_NEGATIVE or
         * BUTTON_POSITIVE, like a standard DialogInterface.OnClickListener.
         */
        private OnClickListener negativeListener;

        private OnClickListener positiveListener;
        /**
         * 是否可以按返回键取消Dialog
         */
        private boolean cancelable;
        /**
         * Dialog主内容部分view
         */
        private View contentView;

        public View getContentView() {
            return contentView;
        }

        public Builder(Context context) {
            this.context = context;
            theme = -111;
        }

        /**
         * 事件处理（string）
         *
         * @param negativeText String
         * @param listener     OnClickListener
         * @return Builder
         */
        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;

            return this;
        }


        /**
         * 事件处理
         *
         * @param negativeText int
         * @param listener     OnClickListener
         * @return Builder
         */
        public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            // getText returns a CharSequence that is cast to String, so the resource must hold
            // plain, unstyled text or the cast throws. The same rule applies to the other int
            // overloads.
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;

            return this;
        }

        /**
         * 事件处理（string）
         *
         * @param positiveText String
         * @param listener     OnClickListener
         * @return Builder
         */
        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        /**
         * 事件处理
         *
         * @param positiveText int
         * @param listener     OnClickListener
         * @return Builder
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;

            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setContentLayout(int layout) {
            // Inflated with a null parent, so the XML root's layout params are not applied; build
            // later adds this view with FILL_PARENT width and WRAP_CONTENT height instead.
            contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layout, null);
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * Returns the shown dialog so the caller can keep it and dismiss it later.
         */
        public CustomDialog show() {
            CustomDialog dialog = build();
            dialog.show();

            return dialog;
        }

        public CustomDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The -111 sentinel from the constructor selects R.style.Dialog; any other value, set
            // through setTheme, is passed straight through as a style resource.
            final CustomDialog dialog = new CustomDialog(context, theme == -111 ? R.style.Dialog : theme);
            final Window window = dialog.getWindow();
            View view = window.getDecorView();
            view.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The context must be an Activity, or this cast throws ClassCastException; its default
            // display supplies the screen width.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // For example, a 1080 px wide screen gives (int)(1080 * 0.78) = 842 px of dialog
            // width.
            lp.width = (int) (metrics.widthPixels * 0.78F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            final View layout = inflater.inflate(R.layout.dialog_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tvTitle = (TextView) layout.findViewById(R.id.title);
            // The title is hidden when showTitle is false, when no title was set, or when it is
            // the empty string.
            if (!showTitle || title == null || "".equals(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            //图标
            ImageView iv = (ImageView) layout.findViewById(R.id.iv_icon);
            // Only a zero or nonzero value is tested here, to toggle the icon view's visibility.
            if (icon == 0) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
            }
            dialog.setCancelable(cancelable);
            if (MainActivity.isTvMode) {
                // Focus can only be requested once the buttons have been laid out, so this waits
                // for the first global layout pass.
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CommonUtils.requestFocusIfNeeded((Button) layout.findViewById(R.id.positiveButton));
                        CommonUtils.requestFocusIfNeeded((Button) layout.findViewById(R.id.negativeButton));
                        ((Button) layout.findViewById(R.id.positiveButton)).requestFocus();
                        // Removing the listener makes the focus change happen once; without this,
                        // every later relayout would pull focus back to the positive button.
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            // With no button texts at all, the whole button row and the divider above it are
            // hidden.
            if (positiveText == null && negativeText == null) {
                layout.findViewById(R.id.operation_layout_above_line).setVisibility(View.GONE);
                layout.findViewById(R.id.operation_layout).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(
                        positiveText);
                // The click only forwards to the listener; the dialog is not dismissed here, so
                // the listener must dismiss it itself if needed.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // The divider between the buttons is hidden whenever either button is missing,
                // because it only makes sense between two buttons.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
                layout.findViewById(R.id.button_line).setVisibility(View.GONE);

            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(
                        negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                layout.findViewById(R.id.button_line).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);

            return dialog;
        }


        /**
         * Returns void, so it cannot be chained, and it must be called before build to take
         * effect.
         */
        public void setTheme(int theme) {
            this.theme = theme;
        }
    }
}
