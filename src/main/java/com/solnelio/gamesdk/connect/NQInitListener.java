/*
 * Callback pair for the init outcome; both methods receive an int result code.
 */
package com.solnelio.gamesdk.connect;

public interface NQInitListener {
	public void onInitSuccess(int code);

	public void onInitFail(int code);
}
