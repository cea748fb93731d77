/*
 * Binder entry point that creates a StudyCodeActivity_ViewBinding for the given activity, finder
 * and view source.
 */
package com.mimelor.itpms;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * 代码使用的自动生成绑定
 * */
public final class StudyCodeActivity_ViewBinder implements ViewBinder<StudyCodeActivity> {
	@Override
	public Unbinder bind(final Finder finder, final StudyCodeActivity target, Object source) {
		 return new StudyCodeActivity_ViewBinding<>(target, finder, source);
	   }
}
