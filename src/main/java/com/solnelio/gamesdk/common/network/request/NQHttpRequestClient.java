/*
 * Sends HTTP requests through one shared Retrofit instance and reports results to an
 * NQResultHandler, through three entry points: a GET whose body is parsed whole into a class, a
 * POST whose parameters pass through NQBaseParams and whose reply is unwrapped from an NQBaseData
 * envelope, and a POST with unencrypted parameters whose body is parsed whole into a type. Each
 * method first checks connectivity and, when offline, reports onFail without ever calling onStart.
 * Otherwise it calls onStart, enqueues the call asynchronously and reports through onSuccess or
 * onFail from the callback.
 */
package com.solnelio.gamesdk.common.network.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.solnelio.gamesdk.common.base.NQBaseParams;
import com.solnelio.gamesdk.common.network.NQBaseRetrofitClient;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQGsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 描述：网络请求的客户端
 */

public class NQHttpRequestClient {

    /**
     * Obtained once when the class loads and shared by all three methods; each call creates a
     * fresh NQGetRequest or NQPostRequest proxy from it.
     */
    private static Retrofit mRetrofit = NQBaseRetrofitClient.getInstance().getDefaultRetrofit();

    public static <T> void sendGet(String url, final Class<T> tClass, final NQResultHandler<T> resultHandler) {

        // The offline check comes before onStart, so on this path the handler receives onFail with
        // no matching onStart. The code "271" is the same number as the 271 case in
        // NQResultHandler.getErr.
        if (resultHandler.isNetDisconnected()) {
            resultHandler.onFail(new NQBaseFail("请检查网络链接", "271"));
            return;
        }
        NQGetRequest getRequest = mRetrofit.create(NQGetRequest.class);
        //对发送请求进行封装

        Call<ResponseBody> call = getRequest.get(url);
        resultHandler.onStart();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Retrofit returns a null body for non-2xx HTTP status codes, so a server error
                // such as 500 lands here as an invalid-body failure rather than in onFailure.
                ResponseBody body = response.body();
                if (body == null) {
                    resultHandler.onFail(new NQBaseFail("无效返回体", "273"));
                    return;
                }
                try {
                    // string() reads the whole body into memory and closes it, so it can be called
                    // only once per response.
                    String bodyString = body.string();
                    // Uses its own Gson with a date format instead of NQGsonUtils. The whole body
                    // is parsed into tClass with no state check; a body that is not such JSON
                    // reaches onFail.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    T t = gson.fromJson(bodyString, tClass);
                    resultHandler.onSuccess(t);
                } catch (IOException | JsonParseException e) {
                    resultHandler.onFail(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors such as no connection, a timeout or a cancellation arrive here;
                // unlike the two POST methods, this path neither logs nor hides the progress
                // dialog.
                resultHandler.onFail(t);
            }
        });
    }

    /**
     * POST请求，参数经NQBaseParams封装，返回数据中的data解析为type
     */
    public static <T> void sendPost(String url, Object params, final Type type, final NQResultHandler<T> resultHandler) {
        if (resultHandler.isNetDisconnected()) {
            resultHandler.onFail(new NQBaseFail("请检查网络", "271"));
            return;
        }
        resultHandler.onStart();

        NQPostRequest postRequest = mRetrofit.create(NQPostRequest.class);
        HashMap<String, String> headMap = new HashMap<>();
        // The two POST methods send the same fixed header map through the @HeaderMap parameter of
        // NQPostRequest.
        headMap.put("Content-Length", "4096");

        LogUtil.d("sendPost-url:" + url);
        // Parameters go through NQBaseParams(params).getParams(). sendPost2 uses getNoEncryptParams
        // instead.
        Call<ResponseBody> call = postRequest.post(headMap, url, new NQBaseParams<>(params).getParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) {
                    resultHandler.onFail(new NQBaseFail("无效返回体", "273"));
                    return;
                }
                try {
                    String bodyString = body.string();
                    // The first parse is into the NQBaseData envelope; a null result is reported
                    // with the same 273 failure used for a missing body.
                    NQBaseData baseData = NQGsonUtils.getInstance().fromJson(bodyString, NQBaseData.class);
                    if (baseData == null) {
                        resultHandler.onFail(new NQBaseFail("无效返回体", "273"));
                        return;
                    }
                    LogUtil.d("sendPost-body:" + baseData.toString());
                    // Only state 1 counts as success. The data is then serialized back to JSON and
                    // parsed again into type, because the envelope class does not know the
                    // caller's type: {"state":1,"data":{"uid":"7"}} gives the JSON {"uid":"7"},
                    // which is parsed into type. Any other state turns message and code into an
                    // NQBaseFail, so code 1002, for example, becomes the string "1002".
                    if (baseData.getState() == 1) {
                        String dataJson = NQGsonUtils.getInstance().toJson(baseData.getData());
                        T t = NQGsonUtils.getInstance().fromJson(dataJson, type);
                        resultHandler.onSuccess(t);
                    } else {
                        NQBaseFail baseFail = new NQBaseFail(baseData.getMessage(), String.valueOf(baseData.getCode()));
                        resultHandler.onFail(baseFail);
                    }
                } catch (IOException | JsonParseException e) {
                    resultHandler.onFail(e);
                }

            }

            /**
             * <h1>网络请求出错调用的方法</h1>
             */
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.e("sendPost-onFailure:" + t);
                // The progress dialog is hidden only on a transport failure; on every onResponse
                // path, success or failure, hiding it is left to the handler.
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                resultHandler.onFail(t);
            }
        });
    }


    /**
     * POST请求，参数不加密，整个返回体解析为type
     */
    public static <T> void sendPost2(String url, Object params, final Type type, final NQResultHandler<T> resultHandler) {
        if (resultHandler.isNetDisconnected()) {
            resultHandler.onFail(new NQBaseFail("请检查网络", "271"));
            return;
        }
        resultHandler.onStart();
        NQPostRequest postRequest = mRetrofit.create(NQPostRequest.class);

        HashMap<String, String> mapHead = new HashMap<>();
        LogUtil.d("sendPost2-url:" + url);
        mapHead.put("Content-Length", "4096");
        // The true argument is paired with getNoEncryptParams below, and the same baseParams
        // object feeds both the log line and the request.
        NQBaseParams baseParams = new NQBaseParams<>(params, true);
        LogUtil.d("sendPost2-baseParams:" + baseParams.getNoEncryptParams());
        Call<ResponseBody> call = postRequest.post(mapHead, url, baseParams.getNoEncryptParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) {
                    resultHandler.onFail(new NQBaseFail("无效返回体", "273"));
                    return;
                }
                try {
                    String bodyString = body.string();
                    // There is no state check here: whatever JSON arrives is passed to onSuccess,
                    // so type must model the full response envelope; a body that is not such JSON
                    // reaches onFail.
                    T object = NQGsonUtils.getInstance().fromJson(bodyString, type);
                    resultHandler.onSuccess(object);
                } catch (IOException | JsonParseException e) {
                    resultHandler.onFail(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.e("sendPost2-onFailure:" + t);
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                resultHandler.onFail(t);
            }
        });
    }


}
