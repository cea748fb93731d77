/*
 * Holds the what, arg1, arg2 and Bundle values of an Android Message and builds a Message from
 * them in getMsg; a constructor that omits a value leaves it at 0 or an empty Bundle.
 */
package com.mimelor.itpms.comm;

import android.os.Bundle;
import android.os.Message;

public class CommEvent{
	//user event
	int msgWhat=0;
	int	msgArg1=0;
	int msgArg2=0;		
	Bundle msgData=new Bundle();
	Message msg=new Message();	
	
	public CommEvent(int what)
	{
		msgWhat= what;
	}
	
	public CommEvent(int what, int arg1)
	{
		msgWhat= what;
		msgArg1= arg1;
	}
	
	public CommEvent(int what, int arg1, int arg2)
	{
		msgWhat= what;
		msgArg1= arg1;
		msgArg2= arg2;
	}

	public CommEvent(int what, int arg1, int arg2, Bundle data)
	{
		msgWhat= what;
		msgArg1= arg1;
		msgArg2= arg2;
		msgData= data;
	}	
	
	public CommEvent(int what, int arg1, Bundle data)
	{
		msgWhat= what;
		msgArg1= arg1;
		msgData= data;
	}		
	
	public CommEvent(int what, Bundle data)
	{
		msgWhat= what;
		msgData= data;
	}		

	/**
	 * Builds a fresh Message on each call, so one CommEvent can be sent repeatedly without
	 * re-sending a Message a Handler already holds.
	 */
	public Message getMsg(){
		Message msg=new Message();
	
		msg.what= msgWhat;
		msg.arg1= msgArg1;
		msg.arg2= msgArg2;
		msg.setData(msgData);
	
		return msg;
	}	
}
