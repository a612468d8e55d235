/*
 * Builds its whole layout in code in onCreate, with no XML: a vertical LinearLayout with a message
 * TextView above a retry Button. The only way out is the button, which dismisses the dialog and
 * then calls the listener, so the listener runs after the dialog is gone. getInstance always
 * builds a fresh dialog, and the caller still has to call show.
 */
package com.solnelio.mobile.h5;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when the game page fails to load: an error message and a retry button, which closes the
 * dialog and calls the listener. Back and outside touches do not close it.
 */
public class H5ErrorDialog extends Dialog {

    public interface onRetryButtonClickListener {
        void onRetryButtonClick();
    }

    private final onRetryButtonClickListener listener;

    private H5ErrorDialog(Activity activity, onRetryButtonClickListener listener) {
        super(activity);
        this.listener = listener;
    }

    public static H5ErrorDialog getInstance(Activity activity, onRetryButtonClickListener listener) {
        return new H5ErrorDialog(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is called last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        // 20 dp converted by hand with the density and truncated, e.g. 60 px at density 3.
        int padding = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(getContext());
        message.setText("网络连接失败，请检查网络后重试");
        layout.addView(message);

        Button retry = new Button(getContext());
        retry.setText("重试");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Requires a non-null listener from getInstance, or tapping retry throws after the
                // dismiss.
                listener.onRetryButtonClick();
            }
        });
        layout.addView(retry);

        setContentView(layout);
    }
}
