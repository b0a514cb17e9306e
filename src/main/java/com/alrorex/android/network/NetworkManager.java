/*
 * Builds and caches one Retrofit instance and the API proxies created from it, and forms plain URL
 * strings for chat and location updates, all from the "selected_server" preference. The two login
 * getters always reset and rebuild, against either the stored server or the demo server. The task
 * and chat getters build lazily and otherwise reuse whatever instance is current, including one
 * built by getLoginApiDemo. reset clears all four static fields, so the next getter rebuilds. The
 * HTTP client uses the platform's default trust store, sends "Connection: close" with each
 * request, times out after 30 seconds and caches responses in the app's cache directory.
 */
package com.alrorex.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrorex.android.login.network.LoginApiInterface;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.Meta;
import com.alrorex.android.navigation.chat.model.NewMessageResult.Chattable;
import com.alrorex.android.navigation.chat.network.ChatApiInterface;
import com.alrorex.android.navigation.chat.network.MetaTypeAdapter;
import com.alrorex.android.navigation.tasks_navigation.network.TasksApiInterface;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * This is the maximum size passed to OkHttp's Cache, which counts bytes, so the disk cache is
     * 1024 bytes.
     */
    private static final long HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 1024;
    private static final long CONNECTION_TIMEOUT_IN_SECONDS = 30;

    /**
     * Used whenever "selected_server" is unset, which is read as the "-" default.
     */
    private static final String DEFAULT_BASE_URL = "http://europe.example";

    private static final String TRACKER_APP_ENDPOINT = "/api/v2/tracker/";
    /**
     * Used only when the stored server starts with "https"; otherwise getChatUrl appends ":9001".
     */
    private static final String TRACKER_APP_CHAT_PORT = ":9002";
    private static final String TRACKER_APP_UPDATE_LOCATION_PORT = ":6055";

    /**
     * All API proxies are created from this one instance. It is null until the first getter runs,
     * and again after reset.
     */
    private static Retrofit sRetrofit;
    private static LoginApiInterface sLoginApiInterface;
    private static TasksApiInterface sTasksApiInterface;
    private static ChatApiInterface sChatApiInterface;

    /**
     * Outcome codes; TasksListPresenter stores SUCCESS as its download status on a non-empty
     * result.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;

    public static final  String DEMO_SERVER = "http://demo.example";

    // region Constructor & Initializations
    private static void createRetrofit(Context context, boolean demoServer) {
        // Lenient parsing accepts loosely formed JSON. Meta and Chattable values go through the
        // registered custom adapters instead of default reflection.
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(Meta.class, new MetaTypeAdapter())
                .registerTypeAdapter(Chattable.class, new Chattable.ChattableDeserializer())
                .create();
        sRetrofit = new Retrofit.Builder()
                // Note: Final url should end with "/"
                .baseUrl(getSelectedServer(context, demoServer))
                .client(getOkHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static LoginApiInterface getLoginApi(Context context) {
        // A login builds the client for its own server; one built before for another is dropped.
        reset();
        createRetrofit(context, false);
        sLoginApiInterface = sRetrofit.create(LoginApiInterface.class);

        return sLoginApiInterface;
    }

    public static LoginApiInterface getLoginApiDemo(Context context) {
        // A login builds the client for its own server; one built before for another is dropped.
        reset();
        createRetrofit(context, true);
        sLoginApiInterface = sRetrofit.create(LoginApiInterface.class);

        return sLoginApiInterface;
    }

    public static TasksApiInterface getTasksApi(Context context) {
        // If an instance already exists it is reused whatever server it was built for, so after
        // getLoginApiDemo the task API also talks to the demo server.
        if (sRetrofit == null)
            createRetrofit(context, false);
        // This stays in step with sRetrofit because reset clears both together, so a proxy is
        // never kept from an instance that was dropped.
        if (sTasksApiInterface == null)
            sTasksApiInterface = sRetrofit.create(TasksApiInterface.class);

        return sTasksApiInterface;
    }

    public static ChatApiInterface getChatApi(Context context) {
        if (sRetrofit == null)
            createRetrofit(context, false);
        if (sChatApiInterface == null)
            sChatApiInterface = sRetrofit.create(ChatApiInterface.class);

        return sChatApiInterface;
    }
    // endregion

    // region HTTP client, with the platform's certificate and host name checks
    private static OkHttpClient getOkHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the platform's default certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // The first trust manager is cast to X509TrustManager. Any exception in this block is
            // rethrown unchecked, so the client build fails instead of going on without these
            // settings.
            builder.sslSocketFactory(sslSocketFactory,(X509TrustManager)trustManagers[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At NONE the interceptor is attached but logs nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);  // change Level whenever needed

        // disable sockets pooling
        builder.addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The header is added to every outgoing request before it goes down the
                        // chain.
                        Request request = chain.request().newBuilder()
                                .addHeader("Connection", "close")
                                .build();

                        return chain.proceed(request);
                    }
                });

        builder.connectTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);

        // http response caching
        if (context != null) {
            File baseDir = context.getCacheDir();
            if (baseDir != null) {
                File cacheDir = new File(baseDir, "HttpResponseCache");
                builder.cache(new Cache(cacheDir, HTTP_RESPONSE_DISK_CACHE_MAX_SIZE));
            }
        }

        return builder.build();
    }
    // endregion HTTP client

    private static String getSelectedServer(Context context, boolean demoServer) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The demo flag ignores the stored preference completely.
        String server_url = demoServer ? DEMO_SERVER : preferences.getString("selected_server", "-");

        if (server_url.equals("-")) {
            return DEFAULT_BASE_URL + TRACKER_APP_ENDPOINT;
        } else {
            return server_url + TRACKER_APP_ENDPOINT;
        }
    }

    public static String getChatUrl(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String serverURL = preferences.getString("selected_server", "-");
        String wssORhttps = serverURL.substring(0, Math.min(serverURL.length(), 5));
        String portURL;
        if (wssORhttps.equals("https"))
            portURL = TRACKER_APP_CHAT_PORT;
        else
            portURL = ":9001";

        String url;
        // The "-" default never starts with "https", so an unset server gives DEFAULT_BASE_URL +
        // ":9001".
        if (serverURL.equals("-")) {
            url =  DEFAULT_BASE_URL + portURL;
        } else {
            url = serverURL + portURL;
        }
        Log.d("urlWhenget", url);
        return url;
    }

    public static String getLocationsUpdateUrl(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String serverURL = preferences.getString("selected_server", "-");

        if (serverURL.equals("-")) {
            return DEFAULT_BASE_URL + TRACKER_APP_UPDATE_LOCATION_PORT;
        } else {
            return serverURL + TRACKER_APP_UPDATE_LOCATION_PORT;
        }
    }

    // To reset everything
    public static void reset() {
        // All four are cleared together so that no cached proxy outlives the Retrofit instance it
        // was created from.
        sRetrofit = null;
        sLoginApiInterface = null;
        sTasksApiInterface = null;
        sChatApiInterface = null;
    }
}
