/*
 * Shared constants and small helper types for the Bluetooth link: result codes, connection states,
 * handler message ids, value formats, settings ids, and a lookup that turns a navigation maneuver
 * name into a numeric turn code. ManeuverType picks one of two code tables from the device version
 * in CommData's PID string. Versions above 2.25 use the if-chain in getManeuverTypeNew. Older or
 * unknown versions use a static HashMap that is filled on first lookup. AssistantType narrows
 * road-assistance types to a smaller camera code.
 */
package com.mimelor.itpms.comm;

import java.util.HashMap;
import java.util.Map;

public class CommDefine {
	private static String TAG="ConfigOperator";	
	
	//ERR RETURN
	public static final int COMM_OK	=0;
	/**
	 * Every error code is negative and success is 0, so any value below 0 means failure.
	 */
	public static final int COMM_ERR_REJECT=-1;
	public static final int COMM_ERR_OVERTIME=-2;
	public static final int COMM_ERR_DISCONNECT=-3;
	
	//BLUEBOOTH STATE
	public static final int BLUETOOTH_STATE_NONE 					= 0;
	public static final int BLUETOOTH_STATE_LISTEN 					= 1;
	public static final int BLUETOOTH_STATE_CONNECTING 				= 2;
	public static final int BLUETOOTH_STATE_CONNECTED 				= 3;
	public static final int BLUETOOTH_STATE_CONNECT_FAIL			= 4;
	public static final int BLUETOOTH_STATE_CONNECT_DIS			    = 5;
	public static final int BLUETOOTH_STATE_GET_DATA_FAIL			= 6;
	public static final int BLUETOOTH_STATE_GET_DATA_SUCCESS		= 7;
	public static final int BLUETOOTH_STATE_GET_VAILD_DATA_OVERTIME		= 9;
	public static final int BLUETOOTH_STATE_GET_INVAILD_DATA_OVERTIME	= 10;	
	public static final int BLUETOOTH_STATE_GET_ECU_INFO				= 11;
	public static final int BLUETOOTH_STATE_GET_SERIAL_NUMBER			= 12;
	public static final int BLUETOOTH_STATE_GET_INIT_DATA			    = 13;
	/**
	 * No state uses 8, and GET_INIT_DATA and GET_OFFLINE_DATA both hold 13, so a state value of 13
	 * cannot tell those two apart.
	 */
	public static final int BLUETOOTH_STATE_GET_OFFLINE_DATA            = 13;

	//HANDLER MSG ID
	public static final int MESSAGE_BLE_CONNECT_SUCCESS = 0;
	public static final int MESSAGE_BLE_CONNECT_FAILURE = 1;
	public static final int MESSAGE_BLE_CONNECT_DIS	    = 2;
	
	public static final int MESSAGE_CONNECT_BLUETOOTH = 1100;
	public static final int MESSAGE_BLUETOOTH_STATE_CHANGE = 1101;
	public static final int MESSAGE_READ_BLUETOOTH = 1102;
	public static final int MESSAGE_WRITE_BLUETOOTH = 1103;
	public static final int MESSAGE_BLUETOOTH_DEVICE_NAME = 1104;
	public static final int MESSAGE_TOAST = 1105;
	public static final int MESSAGE_APP_EXIT = 1106;
	public static final int MESSAGE_APP_LOG = 1107;		
	public static final int MESSAGE_BLE_CONNECT = 1110;		

	//VALUE TYPE
	public static final int VALUE_FORMAT_INT	 	=     0;      
	public static final int VALUE_FORMAT_FLOAT_1	=     1;      
	public static final int VALUE_FORMAT_FLOAT_2	=     2;       
	/**
	 * FLOAT_4 has the same value as FLOAT_2, and STR_TEXT below has the same value as FLOAT_3, so
	 * a valueType compared against these constants treats each pair as one format.
	 */
	public static final int VALUE_FORMAT_FLOAT_4	=     2;       
	public static final int VALUE_FORMAT_FLOAT_3	=     3;     
	public static final int VALUE_FORMAT_STR_TIME	=     4;
	public static final int VALUE_FORMAT_STR_TEXT	=     3;    
	
