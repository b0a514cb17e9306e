/*
 * Retrofit calls for tasks: the task list is fetched by device identifier as a query parameter,
 * and a task's new status is posted as form fields, with an overload that also sends a signature.
 */
package com.alrorex.android.navigation.tasks_navigation.network;

import com.alrorex.android.navigation.tasks_navigation.model.BasicResult;
import com.alrorex.android.navigation.tasks_navigation.model.TasksListResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TasksApiInterface {

    @GET("tasks")
    Call<TasksListResult> getTasksList(@Query("imei") String imei);

    @FormUrlEncoded
    @POST("tasks/{task_id}/status")
    Call<BasicResult> updateTaskStatus(@Path("task_id") String taskId,
                                       @Field("imei") String imei,
                                       @Field("status") String status);

    /**
     * Same path as the overload above; Retrofit tells the two apart only by their Java signatures,
     * and this four-argument form adds the signature field to the form body.
     */
    @FormUrlEncoded
    @POST("tasks/{task_id}/status")
    Call<BasicResult> updateTaskStatus(@Path("task_id") String taskId,
                                       @Field("imei") String imei,
                                       @Field("status") String status,
                                       @Field("signature") String signature);
}
