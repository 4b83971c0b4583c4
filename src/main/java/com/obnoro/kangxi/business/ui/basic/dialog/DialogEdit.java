package com.obnoro.kangxi.business.ui.basic.dialog;

import android.content.Context;

/**
 * 功能：文本编辑对话框
 * 描述：
 */
public class DialogEdit extends DialogEditBase {
	/**
	 * 功能：编辑对话框
	 * 描述：
	 * @param context 主体
	 * @param title 标题
	 * @param errorMessage 错误信息
	 * @param inputType 输入类型
	 */
	public DialogEdit(Context context, String title, String errorMessage, Type inputType) {
		// Fields are only stored here; the views are built later in onCreate, so these setters
		// must run before the dialog is first shown.
		super(context);

		// This form has no hint text, so the edit box hint is set to empty.
		this.setMessage("");
		this.setTitle(title);
		this.setError(errorMessage);
		this.setInputType(inputType);
	}
	/**
	 * 功能：编辑对话框
	 * 描述：
	 * @param context 主体
	 * @param title 标题
	 * @param message 提示信息
	 * @param errorMessage 错误信息
	 * @param inputType 输入类型
	 */
	public DialogEdit(Context context, String title, String message, String errorMessage, Type inputType) {
		super(context);

		this.setMessage(message);
		this.setTitle(title);
		this.setError(errorMessage);
		this.setInputType(inputType);
	}
	/* (non-Javadoc)
	 * @see com.obnoro.kangxi.business.ui.basic.dialog.DialogEditBase#OnClickPositiveButton()
	 */
	@Override
	protected boolean OnClickPositiveButton() {
		if (onSuccessListener != null) {
			// The second argument is always 1; listeners cannot tell which button was pressed.
			onSuccessListener.onClick(this, 1);
		}

		// Returning true makes the base class dismiss the dialog after the callback.
		return true;
	}

}
