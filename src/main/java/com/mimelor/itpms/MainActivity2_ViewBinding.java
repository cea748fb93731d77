/*
 * Connects MainActivity2 to its inflated layout. The constructor looks up the four required tiles
 * and the connection text by id and stores them in the activity's fields. It gives each tile a
 * debouncing listener that forwards to the activity's single onClick. The tile views are also kept
 * in this object, so unbind can detach their listeners after the activity's fields have been
 * nulled. Create it once per inflated layout and call unbind at most once.
 */
package com.mimelor.itpms;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

/**
 * Assigns MainActivity2's view fields and routes clicks on its tiles to onClick; unbind undoes both.
 */
public class MainActivity2_ViewBinding<T extends MainActivity2> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected and refused.
   */
  protected T target;

  /**
   * Kept apart from target.llConnect so unbind can still reach the view to remove its listener
   * after clearing the activity's field.
   */
  private View view_llConnect;

  private View view_llGps;

  private View view_llTpms;

  private View view_llSet;

  public MainActivity2_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Fails if the layout has no view with this id. The description string names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.llConnect, "field 'llConnect' and method 'onClick'");
    target.llConnect = finder.castView(view, R.id.llConnect, "field 'llConnect'", LinearLayout.class);
    view_llConnect = view;
    // The debouncing listener ignores further clicks until the main thread has run its posted
    // reset, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four tiles share one onClick, which must tell them apart by the view it receives.
        target.onClick(p0);
      }
    });
    // The connection text only gets a field and no listener, so no view needs saving for unbind.
    target.mtvConnect = finder.findRequiredViewAsType(source, R.id.tvConnect, "field 'mtvConnect'", TextView.class);
    view = finder.findRequiredView(source, R.id.llGps, "field 'llGps' and method 'onClick'");
    target.llGps = finder.castView(view, R.id.llGps, "field 'llGps'", LinearLayout.class);
    view_llGps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llTpms, "field 'llTpms' and method 'onClick'");
    target.llTpms = finder.castView(view, R.id.llTpms, "field 'llTpms'", LinearLayout.class);
    view_llTpms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llSet, "field 'llSet' and method 'onClick'");
    target.llSet = finder.castView(view, R.id.llSet, "field 'llSet'", LinearLayout.class);
    view_llSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, when the saved views are already null and detaching their listeners
    // would fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llConnect = null;
    target.mtvConnect = null;
    target.llGps = null;
    target.llTpms = null;
    target.llSet = null;

    // Removing each listener stops the view holding this binding and, through it, the activity.
    view_llConnect.setOnClickListener(null);
    view_llConnect = null;
    view_llGps.setOnClickListener(null);
    view_llGps = null;
    view_llTpms.setOnClickListener(null);
    view_llTpms = null;
    view_llSet.setOnClickListener(null);
    view_llSet = null;

    this.target = null;
  }
}