	public static class TpmsInfo{
		public int id;			
		public String name;
		public float pressure;		
		public float temp;		
		public int status;		
	}	
	public static final String INVAILD_DATA_STR= "---";
	public static final float INVAILD_DATA_VALUE= 9999.99f;
		
	//system param	
	public static class SetInfo{		
		public String name;		
		public String value;
		public int valueType;
		public float minValue;
		public float maxValue;
		public int decLen;
	}			
	
	//设置类型
	public static class SetType
	{
		//基础数据类型
		public static final int InstanceFuelConff= 0x0101;	
		public static final int AverageFuelConff= 0x0102;	
		
		//字符类型		
		public static final int SpeedConff= 0x0201;	
		public static final int ShutdownMode= 0x0202;	
		public static final int ShutdownTime= 0x0203;
		public static final int BootVolt= 0x0204;
		public static final int Gsensor= 0x0205;	
		public static final int ShowMode= 0x0206;		
		public static final int Brightness= 0x0208;
		public static final int GsensorShutdownTime= 0x0207;
		
		//私有定制数据类型
		public static final int Buzzer=1;	
		public static final int Trouble=2;	
		public static final int FatigueDriving=3;
		public static final int Coolant=4;
		public static final int Overspeed=5;
		public static final int VoltHigh=6;
		public static final int VoltLow=7;
		public static final int TpmsPressureHigh= 8;
		public static final int TpmsPressureLow= 9;
		public static final int TpmsTemperature= 10;
		
		
		/**
		 * These continue the 0x02xx sequence after Brightness (0x0208), so each of 0x0201 to
		 * 0x020c is used exactly once.
		 */
		public static final int TPMSRecvTime= 0x0209;
		public static final int MinVaildSpeed= 0x020a;
		
		public static final int TiePUnit= 0x020b;
		public static final int TieTUnit= 0x020c;	
	}
	
	//protocol
	public static class ManeuverType{
		/**
		 * Legacy name-to-code table, static and shared by every caller; it stays empty until the
		 * first old-scheme lookup calls initManeuverType.
		 */
		public static Map<String, Integer> mapManeuverType=new HashMap<String, Integer>();
		
		/**
		 * Returns the turn code for a maneuver name, choosing the table by device version; a name
		 * found in neither table gives 0.
		 */
		public static int getManeuverType(String maneuver){
			int lRet=0;
			
			String sPid=CommData.getInstance().getPID();
			
			// An empty PID means no version is known, and the lookup falls through to the legacy
			// table below.
			if(!sPid.equals("")){
				// Only the prefix is removed, and the rest must parse as a float. For example,
				// "T501 V2.30" becomes "2.30", and 2.3 > 2.25 selects the new codes, while "T501
				// V2.25" stays on the map. Any other leftover text makes Float.valueOf throw
				// NumberFormatException, which is not caught here.
				String sVer = sPid.replace("T501 V", "");
				
				boolean bNew= Float.valueOf(sVer) > 2.25f;
				
				if(bNew){
					lRet= getManeuverTypeNew(maneuver);
				}else{
					// The size check means initManeuverType runs only the first time the map is
					// needed; the else branch below repeats the same check.
					if(mapManeuverType.size() == 0){
						initManeuverType();
					}
					
					if(mapManeuverType.containsKey(maneuver)){
						lRet= mapManeuverType.get(maneuver);		
					}	
				}					
			}else{
				if(mapManeuverType.size() == 0){
					initManeuverType();
				}
				
				if(mapManeuverType.containsKey(maneuver)){
					lRet= mapManeuverType.get(maneuver);		
				}				
			}
			
			return lRet;
		}
		
