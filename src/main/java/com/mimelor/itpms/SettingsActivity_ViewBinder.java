/*
 * Butter Knife binder factory: for a SettingsActivity target it returns a new
 * SettingsActivity_ViewBinding, which fills and later clears the activity's view fields.
 */
package com.mimelor.itpms;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsActivity_ViewBinder implements ViewBinder<SettingsActivity> {
  @Override
  public Unbinder bind(Finder finder, SettingsActivity target, Object source) {
    return new SettingsActivity_ViewBinding<>(target, finder, source);
  }
}
