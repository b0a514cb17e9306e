/*
 * Turns each position from a PositionProvider into one HTTP GET on OkHttp's background threads.
 * The update address from NetworkManager gets id, timestamp, lat, lon and batt query parameters. A
 * failed request is logged, not retried, and no result goes back to the provider.
 */
package com.alrorex.android.navigation.settings.network;

import android.content.Context;
import android.util.Log;

import com.alrorex.android.navigation.settings.model.Position;
import com.alrorex.android.navigation.settings.providers.PositionProvider;
import com.alrorex.android.network.NetworkManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each accepted position to the server's location port as query parameters.
 */
public class PositionSender implements PositionProvider.PositionListener {

    private static final String TAG = PositionSender.class.getSimpleName();

    private final Context mContext;
    /**
     * One client serves all sends, so its connections and threads are reused.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public PositionSender(Context context) {
        mContext = context;
    }

    @Override
    public void onPositionUpdate(Position position) {
        // HttpUrl.get throws IllegalArgumentException when the address is not a valid http or
        // https URL.
        HttpUrl url = HttpUrl.get(NetworkManager.getLocationsUpdateUrl(mContext)).newBuilder()
                .addQueryParameter("id", position.getDeviceId())
                .addQueryParameter("timestamp", String.valueOf(position.getTime().getTime() / 1000))
                .addQueryParameter("lat", String.valueOf(position.getLatitude()))
                .addQueryParameter("lon", String.valueOf(position.getLongitude()))
                .addQueryParameter("batt", String.valueOf(position.getBattery()))
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp background thread.
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: error=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection. The body is never read.
                response.close();
            }
        });
    }
}
