package com.alrorex.android;

import android.app.Application;

import com.alrorex.android.network.NetworkManager;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class MainApplication extends Application {

    private Socket mSocket;

    /**
     * The one chat socket. It is created when first asked for, since the server is chosen at login.
     */
    public Socket getSocket() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(NetworkManager.getChatUrl(this));
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
