/*
 * Shows a promotional image from a push payload in a dialog that cannot be cancelled by back or by
 * touches outside it. onCreate parses the JSON for an image URL, a jump URL and an optional
 * close-button image, and dismisses at once if the JSON is malformed or has no image URL. The
 * image is sized to the screen and loaded through ImageDownloaderTask. Tapping it turns the jump
 * URL into an Intent, starts it, reports the click with the stored clickPushMap through NQApi and
 * closes; the close button only dismisses.
 */
package com.solnelio.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnelio.gamesdk.common.model.net.NQApi;
import com.solnelio.gamesdk.utils.ImageDownloaderTask;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQUtils;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NQJumpInfoDialog extends Dialog {

    private final Context mContext;
    private ImageView solnelio_jumpinfo_img;
    private ImageView solnelio_jumpinfo_close;
    private String json_push;
    private String image_url;
    private String jump_url;
    private String close_btn_img;
    /**
     * Passed unchanged to NQApi.clickPush after a jump starts.
     */
    private Map<String, String> clickPushMap;

    public NQJumpInfoDialog(Context context, int theme, Map<String, String> clickPushMap, String json_push) {
        super(context, theme);
        mContext = context;
        this.json_push = json_push;
        this.clickPushMap = clickPushMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NQUtils.addRInfo(mContext, "layout", "nqsdk_push_jumpinfo"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        try {
            JSONObject jsonObject = new JSONObject(json_push);
            // optString yields an empty string for a missing key, so absent fields reach the
            // isEmpty checks below instead of throwing.
            image_url = jsonObject.optString("image_url");
            jump_url = jsonObject.optString("jump_url");
            close_btn_img = jsonObject.optString("close_btn_img");
            if (TextUtils.isEmpty(image_url)) {
                LogUtil.d("json_push image_url empty");
                // Returning right after dismiss skips the view setup, so nothing is loaded or
                // bound for a payload with nothing to show.
                dismiss();
                return;
            }
            LogUtil.d("close_btn_img:" + close_btn_img);
        } catch (JSONException e) {
            LogUtil.d("json_push error:" + e);
            dismiss();
            return;
        }

        solnelio_jumpinfo_img = findViewById(NQUtils.addRInfo(mContext, "id", "solnelio_jumpinfo_img"));
        // Example: on a 1080x1920 screen the image is 972 pixels wide and at most 1536 high, and
        // adjustViewBounds keeps its aspect ratio within those limits.
        int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenheight = mContext.getResources().getDisplayMetrics().heightPixels;
        solnelio_jumpinfo_img.setAdjustViewBounds(true);
        solnelio_jumpinfo_img.setMaxHeight((int) (screenheight * 0.8f));

        ViewGroup.LayoutParams layoutParams = solnelio_jumpinfo_img.getLayoutParams();
        layoutParams.width = (int) (screenwidth * 0.9f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        solnelio_jumpinfo_img.setLayoutParams(layoutParams);

        solnelio_jumpinfo_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(jump_url)) {
                    LogUtil.d("jump_url empty");
                    return;
                }
                Intent intent = null;
                try {
                    // URI_INTENT_SCHEME accepts intent: URIs with their extras as well as plain
                    // links; a parse failure leaves intent null and the tap is ignored.
                    intent = Intent.parseUri(jump_url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    LogUtil.d("json_push error:" + e);
                }
                if (intent == null) {
                    return;
                }
                // Adding the browsable category and clearing the component and selector leaves
                // only implicit resolution against activities that declare that category, so the
                // URI cannot pick an exact component to launch.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // The click is reported and the dialog closed only after startActivity returns; if
                // it throws, for example when no activity handles the intent, the error is logged
                // and the dialog stays open.
                try {
                    mContext.startActivity(intent);
                    NQApi.getInstance().clickPush(clickPushMap);
                    dismiss();
                } catch (Exception e) {
                    LogUtil.d("jump_url start error:" + e);
                }
            }
        });

        ImageDownloaderTask.load(image_url, solnelio_jumpinfo_img);

        solnelio_jumpinfo_close = findViewById(NQUtils.addRInfo(mContext, "id", "solnelio_jumpinfo_close"));
        solnelio_jumpinfo_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // With no close-button image in the payload, a bundled drawable looked up by name is used
        // instead.
        if (TextUtils.isEmpty(close_btn_img)) {
            solnelio_jumpinfo_close.setImageResource(NQUtils.addRInfo(mContext, "drawable", "authsdk_privacyclose_bg"));
        } else {
            ImageDownloaderTask.load(close_btn_img, solnelio_jumpinfo_close);
        }
    }
}
