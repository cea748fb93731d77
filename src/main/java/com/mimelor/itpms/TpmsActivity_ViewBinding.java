/*
 * Binds TpmsActivity's annotated fields to views found by id in source, and gives the four edit
 * buttons click listeners that call OnBtnClick. The constructor does all lookups up front, and
 * unbind reverses them by clearing the fields and listeners. unbind may run only once.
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
 * Holds the activity from construction until unbind; null marks the binding as already cleared.
 */
public class TpmsActivity_ViewBinding<T extends TpmsActivity> implements Unbinder {
  protected T target;

  /**
   * Each button view is kept apart from the activity field so unbind can still detach its listener
   * after the field is cleared.
   */
  private View view_mbtnEditLFID;

  private View view_mbtnEditRFID;

  private View view_mbtnEditLRID;

  private View view_mbtnEditRRID;

  /**
   * Every view is required: ButterKnife's finder throws, quoting the description string, when an
   * id is missing or a view has the wrong type.
   */
  public TpmsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mllLF = finder.findRequiredViewAsType(source, R.id.llLF, "field 'mllLF'", LinearLayout.class);
    target.mtvLFPValue = finder.findRequiredViewAsType(source, R.id.tvLFPValue, "field 'mtvLFPValue'", TextView.class);
    target.mtvLFPUnit = finder.findRequiredViewAsType(source, R.id.tvLFPUnit, "field 'mtvLFPUnit'", TextView.class);
    target.mtvLFTValue = finder.findRequiredViewAsType(source, R.id.tvLFTValue, "field 'mtvLFTValue'", TextView.class);
    target.mtvLFTUnit = finder.findRequiredViewAsType(source, R.id.tvLFTUnit, "field 'mtvLFTUnit'", TextView.class);
    // The button is found as a plain view and then cast, because the same view also gets the click
    // binding that the description names.
    view = finder.findRequiredView(source, R.id.btnEditLFID, "field 'mbtnEditLFID' and method 'OnBtnClick'");
    target.mbtnEditLFID = finder.castView(view, R.id.btnEditLFID, "field 'mbtnEditLFID'", Button.class);
    view_mbtnEditLFID = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not open two
    // edit dialogs; it passes the button itself, whose id OnBtnClick switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    target.mllRF = finder.findRequiredViewAsType(source, R.id.llRF, "field 'mllRF'", LinearLayout.class);
    target.mtvRFPValue = finder.findRequiredViewAsType(source, R.id.tvRFPValue, "field 'mtvRFPValue'", TextView.class);
    target.mtvRFPUnit = finder.findRequiredViewAsType(source, R.id.tvRFPUnit, "field 'mtvRFPUnit'", TextView.class);
    target.mtvRFTValue = finder.findRequiredViewAsType(source, R.id.tvRFTValue, "field 'mtvRFTValue'", TextView.class);
    target.mtvRFTUnit = finder.findRequiredViewAsType(source, R.id.tvRFTUnit, "field 'mtvRFTUnit'", TextView.class);
    view = finder.findRequiredView(source, R.id.btnEditRFID, "field 'mbtnEditRFID' and method 'OnBtnClick'");
    target.mbtnEditRFID = finder.castView(view, R.id.btnEditRFID, "field 'mbtnEditRFID'", Button.class);
    view_mbtnEditRFID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    target.mllLR = finder.findRequiredViewAsType(source, R.id.llLR, "field 'mllLR'", LinearLayout.class);
    target.mtvLRPValue = finder.findRequiredViewAsType(source, R.id.tvLRPValue, "field 'mtvLRPValue'", TextView.class);
    target.mtvLRPUnit = finder.findRequiredViewAsType(source, R.id.tvLRPUnit, "field 'mtvLRPUnit'", TextView.class);
    target.mtvLRTValue = finder.findRequiredViewAsType(source, R.id.tvLRTValue, "field 'mtvLRTValue'", TextView.class);
    target.mtvLRTUnit = finder.findRequiredViewAsType(source, R.id.tvLRTUnit, "field 'mtvLRTUnit'", TextView.class);
    view = finder.findRequiredView(source, R.id.btnEditLRID, "field 'mbtnEditLRID' and method 'OnBtnClick'");
    target.mbtnEditLRID = finder.castView(view, R.id.btnEditLRID, "field 'mbtnEditLRID'", Button.class);
    view_mbtnEditLRID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    target.mllRR = finder.findRequiredViewAsType(source, R.id.llRR, "field 'mllRR'", LinearLayout.class);
    target.mtvRRPValue = finder.findRequiredViewAsType(source, R.id.tvRRPValue, "field 'mtvRRPValue'", TextView.class);
    target.mtvRRPUnit = finder.findRequiredViewAsType(source, R.id.tvRRPUnit, "field 'mtvRRPUnit'", TextView.class);
    target.mtvRRTValue = finder.findRequiredViewAsType(source, R.id.tvRRTValue, "field 'mtvRRTValue'", TextView.class);
    target.mtvRRTUnit = finder.findRequiredViewAsType(source, R.id.tvRRTUnit, "field 'mtvRRTUnit'", TextView.class);
    view = finder.findRequiredView(source, R.id.btnEditRRID, "field 'mbtnEditRRID' and method 'OnBtnClick'");
    target.mbtnEditRRID = finder.castView(view, R.id.btnEditRRID, "field 'mbtnEditRRID'", Button.class);
    view_mbtnEditRRID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    // The back image gets no listener here; onCreate sets its click handling.
    target.mivBack = finder.findRequiredViewAsType(source, R.id.ivBack, "field 'mivBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails at once instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mllLF = null;
    target.mtvLFPValue = null;
    target.mtvLFPUnit = null;
    target.mtvLFTValue = null;
    target.mtvLFTUnit = null;
    target.mbtnEditLFID = null;
    target.mllRF = null;
    target.mtvRFPValue = null;
    target.mtvRFPUnit = null;
    target.mtvRFTValue = null;
    target.mtvRFTUnit = null;
    target.mbtnEditRFID = null;
    target.mllLR = null;
    target.mtvLRPValue = null;
    target.mtvLRPUnit = null;
    target.mtvLRTValue = null;
    target.mtvLRTUnit = null;
    target.mbtnEditLRID = null;
    target.mllRR = null;
    target.mtvRRPValue = null;
    target.mtvRRPUnit = null;
    target.mtvRRTValue = null;
    target.mtvRRTUnit = null;
    target.mbtnEditRRID = null;
    target.mivBack = null;

    // Detaching the listeners stops the buttons from calling back into the activity after unbind.
    view_mbtnEditLFID.setOnClickListener(null);
    view_mbtnEditLFID = null;
    view_mbtnEditRFID.setOnClickListener(null);
    view_mbtnEditRFID = null;
    view_mbtnEditLRID.setOnClickListener(null);
    view_mbtnEditLRID = null;
    view_mbtnEditRRID.setOnClickListener(null);
    view_mbtnEditRRID = null;

    // Cleared last, so any later unbind call hits the check above.
    this.target = null;
  }
}
