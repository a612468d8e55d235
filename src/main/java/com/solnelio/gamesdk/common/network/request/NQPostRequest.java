/*
 * Retrofit interface for a form-encoded POST to a URL supplied per call, with caller-supplied
 * headers and a field map sent as form fields, returning the raw body.
 */
package com.solnelio.gamesdk.common.network.request;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface NQPostRequest {

    @FormUrlEncoded
    @POST
    Call<ResponseBody>  post(@HeaderMap Map<String, String> header, @Url String url, @FieldMap Map<String, String> maps);

}
