/*
 * Maps any request failure to an int code and a message for onErr, which subclasses implement. An
 * NQBaseFail's text code is parsed, and 272 is used when it is not numeric. Every other throwable
 * gets 272 and a fixed network-failure message, so onErr is always called exactly once.
 */
package com.solnelio.gamesdk.common.network.request;

/**
 * Turns whatever a request failed with into a code and a message: an NQBaseFail keeps its own,
 * anything else (no connection, time-out, unreadable answer) is 272.
 */
public abstract class NQBaseError {

    private static final int CODE_REQUEST_FAILED = 272;

    public void onError(Throwable t) {
        if (t instanceof NQBaseFail) {
            NQBaseFail fail = (NQBaseFail) t;
            int code;
            try {
                // A code such as "1003" becomes 1003, while "abc" or null falls to 272, because
                // parseInt throws NumberFormatException for null too.
                code = Integer.parseInt(fail.getCode());
            } catch (NumberFormatException e) {
                code = CODE_REQUEST_FAILED;
            }
            onErr(code, fail.getMessage());
        } else {
            onErr(CODE_REQUEST_FAILED, "网络请求失败");
        }
    }

    protected abstract void onErr(int errCode, String req_err_msg);
}
