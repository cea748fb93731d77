/*
 * Builds the app's custom VDialog windows: a loading spinner, message boxes with up to three
 * buttons, number, hex-string and password editors, and a single-choice list. Each builder
 * inflates a layout and fills its views. It then wires buttons that store a result code on the
 * dialog (and, for editors, the entered value) and dismiss it. The dialog is returned without a
 * call to show(), so the caller shows it and reads getResult() and the stored values once it
 * closes. The editors also post a delayed soft-keyboard request, and the loading dialogs share one
 * static Back-press timestamp.
 */
package com.mimelor.itpms.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelor.itpms.R;

import java.util.List;

public class DialogUtils {
	private final static String TAG = "CustomDialogs";
	/**
	 * Shared by every loading dialog and reset when Back closes one. A value of 0 means no Back
	 * press has been recorded yet.
	 */
	private static long mExitTime = 0;
	
	/**
	 * 等待对话框
	 * @param context
	 * @param msg 提示
	 * @return
	 */
	public static VDialog showLoadingDialog(Context context, String msg)
	{
		// Builds the loading dialog with the progress text view hidden.
		return showLoadingDialog(context, msg, false);
	}
	
	/**
	 * 等待对话框
	 * @param context
	 * @param msg 提示
	 * @param showRate 是否显示进度
	 * @return VDialog 按返回键关闭时getResult()为5
	 */
	public static VDialog showLoadingDialog(Context context, String msg, boolean showRate) 
	{
		View v = LayoutInflater.from(context).inflate(
				R.layout.dlg_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// Alpha 200 out of 255 makes the inflated root's background slightly see-through.
		v.getBackground().setAlpha(200);

		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
		// Only the visibility of tvValue is set here; its text is not, so with showRate the caller
		// has to fill it.
		if (showRate)
		{
			tvValue.setVisibility(View.VISIBLE);
		}
		else
		{
			tvValue.setVisibility(View.GONE);
		}

		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading);
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);// 设置加载信息

		final VDialog loadingDialog = new VDialog(context, R.style.loading_dialog_style);// 创建自定义样式dialog

