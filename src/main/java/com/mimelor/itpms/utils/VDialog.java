/*
 * A Dialog that carries the outcome of user interaction as public fields: a result code from the
 * RESULT_ constants, a selected single-choice index, a float value, a string value and a show-more
 * flag. Callers set and read these through the accessors after the user acts; the class itself
 * never sets them.
 */
package com.mimelor.itpms.utils;

import android.app.Dialog;
import android.content.Context;

public class VDialog extends Dialog {

	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_YES = 2;
	public static final int RESULT_NO = 3;
	public static final int RESULT_CUSTOM = 4;
	public static final int RESULT_EXIT = 5;

	/**
	 * -1 means no result has been recorded and is distinct from every RESULT_ code (0–5).
	 */
	public int mResult = -1;// 弹出框的操作内容

	/**
	 * -1 means no item is selected.
	 */
	public int mSingleChoiceIndex = -1;// 单选框记录选中的项目
	
	public float mfValue = 0;

	public String msValue = "";
	
	public boolean mShowMore = false;

	public VDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setResult(int result) {
		mResult = result;
	}
	
	public int getResult() {
		return mResult;
	}
	
	public void setSingleChoiceIndex(int index) {
		mSingleChoiceIndex = index;
	}
	
	public int getSingleChoiceIndex() {
		return mSingleChoiceIndex;
	}
	
	public void setShowMore(boolean show) {
		mShowMore = show;
	}
	
	public boolean getShowMore() {
		return mShowMore;
	}

	public void setfValue(float fValue){
		mfValue = fValue;
	}
	
	public float getfValue(){
		return mfValue;
	}
	
	public void setsValue(String sValue){
		msValue = sValue;
	}
	
	public String getsValue(){
		return msValue;
	}
}
