/*
 * Builds a rounded-corner dialog from a fixed layout. Builder collects a title, button texts with
 * their DialogInterface listeners, a cancelable flag and an optional custom content view. create()
 * then makes the dialog with the round_corner_dialog style, sizes its window, inflates the layout
 * and shows or hides each part according to what was set. Values are read only when create() runs,
 * so every setter must be called before it. The context must be an Activity because create() casts
 * it to read the display size.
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

/**
 * 圆角矩形Dialog，自定义Dialog
 */
public class RoundCornerDialog extends Dialog {

    public RoundCornerDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource id; create() passes R.style.round_corner_dialog here.
     */
    public RoundCornerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Each setter stores one value and returns the same Builder so calls can be chained. Unset
     * fields keep Java defaults (null texts, icon id 0, cancelable false), and create() treats
     * those as "hide that part" or "not cancelable".
     */
    public static class Builder {
        private Context context;
        private String positiveText; // 确定按钮的文字
        private String negativeText; // 取消按钮的文字
        private String message; // 通知文本内容
        private String title; // 标题
        private int iconId; // 标题图标id
        private DialogInterface.OnClickListener positiveListener; // 确定按钮监听器
        private DialogInterface.OnClickListener negativeListener; // 取消按钮监听器
        private View customView; // content自定义区域
        /**
         * Defaults to false, so a dialog built without setCancelable(true) is not cancelled by the
         * back key or by touches outside it.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /**
         * The string resource is resolved at once through context.getText, and a non-null text is
         * what makes create() show the positive button.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public RoundCornerDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final RoundCornerDialog dialog = new RoundCornerDialog(context, R.style.round_corner_dialog);
            final Window window = dialog.getWindow();
            // Clearing the decor view's padding lets the inflated content fill the width set below
            // without an extra inset.
            window.getDecorView().setPadding(0, 0, 0, 0);

            // 重新调整窗口大小
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The cast throws ClassCastException unless the builder was given an Activity, since
            // the display metrics come from its WindowManager.
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            // The width is 78% of the screen width, truncated: on a 1080 px wide display it is
            // (int) 842.4 = 842 px. The height follows the content and the window is centered.
            layoutParams.width = (int) (metric.widthPixels * 0.78f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);

            // Inflated with a null parent, so the layout params passed to addContentView decide
            // its size.
            View view = inflater.inflate(R.layout.dialog_round_corner, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 如果有标题
            TextView titleTv = (TextView) view.findViewById(R.id.title);
            // The title is shown only when non-null and non-empty; otherwise it is GONE and takes
            // no space.
            if (title != null && !"".equals(title)) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            // 如果有图标
            ImageView iconIv = (ImageView) view.findViewById(R.id.iv_icon);
            // Only whether iconId is 0 matters here: 0, the default, hides the icon view and any
            // other value shows it.
            if (iconId == 0) {
                iconIv.setVisibility(View.GONE);
            } else {
                iconIv.setVisibility(View.VISIBLE);
            }

            // 对话框是否可以主动取消
            dialog.setCancelable(cancelable);

            // TV 模式下让按钮区域获得焦点
            if (MainActivity.isTvMode) {
                // Focus can only be requested after layout, so this waits for the first global
                // layout and moves focus into the dialog_plan_borg_l3 container. It then removes
                // itself so later layouts don't pull focus back; the removal call is the
                // deprecated variant, hence the suppression.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        CommonUtils.requestFocusIfNeeded((LinearLayout) view.findViewById(R.id.dialog_plan_borg_l3));
                        ((LinearLayout) view.findViewById(R.id.dialog_plan_borg_l3)).requestFocus();
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }

            // With neither button text set, the whole operation area and the line above it are
            // hidden. If only one text is missing, just that button and the divider between
            // buttons go.
            if (positiveText == null && negativeText == null) {
                view.findViewById(R.id.operation_layout_above_line).setVisibility(View.GONE);
                view.findViewById(R.id.operation_layout).setVisibility(View.GONE);
            }

            // set the confirm button
            if (positiveText != null) {
                ((Button) view.findViewById(R.id.positiveButton)).setText(positiveText);
                // With no listener, no click handler is attached here. With one, the handler only
                // forwards the dialog and BUTTON_POSITIVE, so the listener must call dismiss() if
                // the dialog should close.
                if (positiveListener != null) {
                    ((Button) view.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                view.findViewById(R.id.positiveButton).setVisibility(View.GONE);
                // button_line is hidden whenever either button is absent, so a single remaining
                // button has no divider beside it.
                view.findViewById(R.id.button_line).setVisibility(View.GONE);

            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) view.findViewById(R.id.negativeButton)).setText(negativeText);
                // Same wiring as the positive button, forwarding BUTTON_NEGATIVE instead.
                if (negativeListener != null) {
                    ((Button) view.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                view.findViewById(R.id.button_line).setVisibility(View.GONE);

            }

            // set the content message
            if (message != null) {
                ((TextView) view.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                ((LinearLayout) view.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) view.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(view);
            return dialog;
        }

        /**
         * 设置自定义区域UI
         * 
         * @param layoutRes 布局文件id
         * @return Builder
         */
        public Builder setCustomView(int layoutRes) {
            // Inflated at call time with no parent. create() puts it into the content container at
            // MATCH_PARENT width, and only when no message is set.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = inflater.inflate(layoutRes, null);
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            // The resource is resolved immediately, and a non-null text makes create() show the
            // negative button.
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }
    }
}
