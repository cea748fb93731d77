/*
 * Butter Knife binder factory: for a MainActivity2 target it builds and returns a
 * MainActivity2_ViewBinding as the Unbinder for that binding.
 */
package com.mimelor.itpms;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity2_ViewBinder implements ViewBinder<MainActivity2> {
  @Override
  public Unbinder bind(Finder finder, MainActivity2 target, Object source) {
    return new MainActivity2_ViewBinding<>(target, finder, source);
  }
}
