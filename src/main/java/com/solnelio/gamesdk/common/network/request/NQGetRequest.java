/*
 * Retrofit interface for a GET to a full URL supplied per call, returning the raw response body
 * with a fixed version header.
 */
package com.solnelio.gamesdk.common.network.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface NQGetRequest {

    @Headers("version:217") //请求版本
    @GET
    Call<ResponseBody> get(@Url String url);

}
