/*
 * List adapter that shows a list of strings and marks one row as selected with a check drawable.
 * mCurrPos holds the selected index, and -1 marks no selection. setCurrPos only stores the new
 * index. Rows show the change only when getView runs again, for example after the list is
 * refreshed.
 */
package com.mimelor.itpms.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.itpms.R;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<String> listItems;
	int mCurrPos 	= -1;
	
	public SingleChoiceAdapter(Context context,List<String> list,int iSelIndex) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		listItems = list;
		mCurrPos = iSelIndex;
	}
	
	public void setCurrPos(int iPos)
	{
		mCurrPos = iPos;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public String getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A fresh row is inflated on every call and convertView is ignored. A recycled row
		 // therefore never carries a stale check mark. Rows other than mCurrPos keep the layout's
		 // default background. The ViewItem holder is only a local here and is never stored with
		 // setTag.
		 View view =  inflater.inflate(R.layout.list_item_single_choice, null, false); 

		 ViewItem viewItem = new ViewItem();
		 viewItem.tvText = ((TextView) view.findViewById(R.id.tvText));	
		 viewItem.ivSel = (ImageView) view.findViewById(R.id.ivSel);
		 viewItem.tvText.setText(listItems.get(position));
		 
		 if ( position == mCurrPos)
		 {
			 viewItem.ivSel.setBackgroundResource(R.drawable.umeng_update_btn_check_on_holo_light);
		 }
		return view;
	}

	class ViewItem{
		private TextView tvText;
		private ImageView ivSel;
	}
}
