/*
 * Retrofit description of three chat calls, each identified by the device's imei. They fetch the
 * chat with its newest page, fetch an older page by number, and post a form-encoded message with
 * the chat's id.
 */
package com.alrorex.android.navigation.chat.network;

import com.alrorex.android.navigation.chat.model.GetEarlierMessagesResult.GetEarlierMessagesResult;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.GetMessagesResult;
import com.alrorex.android.navigation.tasks_navigation.model.BasicResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatApiInterface {

    @GET("chat")
    Call<GetMessagesResult> getMessages(@Query("imei") String imei);

    /**
     * Older pages come from a separate path and parse as GetEarlierMessagesResult, a page of
     * messages plus its status.
     */
    @GET("chat/messages")
    Call<GetEarlierMessagesResult> getEarlierMessages(@Query("imei") String imei,
                                                      @Query("page") int page);

    @FormUrlEncoded
    @POST("chat/messages")
    Call<BasicResult> sendMessage(@Field("imei") String imei,
                                  @Field("message") String message,
                                  @Field("chat_id") String chatId);
}
