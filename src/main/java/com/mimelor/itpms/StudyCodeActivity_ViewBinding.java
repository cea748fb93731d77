/*
 * Connects StudyCodeActivity's fields and click handler to the views of its layout, and
 * disconnects them again. The constructor looks up each required view in source and stores it in
 * the activity's field. For the four wheel panels and the start button, it also installs a
 * listener that forwards to OnBtnClick and keeps the view here so unbind can later remove that
 * listener. unbind nulls every bound field, detaches the listeners and drops target, so it can
 * succeed only once per binding.
 */
package com.mimelor.itpms;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

/**
 * 代码使用的自动生成绑定
 * */
public class StudyCodeActivity_ViewBinding<T extends StudyCodeActivity> implements Unbinder {
	/**
	 * 目标工具
	 * */
	protected T target;

	/**
	 * 视图左前
	 * */
	private View viewLF;

	/**
	 * 视图右前
	 * */
	private View viewRF;

	/**
	 * 视图左后
	 * */
	private View viewLR;

	/**
	 * 视图右后
	 * */
	private View viewRR;

	/**
	 * 视图布局之启动
	 * */
	private View viewBtnStart;
	public StudyCodeActivity_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;
		View view;
		// findRequiredView fails with the quoted description when the id is missing, and castView
		// fails when the view is not of the given class, so a mismatched layout shows up at bind
		// time.
		view = finder.findRequiredView(source, R.id.llLF, "field 'llLF' and method 'OnBtnClick'");
		target.llLF = finder.castView(view, R.id.llLF, "field 'llLF'", LinearLayout.class);
		this.viewLF = view;
		// The debouncing listener drops a further click delivered before the view's next frame,
		// which keeps a fast double tap from toggling a panel twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.OnBtnClick(p0);
			}
		});
		target.tvLF = finder.findRequiredViewAsType(source, R.id.tvLF, "field 'tvLF'", TextView.class);
		view = finder.findRequiredView(source, R.id.llRF, "field 'llRF' and method 'OnBtnClick'");
		target.llRF = finder.castView(view, R.id.llRF, "field 'llRF'", LinearLayout.class);
		this.viewRF = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.OnBtnClick(p0);
			}
		});
		target.tvRF = finder.findRequiredViewAsType(source, R.id.tvRF, "field 'tvRF'", TextView.class);
		view = finder.findRequiredView(source, R.id.llLR, "field 'llLR' and method 'OnBtnClick'");
		target.llLR = finder.castView(view, R.id.llLR, "field 'llLR'", LinearLayout.class);
		this.viewLR = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.OnBtnClick(p0);
			}
		});
		target.tvLR = finder.findRequiredViewAsType(source, R.id.tvLR, "field 'tvLR'", TextView.class);
		view = finder.findRequiredView(source, R.id.llRR, "field 'llRR' and method 'OnBtnClick'");
		target.llRR = finder.castView(view, R.id.llRR, "field 'llRR'", LinearLayout.class);
		this.viewRR = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.OnBtnClick(p0);
			}
		});
		target.tvRR = finder.findRequiredViewAsType(source, R.id.tvRR, "field 'tvRR'", TextView.class);
		target.llSecond = finder.findRequiredViewAsType(source, R.id.llSecond, "field 'llSecond'", LinearLayout.class);
		target.llThird = finder.findRequiredViewAsType(source, R.id.llThird, "field 'llThird'", LinearLayout.class);
		view = finder.findRequiredView(source, R.id.btnStart, "field 'btnStart' and method 'OnBtnClick'");
		target.btnStart = finder.castView(view, R.id.btnStart, "field 'btnStart'", Button.class);
		this.viewBtnStart = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.OnBtnClick(p0);
			}
		});
		// The back image is bound without a listener here; its click handling is set in onCreate.
		target.mivBack = finder.findRequiredViewAsType(source, R.id.ivBack, "field 'mivBack'", ImageView.class);
	}

	@Override
	public void unbind() {
      T target = this.target;
      // A second unbind finds target null and throws, because the last step below clears it.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      	target.llLF = null;
		target.tvLF = null;
		target.llRF = null;
		target.tvRF = null;
		target.llLR = null;
		target.tvLR = null;
		target.llRR = null;
		target.tvRR = null;
		target.llSecond = null;
		target.llThird = null;
		target.btnStart = null;
		target.mivBack = null;
		// Listeners are removed through the views kept in this binding, since the activity's
		// fields were already nulled above.
		this.viewLF.setOnClickListener(null);
		  this.viewLF= null;
		this.viewRF.setOnClickListener(null);
		  this.viewRF= null;
		this.viewLR.setOnClickListener(null);
		  this.viewLR= null;
		this.viewRR.setOnClickListener(null);
		  this.viewRR= null;
		this.viewBtnStart.setOnClickListener(null);
		  this.viewBtnStart= null;
      this.target= null;
	}
}
