/*
 * Looks up each view of DebugActivity's layout by id, stores it in the matching activity field,
 * and routes clicks on the three buttons and five reading rows to onllClick. unbind later reverses
 * all of it. The constructor does every lookup at once, so a missing id or a view of the wrong
 * type fails while the activity binds, with the quoted field name in the message. The clickable
 * views are also kept in private fields so unbind can detach their listeners, and target being
 * non-null marks the bindings as live.
 */
package com.mimelor.itpms;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class DebugActivity_ViewBinding<T extends DebugActivity> implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind call throw.
   */
  protected T target;

  /**
   * These view references exist only so unbind can remove the click listeners attached in the
   * constructor.
   */
  private View llShutdownTimeView;

  private View llDeviceStateView;

  private View llGsensorView;

  private View llBatteryView;

  private View llSolarView;

  private View btnStartView;

  private View btnSaveView;

  private View btnCopyView;

  public DebugActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Views without a click handler are looked up and cast in one call.
    target.llSet = finder.findRequiredViewAsType(source, R.id.llSet, "field 'llSet'", LinearLayout.class);
    target.ll_set_List = finder.findRequiredViewAsType(source, R.id.ll_set_List, "field 'll_set_List'", LinearLayout.class);
    target.etTpmsRecvTime = finder.findRequiredViewAsType(source, R.id.etTpmsRecvTime, "field 'etTpmsRecvTime'", EditText.class);
    target.llMode = finder.findRequiredViewAsType(source, R.id.llMode, "field 'llMode'", LinearLayout.class);
    target.tvMode = finder.findRequiredViewAsType(source, R.id.tvMode, "field 'tvMode'", TextView.class);
    target.llDebug = finder.findRequiredViewAsType(source, R.id.llDebug, "field 'llDebug'", LinearLayout.class);
    target.ll_debug_List = finder.findRequiredViewAsType(source, R.id.ll_debug_List, "field 'll_debug_List'", LinearLayout.class);
    // Reused for each clickable view: the uncast View is kept for listener removal, and castView
    // stores the typed view in the activity.
    View view;
    view = finder.findRequiredView(source, R.id.llShutdownTime, "field 'llShutdownTime' and method 'onllClick'");
    target.llShutdownTime = finder.castView(view, R.id.llShutdownTime, "field 'llShutdownTime'", LinearLayout.class);
    llShutdownTimeView = view;
    // The debouncing listener stops a quick double tap from running onllClick twice, so the Start
    // toggle cannot flip twice from one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.llDeviceState, "field 'llDeviceState' and method 'onllClick'");
    target.llDeviceState = finder.castView(view, R.id.llDeviceState, "field 'llDeviceState'", LinearLayout.class);
    llDeviceStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.llGsensor, "field 'llGsensor' and method 'onllClick'");
    target.llGsensor = finder.castView(view, R.id.llGsensor, "field 'llGsensor'", LinearLayout.class);
    llGsensorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.llBattery, "field 'llBattery' and method 'onllClick'");
    target.llBattery = finder.castView(view, R.id.llBattery, "field 'llBattery'", LinearLayout.class);
    llBatteryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.llSolar, "field 'llSolar' and method 'onllClick'");
    target.llSolar = finder.castView(view, R.id.llSolar, "field 'llSolar'", LinearLayout.class);
    llSolarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    target.tvShutdownTime = finder.findRequiredViewAsType(source, R.id.tvShutdownTime, "field 'tvShutdownTime'", TextView.class);
    target.tvDeviceState = finder.findRequiredViewAsType(source, R.id.tvDeviceState, "field 'tvDeviceState'", TextView.class);
    // The layout id is tvGsonser while the field is tvGsensor; the lookup goes by the id as
    // written.
    target.tvGsensor = finder.findRequiredViewAsType(source, R.id.tvGsonser, "field 'tvGsensor'", TextView.class);
    target.tvBattery = finder.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
    target.tvSolar = finder.findRequiredViewAsType(source, R.id.tvSolar, "field 'tvSolar'", TextView.class);
    view = finder.findRequiredView(source, R.id.btnStart, "field 'btnStart' and method 'onllClick'");
    target.btnStart = finder.castView(view, R.id.btnStart, "field 'btnStart'", Button.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onllClick'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'onllClick'");
    target.btnCopy = finder.castView(view, R.id.btnCopy, "field 'btnCopy'", Button.class);
    btnCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onllClick(clickedView);
      }
    });
    target.tvLog = finder.findRequiredViewAsType(source, R.id.tvLog, "field 'tvLog'", TextView.class);
    // ivBack gets no handler here; DebugActivity attaches its own back listener in onCreate.
    target.ivBack = finder.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error, reported by the null target left by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields releases the views held by the activity; any later use of them in the
    // activity throws NullPointerException.
    target.llSet = null;
    target.ll_set_List = null;
    target.etTpmsRecvTime = null;
    target.llMode = null;
    target.tvMode = null;
    target.llDebug = null;
    target.ll_debug_List = null;
    target.llShutdownTime = null;
    target.llDeviceState = null;
    target.llGsensor = null;
    target.llBattery = null;
    target.llSolar = null;
    target.tvShutdownTime = null;
    target.tvDeviceState = null;
    target.tvGsensor = null;
    target.tvBattery = null;
    target.tvSolar = null;
    target.btnStart = null;
    target.btnSave = null;
    target.btnCopy = null;
    target.tvLog = null;
    target.ivBack = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold
    // handlers that reach target.
    llShutdownTimeView.setOnClickListener(null);
    llShutdownTimeView = null;
    llDeviceStateView.setOnClickListener(null);
    llDeviceStateView = null;
    llGsensorView.setOnClickListener(null);
    llGsensorView = null;
    llBatteryView.setOnClickListener(null);
    llBatteryView = null;
    llSolarView.setOnClickListener(null);
    llSolarView = null;
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnCopyView.setOnClickListener(null);
    btnCopyView = null;

    // Marks the binding as cleared for the guard at the top of unbind.
    this.target = null;
  }
}
