/*
 * Records what the SDK reports back through NQSDKCallBack. Every callback appends its result code
 * to one shared list in the order the calls arrive, so a test can assert the sequence; the login
 * callback also keeps the user bean it was handed.
 */
package com.solnelio.gamesdk;

import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.connect.NQSDKCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of the SDK in tests: keeps every result code it is given, in order.
 */
public class RecordingCallBack implements NQSDKCallBack {

    public final List<Integer> results = new ArrayList<>();
    public LoginBean user;

    @Override
    public void onInitResult(int result) {
        results.add(result);
    }

    @Override
    public void onLoginResult(LoginBean userInfo, int result) {
        // Overwritten on each login result, null included, so only the latest user is kept.
        user = userInfo;
        results.add(result);
    }

    @Override
    public void onLogoutResult(int result) {
        results.add(result);
    }

    @Override
    public void onExitResult(int result) {
        results.add(result);
    }

    @Override
    public void onPayResult(int result) {
        results.add(result);
    }
}
