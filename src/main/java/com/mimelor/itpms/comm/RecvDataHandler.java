/*
 * Eagerly created singleton that parses one received frame: it reads a big-endian command id from
 * bytes 7 and 8, returns false for 0x7F00 and true otherwise, and decodes the payload of a 0x3102
 * configuration reply. The method is synchronized, so concurrent callers run one at a time.
 */
package com.mimelor.itpms.comm;

import android.content.Context;

import com.mimelor.itpms.utils.ConvertUtils;

public class RecvDataHandler {
	public static final String TAG = "RecvDataHandler";
	
	private Context mContext = null;

	private static RecvDataHandler mInstance = new RecvDataHandler();
	
	public static RecvDataHandler getInstance() {
		return mInstance;
	}
	
	public void setContext(Context context) {
		mContext  = context;
	}
	
	
	public synchronized boolean HandleRecvData(byte[] bufRecvAll, int iRecvLenAll) {
		// The buffer needs at least 9 bytes or this throws ArrayIndexOutOfBoundsException; for
		// example, bytes 0x31 and 0x02 give 0x31*256+0x02 = 0x3102.
		int cmdID = (bufRecvAll[7]&0xff) * 256 + (bufRecvAll[8]&0xff);
		boolean bRet = true;
		switch (cmdID)
		{
		case 0x7F00:
			bRet = false;
			break;
		case 0x3102://获取配置
		{
			// Payload layout: a 4-byte id in bytes 9 to 12, a type byte at 13, a length byte at
			// 14, and the value from 15.
			long lId = (bufRecvAll[9]&0xff) * 16777216 + (bufRecvAll[10]&0xff) * 65536
					+ (bufRecvAll[11]&0xff) * 256 + (bufRecvAll[12]&0xff);
			int iType = bufRecvAll[13]&0xff;
			int iDsLen = bufRecvAll[14]&0xff;
			if (iType == 0) {
				// numeric value: 4 bytes big-endian float bits
				int iValue = (bufRecvAll[15]&0xff) * 16777216 + (bufRecvAll[16]&0xff) * 65536
						+ (bufRecvAll[17]&0xff) * 256 + (bufRecvAll[18]&0xff);
				// The four bytes are raw float bits, so 0x3F 0x80 0x00 0x00 gives 0x3F800000,
				// which reads as 1.0f.
				String.valueOf(Float.intBitsToFloat(iValue));
			} else if (iType == 1) {
				// text value: unicode bytes of length iDsLen
				byte[] byteText = new byte[iDsLen];
				// Needs at least 15 + iDsLen bytes in the buffer; a length of 0 copies nothing.
				System.arraycopy(bufRecvAll, 15, byteText, 0, iDsLen);
				ConvertUtils.Unicode2String(byteText, iDsLen);
			}
			break;
		}
		default:
			break;
		}
		
		return bRet;
	}
}
