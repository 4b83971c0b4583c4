/*
 * A dialog that takes its layout from a resource id and sizes its window like CustomDialog:
 * content padding removed, 78% of the screen width, wrapped height, centred. createView must be
 * called before the dialog is shown, with a context that is an Activity.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class FriendDelContextMenu extends Dialog {
	private Context context;

	public FriendDelContextMenu(Context context) {
		super(context);
		this.context = context;
	}

	public FriendDelContextMenu(Context context, View.OnClickListener onClickListener) {
		super(context);
		this.context = context;
	}
	
	protected FriendDelContextMenu(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public FriendDelContextMenu(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public FriendDelContextMenu(Context context, int theme, View.OnClickListener onClickListener) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Sets the content first, then reads the window attributes, changes them and writes them back
	 * with setAttributes so they take effect.
	 */
	public void createView(int layout) {
		setContentView(layout);
		Window window = getWindow();
		View view = window.getDecorView();
		view.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int w = metrics.widthPixels;
		// On a 1080 px wide screen this gives 842 px.
		lp.width = (int) (w * 0.78f); 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
