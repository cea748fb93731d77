/*
 * Keeps four id fields, indexed 0, 1, 16 and 17, in step with a device reached through the BleRW
 * singleton. If connected at creation, it registers mIBleRw and requests index 0. Each 0x700C
 * reply stores one id in preferences and requests the next, so reads run one at a time while
 * runRefresh acts as a timeout. Writes follow the same pattern: a button fills mapIds, setIdValue
 * asks for confirmation and sends the first write, and each 0x700B reply advances setIndex. Save
 * and reset copy the fields to and from separate *_BACK preference keys.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.IBleRW;
import com.mimelor.itpms.utils.AllCapTransformationMethod;
import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.RegexNumberValidate;
import com.mimelor.itpms.utils.VDialog;

import java.util.HashMap;
import java.util.Map;

public class TpmsIdEditActivity extends Activity {

    public static final String TAG = "TpmsIdEditActivity";

    @BindView(R.id.ivBack)
    ImageView mivBack;

    @BindView(R.id.etLFID)
    EditText etLFID;
    @BindView(R.id.btnLFID)
    Button btnLFID;

    @BindView(R.id.etRFID)
    EditText etRFID;
    @BindView(R.id.btnRFID)
    Button btnRFID;

    @BindView(R.id.etLRID)
    EditText etLRID;
    @BindView(R.id.btnLRID)
    Button btnLRID;

    @BindView(R.id.etRRID)
    EditText etRRID;
    @BindView(R.id.btnRRID)
    Button btnRRID;

    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.btnReset)
    Button btnReset;
    @BindView(R.id.btnSetAll)
    Button btnSetAll;

    /**
     * Ids queued for writing, keyed by wheel index. Its size tells the write chain whether to stop
     * after one wheel (size 1) or go on to the next index.
     */
    Map<Integer, String> mapIds = new HashMap<Integer, String>();
    /**
     * Index of the write in flight. The 0x700B handler reads it to pick the preference key to
     * store and the next index to send, so it must not change between sending a write and
     * receiving its reply.
     */
    int setIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpms_id_edit);
        ButterKnife.bind(this);

        mivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Without a live connection no read is sent, and neither the loading dialog nor the
        // timeout starts.
        if (BleRW.getInstance().mIsVaildConnect) {
            // The callback is registered before getTpmsID(0) so the first 0x700C reply has a
            // receiver.
            BleRW.getInstance().setCallback(mIBleRw);
            showLoading(getResources().getString(R.string.tip_refresh_settings));
            BleRW.getInstance().getTpmsID(0);
            // runRefresh measures its 20 second limit from this timestamp, and its first check
            // runs one second later.
            this.startRefreshTime = System.currentTimeMillis();
            this.handRefresh.postDelayed(this.runRefresh, 1000);
        }

        // A single watcher instance serves all four fields; it acts only on the Editable it is
        // given, so it needs no reference to a particular field.
        TextWatcher tw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // ids are at most 8 hex digits; drop the last typed character otherwise
                if (temp.length() > 8 || !RegexNumberValidate.isHexNumber(temp)) {
                    // Only the last character is removed. Changing the Editable here calls
                    // afterTextChanged again, so the trimming repeats until the text passes.
                    // Example: pasting "12345678AB" gives length 10, then "12345678A" at 9, then
                    // "12345678", which stops.
                    s.delete(temp.length() - 1, temp.length());
                }

            }

        };
        // A transformation method only changes how the text is displayed. The stored text, which
        // is what gets written and saved, keeps the case that was typed.
        etLFID.setTransformationMethod(new AllCapTransformationMethod(true));
        etLFID.addTextChangedListener(tw);

        etRFID.setTransformationMethod(new AllCapTransformationMethod(true));
        etRFID.addTextChangedListener(tw);

        etLRID.setTransformationMethod(new AllCapTransformationMethod(true));
        etLRID.addTextChangedListener(tw);

        etRRID.setTransformationMethod(new AllCapTransformationMethod(true));
        etRRID.addTextChangedListener(tw);
    }

    @OnClick({R.id.btnLFID, R.id.btnRFID, R.id.btnLRID, R.id.btnRRID, R.id.btnSave, R.id.btnReset, R.id.btnSetAll})
    public void OnBtnClick(View v) {
        // Cleared first so a single-wheel click leaves exactly one entry, which marks the write as
        // single. Backup and restore leave the ids of a write still in progress.
        if (v.getId() != R.id.btnSave && v.getId() != R.id.btnReset)
            mapIds.clear();
        // Each single-wheel case sets setIndex before calling setIdValue, because the dismiss
        // listener sends mapIds.get(setIndex) as it finds it.
        switch (v.getId()) {
            case R.id.btnLFID:
                setIndex = 0;
                mapIds.put(setIndex, etLFID.getText().toString());
                setIdValue();
                break;
            case R.id.btnRFID:
                setIndex = 1;
                mapIds.put(setIndex, etRFID.getText().toString());
                setIdValue();
                break;
            case R.id.btnLRID:
                setIndex = 16;
                mapIds.put(setIndex, etLRID.getText().toString());
                setIdValue();
                break;
            case R.id.btnRRID:
                setIndex = 17;
                mapIds.put(setIndex, etRRID.getText().toString());
                setIdValue();
                break;

            // Fills all four entries, so the size is 4. The chain then starts at index 0 whatever
            // the insertion order, because the map is only read by key.
            case R.id.btnSetAll:
                mapIds.put(17, etRRID.getText().toString());
                mapIds.put(16, etLRID.getText().toString());
                mapIds.put(1, etRFID.getText().toString());
                mapIds.put(0, etLFID.getText().toString());
                setIdValue();
                break;
            // The backup uses *_BACK keys, separate from the LFID/RFID/LRID/RRID keys that reads
            // and successful writes update, so a later read leaves the backup unchanged.
            case R.id.btnSave:
                PreferenceUtil.putString("LFID_BACK", etLFID.getText().toString());
                PreferenceUtil.putString("RFID_BACK", etRFID.getText().toString());
                PreferenceUtil.putString("LRID_BACK", etLRID.getText().toString());
                PreferenceUtil.putString("RRID_BACK", etRRID.getText().toString());
                Toast.makeText(this, getResources().getString(R.string.tie_set_back_ok), Toast.LENGTH_LONG).show();
                break;
            // Restoring only fills the fields, and each setText passes through the hex watcher.
            // Nothing reaches the device until a set button is pressed.
            case R.id.btnReset:
                String id = PreferenceUtil.getString("LFID_BACK");
                etLFID.setText(id);
                id = PreferenceUtil.getString("RFID_BACK");
                etRFID.setText(id);
                id = PreferenceUtil.getString("LRID_BACK");
                etLRID.setText(id);
                id = PreferenceUtil.getString("RRID_BACK");
                etRRID.setText(id);
                Toast.makeText(this, getResources().getString(R.string.tie_set_restore_ok), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Without a connection only a toast is shown, and mapIds stays as filled. With a connection
     * nothing is sent until the confirmation dialog is dismissed with RESULT_OK; any other result
     * drops the write.
     */
    public void setIdValue() {
        if (!BleRW.getInstance().mIsVaildConnect) {
            Toast.makeText(this,
                    getResources().getString(R.string.disconnect_tip),
                    Toast.LENGTH_LONG).show();
        } else {
            final VDialog dlg = DialogUtils.showAlart(this,
                    getResources().getString(
                            R.string.title_activity_set),
                    getResources().getString(R.string.study_tip_0));
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dlg.getResult() == VDialog.RESULT_OK) {
                        // More than one entry can only come from Set all, because the single-wheel
                        // buttons clear the map before adding their one entry.
                        if (mapIds.size() > 1) {
                            // writing all ids: start with the first wheel, the rest follow in the callback
                            setIndex = 0;
                            BleRW.getInstance().setTpmsID(
                                    setIndex, mapIds
                                            .get(setIndex));
                            Log.i(TAG, "set " + setIndex
                                    + " new value "
                                    + mapIds.get(setIndex));
                        } else {
                            BleRW.getInstance().setTpmsID(
                                    setIndex, mapIds
                                            .get(setIndex));
                            Log.i(TAG, "set " + setIndex
                                    + " new value "
                                    + mapIds.get(setIndex));
                        }
                    }
                }
            });
            dlg.show();
        }

    }

    /**
     * Handles every value the device reports. Replies are matched to requests only by address and,
     * for writes, by the current setIndex.
     */
    IBleRW mIBleRw = new IBleRW() {

        @Override
        public void onGetValue(int address, String value) {
            Log.i(TAG, "onGetValue = id=" + String.format("%X", address) + "=" + value);
            switch (address) {

                case 0x700B:
                    // result of a setTpmsID write; an empty value means success
                    if (value.equals("")) {
                        // Example with all four ids queued: the reply for 0 stores LFID and sends
                        // 1; the reply for 1 stores RFID and sends 16; the reply for 16 stores
                        // LRID and sends 17; the reply for 17 stores RRID and ends. With one entry
                        // queued, each case stores its key and stops.
                        switch (setIndex) {
                            case 0:
                                PreferenceUtil.putString("LFID", mapIds.get(0));
                                if (mapIds.size() != 1) {
                                    setIndex = 1;
                                    BleRW.getInstance().setTpmsID(
                                            setIndex, mapIds
                                                    .get(setIndex));
                                    Log.i(TAG, "set " + setIndex
                                            + " new value "
                                            + mapIds.get(setIndex));
                                }
                                break;
                            case 1:
                                PreferenceUtil.putString("RFID", mapIds.get(1));
                                if (mapIds.size() != 1) {
                                    setIndex = 16;
                                    BleRW.getInstance().setTpmsID(
                                            setIndex, mapIds
                                                    .get(setIndex));
                                    Log.i(TAG, "set " + setIndex
                                            + " new value "
                                            + mapIds.get(setIndex));
                                }
                                break;
                            case 16:
                                PreferenceUtil.putString("LRID", mapIds.get(16));
                                if (mapIds.size() != 1) {
                                    setIndex = 17;
                                    BleRW.getInstance().setTpmsID(
                                            setIndex, mapIds
                                                    .get(setIndex));
                                    Log.i(TAG, "set " + setIndex
                                            + " new value "
                                            + mapIds.get(setIndex));
                                }
                                break;
                            case 17:
                                PreferenceUtil.putString("RRID", mapIds.get(17));
                                if (mapIds.size() == 1) {
                                }
                                break;
                        }
                    } else {
                        // A failed write ends the chain: setIndex is not advanced and no further
                        // write is sent.
                        Toast.makeText(TpmsIdEditActivity.this,
                                "Write tie id error!", Toast.LENGTH_LONG).show();
                    }

                    break;

                case 0x700C:
                    // reply to getTpmsID: two-digit wheel index followed by the 8-digit id
                    if (value.length() >= 10) {
                        // Example: the value "00A1B2C3D4" gives index 0 and id "A1B2C3D4". Any
                        // characters after the tenth are ignored.
                        int index = Integer.valueOf(value.substring(0, 2));
                        String id = value.substring(2, 10);

                        // Each reply requests the next index, so reads go 0, 1, 16, 17. Index 17
                        // hides the loading dialog and cancels the timeout. Any other index ends
                        // the chain without hiding the dialog, which leaves the timeout to report
                        // failure.
                        switch (index) {
                            case 0:

                                PreferenceUtil.putString("LFID", id);
                                BleRW.getInstance().getTpmsID(1);
                                break;
                            case 1:

                                PreferenceUtil.putString("RFID", id);
                                BleRW.getInstance().getTpmsID(16);
                                break;
                            case 16:

                                PreferenceUtil.putString("LRID", id);
                                BleRW.getInstance().getTpmsID(17);
                                break;
                            case 17:

                                PreferenceUtil.putString("RRID", id);
                                hideLoading();
                                handRefresh.removeCallbacks(runRefresh);
                                break;
                            default:

                                break;

                        }
                        // All four fields are reloaded from preferences after every reply. Fields
                        // not yet read this time show whatever an earlier read or write stored.
                        id = PreferenceUtil.getString("LFID");
                        etLFID.setText(id);
                        id = PreferenceUtil.getString("RFID");
                        etRFID.setText(id);
                        id = PreferenceUtil.getString("LRID");
                        etLRID.setText(id);
                        id = PreferenceUtil.getString("RRID");
                        etRRID.setText(id);
                    } else {
                        // A reply shorter than 10 characters ends the read chain at once and
                        // cancels the timeout.
                        Toast.makeText(TpmsIdEditActivity.this,
                                getResources().getString(R.string.tip_refresh_set_failed),
                                Toast.LENGTH_LONG).show();
                        hideLoading();
                        handRefresh.removeCallbacks(runRefresh);
                    }

                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is detached from the singleton, so replies arriving after destruction are
        // not delivered here. The pending timeout is also removed, so it cannot show a toast or
        // touch the dialog afterwards.
        mIBleRw = null;
        BleRW.getInstance().setCallback(null);
        if (null != mDlgLoading)
            mDlgLoading.dismiss();
        handRefresh.removeCallbacks(runRefresh);
    }

    /**
     * Set when the read chain starts and compared by runRefresh against the current time.
     */
    long startRefreshTime = 0;
    Handler handRefresh = new Handler();
    /**
     * Reposts itself every second until 20 seconds have passed since startRefreshTime, or until a
     * reply for index 17 or a too-short reply removes it.
     */
    Runnable runRefresh = new Runnable() {

        @Override
        public void run() {
            // Removing any pending copy before reposting keeps at most one run queued.
            handRefresh.removeCallbacks(runRefresh);
            // give up on reading the ids after 20 seconds
            if (System.currentTimeMillis() - startRefreshTime > 20000) {
                Toast.makeText(TpmsIdEditActivity.this,
                        getResources().getString(R.string.tip_refresh_set_failed),
                        Toast.LENGTH_LONG).show();
                hideLoading();

            } else
                handRefresh.postDelayed(runRefresh, 1000);
        }
    };

    VDialog mDlgLoading = null;

    /**
     * The dialog is created once and reused; later calls only replace the text in its tipTextView,
     * when that view exists.
     */
    public void showLoading(String strText) {
        if (null == mDlgLoading) {
            mDlgLoading = DialogUtils.showLoadingDialog(this, strText);
        } else {
            TextView tv = (TextView) mDlgLoading
                    .findViewById(R.id.tipTextView);
            if (tv != null)
                tv.setText(strText);
        }
        mDlgLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDlgLoading.getResult() == VDialog.RESULT_EXIT) {
                }
            }
        });
        mDlgLoading.show();
    }

    /**
     * hide keeps the dialog object, so showLoading can show it again; onDestroy dismisses it.
     */
    public void hideLoading() {
        if (mDlgLoading != null) {
            mDlgLoading.hide();
        }
    }

}