		// Touches outside don't close the dialog, and the key listener below consumes Back, so the
		// platform's default cancel on Back never runs.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
            	if ((keyCode == KeyEvent.KEYCODE_BACK)) // 返回键：首次只记录时间，之后关闭对话框
            	{
            		// One press sends a key-down and a key-up: only the key-up counts.
            		if (event.getAction() != KeyEvent.ACTION_UP)
            			return true;
            		// The stored time is only tested against 0 and never compared with the current
            		// time, so any two Back key-ups close the dialog, however far apart they are.
            		// Because mExitTime is static, a press recorded on one loading dialog that is
            		// later dismissed some other way still counts for the next one, which then
            		// closes on its first Back.
            		if (mExitTime == 0) 
            		{
            			mExitTime = System.currentTimeMillis();
            		} 
            		else {
            			// Reset so that the next loading dialog again needs two presses.
            			mExitTime = 0;
            			loadingDialog.setResult(VDialog.RESULT_EXIT);
	            		loadingDialog.dismiss();
            		}
            		
            		// Returning true consumes every Back event, including the key-down skipped
            		// above, so default handling never sees Back.
            		return true;
            	} 
            	else
            	{
            		// Any other key is left to the dialog's default handling.
            		return false;
            	}
            }
        });

		return loadingDialog;
	}
	
	public static VDialog showAlartOk(final Context context, String title,
			String text) 
	{
		// An empty cancel label hides the cancel button and the divider, leaving a single OK
		// button.
		return showAlart(context, title, text, "", context.getResources()
				.getString(R.string.btn_ok));
	}

	/**
	 * 一般提示框
	 * @param context
	 * @param title 标题
	 * @param text 内容
	 * @return VDiaLog 返回值通过getResult()反回： 1 取消 0 确认
	 */
	public static VDialog showAlart(final Context context, String title,
			String text) 
	{
		return showAlart(context, title, text, context.getResources()
				.getString(R.string.btn_cancel),
				context.getResources().getString(R.string.btn_ok));
	}
	
	/**
	 * 一般提示框
	 * @param context
	 * @param title 标题
	 * @param text 内容
	 * @param cancelText 取消按钮文字
	 * @param okText 确认按扭文字
	 * @return VDiaLog 返回值通过getResult()反回： 1 取消 0 确认
	 */
	public static VDialog showAlart(final Context context, String title,
			String text, String cancelText,
			String okText) 
	{
		View v = LayoutInflater.from(context).inflate(
				R.layout.dlg_alert, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvText = (TextView)v.findViewById(R.id.tvText);
		tvText.setText(text);
		
		final VDialog alartDialog = new VDialog(context, R.style.edit_dialog_style);
		// Not cancelable, so Back can't close the box; only the buttons set a result and dismiss
		// it.
		alartDialog.setCancelable(false);
		alartDialog.setCanceledOnTouchOutside(false);
		alartDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		alartDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
            	return false;
            }
        });

		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		// An empty label hides the button together with the shared vHline divider, so either empty
		// label alone removes the divider.
		if ("".equals(okText))	{
			btnOk.setVisibility(View.GONE);
			v.findViewById(R.id.vHline).setVisibility(View.GONE);
		} else {
			btnOk.setText(okText);
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alartDialog.setResult(VDialog.RESULT_OK);
					alartDialog.dismiss();
				}
			});
		}

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		// cancelText must not be null, since equals is called on it; a null okText instead reaches
		// setText.
		if (cancelText.equals("")) {
			btnCancel.setVisibility(View.GONE);
			v.findViewById(R.id.vHline).setVisibility(View.GONE);
		} else {
			btnCancel.setText(cancelText);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alartDialog.setResult(VDialog.RESULT_CANCEL);
					alartDialog.dismiss();
				}
			});
		}


		return alartDialog;
	}

	/*
	 * 连接失败提示框
	 */
	public static VDialog showConnFial(final Context context) 
	{
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_conn_tip,
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		final VDialog alartDialog = new VDialog(context, R.style.edit_dialog_style);
		// Unlike showAlart, cancelable is left at the platform default and the key listener passes
		// Back on. Back can therefore close this dialog without any setResult call here, and
		// getResult() then holds whatever it held before.
		alartDialog.setCanceledOnTouchOutside(false);
		alartDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		alartDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
            	return false;
            }
        });

		// All three buttons always show, with labels taken from the layout.
		Button btnYes = (Button) v.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alartDialog.setResult(VDialog.RESULT_YES);
				alartDialog.dismiss();
			}
		});

		Button btnNo = (Button) v.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alartDialog.setResult(VDialog.RESULT_NO);
				alartDialog.dismiss();
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alartDialog.setResult(VDialog.RESULT_CANCEL);
				alartDialog.dismiss();
			}
		});


		return alartDialog;
	}
	
	/**
	 * 增加一个请求对使框 
	 * @param context
	 * @param title 标题
	 * @param text 内容
	 * @param cancelText 取消按钮文字
	 * @param yesText 确认按钮文字
	 * @param noText 否定按钮文字
	 * @return VDiaLog 返回值通过getResult()反回： 1 取消 2 确认 3 否
	 */
	public static VDialog showAsk(final Context context, String title,
			String text, String cancelText,
			String yesText, String noText) 
	{
		View v = LayoutInflater.from(context).inflate(
				R.layout.dlg_ask, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvText = (TextView)v.findViewById(R.id.tvText);
		tvText.setText(text);
		
		final VDialog alartDialog = new VDialog(context, R.style.edit_dialog_style);
		// Cancelable stays at the default here too, so Back can close the dialog with no result
		// set by this code.
		alartDialog.setCanceledOnTouchOutside(false);
		alartDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		alartDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
            	return false;
            }
        });
		
		
		Button btnYes = (Button) v.findViewById(R.id.btnYes);
		// Each empty label hides its button and the one vHline divider, so hiding any of the three
		// removes the divider.
		if ("".equals(yesText)) {
			btnYes.setVisibility(View.GONE);
			v.findViewById(R.id.vHline).setVisibility(View.GONE);
		} else {
			btnYes.setText(yesText);
			btnYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alartDialog.setResult(VDialog.RESULT_YES);
					alartDialog.dismiss();
				}
			});
		}
		Button btnNo = (Button) v.findViewById(R.id.btnNo);
		if ("".equals(noText)) {
			btnNo.setVisibility(View.GONE);
			v.findViewById(R.id.vHline).setVisibility(View.GONE);
		} else {
			btnNo.setText(noText);
			btnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alartDialog.setResult(VDialog.RESULT_NO);
					alartDialog.dismiss();
				}
			});
		}
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		// As in showAlart, cancelText must be non-null, while null yesText or noText reach
		// setText.
		if (cancelText.equals("")) {
			btnCancel.setVisibility(View.GONE);
			v.findViewById(R.id.vHline).setVisibility(View.GONE);
		} else {
			btnCancel.setText(cancelText);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alartDialog.setResult(VDialog.RESULT_CANCEL);
					alartDialog.dismiss();
				}
			});
		}


		return alartDialog;
	}
	
	/**
	 * 编辑数字对话框
	 * @param context
	 * @param title 标题
	 * @param value 默认值
	 * @param decLen 小数部分长度, 0 表示为整数
	 * @return VDiaLog 返回值通过getResult()得到： 1 取消 0 确认；输入的字符串和float值保存在对话框中
	 */
	public static VDialog showEditNumDialog(Context context, String title, float value, int decLen) 
	{
		// Passing 0 for both max and min turns off the range check in the OK handler; the empty
		// text and tip leave the tip line and the hint blank.
		return showEditNumDialog(context, title, "", "", value, decLen, 0f, 0f);
	}
	
	/**
	 * 编辑数字对话框
	 * @param context
	 * @param title 标题
	 * @param value 默认值
	 * @param decLen 小数部分长度, 0 表示为整数
	 * @param max 最大值
	 * @param min 最小值
	 * @return VDiaLog 返回值通过getResult()得到： 1 取消 0 确认；输入的字符串和float值保存在对话框中
	 */
	public static VDialog showEditNumDialog(Context context, String title, float value, int decLen
			, float max, float min) 
	{
		return showEditNumDialog(context, title, "", "", value, decLen, max, min);
	}
	
	/**
	 * 编辑数字对话框
	 * @param context
	 * @param title
	 * @param text
	 * @param tip
	 * @param value
	 * @param decLen 小数部分长度, 0 表示为整数
	 * @param max 最大值，与min相等时不检查范围
	 * @param min
	 * @return VDiaLog 返回值通过getResult()得到： 1 取消 0 确认；输入的字符串和float值保存在对话框中
	 */
	public static VDialog showEditNumDialog(Context context, String title,
			String text, String tip, float value, final int decLen, final float max, final float min) 
	{
		View v = LayoutInflater.from(context).inflate(
				R.layout.dlg_edit_num, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvText = (TextView)v.findViewById(R.id.tvTip);
		tvText.setText(text);
		
		final EditText etValue = (EditText)v.findViewById(R.id.etValue);	
                   
		// 设置数字输入方式及默认值
		String strValue;
		// decLen picks the format of the default text. A value of 0 gives a whole number, 2 to 4
		// give that many decimals, and any other value, 1 and anything above 4 included, falls to
		// one decimal. For example, 3.14159 with decLen 2 becomes "3.14", and with decLen 6 it
		// becomes "3.1".
		if (decLen == 0)
		{
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			strValue = String.format("%.0f", value);
		}
		else
		{
			etValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The key listener accepts digits and a decimal point but no sign, so a negative
			// number can't be typed.
			etValue.setKeyListener(new DigitsKeyListener(false, true));		
			switch(decLen)
			{
	 		case 2:
	 			strValue = String.format("%.2f", value);
	 			break;
	 		case 3:
	 			strValue = String.format("%.3f", value);
	 			break;
	 		case 4:
	 			strValue = String.format("%.4f", value);
	 			break;
	 		default:
	 			strValue = String.format("%.1f", value);
	 			break;
	 		}		
		}		
                        
		etValue.setText(strValue);
		etValue.setHint(tip);
		// Selecting the whole default lets the first keystroke replace it.
		etValue.selectAll();
				
		etValue.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable edt) {				
				String temp = edt.toString();	 		 		
		 		// Drops digits typed past decLen after the dot. With decLen 2, "12.345" has its
		 		// dot at index 2 and three digits after it, so delete(5, 6) leaves "12.34". The
		 		// delete fires this watcher again, which then finds nothing more to trim. A dot at
		 		// index 0 fails posDot > 0, so ".123" is kept as typed.
		 		int posDot = temp.indexOf(".");
		 		if (posDot > 0)
		 		{
		 			if (temp.length() - posDot - 1 > decLen) {
			 			edt.delete(decLen+posDot+1, temp.length());
			 		}
		 		}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}} );
		

		final VDialog editDialog = new VDialog(context, R.style.edit_dialog_style);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Cancelable stays at the default and Back is passed on, so Back can close the editor with
		// no result or value set here.
		editDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});

		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String strMax;
				String strMin;
				// The bounds are formatted with the same decLen rule as the default value, but
				// only for the toast text; the check itself compares floats.
				if (decLen == 0) {					
					strMax = String.format("%.0f", max);
					strMin = String.format("%.0f", min);
				} else {
					switch (decLen) {
					case 2:
						strMax = String.format("%.2f", max);
						strMin = String.format("%.2f", min);
						break;
					case 3:
						strMax = String.format("%.3f", max);
						strMin = String.format("%.3f", min);
						break;
					case 4:
						strMax = String.format("%.4f", max);
						strMin = String.format("%.4f", min);
						break;
					default:
						strMax = String.format("%.1f", max);
						strMin = String.format("%.1f", min);
						break;
					}
				}
				//取输入值判断是否有效
				String sValue = etValue.getText().toString();
				// Empty input, or a lone dot, shows a toast and keeps the dialog open with no
				// result set.
				if (sValue.equals("") || sValue.equals(".")) {
					Toast.makeText(editDialog.getContext(),
							v.getResources().getString(R.string.tip_invaild_num),
							Toast.LENGTH_LONG).show();						
				}
				else
				{					
					// Float.valueOf parses the text, but sValue is stored exactly as typed, so
					// "5." gives sValue "5." and fValue 5.0.
					float fValue = Float.valueOf(sValue);
					
					// Equal bounds skip the range check, so the overload without bounds (max = min
					// = 0) accepts any number. Otherwise both limits are inclusive: with max 100,
					// the value 100 passes, while 100.5 shows the max toast and returns with the
					// dialog still open.
					if (max != min)
					{
						if (fValue > max)
						{
							Toast.makeText(editDialog.getContext(),
									v.getResources().getString(R.string.tip_invaild_num_max) + strMax,
									Toast.LENGTH_LONG).show();						
							return;
						}
						if (fValue < min)
						{
							Toast.makeText(editDialog.getContext(),
									v.getResources().getString(R.string.tip_invaild_num_min) + strMin,
									Toast.LENGTH_LONG).show();						
							return;
						}
					}
					// Both forms of the value are stored before the result and the dismiss, so
					// they are already set when a dismiss listener reads them.
					editDialog.setsValue(sValue);						
					editDialog.setfValue(fValue);
					editDialog.setResult(VDialog.RESULT_OK);						
					editDialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				editDialog.setResult(VDialog.RESULT_CANCEL);
				editDialog.dismiss();
			}
		});

		//=============begin设置输入法出现=============
		etValue.postDelayed(new Runnable()
		{
			public void run()
			{
				// Posted with a 998 ms delay because the dialog is only shown after this method
				// returns. Asking for the keyboard earlier would target a field not yet on screen.
				InputMethodManager inputManager = (InputMethodManager) etValue.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etValue, 0);						
			}
		}, 998);			
		//=============end设置输入法出现=============

		return editDialog;
	}
	
	/**
	 * Shows value in the old-value field and collects a new hex string in the second field. Length
	 * is capped at maxLen while typing and must reach minLen when OK is pressed; only the new
	 * field's text is stored.
	 */
	public static VDialog showEditStrDialog(Context context, String title,
			String oldTitle, String newTitle, String value, String tip, final int minLen, final int maxLen) 
	{
		View v = LayoutInflater.from(context).inflate(
				R.layout.dlg_edit_str, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvOldValue = (TextView)v.findViewById(R.id.tvOldTitle); 
		TextView tvNewValue = (TextView)v.findViewById(R.id.tvNewTitle);
		final EditText etOldValue = (EditText)v.findViewById(R.id.etOldValue); 
		final EditText etNewValue = (EditText)v.findViewById(R.id.etNewValue);
		etOldValue.setText(value);
		tvOldValue.setText(oldTitle);
		tvNewValue.setText(newTitle);
		etNewValue.setHint(tip);
		// A transformation method only changes how the text is drawn, so getText() still returns
		// the characters as typed, and sValue may hold lowercase letters.
		etNewValue.setTransformationMethod(new AllCapTransformationMethod(true)); //全大写
		etNewValue.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable edt) {					
				String temp = edt.toString();
				// Removes the last character while the text is longer than maxLen or fails
				// RegexNumberValidate.isHexNumber. Each delete fires the watcher again, so
				// characters keep coming off the end while the text still fails. The cut is at the
				// end, not at the cursor: with maxLen 4, typing "E" into "AB|CD" gives "ABECD",
				// which becomes "ABEC".
				if (temp.length() > maxLen || !RegexNumberValidate.isHexNumber(temp)) {
					edt.delete(temp.length()-1, temp.length());
		 		}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}} );		

		final VDialog editDialog = new VDialog(context, R.style.edit_dialog_style);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		editDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
            	return false;
            }
        });
		
		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//取输入值判断是否有效
				String sValue = etNewValue.getText().toString();
				// Only the minimum length is checked here, because the watcher already enforces
				// maxLen and hex; minLen 0 accepts an empty string.
				if (sValue.length() < minLen) {
					Toast.makeText(editDialog.getContext(),
							v.getResources().getString(R.string.tip_invaild_num),
							Toast.LENGTH_LONG).show();						
				}
				else
				{					
					// Only sValue is set here; fValue is left unchanged.
					editDialog.setsValue(sValue);						
					editDialog.setResult(VDialog.RESULT_OK);						
					editDialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editDialog.setResult(VDialog.RESULT_CANCEL);
				editDialog.dismiss();
			}
		});

		//=============begin设置输入法出现=============
		etNewValue.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) etNewValue.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
				// The same delayed keyboard request as in the number editor, aimed at the
				// new-value field.
				inputManager.showSoftInput(etNewValue, 0);						
			}
		}, 998);			
		//=============end设置输入法出现=============
		
		return editDialog;
    }
	
	/**
	 * Collects a password of at most maxLen characters; any non-empty text is accepted and stored
	 * as sValue.
	 */
	public static VDialog showEditPwdDialog(Context context, String title, String text	, final int maxLen) 
	{
		View v = LayoutInflater.from(context).inflate(
				R.layout.dlg_edit_pwd, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvText = (TextView)v.findViewById(R.id.tvTip);
		tvText.setText(text);
		
		final EditText etValue = (EditText)v.findViewById(R.id.etValue);	
                        
		// The field gets no starting text here, so selectAll selects only what the layout may
		// already put in it.
		etValue.selectAll();
				
		etValue.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable edt) {				
				String temp = edt.toString();	 		 		
		 		// Cuts everything past maxLen, pasted text included: with maxLen 6, "12345678"
		 		// becomes "123456" in one delete, and the follow-up watcher call finds nothing
		 		// more to cut.
		 		if (temp.length() > maxLen ) {
		 			edt.delete(maxLen, temp.length());
		 		}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}} );
		

		final VDialog editDialog = new VDialog(context, R.style.edit_dialog_style);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		editDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});

		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				//取输入值判断是否有效
				String sValue = etValue.getText().toString();
				// Empty input shows a toast and keeps the dialog open; the maxLen cap has already
				// been applied while typing.
				if (sValue.equals("")) {
					Toast.makeText(editDialog.getContext(),
							v.getResources().getString(R.string.tip_invaild_num),
							Toast.LENGTH_LONG).show();						
				}
				else
				{										
					editDialog.setsValue(sValue);						
					editDialog.setResult(VDialog.RESULT_OK);						
					editDialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				editDialog.setResult(VDialog.RESULT_CANCEL);
				editDialog.dismiss();
			}
		});

		//=============begin设置输入法出现=============
		etValue.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) etValue.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
				// The keyboard is requested after the same delay as in the other editors, once the
				// dialog has had time to appear.
				inputManager.showSoftInput(etValue, 0);						
			}
		}, 998);			
		//=============end设置输入法出现=============

		return editDialog;
	}
    
	/**
	 * 单选对话框
	 * @param context
	 * @param title
	 * @param listItem 单选项
	 * @param iSelIndex
	 * @return
	 */
	public static VDialog showSingleChoice(Context context, String title, List<String> listItem, int iSelIndex) 
	{
		// Leaves the custom button and its divider hidden.
		return showSingleChoice(context, title, listItem, iSelIndex, false);
	}
	
	/**
	 * 单选对话框
	 * @param context
	 * @param title
	 * @param listItem 单选项
	 * @param iSelIndex 默认项
	 * @param showCustom 是否显示其它
	 * @return VDiaLog 返回值通过getResult()得等： 1 取消 0 确认 4 其它
	 */
	public static VDialog showSingleChoice(final Context context, String title, List<String> listItem, int iSelIndex, boolean showCustom) 
	{
		LayoutInflater inflater=LayoutInflater.from(context);  
		View v = inflater.inflate(R.layout.dlg_single_choice, 
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		final VDialog alartDialog = new VDialog(context, R.style.edit_dialog_style);
		// Cancelable stays at the default and Back is passed on, so Back can close the list with
		// no result set here.
		alartDialog.setCanceledOnTouchOutside(false);
		alartDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		alartDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
            	return false;
            }
        });
		
		// An index past the end falls back to the first item; a negative index is passed through
		// unchanged.
		if (iSelIndex >= listItem.size())
		{
			iSelIndex = 0;
		}
		// The dialog itself holds the selection, starting at the default, so pressing OK with no
		// tap returns that default through getSingleChoiceIndex().
		alartDialog.setSingleChoiceIndex(iSelIndex);
		
		final ListView lvItem = (ListView)v.findViewById(R.id.lvItems);
		final SingleChoiceAdapter sca = new SingleChoiceAdapter(v.getContext(), listItem ,iSelIndex);
		lvItem.setAdapter(sca);
		lvItem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
								
				// Moves both the dialog's index and the adapter's marked row, and
				// notifyDataSetChanged redraws the rows so the mark follows the tap. Cancel
				// doesn't restore the old index, so the caller checks getResult() before using it.
				alartDialog.setSingleChoiceIndex(position);
				sca.setCurrPos(position);
				sca.notifyDataSetChanged();
			}
		});
		
		//自定义按钮
		final Button btnCustom = (Button) v.findViewById(R.id.btnCustom);
		final View vLineCustom = v.findViewById(R.id.vHlineCustom);
		if (showCustom)
		{
			btnCustom.setVisibility(View.VISIBLE);
			vLineCustom.setVisibility(View.VISIBLE);
		}
		else
		{
			btnCustom.setVisibility(View.GONE);
			vLineCustom.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is hidden; a GONE button can't be tapped,
		// so RESULT_CUSTOM only comes from a visible one.
		btnCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alartDialog.setResult(VDialog.RESULT_CUSTOM);
				alartDialog.dismiss();
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setText(context.getResources()
				.getString(R.string.btn_cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alartDialog.getSingleChoiceIndex();
				alartDialog.setResult(VDialog.RESULT_CANCEL);
				alartDialog.dismiss();
			}
		});

		
		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setText(context.getResources().getString(R.string.btn_ok));
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// The chosen row is not stored with the result; the caller reads it from
				// getSingleChoiceIndex().
				alartDialog.setResult(VDialog.RESULT_OK);
				alartDialog.dismiss();
			}
		});

		//动态调整列表高度，最多为屏幕高度的一半
		int totalHeight = 0;
		// Each row is built by the adapter and measured with spec 0, which is
		// MeasureSpec.UNSPECIFIED, so it reports its natural height. Rows plus the dividers
		// between them give the list height: 5 rows of 100 px with 2 px dividers come to 500 + 2 ×
		// 4 = 508.
		for (int i = 0; i < sca.getCount(); i++) {
			View vv = sca.getView(i,null ,lvItem);			
			vv.measure(0, 0);
			totalHeight += vv.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = lvItem.getLayoutParams();
		params.height = totalHeight
				+ (lvItem.getDividerHeight() * (sca.getCount() - 1));

		WindowManager wm = ( (WindowManager)v.getContext().getSystemService(Context.WINDOW_SERVICE));
		int displayHeight = wm.getDefaultDisplay().getHeight();
		// Capped at half the display height, so on an 800 px screen the 508 px list becomes 400 px
		// and scrolls.
		if (params.height > displayHeight/2)
		{
			params.height = displayHeight/2;
		}
		// Setting the params back makes the list lay itself out again with the new height.
		lvItem.setLayoutParams(params);				

		return alartDialog;
	}

}
