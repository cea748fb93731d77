/*
 * Process-wide store for device identifiers, per-wheel tire pressure monitoring readings and a
 * table of numeric settings, with identifiers and settings kept in PreferenceUtil. init should run
 * before settings are read, because it fills the settings map from stored values and defaults and
 * creates the four wheel entries. Setters update the in-memory entry in place and also write it to
 * preferences. They use putFloat for the five one-decimal settings and putInt for the rest.
 * getSetInfoValue converts tire pressure and temperature limits into the units selected by the
 * TiePUnit and TieTUnit settings. Both maps are returned directly, so every caller shares the same
 * mutable objects.
 */
package com.mimelor.itpms.comm;

import android.content.Context;

import com.mimelor.itpms.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class CommData {
    private static final String TAG = "CommData";
    private static Context mContext = null;
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but both maps stay
     * empty until init runs.
     */
    private static CommData mInstance = new CommData();

    /**
     * Cached identifiers where an empty string means not loaded yet. If the stored value is also
     * empty, each getter call reads preferences again.
     */
    private String mPID = "";
    private String mSID = "";
    private String mSN = "";   //SN序列号
    public static boolean AutoTakeScreen = false;

    public static CommData getInstance() {
        return mInstance;
    }

    /**
     * Settings keyed by CommDefine.SetType constants, filled by initSetInfo. Each value is kept as
     * a string whatever its numeric type.
     */
    private Map<Integer, CommDefine.SetInfo> mapSet = new HashMap<>();
    /**
     * Wheel readings keyed by wheel id. Of the four ids set in initTpmsInfo, 0x0010 marks the rear
     * wheels and 0x0001 marks the right wheels.
     */
    private Map<Integer, CommDefine.TpmsInfo> mapTpms = new HashMap<>();

    /**
     * Loads settings first and then the wheel table. Calling init again rebuilds both from
     * preferences and resets every wheel reading.
     */
    public void init(Context cx) {
        mContext = cx;
        initSetInfo();
        initTpmsInfo();
    }

    public String getPID() {
        // Lazy load: the preference is read only while the cached value is empty, so later calls
        // return the cached value.
        if (mPID.equals("")) {
            mPID = PreferenceUtil.getString("PID", "");
        }
        return mPID;
    }

    /**
     * Write-through: the cache and the preference are updated together, so the next getPID skips
     * the preference read.
     */
    public void setPID(String pid) {
        mPID = pid;
        PreferenceUtil.putString("PID", pid);
    }

    public String getSID() {
        if (mSID.equals("")) {
            mSID = PreferenceUtil.getString("SID", "");
        }
        return mSID;
    }

    public void setSID(String sid) {
        mSID = sid;
        PreferenceUtil.putString("SID", sid);
    }

    public String getSN() {
        if (mSN.equals("")) {
            mSN = PreferenceUtil.getString("SN", "");
        }
        return mSN;
    }

    public void setSN(String sn) {
        mSN = sn;
        PreferenceUtil.putString("SN", sn);
    }

    /**
     * Puts one entry per wheel with zero pressure and temperature and status -1. Those values
     * remain until setTpmsInfo supplies a reading. put replaces any existing entry for the same
     * id.
     */
    public void initTpmsInfo() {
        CommDefine.TpmsInfo ti0 = new CommDefine.TpmsInfo();
        ti0.id = 0x0000;
        ti0.name = "左前轮胎（LF）";
        ti0.pressure = 0.0f;
        ti0.temp = 0.0f;
        ti0.status = -1;
        mapTpms.put(0x0000, ti0);

        CommDefine.TpmsInfo ti1 = new CommDefine.TpmsInfo();
        ti1.id = 0x0001;
        ti1.name = "右前轮胎（RF）";
        ti1.pressure = 0.0f;
        ti1.temp = 0.0f;
        ti1.status = -1;
        mapTpms.put(0x0001, ti1);

        CommDefine.TpmsInfo ti2 = new CommDefine.TpmsInfo();
        ti2.id = 0x0010;
        ti2.name = "左后轮胎（LR）";
        ti2.pressure = 0.0f;
        ti2.temp = 0.0f;
        ti2.status = -1;
        mapTpms.put(0x0010, ti2);

        CommDefine.TpmsInfo ti3 = new CommDefine.TpmsInfo();
        ti3.id = 0x0011;
        ti3.name = "右后轮胎（RR）";
        ti3.pressure = 0.0f;
        ti3.temp = 0.0f;
        ti3.status = -1;
        mapTpms.put(0x0011, ti3);
    }

    public Map<Integer, CommDefine.TpmsInfo> getTpmsMap() {
        return mapTpms;
    }

    /**
     * For a known id, only pressure, temp and status are copied into the existing object, so its
     * name survives. An unknown id stores the caller's object itself, so later changes the caller
     * makes to it show in the map.
     */
    public void setTpmsInfo(CommDefine.TpmsInfo ti) {
        if (mapTpms.containsKey(ti.id)) {
            mapTpms.get(ti.id).pressure = ti.pressure;
            mapTpms.get(ti.id).temp = ti.temp;
            mapTpms.get(ti.id).status = ti.status;
        } else {
            mapTpms.put(ti.id, ti);
        }
    }


    /**
     * Each entry takes its current value from preferences under its own name, falling back to the
     * given default. Integer settings read with getInt and decLen 0. The one-decimal settings read
     * with getFloat and decLen 1, so "" + 3.4f yields "3.4". Names must stay equal to the keys
     * setSetInfo writes under.
     */
    public void initSetInfo() {
        CommDefine.SetInfo newai;

        newai = new CommDefine.SetInfo();
        newai.name = "Buzzer";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x01);
        newai.maxValue = 0;
        newai.minValue = 0;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.Buzzer, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "Coolant";
        newai.valueType = 2;
        // Default 0x64 is 100, inside the 85 to 120 range set below.
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x64);
        newai.maxValue = 120;
        newai.minValue = 85;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.Coolant, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "FatigueDriving";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x78);
        newai.maxValue = 240;
        newai.minValue = 1;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.FatigueDriving, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "Overspeed";
        newai.valueType = 2;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x78);
        newai.maxValue = 200;
        newai.minValue = 1;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.Overspeed, newai);

        newai = new CommDefine.SetInfo();
        // This is one of the five settings (with TpmsPressureLow, VoltHigh, VoltLow and BootVolt)
        // that setSetInfo and setSetInfoValue store as float. Adding another decimal setting means
        // extending those two checks too.
        newai.name = "TpmsPressureHigh";
        newai.valueType = 2;
        newai.maxValue = 10;
        newai.minValue = 1;
        newai.decLen = 1;
        newai.value = "" + PreferenceUtil.getFloat(newai.name, 3.4f);
        mapSet.put(CommDefine.SetType.TpmsPressureHigh, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "TpmsPressureLow";
        newai.valueType = 2;
        newai.maxValue = 10;
        newai.minValue = 1;
        newai.decLen = 1;
        newai.value = "" + PreferenceUtil.getFloat(newai.name, 1.8f);
        mapSet.put(CommDefine.SetType.TpmsPressureLow, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "TpmsTemperature";
        newai.valueType = 2;
        newai.maxValue = 100;
        newai.minValue = 50;
        newai.decLen = 0;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 80);
        mapSet.put(CommDefine.SetType.TpmsTemperature, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "Trouble";
        newai.valueType = 1;
        newai.decLen = 0;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x01);
        mapSet.put(CommDefine.SetType.Trouble, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "VoltHigh";
        newai.valueType = 2;
        newai.maxValue = 20;
        newai.minValue = 10;
        newai.decLen = 1;
        newai.value = "" + PreferenceUtil.getFloat(newai.name, 16.0f);
        mapSet.put(CommDefine.SetType.VoltHigh, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "VoltLow";
        newai.valueType = 2;
        newai.maxValue = 20;
        newai.minValue = 10;
        newai.decLen = 1;
        newai.value = "" + PreferenceUtil.getFloat(newai.name, 11.0f);
        mapSet.put(CommDefine.SetType.VoltLow, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "FuelConffInstance";
        newai.valueType = 1;
        // Default 0x14B is 331, inside 100 to 2000. FuelConffAverage below uses 0x74, which is
        // 116, inside 50 to 300.
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x14B);
        newai.maxValue = 2000;
        newai.minValue = 100;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.InstanceFuelConff, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "FuelConffAverage";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x74);
        newai.maxValue = 300;
        newai.minValue = 50;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.AverageFuelConff, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "SpeedConff";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x0064);
        newai.maxValue = 300;
        newai.minValue = 50;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.SpeedConff, newai);


        newai = new CommDefine.SetInfo();
        newai.name = "ShutdownMode";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x0000);
        newai.maxValue = 0;
        newai.minValue = 0;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.ShutdownMode, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "ShutdownTime";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x000F);
        newai.maxValue = 60;
        newai.minValue = 5;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.ShutdownTime, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "BootVolt";
        newai.valueType = 2;
        newai.maxValue = 5;
        newai.minValue = 1;
        newai.decLen = 1;
        newai.value = "" + PreferenceUtil.getFloat(newai.name, 1.7f);
        mapSet.put(CommDefine.SetType.BootVolt, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "Gsensor";
        newai.valueType = 1;
        // Range 0x14 to 0x3f is 20 to 63, and the default 0x32 is 50.
        newai.maxValue = 0x3f;
        newai.minValue = 0x14;
        newai.decLen = 0;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x32);
        mapSet.put(CommDefine.SetType.Gsensor, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "GsensorShutdownTime";
        newai.valueType = 1;
        newai.maxValue = 300;
        newai.minValue = 10;
        newai.decLen = 0;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x78);
        mapSet.put(CommDefine.SetType.GsensorShutdownTime, newai);


        newai = new CommDefine.SetInfo();
        newai.name = "ShowMode";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x00);
        newai.maxValue = 0;
        newai.minValue = 0;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.ShowMode, newai);


        newai = new CommDefine.SetInfo();
        newai.name = "Brightness";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x0000);
        newai.maxValue = 0;
        newai.minValue = 0;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.Brightness, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "TiePUnit";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x00);
        newai.maxValue = 0;
        newai.minValue = 0;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.TiePUnit, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "TieTUnit";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 0x00);
        newai.maxValue = 0;
        newai.minValue = 0;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.TieTUnit, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "TPMSRecvTime";
        newai.valueType = 1;
        // Default 20 * 60 is 1200, inside the 30 to 2700 range.
        newai.value = "" + PreferenceUtil.getInt(newai.name, 20 * 60);
        newai.maxValue = 2700;
        newai.minValue = 30;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.TPMSRecvTime, newai);

        newai = new CommDefine.SetInfo();
        newai.name = "MinVaildSpeed";
        newai.valueType = 1;
        newai.value = "" + PreferenceUtil.getInt(newai.name, 10);
        newai.maxValue = 3 * 10;
        newai.minValue = 5;
        newai.decLen = 0;
        mapSet.put(CommDefine.SetType.MinVaildSpeed, newai);


    }

    /**
     * Returns the live map object, so changing its fields changes the stored setting without going
     * through preferences. Returns null for an unknown id.
     */
    public CommDefine.SetInfo getSetInfo(int setID) {
        if (mapSet.containsKey(setID)) {
            return mapSet.get(setID);
        } else {
            return null;
        }
    }

    /**
     * For an existing id, only valueType and value are copied, and name and limits are kept. A new
     * id gets a fresh entry holding just those two fields. The value is then persisted under the
     * entry's name. It is parsed with Float.valueOf, so for integer settings "12.7" is stored as
     * 12, and a non-numeric string throws NumberFormatException.
     */
    public void setSetInfo(int setID, CommDefine.SetInfo ai) {
        if (mapSet.containsKey(setID)) {
            mapSet.get(setID).valueType = ai.valueType;
            mapSet.get(setID).value = ai.value;
        } else {
            CommDefine.SetInfo newai = new CommDefine.SetInfo();
            newai.valueType = ai.valueType;
            newai.value = ai.value;
            mapSet.put(setID, newai);
        }

        if (setID == CommDefine.SetType.TpmsPressureHigh
                || setID == CommDefine.SetType.TpmsPressureLow
                || setID == CommDefine.SetType.VoltLow
                || setID == CommDefine.SetType.VoltHigh
                || setID == CommDefine.SetType.BootVolt)
            PreferenceUtil.putFloat(mapSet.get(setID).name, Float.valueOf(ai.value));
        else
            PreferenceUtil.putInt(mapSet.get(setID).name, Float.valueOf(ai.value).intValue());

    }

    /**
     * Replaces only the value string as given, then persists it the same way as setSetInfo: as a
     * float for the five decimal settings, otherwise truncated to int.
     */
    public void setSetInfoValue(int setID, String value) {

        if (mapSet.containsKey(setID)) {
            mapSet.get(setID).value = value;
        }

        if (setID == CommDefine.SetType.TpmsPressureHigh
                || setID == CommDefine.SetType.TpmsPressureLow
                || setID == CommDefine.SetType.VoltLow
                || setID == CommDefine.SetType.VoltHigh
                || setID == CommDefine.SetType.BootVolt)
            PreferenceUtil.putFloat(mapSet.get(setID).name, Float.valueOf(value));
        else PreferenceUtil.putInt(mapSet.get(setID).name, Float.valueOf(value).intValue());
    }

    /**
     * The live map is returned, so callers see later updates and can alter entries directly.
     */
    public Map<Integer, CommDefine.SetInfo> getSetMap() {
        return mapSet;
    }

    /**
     * Falls back to an empty string for an id not in the map.
     */
    public String getSetInfoName(int setID) {
        if (mapSet.containsKey(setID)) {
            return mapSet.get(setID).name;
        } else {
            return "";
        }
    }

    /**
     * Falls back to 0 for an id not in the map.
     */
    public int getSetInfoValueType(int setID) {
        if (mapSet.containsKey(setID)) {
            return mapSet.get(setID).valueType;
        } else {
            return 0;
        }
    }

    /**
     * Returns the display string for a setting. Only the two tire pressure limits and the tire
     * temperature limit are converted, and the stored value stays in bar or Celsius. String.format
     * uses the default locale, so the decimal separator can differ between devices.
     */
    public String getSetInfoValue(int setID) {

        String value = "";
        if (mapSet.containsKey(setID)) {

            if (setID == CommDefine.SetType.TpmsPressureHigh
                    || setID == CommDefine.SetType.TpmsPressureLow) {
                // The unit setting is read through the singleton and parsed with Integer.valueOf.
                // This works because initSetInfo stores TiePUnit from getInt, so it has no decimal
                // point.
                int unitid = Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value);
                switch (unitid) {
                    case 0: { // bar
                        float valueb = Float.valueOf(mapSet.get(setID).value) * 1.0f;
                        return String.format("%.1f", valueb);
                    }
                    case 1: { // psi
                        // For example, a stored 3.4 bar with TiePUnit 1 gives 3.4 * 14.503775 ≈
                        // 49.31, shown as "49.3". Unit 2 gives 340.0.
                        float valuep = Float.valueOf(mapSet.get(setID).value) * 14.503775f;
                        return String.format("%.1f", valuep);
                    }
                    case 2: // kPa
                        float valuek = Float.valueOf(mapSet.get(setID).value) * 100f;
                        return String.format("%.1f", valuek);
                    default:
                        // Unit ids other than 0 to 2 fall through to the raw stored string,
                        // without rounding.
                        value = mapSet.get(setID).value;
                        break;
                }
            } else if (setID == CommDefine.SetType.TpmsTemperature) {
                int unitid = Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit).value);
                switch (unitid) {
                    case 0: { // Celsius
                        float valuec = Float.valueOf(mapSet.get(setID).value) * 1.0f;
                        return String.format("%.0f", valuec);
                    }
                    case 1: { // Fahrenheit
                        // For example, a stored 80 °C with TieTUnit 1 gives 80 * 1.8 + 32 = 176,
                        // shown as "176".
                        float valuef = Float.valueOf(mapSet.get(setID).value) * 1.8f + 32f;
                        return String.format("%.0f", valuef);
                    }

                    default:
                        value = mapSet.get(setID).value;
                        break;
                }
            } else {
                // All other settings are returned as stored, with no unit conversion or rounding.
                value = mapSet.get(setID).value;
            }
        } else {
            value = "";
        }
        return value;
    }
}
