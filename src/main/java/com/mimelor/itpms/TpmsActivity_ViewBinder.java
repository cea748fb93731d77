/*
 * Returns a TpmsActivity_ViewBinding that connects the activity's views from source and acts as
 * its Unbinder.
 */
package com.mimelor.itpms;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TpmsActivity_ViewBinder implements ViewBinder<TpmsActivity> {
  @Override
  public Unbinder bind(Finder finder, TpmsActivity target, Object source) {
    return new TpmsActivity_ViewBinding<>(target, finder, source);
  }
}
