/*
 * Builds a centered dialog from a fixed layout, filling in or hiding the title, icon, message or
 * custom content and up to two buttons according to what was set on the Builder. create() sizes
 * the window to 78% of the screen width and inflates the layout. It wires button clicks through
 * listener objects that hold both the builder and the dialog. Builder setters return the builder
 * so calls can be chained. create must come last, because it reads the builder's fields only once.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.MainActivity;

public class CustomDialogNormal extends Dialog {
	public CustomDialogNormal(Context context, int themeResId) {
		super(context, themeResId);
	}

	public CustomDialogNormal(Context context) {
		super(context);
	}

	/**
	 * The context must be an Activity, because create casts it to read the display metrics.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		OnClickListener positiveListener;
		OnClickListener negativeListener;
		private boolean cancelable;
		/**
		 * -111 means no theme was chosen, and create then falls back to R.style.Dialog.
		 */
		private int themeResId=-111;
		private int iconResId;
		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(int iconResId) {
			this.iconResId = iconResId;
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

		/**
		 * Inflating without a parent means the root's layout params from the XML are not applied.
		 * create shows this view only when no message is set.
		 */
		public Builder setCustomView(int resId) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// inflate the layout using inflater
				customView = inflater.inflate(resId, null);

			return this;
        }

        public CustomDialogNormal create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            CustomDialogNormal dialog;
            if (themeResId!=-111) {
                dialog = new CustomDialogNormal(context, themeResId);
            }else{
                dialog = new CustomDialogNormal(context, R.style.Dialog);
            }
            Window window = dialog.getWindow();
            //设置边距为0
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics display=new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(display);
            // For example, a screen 1080 pixels wide gives 1080 × 0.78 = 842.4, which is truncated
            // to 842 pixels.
            lp.width = (int)(display.widthPixels*0.78f); // 宽度为屏幕百分比
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            
            View layout = inflater.inflate(R.layout.dialog_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // set the title
            TextView tvTitle = ((TextView) layout.findViewById(R.id.title));
            // Null and empty titles both count as absent and hide the title view.
            if (title == null || "".equals(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            ImageView iv_icon = ((ImageView) layout.findViewById(R.id.iv_icon));
            // An icon id of 0, the default, hides the icon view.
            if(iconResId == 0){
            	iv_icon.setVisibility(View.GONE);
            }else{
            	iv_icon.setVisibility(View.VISIBLE);
            }
            
            dialog.setCancelable(cancelable);
            
            if(MainActivity.isLargeScreen){
                // On large screens, a global layout listener holding the builder and the layout is
                // registered on the layout's view tree.
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this,layout));
			}

            /**
             * 若positiveText = null 并且negativeText == null
             * 则隐藏按钮布局
             */
            if(positiveText == null && negativeText == null){
                // With no text set for either button, the whole button row and the line above it
                // are hidden.
                layout.findViewById(R.id.operation_layout_above_line).setVisibility(View.GONE);
                layout.findViewById(R.id.operation_layout).setVisibility(View.GONE);
            }

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A button with text but no listener is still shown, but it gets no click handler
                // here.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new PositiveClickListener(this,dialog) );
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
                // The divider between the buttons is hidden whenever either button is missing.
                layout.findViewById(R.id.button_line).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new NegativeClickListener(this,dialog));
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.button_line).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout)layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content))
                        .addView(customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A non-null message takes precedence, and customView replaces the content container's
            // children only when message is null. setContentView then installs layout as the
            // dialog's content after all of its views are set up.
            dialog.setContentView(layout);
            return dialog;
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismisslistener){
        // Passes the listener straight to Dialog without changing it.
        super.setOnDismissListener(dismisslistener);
    }
}
