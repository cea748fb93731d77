/*
 * Links the view-binding library to DebugActivity: bind builds a DebugActivity_ViewBinding, which
 * fills the activity's views and click handlers, and returns it as the Unbinder.
 */
package com.mimelor.itpms;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DebugActivity_ViewBinder implements ViewBinder<DebugActivity> {
  @Override
  public Unbinder bind(Finder finder, DebugActivity target, Object source) {
    return new DebugActivity_ViewBinding<>(target, finder, source);
  }
}
