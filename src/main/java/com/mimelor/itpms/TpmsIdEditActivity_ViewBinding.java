/*
 * Connects the activity's fields and click handling to its views. The constructor looks up each
 * required view by id and stores it in the target. For each of the seven buttons it also sets a
 * listener that forwards the click to OnBtnClick. unbind reverses this: it clears the target's
 * view fields, removes those listeners, and drops the target, so a second call throws.
 */
package com.mimelor.itpms;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class TpmsIdEditActivity_ViewBinding<T extends TpmsIdEditActivity> implements Unbinder {
  protected T target;

  /**
   * Each button view is kept here as well as in the target, so unbind can still remove its
   * listener after the target's fields are set to null.
   */
  private View viewLFID;

  private View viewRFID;

  private View viewLRID;

  private View viewRRID;

  private View viewSave;

  private View viewReset;

  private View viewSetAll;

  public TpmsIdEditActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // One local view is reused for every button: each button is looked up once, cast into its
    // typed field, and then given its listener.
    View view;
    // The quoted description names the field for the error message that ButterKnife reports when
    // the id is missing or the view has another type.
    target.etLFID = finder.findRequiredViewAsType(source, R.id.etLFID, "field 'etLFID'", EditText.class);
    view = finder.findRequiredView(source, R.id.btnLFID, "field 'btnLFID' and method 'OnBtnClick'");
    target.btnLFID = finder.castView(view, R.id.btnLFID, "field 'btnLFID'", Button.class);
    viewLFID = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not call
    // OnBtnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    target.etRFID = finder.findRequiredViewAsType(source, R.id.etRFID, "field 'etRFID'", EditText.class);
    view = finder.findRequiredView(source, R.id.btnRFID, "field 'btnRFID' and method 'OnBtnClick'");
    target.btnRFID = finder.castView(view, R.id.btnRFID, "field 'btnRFID'", Button.class);
    viewRFID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    target.etLRID = finder.findRequiredViewAsType(source, R.id.etLRID, "field 'etLRID'", EditText.class);
    view = finder.findRequiredView(source, R.id.btnLRID, "field 'btnLRID' and method 'OnBtnClick'");
    target.btnLRID = finder.castView(view, R.id.btnLRID, "field 'btnLRID'", Button.class);
    viewLRID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    target.etRRID = finder.findRequiredViewAsType(source, R.id.etRRID, "field 'etRRID'", EditText.class);
    view = finder.findRequiredView(source, R.id.btnRRID, "field 'btnRRID' and method 'OnBtnClick'");
    target.btnRRID = finder.castView(view, R.id.btnRRID, "field 'btnRRID'", Button.class);
    viewRRID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'OnBtnClick'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btnReset, "field 'btnReset' and method 'OnBtnClick'");
    target.btnReset = finder.castView(view, R.id.btnReset, "field 'btnReset'", Button.class);
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btnSetAll, "field 'btnSetAll' and method 'OnBtnClick'");
    target.btnSetAll = finder.castView(view, R.id.btnSetAll, "field 'btnSetAll'", Button.class);
    viewSetAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnClick(clickedView);
      }
    });
    // The back image only gets a field here; onCreate sets its click listener.
    target.mivBack = finder.findRequiredViewAsType(source, R.id.ivBack, "field 'mivBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks a finished unbind, so a repeated call fails here instead of acting on
    // null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLFID = null;
    target.btnLFID = null;
    target.etRFID = null;
    target.btnRFID = null;
    target.etLRID = null;
    target.btnLRID = null;
    target.etRRID = null;
    target.btnRRID = null;
    target.btnSave = null;
    target.btnReset = null;
    target.btnSetAll = null;
    target.mivBack = null;

    // Each listener holds a reference to the target. Removing the listeners means the views no
    // longer keep the activity reachable through them.
    viewLFID.setOnClickListener(null);
    viewLFID = null;
    viewRFID.setOnClickListener(null);
    viewRFID = null;
    viewLRID.setOnClickListener(null);
    viewLRID = null;
    viewRRID.setOnClickListener(null);
    viewRRID = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewSetAll.setOnClickListener(null);
    viewSetAll = null;

    // Clearing the target last leaves it usable by the lines above and turns on the repeat-call
    // check.
    this.target = null;
  }
}
