/*
 * Keeps one process-wide list of AdReporter implementations and relays each lifecycle, init,
 * registration, payment and result event to all of them in the order they were added.
 * NQEventReporters forwards app creation, activity creation, pause, resume, init, activity-result
 * and permission-result calls here. Every method is a plain loop, so an empty list makes each call
 * a no-op, and a reporter that throws stops the loop before later reporters see that event.
 */
package com.solnelio.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class NQAdEventReporter {

    /**
     * Eagerly created singleton; getInstance always returns this same object, so every caller
     * shares one reporter list.
     */
    private static final NQAdEventReporter instance = new NQAdEventReporter();

    public static NQAdEventReporter getInstance() {
        return instance;
    }

    /**
     * Plain ArrayList with no locking: reporters should be added before events flow, because
     * adding one during a for-each loop below, including from inside a reporter callback, throws
     * ConcurrentModificationException.
     */
    private List<AdReporter> reporters = new ArrayList<AdReporter>();


    /**
     * List.contains compares with equals, so a reporter added twice still receives each event
     * once; a null added here would make every dispatch loop throw NullPointerException.
     */
    public void addReporter(AdReporter adReporter) {
        if(reporters.contains(adReporter)) return;
        reporters.add(adReporter);
    }

    public void onAppCreate(Application application){
        for(AdReporter report:reporters){
            report.onAppCreate(application);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState){
        for(AdReporter report:reporters){
            report.onCreate(activity,savedInstanceState);
        }
    }

    public void onPause(Activity activity){
        for(AdReporter report:reporters){
            report.onPause(activity);
        }
    }

    public void onResume(Activity activity){
        for(AdReporter report:reporters){
            report.onResume(activity);
        }
    }

    public void onInitPlugin(Activity activity){
        for(AdReporter report:reporters){
            report.onInitPlugin(activity);
        }
    }

    public void onRegister(String registerType,boolean resultOk,boolean is_show_alert_view,Bundle bundle){
        for(AdReporter report:reporters){
            report.onRegister(registerType,resultOk,is_show_alert_view,bundle);
        }
    }

    /**
     * The same Bundle reference goes to each reporter in turn, so any change one reporter makes to
     * it is visible to reporters later in the list.
     */
    public void onPay(boolean isSuccess,Bundle payment){
        for(AdReporter report:reporters){
            report.onPay(isSuccess,payment);
        }
    }

    public void onActivityResult(int requestCode, int resultCode,Intent data){
        for(AdReporter report:reporters){
            report.onActivityResult(requestCode,resultCode,data);
        }
    }


    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        for(AdReporter report:reporters){
            report.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
