/*
 * Callback that receives a command type and its value as text.
 */
package com.mimelor.itpms.comm;

public interface IBleRW {
	
	void onGetValue(int cmdType, String strValue);
}
