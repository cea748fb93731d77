/*
 * Its bind method creates a TpmsIdEditActivity_ViewBinding for the given target and view source
 * and returns it as the Unbinder.
 */
package com.mimelor.itpms;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TpmsIdEditActivity_ViewBinder implements ViewBinder<TpmsIdEditActivity> {
  @Override public Unbinder bind(Finder finder, TpmsIdEditActivity target, Object source) {
    return new TpmsIdEditActivity_ViewBinding<>(target, finder, source);
  }
}
