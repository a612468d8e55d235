// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth), which can't be had.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result of PhoneNumberAuthHelper, read from the JSON it hands its listeners.
 */
public class TokenRet {

    private String code;
    private String token;
    private String requestId;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = object.optString("code", null);
            ret.token = object.optString("token", null);
            ret.requestId = object.optString("requestId", null);
            return ret;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a result: " + json, e);
        }
    }

    public String getCode() {
        return code;
    }

    /** The carrier token, only on code 600000. */
    public String getToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }
}
