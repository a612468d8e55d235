/*
 * Holds the process-wide list of IReporter implementations and relays every SDK entry point (app
 * and activity lifecycle, plugin init, login, role submission, payment, logout, exit and forwarded
 * results) to each of them in insertion order. Listeners and callbacks are passed through
 * unchanged, so with several reporters the same NQSDKCallBack or NQLoginListener may be invoked by
 * more than one of them. A reporter that throws ends the loop, and reporters after it miss that
 * event.
 */
package com.solnelio.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.connect.NQSDKCallBack;

import java.util.ArrayList;
import java.util.List;

public class NQEventReporter {

	/**
	 * Single shared instance created at class load; all dispatch goes through this one reporter
	 * list.
	 */
	private static final NQEventReporter instance = new NQEventReporter();

	public static NQEventReporter getInstance() {
		return instance;
	}

	/**
	 * Insertion order is dispatch order, so a reporter added earlier always handles each event
	 * first; the list is not synchronised, so add reporters before dispatching starts.
	 */
	private List<IReporter> reporters = new ArrayList<IReporter>();

	/**
	 * Duplicates by equals are ignored, keeping each reporter to one call per event.
	 */
	public void addReporter(IReporter reporter) {
		if(reporters.contains(reporter)){
			return;
		}
		reporters.add(reporter);
	}

	public void onAppCreate(Application application) {
		for (IReporter r : reporters) {
			r.onAppCreate(application);

		}
	}

	public void onAppAttachBaseContext(Application application) {
		for (IReporter r : reporters) {
			r.onAppAttachBaseContext(application);
		}
	}

	public void onCreate(Activity context, Bundle savedInstanceState) {
		for (IReporter r : reporters) {
			r.onCreate(context, savedInstanceState);
		}
	}

	public void onInitPlugin(Activity activity, NQSDKCallBack listener) {
		for (IReporter r : reporters) {
			r.onInitPlugin(activity, listener);
		}
	}

	public void onLogin(Activity activity, NQLoginListener listener) {
		for (IReporter r : reporters) {
			r.onLogin(activity, listener);
		}
	}

	public void onSubmitExtend(UserExtraParams userExtraParams) {
		for (IReporter r : reporters) {
			r.onSubmitExtend(userExtraParams);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode,Intent data){
		for (IReporter r : reporters) {
			r.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPay(Activity activity,PayParams payParams) {
		for (IReporter r : reporters) {
			r.onPay(activity,payParams);
		}
	}

	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		for (IReporter r : reporters) {
			r.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	public void onLogout(Activity activity, NQSDKCallBack callBack){
		for(IReporter r:reporters){
			r.onLogout(activity,callBack);
		}
	}

	/**
	 * NQEventReporters only shows a dialog here and returns, so reporters after it in the list are
	 * still called before the user answers.
	 */
	public void onExit(NQSDKCallBack callBack){
		for(IReporter r:reporters){
			r.onExit(callBack);
		}
	}

	public void onPause(Activity activity){
		for(IReporter r:reporters){
			r.onPause(activity);
		}
	}

	public void onResume(Activity activity){
		for(IReporter r:reporters){
			r.onResume(activity);
		}
	}

	public void onDestroy(){
		for(IReporter r:reporters){
			r.onDestroy();
		}
	}

}
