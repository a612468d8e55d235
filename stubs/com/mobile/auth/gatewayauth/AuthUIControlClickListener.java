// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth), which can't be had.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Told about taps on the carrier's own controls of the sign-in page.
 */
public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String json);
}
