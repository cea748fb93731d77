/*
 * Lets the user pick one of four wheel panels, each showing an ID read from preferences, and then
 * run a timed study pass for the chosen wheel. Panel taps and the start button both go through
 * OnBtnClick, which keeps a single selection in mSelIndex and shows the second panel while a wheel
 * is selected. On confirmation, the start button launches RefreshTask. That task shares activity
 * state: it polls isExitComm, owns the reused dlgLoad dialog and, when its countdown expires,
 * switches the screen to the retry state with the third panel shown.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.VDialog;

public class StudyCodeActivity extends Activity {
    @BindView(R.id.llLF)
    LinearLayout llLF;
    @BindView(R.id.tvLF)
    TextView tvLF;
    @BindView(R.id.llRF)
    LinearLayout llRF;
    @BindView(R.id.tvRF)
    TextView tvRF;
    @BindView(R.id.llLR)
    LinearLayout llLR;
    @BindView(R.id.tvLR)
    TextView tvLR;
    @BindView(R.id.llRR)
    LinearLayout llRR;
    @BindView(R.id.tvRR)
    TextView tvRR;
    @BindView(R.id.llSecond)
    LinearLayout llSecond;
    @BindView(R.id.llThird)
    LinearLayout llThird;
    @BindView(R.id.btnStart)
    Button btnStart;
    @BindView(R.id.ivBack)
    ImageView mivBack;
    /**
     * Selected wheel: -1 for none, otherwise 0, 1, 16 or 17 for the LF, RF, LR and RR panels. It
     * is set only by panel taps in OnBtnClick.
     */
    int mSelIndex = -1;
    /**
     * Polled by RefreshTask's background loop; once it is true, the loop stops and returns 0.
     */
    boolean isExitComm = false;
    /**
     * Loading dialog created on the first RefreshTask run and reused by later runs, since
     * onPostExecute only hides it.
     */
    VDialog dlgLoad = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_code);
        ButterKnife.bind(this);
        // The back image gets its listener here because the generated binding binds that view
        // without one.
        mivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each label shows the ID stored under its preference key, or nothing when the key is
        // absent.
        tvLF.setText(PreferenceUtil.getString("LFID",""));
        tvRF.setText(PreferenceUtil.getString("RFID",""));
        tvLR.setText(PreferenceUtil.getString("LRID",""));
        tvRR.setText(PreferenceUtil.getString("RRID",""));
    }
    /**
     * Shared handler for the four wheel panels and the start button, wired to those views by the
     * generated binding.
     */
    @OnClick({R.id.llLF, R.id.llRF, R.id.llLR, R.id.llRR,R.id.btnStart})
    public void OnBtnClick(View v) {
        if (v.getId() == R.id.btnStart) {
            final VDialog dlg = DialogUtils.showAlart(this, getResources().getString(R.string.title_activity_study), getResources().getString(R.string.study_tip_setup2));
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only an OK result starts learning; any other dismissal leaves the screen
                    // unchanged.
                    if (dlg.getResult()==VDialog.RESULT_OK){
                        String pos="";
                        // Picks the wheel label for the button text; with no selection (-1) no
                        // case matches, so the label stays empty.
                        switch(mSelIndex){
                            case 0:
                                pos="左前轮";
                                PreferenceUtil.getString("LFID","");
                                break;
                            case 1:
                                pos="右前轮";
                                PreferenceUtil.getString("RFID","");
                                break;
                            case 16:
                                pos="左后轮";
                                PreferenceUtil.getString("LRID","");
                                break;
                            case 17:
                                pos="右后轮";
                                PreferenceUtil.getString("RRID","");
                                break;
                        }
                        btnStart.setText("正在学码［"+pos+"］,请稍后...");
                        RefreshTask refreshTask = new RefreshTask(StudyCodeActivity.this);
                        refreshTask.execute();
                        // Hides the retry panel so a previous timeout's state is not shown while a
                        // new pass runs.
                        llThird.setVisibility(View.GONE);
                    }
                }
            });
            dlg.show();
        } else {
            // Every panel tap first clears all highlights, hides both follow-up panels and resets
            // the button, so at most one panel is highlighted afterwards.
            llLF.setBackground(getResources().getDrawable(R.drawable.corners_bg));
            llRF.setBackground(getResources().getDrawable(R.drawable.corners_bg));
            llLR.setBackground(getResources().getDrawable(R.drawable.corners_bg));
            llRR.setBackground(getResources().getDrawable(R.drawable.corners_bg));
            llThird.setVisibility(View.GONE);
            llSecond.setVisibility(View.GONE);
            btnStart.setText("开始学码");
            switch (v.getId()) {
                case R.id.llLF:
                    // Tapping the selected panel again deselects it. For example, with mSelIndex
                    // 0, a tap on llLF sets -1 and leaves every panel unhighlighted.
                    if (mSelIndex==0){
                        mSelIndex=-1;
                    }else{
                        mSelIndex = 0;
                        llLF.setBackground(getResources().getDrawable(R.drawable.corners_bg_fouce));
                    }
                    break;
                case R.id.llRF:
                    if (mSelIndex==1){
                        mSelIndex=-1;
                    }else {
                        mSelIndex = 1;
                        llRF.setBackground(getResources().getDrawable(R.drawable.corners_bg_fouce));
                    }
                    break;
                case R.id.llLR:
                    if (mSelIndex==16){
                        mSelIndex=-1;
                    }else{
                        mSelIndex = 16;
                        llLR.setBackground(getResources().getDrawable(R.drawable.corners_bg_fouce));
                    }
                    break;
                case R.id.llRR:
                    if (mSelIndex==17){
                        mSelIndex=-1;
                    }else{
                        mSelIndex = 17;
                        llRR.setBackground(getResources().getDrawable(R.drawable.corners_bg_fouce));
                    }
                    break;
            }
            // The second panel reappears only while a wheel is selected.
            if (mSelIndex!=-1){
                llSecond.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Timed study pass: it shows the loading dialog on the UI thread, waits in the background, and
     * reports 1 on timeout or 0 if isExitComm ended the wait.
     */
    class RefreshTask extends AsyncTask<Void, Integer, Integer> {
        int maxProgress = 100;
        /**
         * 上下文
         * */
        private Context context;

        RefreshTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (dlgLoad == null) {
                dlgLoad = DialogUtils.showLoadingDialog(StudyCodeActivity.this, "正在学码，请稍后...");
            }
            dlgLoad.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Each pass sleeps one second and takes 10 off maxProgress. Starting from 100, it
            // reaches 0 after ten passes and -10 on the eleventh, so a timeout returns 1 after
            // about eleven seconds.
            while (!isExitComm) {
                // An interrupted sleep is swallowed and skips that pass's decrement, so the loop
                // simply runs again.
                try {
                    Thread.sleep(1000);
                    maxProgress -= 10;
                    if (maxProgress < 0) {
                        return 1;
                    }
                } catch (Exception e) {
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a timeout (1) changes the screen: it hides the loading dialog, relabels the
            // button for a retry and shows the third panel. A result of 0 has no case.
            switch (result) {
                case 1:
                    dlgLoad.hide();
                    btnStart.setText("重新学码");
                    llThird.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
