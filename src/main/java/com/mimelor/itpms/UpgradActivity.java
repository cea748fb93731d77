/*
 * Runs a device firmware upgrade over the BleRW link, with its progress shown on a ProgressButton.
 * onCreate reads the current and new versions and the package paths from the launching intent, and
 * shows the upgrade button only when the versions differ. Tapping the button starts UpgradTask.
 * The task checks the package trailer, sends a fixed sequence of commands, streams the package in
 * 256-byte chunks and, if the hidden checkbox is ticked, also streams a second binary file. The
 * task returns 0 or 1, and onPostExecute turns that into a success dialog, or a failure dialog
 * that can start a new task.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.utils.ConvertUtils;
import com.mimelor.itpms.utils.Decrypt;
import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.ExitApplication;
import com.mimelor.itpms.utils.ProgressButton;
import com.mimelor.itpms.utils.UpgradH501;
import com.mimelor.itpms.utils.VDialog;

public class UpgradActivity extends Activity {

    static final String		TAG			= "UpgradActivity";

    TextView				mtvCurrVer			= null;
    TextView				mtvNewVer			= null;
    String 					mUpgradPkgFile	= "";
    /**
     * Read only when mcbxFull is checked at the time the task runs.
     */
    String 					mUpgradBinFile	= "";
    String 					mCurrVer		= "";
    String 					mNewVer			= "";

    ProgressButton			mbtnUpgrad			= null;
    TextView				mtvNoNew			= null;
    CheckBox				mcbxFull			= null;
    TextView				mtvTip				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrad);

        ExitApplication.getInstance().addActivity(this);

		mtvCurrVer = (TextView) findViewById(R.id.tvCurrVer);
		mtvNewVer = (TextView) findViewById(R.id.tvNewVer);
		mtvTip = (TextView) findViewById(R.id.tvUpgradTip);
		mtvNoNew = (TextView) findViewById(R.id.tvNoNew);
		mbtnUpgrad = (ProgressButton) findViewById(R.id.btnUpgrad);
		mcbxFull = (CheckBox)findViewById(R.id.cbxFull);

		// All four extras are read without defaults, so the launching intent must supply curr_ver,
		// new_ver, new_pkg_file and new_bin_file.
		mCurrVer = getIntent().getExtras().getString("curr_ver");
		mNewVer = getIntent().getExtras().getString("new_ver");
		mtvCurrVer.setText(mCurrVer);
		mtvNewVer.setText(mNewVer);
		mUpgradPkgFile = getIntent().getExtras().getString("new_pkg_file");
		mUpgradBinFile = getIntent().getExtras().getString("new_bin_file");
		// An exact string match counts as "no newer version"; the button is hidden, so no upgrade
		// can be started.
		if(mCurrVer.equals(mNewVer)) {
			mtvNoNew.setVisibility(View.VISIBLE);
			mbtnUpgrad.setVisibility(View.GONE);
		}else{
			mtvNoNew.setVisibility(View.GONE);
			mbtnUpgrad.setVisibility(View.VISIBLE);
		}
		mbtnUpgrad.setText("点击升级");
		mbtnUpgrad.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener(){
			@Override
			public void onClickListener(){
				startUpgrad();
			}
		});

        // Long-pressing the tip text is the only place that makes the full-package checkbox
        // visible. Returning false leaves the event unconsumed.
        mtvTip.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mcbxFull.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }

    /**
     * Dispatches on the button's current label rather than on a flag. The idle label starts a
     * task, and the completion or failure label closes the screen. While the task runs, the button
     * shows the in-progress label, which matches none of these, so repeat taps do nothing.
     */
    public void startUpgrad() {
    	String strBtnText = mbtnUpgrad.getText();
    	if(strBtnText.equals("点击升级")){
	        UpgradTask upgradTask = new UpgradTask(UpgradActivity.this);
	        upgradTask.execute();
    	}else if(strBtnText.equals("升级完成")) {
    		finish();
    	}else if(strBtnText.equals("升级失败")) {
    		finish();
    	}
    }

    /**
     * Progress step counter shared by every UpgradTask. It is reset in onPreExecute and again once
     * the package is validated, and each successful step post-increments it.
     */
    int count = 0;
    class UpgradTask extends AsyncTask<Void, Integer, Integer> {
    	/**
    	 * Placeholder maximum, replaced in doInBackground once the package size is known.
    	 */
    	int maxProgress = 100;

    	private Context			context;
        UpgradTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        	mbtnUpgrad.setText("正在努力升级,请稍候...");
        	mbtnUpgrad.setBackgroundColor(Color.parseColor("#C6C6C6"));
        	mbtnUpgrad.setProgress(count = 0);
        }

        @Override
        protected Integer doInBackground(Void... params) {
        	byte[] mcubuf = UpgradH501.getByteArrayFromFile(mUpgradPkgFile);
        	byte[] bufBin = null;
        	byte[] bufRead = new byte[255];
        	byte[] sseKey = new byte[4];
            // dwSize starts as the full package length, including the 8-byte trailer read below.
            long dwSize = mcubuf.length;
            long dwStartAddr = 0;
            long dwStartAddrPos;
            int  dwDataLen;
            boolean bFailed = false;

        	// The trailer holds two big-endian 32-bit values: the start address at length-8 and a
        	// check value at length-4.
        	System.arraycopy(mcubuf, (int)(dwSize - 8), sseKey, 0, 4);
            dwStartAddr = (sseKey[0] & 0xff)*256*256*256 + (sseKey[1] & 0xff)*256*256 + (sseKey[2] & 0xff)*256  + (sseKey[3] & 0xff);
        	System.arraycopy(mcubuf, (int)(dwSize - 4), sseKey, 0, 4);
            long ssePack = (sseKey[0] & 0xff)*256*256*256 + (sseKey[1] & 0xff)*256*256 + (sseKey[2] & 0xff)*256  + (sseKey[3] & 0xff);
            // The package is accepted only if the check value equals the bitwise complement of the
            // start address; otherwise the task ends with result 1 before any command is sent.
            if(((~dwStartAddr) & 0xffffffff) != ssePack){
    			Log.i(TAG, "失败：不是有效的升级文件包");
    			return 1;
            }

            // One unit per 256 bytes plus 15 for the fixed steps. For example, a 1008-byte package
            // gives 3 + 15 = 18. With the full option, bin length / 256 is added.
            maxProgress = (int)(dwSize/256L + 15);
            if(mcbxFull.isChecked()){
            	bufBin = UpgradH501.getByteArrayFromFile(mUpgradBinFile);
            	maxProgress += bufBin.length/256;
            }
            mbtnUpgrad.setMax(maxProgress);
            mbtnUpgrad.setProgress(count = 0);
            Log.i(TAG, "[" + System.currentTimeMillis() + "]" + "正在升级,请稍侯...");
            
            // 01,复位诊断模块，系统进入引导程序
            if( BleRW.getInstance().SendRecvCmd(4104, new byte[] { }, bufRead) < 0){
				Log.i(TAG, "01,错误：复位诊断模块，系统进入引导程序");
				return 1;
            }
			Log.i(TAG, "01,成功：复位诊断模块，系统进入引导程序（升级）");
	        mbtnUpgrad.setProgress(count++);

            // 02,读IAP版本号
            // 读IAP版本号
 			int dwRecvLen = BleRW.getInstance().SendRecvCmd(7938, new byte[] { }, bufRead); 
			// SendRecvCmd's return value minus 9 is the number of leading bufRead bytes taken as
			// the reply. A negative result, which also covers any negative return, counts as
			// failure.
			dwRecvLen -= 9;
            if(dwRecvLen < 0){
				Log.i(TAG, "02,错误：读IAP版本号");
				return 1;
            }
			// The reply bytes are decoded with the platform default charset.
			byte[] bufTemp = new byte[dwRecvLen];
			System.arraycopy(bufRead,0,bufTemp,0,dwRecvLen);
            String iapVersion = new String(bufTemp);
			Log.i(TAG, "02,成功：读IAP版本号=" + iapVersion);
	        mbtnUpgrad.setProgress(count++);
	        
            // 03,读厂家信息
            // 读厂家信息
 			dwRecvLen = BleRW.getInstance().SendRecvCmd(7946, new byte[] { }, bufRead); 
			dwRecvLen -= 9;
            if(dwRecvLen < 0){
				Log.i(TAG, "03,错误：读厂家信息");
				return 1;
            }
			bufTemp = new byte[dwRecvLen];
			System.arraycopy(bufRead,0,bufTemp,0,dwRecvLen);
            String manufacturerData = new String(bufTemp);
			Log.i(TAG, "03,成功：读厂家信息=" + manufacturerData);
	        mbtnUpgrad.setProgress(count++);
	        
            // 04,申请验证 
            // 申请验证
 			dwRecvLen = BleRW.getInstance().SendRecvCmd(7940, new byte[] { }, bufRead); 
			dwRecvLen -= 9;
            if(dwRecvLen < 0){
				Log.i(TAG, "04,错误：申请身份验证");
				return 1;
            }
			bufTemp = new byte[dwRecvLen];
			System.arraycopy(bufRead,0,bufTemp,0,dwRecvLen);
            String strTemp = ConvertUtils.bytes2HexString(bufTemp, dwRecvLen);
            Log.i(TAG, "04,成功：申请身份验证=" + strTemp);

            // The challenge reply is transformed into a buffer of the same length. That buffer is
            // the payload of the next command (7941), so this step must come directly before it.
            byte[] encrypt = new byte[dwRecvLen];
            Decrypt.Encrypt_4Byte_To_4Byte_Production( bufTemp, encrypt );
            strTemp = ConvertUtils.bytes2HexString(encrypt, dwRecvLen);
            Log.i(TAG, "04,成功：加密字符串=" + strTemp);
	        mbtnUpgrad.setProgress(count++);

            // 05,身份验证
            // 身份验证
 			dwRecvLen = BleRW.getInstance().SendRecvCmd(7941, encrypt, bufRead); 
			dwRecvLen -= 9;
            if(dwRecvLen < 0){
				Log.i(TAG, "05,错误：身份验证");
				return 1;
            }
			Log.i(TAG, "05,成功：身份验证");
	        mbtnUpgrad.setProgress(count++);

            // 06,状态效验 
            // 状态效验
 			dwRecvLen = BleRW.getInstance().SendRecvCmd(4101, new byte[] { }, bufRead); 
			dwRecvLen -= 9;
            if(dwRecvLen < 0){
				Log.i(TAG, "06,错误：状态效验");
				return 1;
            }else{
            	// Besides a successful exchange, this step requires the first reply byte to be
            	// exactly 3.
            	if(bufRead[0] != 3){
    				Log.i(TAG, "06,错误：状态效验  " + (bufRead[0] & 0xff) + " != 3"); 
    				return 1;            		
            	}else{
    				Log.i(TAG, "06,成功：状态效验");
            	}
            }
	        mbtnUpgrad.setProgress(count++);

            // 07,ECU解锁 
            // ECU解锁
            if( BleRW.getInstance().SendRecvCmd(7950, new byte[] { }, bufRead) < 0){
				Log.i(TAG, "07,错误：ECU解锁");
				return 1;
            }
			Log.i(TAG, "07,成功：ECU解锁");
	        mbtnUpgrad.setProgress(count++);

            // 08,擦除MCU的数据 
            // 擦除MCU的数据
            if( BleRW.getInstance().SendRecvCmd(7949, new byte[] { }, bufRead) >= 0){
  				Log.i(TAG, "08,成功：擦除MCU的数据");
  		        mbtnUpgrad.setProgress(count++);
  				Log.i(TAG, "正在对ECU进行编程,请稍候...");
            }else{
  				Log.i(TAG, "08,错误：擦除MCU的数据");
  				return 1;
            }

 			// 09,对ECU进行编程
            dwSize -= 8;
 	        // dwSize now excludes the trailer, and chunk addresses start at the address taken from
 	        // that trailer.
 	        dwStartAddrPos = dwStartAddr;
 			// Runs dwSize/256 + 1 times. For 1000 data bytes, i goes 0..3: three 256-byte chunks,
 			// then 1000 % 256 = 232 bytes. For 1024 bytes, the last pass has length 0 and is
 			// skipped.
 			for(int i = 0; i <= (dwSize/256L); i++) {
 				bufTemp = new byte[6+256];
 		        // Bytes 0-3 are the target address, big-endian, with each cast keeping the low 8
 		        // bits. For example, 0x08004000 gives 08 00 40 00.
 		        bufTemp[0] = (byte) (dwStartAddrPos / ( 16777216L));
 		        bufTemp[1] = (byte) (dwStartAddrPos / ( 65536L ));
 		        bufTemp[2] = (byte) (dwStartAddrPos / ( 256L ));
 		        bufTemp[3] = (byte) (dwStartAddrPos % ( 256L ));
 		        // Only the final pass can be shorter than 256. Bytes 4-5 then carry that length
 		        // big-endian, so 256 becomes 01 00.
 		        dwDataLen = (i == (dwSize/256L))?((int)(dwSize%256)):256;
 		        if(dwDataLen != 0){
 		            bufTemp[4] = (byte)(dwDataLen/256);
 		            bufTemp[5] = (byte)(dwDataLen%256);
 		            // The package offset is the address minus the start address, which is i * 256,
 		            // so package data is read from offset 0.
 		            System.arraycopy(mcubuf, (int)(dwStartAddrPos - dwStartAddr), bufTemp, 6, dwDataLen);
 	 				if( BleRW.getInstance().SendRecvCmd(7944, bufTemp, bufRead) >= 0) {
 	 					// 接收信息来确认此次操作完成
 	 					strTemp = String.format("09-%03d/%d,", i,(dwSize/256L));
 		 				Log.i(TAG, strTemp + "成功：对ECU进行编程");
 		 		        mbtnUpgrad.setProgress(count++);
 	 				}else {
 	 					bFailed = true;
 	 					Log.i(TAG, "错误：对ECU进行编程");
 	 					break;
 	 				}
 		        }
                dwStartAddrPos += 256;
 			}
 			// The first failed chunk stops the loop, and no later command is sent.
 			if(bFailed) {
 				return 1;
 			}else {
 				Log.i(TAG, "09,成功：对ECU进行编程");
 			}

 	        // 10,编程MCU完成
 			if(BleRW.getInstance().SendRecvCmd(7954, new byte[] { }, bufRead) < 0) {
 				Log.i(TAG, "10,错误：编程MCU完成");
 				return 1;
 			}else{
 				Log.i(TAG, "10,成功：编程MCU完成");
 		        mbtnUpgrad.setProgress(count++);
 			}

 			// 11,锁定MCU存储器
 			if(BleRW.getInstance().SendRecvCmd(7951, new byte[] { }, bufRead) < 0) {
 				Log.i(TAG, "11,错误：锁定MCU存储器");
 				return 1;
 			}else{
 				Log.i(TAG, "11,成功：锁定MCU存储器");
 		        mbtnUpgrad.setProgress(count++);
 			}

 			// 如果选择完整包，则对flash编程
 			if(mcbxFull.isChecked()) {
 	 			// 对flash编程
 	            dwStartAddrPos = 0;
 	            // Same chunk format as the package loop, but addresses start at 0 and the data
 	            // goes out with command 7955. The log prefix still reads 09 for these chunks.
 	            dwSize = bufBin.length;
 				for(int i = 0; i <= (dwSize/256L); i++) {
 	 				bufTemp = new byte[6+256];
 	 		        dwDataLen = (i == (dwSize/256L))?((int)(dwSize%256)):256;
 	 		        if(dwDataLen != 0) {
 	 	 		        bufTemp[0] = (byte) (dwStartAddrPos / ( 16777216L));
 	 	 		        bufTemp[1] = (byte) (dwStartAddrPos / ( 65536L ));
 	 	 		        bufTemp[2] = (byte) (dwStartAddrPos / ( 256L ));
 	 	 		        bufTemp[3] = (byte) (dwStartAddrPos % ( 256L ));
 	 	 		        bufTemp[4] = (byte)(dwDataLen/256);
 	 	 		        bufTemp[5] = (byte)(dwDataLen%256);
 	 		            System.arraycopy(bufBin, (int)(dwStartAddrPos), bufTemp, 6, dwDataLen);
 		 				if( BleRW.getInstance().SendRecvCmd(7955, bufTemp, bufRead) >= 0) {
 		 					// 接收信息来确认此次操作完成
 		 					strTemp = String.format("09-%03d/%d,", i,(dwSize/256L));
 			 				Log.i(TAG, strTemp + "成功：对flash进行编程");
 			 		        mbtnUpgrad.setProgress(count++);
 		 				}else {
 		 					bFailed = true;
 		 					Log.i(TAG, "错误：对flash进行编程");
 		 					break;
 		 				}
 	 		        }
 	                dwStartAddrPos += 256;
 	 			}
 	 			if(bFailed) {
 	 				return 1;
 	 			}
 			}

 			// 收尾命令，不检查结果
 			BleRW.getInstance().SendRecvCmd(7948, new byte[] { }, bufRead);
 	        // This last step still advances the progress even when the device rejects the command.
 	        mbtnUpgrad.setProgress(count++);
 	        
            // 0 means every checked step succeeded; 1 is the only other value returned.
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only results 0 and 1 have branches, and doInBackground returns nothing else.
            switch (result) {
                case 0:
                	mbtnUpgrad.setText("升级完成");
                	// The shown current version is updated to the new one before the success
                	// dialog, whose dismissal closes the screen.
                	mCurrVer = mNewVer;
                	mtvCurrVer.setText(mCurrVer);                	
                    final VDialog dlgSuccess = DialogUtils.showAlartOk(UpgradActivity.this, "升级完成", getResources().getString(R.string.upgrad_model_success));
                    dlgSuccess.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        public void onDismiss(DialogInterface dialog) {
                        	finish();
                        }
                    });
                    dlgSuccess.show();
                    break;
                case 1:
                	mbtnUpgrad.setText("升级失败");
                	mbtnUpgrad.setBackgroundColor(Color.RED);
                    final VDialog dlgFail = DialogUtils.showAlart(UpgradActivity.this, "升级失败", getResources().getString(R.string.upgrad_model_tip), getResources().getString(R.string.btn_cancel), getResources().getString(R.string.btn_retry));
                    dlgFail.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        public void onDismiss(DialogInterface dialog) {
                        	// Confirming the failure dialog retries with a fresh UpgradTask,
                        	// because an AsyncTask instance can be executed only once. Any other
                        	// result closes the screen.
                        	if(dlgFail.getResult() == VDialog.RESULT_OK){
		                        UpgradTask upgradTask = new UpgradTask(UpgradActivity.this);
		                        upgradTask.execute();
                        	}else {
                        		finish();
                        	}
                        }
                    });
                    dlgFail.show();
                    break;
            }
        	// The bar is filled to the maximum for both success and failure.
        	mbtnUpgrad.setProgress(maxProgress);
        }
    }

}
