package com.obnoro.kangxi.business.ui.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

/**
 * 功能：对话框基类
 * 描述：
 */
public abstract class DialogEditBase extends Dialog {
	/** 主体 **/
	protected Context mainContext = null;
	/** 标题 **/
	private String title = null;
	/** 信息 **/
	private String message = null;
	/** 错误提示信息-编辑框 **/
	private String error = null;
	/** 成功回调函数 **/
	protected OnClickListener onSuccessListener = null;

	/** 输入类型 **/
	private Type type;
	/**
	 * 输入类型
	 */
	public enum Type{
		/** 无 **/
		NONE,
		/** 身高 **/
		HEIGHT,
		/** 体重 **/
		WEIGHT,
		/** 数字 **/
		NUMBER,
		/** 数字-带小数点 **/
		NUMBER_WITH_DECIMAL
	}

	/** 视图 **/
	private int width = 0, height = 0, x = 0, y = 0;

	/**
	 * 功能：对话框
	 * 描述：
	 * @param context 主体
	 */
	public DialogEditBase(Context context){
		super(context);
		mainContext = context;
	}
	/**
	 * 功能：结点光标改变事件
	 * 描述：
	 * @return 改变事件
	 */
	protected View.OnFocusChangeListener GetOnFocusChangeListener(){
		return new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(v instanceof EditText){
						EditText edt = (EditText)v;
						// Selecting the whole text on focus lets one keystroke replace the old
						// value.
						edt.setSelection(0, edt.getText().length());
					}
				}
			}
		};
	}
	/** 标题 **/
	protected TextView titleTxt;
	/** 内容 **/
	protected EditText contentEdt;
	/** 按钮 **/
	protected Button okButton;

	/**
	 * 功能：点击确定按钮事件
	 * 描述：
	 * @return　点击确定按钮返回值
	 */
	protected abstract boolean OnClickPositiveButton();
	/**
	 * 功能：设置确定按钮事件
	 * 描述：
	 * @return 确定按钮事件
	 */
	protected android.view.View.OnClickListener GetPositiveButtonOnClickListener(){
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 编辑框内容为空 判断
				if(TextUtils.isEmpty(contentEdt.getText().toString().trim())){
					// Whitespace-only input counts as empty, so the callback never sees a blank
					// value and the dialog stays open.
					SnackbarUtil.showError(contentEdt, getError());
					return;
				}
				// Subclasses return false to keep the dialog open after handling the click.
				if(OnClickPositiveButton()){
					dismiss();
				}
			}
		};

	}
	/**
	 * 功能：设置成功回调函数
	 * 描述：
	 * @param onSuccessListener 成功回调函数
	 */
	public void SetOnSuccessListener(OnClickListener onSuccessListener) {
		this.onSuccessListener = onSuccessListener;
	}
	/**
	 * 功能：编辑框内容
	 * 描述：
	 * @return 编辑框内容
	 */
	public String getEditContent(){
		// contentEdt exists only after onCreate; calling this before the dialog is shown throws.
		return this.contentEdt.getText().toString().trim();
	}
	/**
	 * 功能：获取错误返回信息
	 * 描述：
	 * @return 错误返回信息
	 */
	public String getError() {
		return error;
	}
	/**
	 * 功能：获取高度
	 * 描述：
	 * @return 高度
	 */
	protected int getHeight() {
		return height;
	}
	/**
	 * 功能：获取输入类型
	 * 描述：返回的是错误提示信息
	 * @return 错误提示信息
	 */
	public String getInputType() {
		// Returns the error text, not the input type.
		return error;
	}
	/**
	 * 功能：获取信息
	 * 描述：
	 * @return 获取信息
	 */
	protected String getMessage() {
		return message;
	}
	/**
	 * 功能：获取标题
	 * 描述：
	 * @return 标题
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 功能：获取宽度
	 * 描述：
	 * @return 获取宽度
	 */
	protected int getWidth() {
		return width;
	}
	/**
	 * 功能：获取右边距
	 * 描述：
	 * @return 获取右边距
	 */
	public int getX() {
		return x;
	}
	/**
	 * 功能：获取底边距
	 * 描述：
	 * @return 获取底边距
	 */
	public int getY() {
		return y;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the window refuses feature requests once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.v2_dialog_edit_base);

		titleTxt = (TextView)findViewById(R.id.title);
		contentEdt = (EditText)findViewById(R.id.editText);
		okButton = (Button)findViewById(R.id.btn);

		// type must be set before the first show; a null type throws here when the switch reads
		// it. NONE keeps the layout's own input type.
		switch (type) {
		case NUMBER_WITH_DECIMAL:{
			contentEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		}break;
		// HEIGHT and WEIGHT take whole numbers only, the same as NUMBER.
		case HEIGHT:
		case WEIGHT:
		case NUMBER:{
			contentEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		}break;
		default:
			break;
		}

		titleTxt.setText(getTitle());
		contentEdt.setHint(getMessage());
		okButton.setOnClickListener(GetPositiveButtonOnClickListener());

		// Touching outside or pressing back closes the dialog without running the success
		// callback.
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(getWidth() > 0){
			lp.width = getWidth();
		}
		if(getHeight() > 0){
			lp.height = getHeight();
		}
		// A positive x or y replaces the width or height set above, so x wins over width and y
		// over height. For example, width 600 with x 500 gives a window 500 wide.
		if(getX() > 0){
			lp.width = getX();
		}
		if(getY() > 0){
			lp.height = getY();
		}

		getWindow().setAttributes(lp);
		// Resizing the window keeps the edit box visible when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	/**
	 * 功能：设置错误返回信息
	 * 描述：
	 * @param error 错误信息
	 */
	public void setError(String error) {
		this.error = error;
	}
	/**
	 * 功能：设置高度
	 * 描述：
	 * @param height 高度
	 */
	protected void setHeight(int height) {
		this.height = height;
	}
	/**
	 * 功能：设置输入类型
	 * 描述：
	 * @param inputType 输入类型
	 */
	public void setInputType(Type inputType) {
		this.type = inputType;
	}
	/**
	 * 功能：设置信息
	 * 描述：
	 * @param message 信息
	 */
	protected void setMessage(String message) {
		this.message = message;
	}
	/**
	 * 功能：设置标题
	 * 描述：
	 * @param title 标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 功能：设置宽度
	 * 描述：
	 * @param width 宽度
	 */
	protected void setWidth(int width) {
		this.width = width;
	}
	/**
	 * 功能：设置右边距
	 * 描述：
	 * @param x 右边距
	 */
	public void setX(int x) {
		this.x = x;
	}
	/**
	 * 功能：设置底边距
	 * 描述：
	 * @param y 底边距
	 */
	public void setY(int y) {
		this.y = y;
	}
}
