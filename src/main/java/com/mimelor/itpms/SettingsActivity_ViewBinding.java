/*
 * Butter Knife binding for the settings screen. The constructor looks up each view of the settings
 * layout by resource id and stores it straight into the matching field of the target activity, and
 * unbind sets each of those fields back to null. The Finder hides where the views are found, and
 * source is the object it searches. Because the fields are written directly, they must be
 * non-private fields of SettingsActivity. Any new bound field needs one line in the constructor
 * and one in unbind.
 */
package com.mimelor.itpms;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  /**
   * Held from construction until unbind; a null here marks the binding as already cleared.
   */
  protected T target;

  /**
   * findRequiredViewAsType fails when an id is absent from source or its view has another type,
   * and the quoted text names the field in that error. A failure part-way leaves earlier fields
   * assigned and later ones unset; for example, a layout without tvBrightness stops binding right
   * after llBrightness.
   */
  public SettingsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Section headers and their expandable lists for alarm, tyre, system and factory settings.
    target.mllAlarm = finder.findRequiredViewAsType(source, R.id.llAlarmSet, "field 'mllAlarm'", LinearLayout.class);
    target.mllAlarmList = finder.findRequiredViewAsType(source, R.id.ll_alarm_set_List, "field 'mllAlarmList'", LinearLayout.class);
    target.mllTieSet = finder.findRequiredViewAsType(source, R.id.llTieSet, "field 'mllTieSet'", LinearLayout.class);
    target.mllTieList = finder.findRequiredViewAsType(source, R.id.ll_tie_set_List, "field 'mllTieList'", LinearLayout.class);
    target.mllTieId = finder.findRequiredViewAsType(source, R.id.ll_tie_id, "field 'mllTieId'", LinearLayout.class);
    target.mllTieSwitch = finder.findRequiredViewAsType(source, R.id.ll_tie_switch, "field 'mllTieSwitch'", LinearLayout.class);
    target.mllTieStudy = finder.findRequiredViewAsType(source, R.id.ll_tie_study, "field 'mllTieStudy'", LinearLayout.class);
    target.mllSystemSet = finder.findRequiredViewAsType(source, R.id.llSystemSet, "field 'mllSystemSet'", LinearLayout.class);
    target.mllSystemSetList = finder.findRequiredViewAsType(source, R.id.ll_system_set_list, "field 'mllSystemSetList'", LinearLayout.class);
    target.mllFactorySet = finder.findRequiredViewAsType(source, R.id.ll_factory_set, "field 'mllFactorySet'", LinearLayout.class);
    // Rows and value labels for brightness and for the pressure and temperature units.
    target.llBrightness = finder.findRequiredViewAsType(source, R.id.ll_brightness, "field 'llBrightness'", LinearLayout.class);
    target.tvBrightness = finder.findRequiredViewAsType(source, R.id.tvBrightness, "field 'tvBrightness'", TextView.class);
    target.llUnitSet = finder.findRequiredViewAsType(source, R.id.llUnitSet, "field 'llUnitSet'", LinearLayout.class);
    target.llTiePUnit = finder.findRequiredViewAsType(source, R.id.ll_tie_p_unit, "field 'llTiePUnit'", LinearLayout.class);
    target.tvTiePUnit = finder.findRequiredViewAsType(source, R.id.tvTiePUnit, "field 'tvTiePUnit'", TextView.class);
    target.llTieTUnit = finder.findRequiredViewAsType(source, R.id.ll_tie_t_unit, "field 'llTieTUnit'", LinearLayout.class);
    target.tvTieTUnit = finder.findRequiredViewAsType(source, R.id.tvTieTUnit, "field 'tvTieTUnit'", TextView.class);
    target.llHudSet = finder.findRequiredViewAsType(source, R.id.llHudSet, "field 'llHudSet'", LinearLayout.class);
    target.llShowMode = finder.findRequiredViewAsType(source, R.id.ll_show_mode, "field 'llShowMode'", LinearLayout.class);
    target.tvShowMode = finder.findRequiredViewAsType(source, R.id.tvShowMode, "field 'tvShowMode'", TextView.class);
    // Version labels and the two check-update labels.
    target.llModelVersion = finder.findRequiredViewAsType(source, R.id.llModelVersion, "field 'llModelVersion'", LinearLayout.class);
    target.tvModelVersion = finder.findRequiredViewAsType(source, R.id.tvModelVersion, "field 'tvModelVersion'", TextView.class);
    target.mtvVersion = finder.findRequiredViewAsType(source, R.id.tvVersion, "field 'mtvVersion'", TextView.class);
    target.mtvCheckUpdate = finder.findRequiredViewAsType(source, R.id.tvCheckUpdate, "field 'mtvCheckUpdate'", TextView.class);
    target.mtvMCheckUpdate = finder.findRequiredViewAsType(source, R.id.tvCheckModelUpdate, "field 'mtvMCheckUpdate'", TextView.class);
    // Input fields for alarm limits and sensor timings; each tyre limit field has a unit label
    // bound next to it.
    target.metCoolant = finder.findRequiredViewAsType(source, R.id.etCoolantValue, "field 'metCoolant'", EditText.class);
    target.metOverSpeed = finder.findRequiredViewAsType(source, R.id.etOverSpeedValue, "field 'metOverSpeed'", EditText.class);
    target.metFatigueDriving = finder.findRequiredViewAsType(source, R.id.etFatigueDrivingValue, "field 'metFatigueDriving'", EditText.class);
    target.metVoltMax = finder.findRequiredViewAsType(source, R.id.etVoltMaxValue, "field 'metVoltMax'", EditText.class);
    target.metVoltMin = finder.findRequiredViewAsType(source, R.id.etVoltMinValue, "field 'metVoltMin'", EditText.class);
    target.metTieMax = finder.findRequiredViewAsType(source, R.id.etTieMaxValue, "field 'metTieMax'", EditText.class);
    target.tvTieMaxUnit = finder.findRequiredViewAsType(source, R.id.tvTieMaxUnit, "field 'tvTieMaxUnit'", TextView.class);
    target.metTieMin = finder.findRequiredViewAsType(source, R.id.etTieMinValue, "field 'metTieMin'", EditText.class);
    target.tvTieMinUnit = finder.findRequiredViewAsType(source, R.id.tvTieMinUnit, "field 'tvTieMinUnit'", TextView.class);
    target.metTieTempMax = finder.findRequiredViewAsType(source, R.id.etTieTempMaxValue, "field 'metTieTempMax'", EditText.class);
    target.tvTieTempMaxUnit = finder.findRequiredViewAsType(source, R.id.tvTieTempMaxUnit, "field 'tvTieTempMaxUnit'", TextView.class);
    target.etGsensor = finder.findRequiredViewAsType(source, R.id.etGsensor, "field 'etGsensor'", EditText.class);
    target.etGsensorTime = finder.findRequiredViewAsType(source, R.id.etGsensorTime, "field 'etGsensorTime'", EditText.class);
    target.etTpmsRecvTime = finder.findRequiredViewAsType(source, R.id.etTpmsRecvTime, "field 'etTpmsRecvTime'", EditText.class);
    target.etMinVaildSpeed = finder.findRequiredViewAsType(source, R.id.etMinVaildSpeed, "field 'etMinVaildSpeed'", EditText.class);

    target.mivBack = finder.findRequiredViewAsType(source, R.id.ivBack, "field 'mivBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping each view reference lets the views be collected even while the activity object
    // itself is still referenced.
    target.mllAlarm = null;
    target.mllAlarmList = null;
    target.mllTieSet = null;
    target.mllTieList = null;
    target.mllTieId = null;
    target.mllTieSwitch = null;
    target.mllTieStudy = null;
    target.mllSystemSet = null;
    target.mllSystemSetList = null;
    target.mllFactorySet = null;
    target.llBrightness = null;
    target.tvBrightness = null;
    target.llUnitSet = null;
    target.llTiePUnit = null;
    target.tvTiePUnit = null;
    target.llTieTUnit = null;
    target.tvTieTUnit = null;
    target.llHudSet = null;
    target.llShowMode = null;
    target.tvShowMode = null;

    target.llModelVersion = null;
    target.tvModelVersion = null;
    target.mtvVersion = null;
    target.mtvCheckUpdate = null;
    target.mtvMCheckUpdate = null;

    target.metCoolant = null;
    target.metOverSpeed = null;
    target.metFatigueDriving = null;
    target.metVoltMax = null;
    target.metVoltMin = null;
    target.metTieMax = null;
    target.tvTieMaxUnit = null;
    target.metTieMin = null;
    target.tvTieMinUnit = null;
    target.metTieTempMax = null;
    target.tvTieTempMaxUnit = null;
    target.etGsensor = null;
    target.etGsensorTime = null;
    target.etTpmsRecvTime = null;
    target.etMinVaildSpeed = null;

    target.mivBack = null;

    // Clearing the target last is what makes a repeat call fail at the check above instead of
    // touching the fields again.
    this.target = null;
  }
}
