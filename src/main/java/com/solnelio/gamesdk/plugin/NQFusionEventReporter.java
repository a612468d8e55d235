/*
 * Process-wide fan-out for iFusionReporter implementations, covering more of the activity
 * lifecycle than NQEventReporter: besides init, login, pay, role submission, logout and exit, it
 * relays start, restart, stop, back press and new intent. Pause, resume, destroy, stop, start,
 * restart, back-press and exit calls carry no arguments, so a reporter that needs the activity
 * must keep the one it got from onCreate or onInitPlugin. Dispatch follows insertion order and
 * stops at the first reporter that throws.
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

public class NQFusionEventReporter {

	/**
	 * Eagerly created singleton shared by every caller.
	 */
	private static final NQFusionEventReporter instance = new NQFusionEventReporter();

	public static NQFusionEventReporter getInstance() {
		return instance;
	}

	/**
	 * Insertion order is dispatch order; the list is unsynchronised, so reporters should be added
	 * before events start, since adding during a loop throws ConcurrentModificationException.
	 */
	private List<iFusionReporter> reporters = new ArrayList<iFusionReporter>();

	/**
	 * Reporters equal to one already present are ignored, so each gets one call per event.
	 */
	public void addReporter(iFusionReporter reporter) {
		if(reporters.contains(reporter)){
			return;
		}
		reporters.add(reporter);
	}

	public void onAppCreate(Application application) {
		for (iFusionReporter r : reporters) {
			r.onAppCreate(application);

		}
	}

	public void onAppAttachBaseContext(Application application) {
		for (iFusionReporter r : reporters) {
			r.onAppAttachBaseContext(application);
		}
	}

	public void onInitPlugin(Activity activity, NQSDKCallBack listener) {
		for (iFusionReporter r : reporters) {
			r.onInitPlugin(activity, listener);
		}
	}

	public void onLogin(Activity activity, NQLoginListener listener) {
		for (iFusionReporter r : reporters) {
			r.onLogin(activity, listener);
		}
	}

	public void onPay(Activity activity,PayParams payParams) {
		for (iFusionReporter r : reporters) {
			r.onPay(activity,payParams);
		}
	}

	public void onSubmitExtend(UserExtraParams userExtraParams) {
		for (iFusionReporter r : reporters) {
			r.onSubmitExtend(userExtraParams);
		}
	}

	/**
	 * Unlike IReporter.onLogout, no callback is passed, so this dispatch returns no result to its
	 * caller.
	 */
	public void onLogout(Activity activity){
		for(iFusionReporter r:reporters){
			r.onLogout(activity);
		}
	}

	public void onExit(){
		for(iFusionReporter r:reporters){
			r.onExit();
		}
	}

	public void onCreate(Activity context, Bundle savedInstanceState){
		for(iFusionReporter r:reporters){
			r.onCreate(context,savedInstanceState);
		}
	}

	/**
	 * No activity is passed; reporters rely on state they stored earlier.
	 */
	public void onPause(){
		for(iFusionReporter r:reporters){
			r.onPause();
		}
	}

	public void onResume(){
		for(iFusionReporter r:reporters){
			r.onResume();
		}
	}

	public void onDestroy(){
		for(iFusionReporter r:reporters){
			r.onDestroy();
		}
	}

	public void onStop(){
		for(iFusionReporter r:reporters){
			r.onStop();
		}
	}

	public void onStart(){
		for(iFusionReporter r:reporters){
			r.onStart();
		}
	}

	public void onRestart(){
		for(iFusionReporter r:reporters){
			r.onRestart();
		}
	}

	public void onBackPressed(){
		for (iFusionReporter r:reporters){
			r.onBackPressed();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode,Intent data){
		for (iFusionReporter r : reporters) {
			r.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		for (iFusionReporter r : reporters) {
			r.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	/**
	 * The same Intent object goes to each reporter in turn.
	 */
	public void onNewIntent(Intent intent){
		for (iFusionReporter r : reporters){
			r.onNewIntent(intent);
		}
	}
}