		/**
		 * Compares the name branch by branch in order, so the first match wins; unknown names and
		 * turn_tollgate both give 0, and a null name throws NullPointerException at the first
		 * equals. Related names share a low byte and differ in the high byte, e.g.
		 * turn_branch_left is 0x1006 and turn_left_front is 0x7006, both in the 0x06 group.
		 */
		public static int getManeuverTypeNew(String maneuver){
			int lRet=0;
			
			if(maneuver.equals("turn_front")){
				lRet=0x01;
			}else if(maneuver.equals("turn_branch_center") ||
						maneuver.equals("turn_front_3branch_middle")){
				lRet=0x1001;
			}else if(maneuver.equals("turn_branch_left_straight")){
				lRet=0x2001;
			}else if(maneuver.equals("turn_branch_right_straight")){
				lRet=0x3001;
			}else if(maneuver.equals("turn_left_side_main") || 
					maneuver.equals("turn_right_side_main")){
				lRet=0x4001;
			}else if(maneuver.equals("turn_right_front") || 
						maneuver.equals("turn_right_2branch_right") ||
						maneuver.equals("turn_right_3branch_left") ||
						maneuver.equals("turn_right_2branch_left") ){
				lRet=0x02;
			}else if(maneuver.equals("turn_front_2branch_right")){
				lRet=0x1002;
			}else if(maneuver.equals("turn_rf_2branch_left")){
				lRet=0x2002;
			}else if(maneuver.equals("turn_rf_2branch_right")){
				lRet=0x3002;
			}else if(maneuver.equals("turn_right_side_ic") || 
					maneuver.equals("turn_front_3branch_right") || 
					maneuver.equals("turn_branch_right") ){
				lRet=0x4002;
			}else if(maneuver.equals("turn_right") || 
					maneuver.equals("turn_right_side") || 
					maneuver.equals("turn_right_3branch_right") || 
					maneuver.equals("turn_right_3branch_middle")){
				// turn_right_side gives 0x03 here but 2 in the legacy map, so the two schemes do
				// not agree on the low byte for every name.
				lRet=0x03;
			}else if(maneuver.equals("turn_right_back")){
				lRet=0x04;
			}else if(maneuver.equals("turn_right_back")){
				lRet=0x05;
			}else if(maneuver.equals("turn_left_side_ic")){
				lRet=0x06;
			}else if(maneuver.equals("turn_branch_left") ||
					maneuver.equals("turn_front_3branch_left") ){
				lRet=0x1006;
			}else if(maneuver.equals("turn_front_2branch_left") ||
					maneuver.equals("turn_left_side")) 
			{
				lRet=0x2006;
			}else if(maneuver.equals("turn_left_2branch_left") ||
						maneuver.equals("turn_lf_2branch_left") ){
				lRet=0x3006;
			}else if(maneuver.equals("turn_left_3branch_left") ){
				lRet=0x4006;
			}else if(maneuver.equals("turn_left_3branch_middle") ){
				lRet=0x5006;
			}else if(maneuver.equals("turn_left_3branch_right") ){
				lRet=0x6006;
			}else if(maneuver.equals("turn_left_front") ){
				lRet=0x7006;
			}else if(maneuver.equals("turn_lf_2branch_right") ||
						maneuver.equals("turn_left_2branch_right") 	
					){
				lRet=0x8006;
			}else if(maneuver.equals("turn_left")){
				lRet=0x07;
			}else if(maneuver.equals("turn_left_back")){
				lRet=0x08;
			}else if(maneuver.equals("turn_back")){
				lRet=0x09;
			}else if(maneuver.equals("turn_dest")){
				lRet=0x0a;
			}else if(maneuver.equals("turn_tollgate")){
				lRet=0x00;
			}		
					
			
			return lRet;
		}
		
