/*
 * Keeps one shared list of activities so the app can finish all of them at once. Activities
 * register and unregister themselves through addActivity and removeActivity. exit finishes every
 * registered activity, and exitProcess does the same and then ends the process. If an exception is
 * thrown inside either loop, it is logged and the remaining activities are not finished.
 */
package com.mimelor.itpms.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ExitApplication extends Application{
    private List<Activity> list=new ArrayList<Activity>();
    private static ExitApplication instance;
    public static final String TAG="ExitApplication";

    /**
     * Each construction, including one made by the framework, replaces the static instance that
     * getInstance returns.
     */
    public ExitApplication(){
        instance=this;
    }

    public static ExitApplication getInstance(){
        if(null==instance){
            instance=new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity){
        list.add(activity);
    }

    public void removeActivity(Activity activity){
        list.remove(activity);
    }

    public void exit(){
        try{
            for(Activity activity:list){
                L.i(TAG,activity.toString());
                activity.finish();
            }
        }catch(Exception e){
            Log.i(TAG,e.toString());
        }
    }

    public void exitProcess(){
        try{
            for(Activity activity:list){
                L.i(TAG,activity.toString());
                activity.finish();
            }
            // Reached only when the loop above finishes without throwing.
            System.exit(0);
        }catch(Exception e){
            Log.i(TAG,e.toString());
        }
    }
}
