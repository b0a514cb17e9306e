/*
 * Retrofit description of the login call: a form-encoded POST to "login" with the device's imei,
 * answered as a LoginResult.
 */
package com.alrorex.android.login.network;

import com.alrorex.android.login.model.LoginResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApiInterface {

    @FormUrlEncoded
    @POST("login")
    Call<LoginResult> login(@Field("imei") String imei);
}
