/*
 * Static wrapper around the app's default SharedPreferences. init must run first, because it sets
 * the shared mSP and mEditor. Until then the put methods return false, and most get methods throw
 * NullPointerException. Every write commits at once through the one shared editor. All methods
 * synchronize on the class lock, so reads and writes from different threads are serialized.
 */
package com.mimelor.itpms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
    private static String TAG = "PreferenceUtil";
	static Context 		 mContext 	= null;
	static SharedPreferences mSP 		= null;
	static SharedPreferences.Editor mEditor 	= null;
    /**
     * Created eagerly and holds no state of its own, since every field is static.
     */
    private static PreferenceUtil mInstance = new PreferenceUtil();

    private PreferenceUtil() {
    }
 
    public static synchronized PreferenceUtil getInstance() {
        return mInstance;
    }
    
    /**
     * Can be called again, which replaces the held context, preferences and editor. It always
     * returns true. The context passed in is kept in a static field.
     */
    public static boolean init(Context context)
    {
    	mContext	= context;
    	mSP   		= PreferenceManager.getDefaultSharedPreferences(mContext);      
    	mEditor 	= mSP.edit();
    	L.i(TAG, "初始化配置信息...");

    	return true;
    }
    
    public static synchronized boolean putInt(String strKey,int iValue)
    {
    	if ( mSP == null )
    		return false;
    	
    	mEditor.putInt(strKey, iValue);
    	// commit writes synchronously, but its result is discarded, so true here means only that
    	// init has run.
    	mEditor.commit();
    	
    	return true;
    }
    
    public static synchronized boolean putLong(String strKey,long lValue)
    {
    	if ( mSP == null )
    		return false;
    	
    	mEditor.putLong(strKey, lValue);
    	mEditor.commit();
    	
    	return true; 
    }
    
    /**
     * fValue is a boxed Float, so passing null throws NullPointerException when it is unboxed.
     */
    public static synchronized boolean putFloat(String strKey,Float fValue)
    {
    	if ( mSP == null )
    		return false;
    	
    	mEditor.putFloat(strKey, fValue);
    	mEditor.commit();
    	
    	return true; 
    }
    
    public static synchronized boolean putString(String strKey,String strValue)
    {
    	if ( mSP == null )
    		return false;
    	
    	mEditor.putString(strKey, strValue);
    	mEditor.commit();
    	
    	return true;
    }
    
    public static synchronized boolean putBoolean(String strKey,boolean bValue)
    {
    	if ( mSP == null )
    		return false;
    	
    	mEditor.putBoolean(strKey, bValue);
    	mEditor.commit();
    	
    	return true;
    }
    
    /**
     * There is no check on mSP here, so calling this before init throws NullPointerException.
     */
    public static synchronized int getInt(String strKey, int iDefalut) {
        return mSP.getInt(strKey, iDefalut);
    }
    
    public static synchronized int getInt(String strKey) 
    {
    	int iDefalut = 0;
        return mSP.getInt(strKey, iDefalut);
    }
    
    public static synchronized long getLong(String strKey, long lDefalut) {
    	
    	return mSP.getLong(strKey, lDefalut); 
   }
    
    public static synchronized long getLong(String strKey) 
    {
    	long lDefalut = 0;
    	return mSP.getLong(strKey, lDefalut);
    }
    
    /**
     * The empty catch covers both an uninitialised mSP and a key stored with another type, such as
     * a String. In both cases fDefalut is returned.
     */
    public static synchronized float getFloat(String strKey, float fDefalut) {
    	float rt=fDefalut;
    	try {
    		rt=mSP.getFloat(strKey, fDefalut);
        } 
        catch(Exception ex) {
        }
        return rt; 
   }
    
    /**
     * Unlike the two-argument form, this one has no try, so the same failures throw here.
     */
    public static synchronized float getFloat(String strKey) 
    {
    	float fDefalut = 0;
    	return mSP.getFloat(strKey, fDefalut);
    }
    
    public static synchronized String getString(String strKey) 
    {
    	String strDefalut = "";
    	return mSP.getString(strKey, strDefalut);
    }
    
    public static synchronized String getString(String strKey,String strDefalut) 
    {
    	return mSP.getString(strKey, strDefalut);
    }
    
    public static synchronized boolean getBoolean(String strKey,boolean bDefalut) 
    {
    	boolean rt=bDefalut;
    	try {
    		rt=mSP.getBoolean(strKey, bDefalut);
        } 
        catch(Exception ex) {
        }
        return rt; 
    }
    
    /**
     * Behaves like getBoolean(strKey, false), including swallowing exceptions.
     */
    public static synchronized boolean getBoolean(String strKey) 
    {
    	boolean rt=false;
    	try {
    		rt=mSP.getBoolean(strKey, false);
        } 
        catch(Exception ex) {
        }
        return rt; 
    }
	
}
