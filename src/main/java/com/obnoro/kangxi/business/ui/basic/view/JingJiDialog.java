/*
 * Builds a centered dialog that shows a scrollable message with a single positive button. The
 * nested Builder stores the button text, click listener, message and cancelable flag. create()
 * then inflates the layout, sizes the window to 80% of the screen width, fills in the views and
 * wires the button to the stored listener. When MainActivity.isTvMode is set, focus moves to the
 * button after the first layout pass.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

public class JingJiDialog extends Dialog {

	public JingJiDialog(Context context) {
		super(context);
	}

	public JingJiDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	public static class Builder {
		private Context context;
		private String positiveText;
		private OnClickListener positiveListener;
		private String message;
		private boolean cancelable;
		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			// The resource id is resolved right away through the builder's context, so the button
			// text is fixed here and not when create() runs.
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public JingJiDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final JingJiDialog dialog = new JingJiDialog(context, R.style.Dialog);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams attributes = window.getAttributes();
			// The context is cast to Activity to read the display size, so create() needs an
			// Activity context.
			DisplayMetrics outMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			// For example, a screen 1080 pixels wide gives a dialog window 864 pixels wide.
			attributes.width = (int) (outMetrics.widthPixels * 0.8f);
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			attributes.gravity = Gravity.CENTER;
			window.setAttributes(attributes);
			final View contentView = inflater.inflate(R.layout.dialog_jingji, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tv_title = (TextView) contentView.findViewById(R.id.title);
			TextView tv_message = (TextView) contentView.findViewById(R.id.message);
			tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
			// The title and message are set only when a non-empty message was passed to the
			// constructor; otherwise the layout's own texts stay.
			if(!StringUtils.isEmpty(message)){
				tv_title.setText("版本更新说明");
 				tv_message.setText(message);
			}

			// Unless setCancelable was called, the boolean field keeps its default of false.
			dialog.setCancelable(cancelable);
			// 设置焦点
			if (MainActivity.isTvMode) {
				// Focus is requested only once layout has run, when the button is attached; the
				// listener then removes itself so it runs once.
				contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						//遥控器只能焦点选择
						CommonUtils.requestFocusIfNeeded(((Button) contentView.findViewById(R.id.positiveButton)));
						((Button) contentView.findViewById(R.id.positiveButton)).requestFocus();

						contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			}

			((Button) contentView.findViewById(R.id.positiveButton)).setText(positiveText);
			// The click handler does not dismiss the dialog itself; it passes the dialog and
			// BUTTON_POSITIVE to the listener.
			if (positiveListener != null) {
				((Button) contentView.findViewById(R.id.positiveButton))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			dialog.setContentView(contentView);
			return dialog;
		}

	}
}