		/**
		 * Unlike the new scheme, related names share one plain code here: turn_front and
		 * turn_branch_center are both 1, while getManeuverTypeNew gives them 0x01 and 0x1001.
		 */
		public static void initManeuverType(){
			mapManeuverType.put("turn_back", 0);
			
			mapManeuverType.put("turn_front", 1);
			mapManeuverType.put("turn_branch_center", 1);			
			mapManeuverType.put("turn_left_side_main", 1);
			mapManeuverType.put("turn_branch_left_straight", 1);
			mapManeuverType.put("turn_right_side_main", 1);						
			mapManeuverType.put("turn_branch_right_straight", 1);			
						
			mapManeuverType.put("turn_right_front", 2);			
			mapManeuverType.put("turn_right_side", 2);
			mapManeuverType.put("turn_right_side_ic", 2);
			mapManeuverType.put("turn_branch_right", 2);
			mapManeuverType.put("turn_right_2branch_right", 2);
			mapManeuverType.put("turn_right_3branch_left", 2);
			mapManeuverType.put("turn_rf_2branch_left", 2);
			mapManeuverType.put("turn_rf_2branch_right", 2);
			mapManeuverType.put("turn_right_2branch_left", 2);
			
			mapManeuverType.put("turn_right", 3);
			mapManeuverType.put("turn_right_3branch_right", 3);
			mapManeuverType.put("turn_right_3branch_middle", 3);
			
			mapManeuverType.put("turn_right_back", 5);											
			// This second put for turn_back replaces the 0 stored at the top, so turn_back looks
			// up as 9, the same value getManeuverTypeNew returns for it.
			mapManeuverType.put("turn_back", 9);
			mapManeuverType.put("turn_left_back", 8);
						
			mapManeuverType.put("turn_left_front", 6);
			mapManeuverType.put("turn_left_side", 6);
			mapManeuverType.put("turn_left_side_ic", 6);
			mapManeuverType.put("turn_branch_left", 6);
			mapManeuverType.put("turn_left_2branch_right", 6);
			mapManeuverType.put("turn_left_3branch_left", 6);
			mapManeuverType.put("turn_lf_2branch_left", 6);
			mapManeuverType.put("turn_lf_2branch_right", 6);
		
			mapManeuverType.put("turn_left", 7);
			mapManeuverType.put("turn_left_3branch_middle", 7);
			mapManeuverType.put("turn_left_3branch_right", 7);
			
			// These names map to 0, which is also the result for a name missing from the map, so
			// the returned code cannot tell them apart.
			mapManeuverType.put("turn_ring", 0);					
			mapManeuverType.put("turn_ring_out", 0);
			mapManeuverType.put("turn_start", 0);
			mapManeuverType.put("turn_dest", 0);
			mapManeuverType.put("turn_via_1", 0);
			mapManeuverType.put("turn_via_1", 0);
			mapManeuverType.put("turn_via_1", 0);
			mapManeuverType.put("turn_via_1", 0);
			mapManeuverType.put("turn_inferry", 0);
			mapManeuverType.put("turn_inferry", 0);
			
			mapManeuverType.put("turn_tollgate", 0);
		}	
	}	
		
	//turn notify
	public static class AssistantType
	{
		//camera
		public static final int Joint=0x00;
		public static final int Tunnel=0x01;
		public static final int Bridge=0x02;
		public static final int Railway=0x03;
		public static final int BlindBend=0x04;
		public static final int BlindSlope=0x05;			
		
		//danger
		public static final int Rockfall=0x06;
		public static final int Accident=0x07;
		
		//advert
		public static final int SpeedCamera=0x08;
		public static final int TrafficLightCamera=0x09;
		public static final int PeccanryCamera=0x0a;
		public static final int IntervalCamera=0x0b;
		public static final int Children=0x0c;				
		
		//point
		public static final int Uneven=0x0d;
		public static final int Narrow=0x0e;
		public static final int Viliage=0x0f;	

		public static final int Slip=0x10;

		//banner
		public static final int OverTakeForbidden=0x11;
		public static final int Honk=0x12;
						
		/**
		 * SpeedCamera (0x08) gives 1, IntervalCamera (0x0b) gives 2, PeccanryCamera (0x0a) gives 3
		 * and TrafficLightCamera (0x09) gives 4. Every other input, including values outside 0x00
		 * to 0x12, gives 0.
		 */
		public static int getAssistantType(int uctype)
		{
			int type;
			
			switch(uctype){
				case SpeedCamera:
					type=0x01;
					break;
					
				case TrafficLightCamera:
					type=0x04;
					break;
					
				case PeccanryCamera:
					type=0x03;
					break;
					
				case IntervalCamera:
					type=0x02;
					break;
					
				default:
					type=0x00;
			}
			
			return type;
		}
	}	
	
	public static final int METRIC				=0;
	public static final int INCH_US				=1;
	public static final int INCH_UK				=2;
}
