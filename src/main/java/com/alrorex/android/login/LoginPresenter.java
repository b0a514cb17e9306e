/*
 * Backs a login screen, keeping its settings in the default SharedPreferences: the chosen server
 * and its list position, the device identifiers, and the logged-in and remember-me flags, with "-"
 * standing for "not set". The view calls logIn, which checks the identifier and the stored server,
 * sends the request through NetworkManager's Retrofit API, and on success stores the flags and
 * identifiers before redirecting. Every login outcome calls onLoadingFinished before either
 * onError or the redirect. onCreate reads the same flags to skip the login screen later. Helper
 * actions open YouTube, an email chooser, a text popup and a video dialog whose views and Handler
 * are shared through fields with playCircle and updateTimeSeekBar.
 */
package com.alrorex.android.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.common.base.Preconditions;
import com.alrorex.android.BuildConfig;
import com.alrorex.android.R;
import com.alrorex.android.login.model.LoginResult;
import com.alrorex.android.network.NetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter implements LoginContract.Presenter {

    private static final String TAG = LoginPresenter.class.getSimpleName();
    /**
     * The screen this presenter drives; fixed at construction and never null.
     */
    private final LoginContract.View mView;
    private final SharedPreferences mPreferences;
    private final Context mContext;
    /**
     * These four are replaced on each showVideo call and read later by its listeners and the
     * repeating runnable, so they always refer to the most recently opened dialog.
     */
    VideoView mVideoView;
    SeekBar mVolumeSeekBar;
    SeekBar mPlayTimeSeekBar;
    Handler mHandler;


    public LoginPresenter(Context context, @NonNull LoginContract.View view) {
        mContext = context;
        // A null view fails here with a NullPointerException carrying this message, before the
        // presenter registers itself on it.
        this.mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {
        // Auto-login needs both stored flags, and both default to false, so a fresh install always
        // stays on the login screen.
        if (isUserLoggedIn() && isRememberMeChecked()) {
            mView.redirectToMainActivity();
        }

    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean setDeviceIdentifier(String code) {
        Boolean result = true;
        // "-" is the same sentinel getUserSelectedServer returns when nothing is stored, so it is
        // rejected like null, and nothing is written in either case.
        if (code != null && !code.equals("-")) {
            mPreferences.edit().putString("imei", code).apply();
        } else {
            result = false;
            Log.d(TAG, "setDeviceIdentifier: code == null");
            mView.onError(R.string.error_wrong_device_identifier);
        }
        return result;
    }


    @Override
    public boolean setDeviceId(String deviceId) {
        Boolean result = true;
        if (deviceId != null && !deviceId.equals("-")) {
            mPreferences.edit().putString("device_id", deviceId).apply();
        } else {
            result = false;
            Log.d(TAG, "setDeviceId: deviceId == null");
            mView.onError(R.string.error_wrong_device_identifier);
        }
        return result;
    }

    /**
     * Position -1 is the only rejected value; any other int, including other negatives, is stored.
     * The read side defaults to 0.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public boolean setUserSelectedServerPosition(int position) {
        Boolean result = true;
        if (position != -1) {
            // commit writes synchronously, so the new position is already in storage when
            // NetworkManager.reset() runs.
            mPreferences.edit().putInt("selected_server_position", position).commit();
            NetworkManager.reset();
        } else {
            result = false;
            Log.e(TAG, "setUserSelectedServerPosition: position == null");
            mView.onError(R.string.error_happened);
        }
        return result;
    }

    @Override
    public int getUserSelectedServerPosition() {
        return mPreferences.getInt("selected_server_position", 0);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public boolean setUserSelectedServer(String server) {
        Boolean result = true;
        if (server != null && !server.equals("-")) {
            mPreferences.edit().putString("selected_server", server).commit();
        } else {
            result = false;
            Log.d(TAG, "setUserSelectedServer: server == null");
            mView.onError(R.string.error_wrong_server);
        }
        return result;
    }

    @Override
    public ArrayList<String> getAvailableServersNames() {
        ArrayList<String> availableServersList = new ArrayList<>();
        String flavor = BuildConfig.FLAVOR;
        String[] availableServers = new String[0];
        switch (flavor) {
            case "invisibleNoSignInPublished":
                availableServers = mContext.getResources()
                        .getStringArray(R.array.production_servers_list_names);
                break;
            case "invisibleNoSignInBranded":
            case "regularPublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_names);
                break;
            case "regularBranded":
                availableServers = new String[]{mContext.getString(R.string.ip)};
                break;
            case "invisiblePublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_names);
                break;
            case "invisibleBranded":
                availableServers = new String[]{mContext.getString(R.string.ip)};
                break;
            case "hiddenPublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_names);
                break;
            case "hiddenBranded":
                availableServers = new String[]{mContext.getString(R.string.ip)};
                break;
        }
        Collections.addAll(availableServersList, availableServers);
        return availableServersList;
    }

    /**
     * Mirrors getAvailableServersNames flavor for flavor, but reads the values array instead of
     * the names array, and the branded flavors get a URL built from R.string.ip.
     */
    @Override
    public ArrayList<String> getAvailableServersAddresses() {
        ArrayList<String> availableServersList = new ArrayList<>();
        String flavor = BuildConfig.FLAVOR;
        String[] availableServers = new String[0];
        String httpConfig = mContext.getString(R.string.https_on);
        switch (flavor) {
            case "invisibleNoSignInPublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_values);
                break;
            case "invisibleNoSignInBranded":
            case "regularPublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_values);
                break;
            case "regularBranded":
                if (httpConfig.equals("on")) {
                    availableServers = new String[]{"https://" + mContext.getString(R.string.ip)};
                } else {
                    availableServers = new String[]{"http://" + mContext.getString(R.string.ip)};
                }
                break;
            case "invisiblePublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_values);
                break;
            case "invisibleBranded":
                if (httpConfig.equals("on")) {
                    availableServers = new String[]{"https://" + mContext.getString(R.string.ip)};
                } else {
                    availableServers = new String[]{"http://" + mContext.getString(R.string.ip)};
                }
                break;
            case "hiddenPublished":
                availableServers = mContext.getResources().getStringArray(R.array
                        .production_servers_list_values);
                break;
            case "hiddenBranded":
                if (httpConfig.equals("on")) {
                    availableServers = new String[]{"https://" + mContext.getString(R.string.ip)};
                } else {
                    availableServers = new String[]{"http://" + mContext.getString(R.string.ip)};
                }
                break;
        }
        Collections.addAll(availableServersList, availableServers);
        return availableServersList;
    }

    @Override
    public String getUserSelectedServer() {
        // "-" here means no server has been chosen; logIn rejects it with error_wrong_server.
        return mPreferences.getString("selected_server", "-");
    }

    @Override
    public boolean isUserLoggedIn() {
        return mPreferences.getBoolean("user_logged_in", false);
    }

    @Override
    public void setIsUserLoggedIn(boolean value) {
        mPreferences.edit().putBoolean("user_logged_in", value).apply();
    }

    @Override
    public void logIn(final String imei) {
        final String server = getUserSelectedServer();
        // The identifier is checked before the server, so when both are bad only the identifier
        // error is shown.
        if (imei == null || imei.equals("") || imei.equals("-")) {
            Log.d(TAG, "onLogInClicked: invitationCode == null");
            mView.onLoadingFinished();
            mView.onError(R.string.error_wrong_device_identifier);
        } else if (server == null || server.equals("-") || !validateServerURL(server)) {
            Log.d(TAG, "onLogInClicked: server == null");
            mView.onLoadingFinished();
            mView.onError(R.string.error_wrong_server);
        } else {

            // enqueue runs the request asynchronously; the callbacks below are the only place the
            // view learns the outcome.
            Call<LoginResult> result = NetworkManager.getLoginApi(mContext).login(imei);
            result.enqueue(new Callback<LoginResult>() {
                @Override
                public void onResponse(Call<LoginResult> call,
                                       Response<LoginResult> response) {
                    if (response.isSuccessful()) {
                        LoginResult loginResult = response.body();
                        // A login counts only if the body parsed, reports success, has data, and
                        // the device id is not the "-" sentinel. Missing data fails through the
                        // same generic error as a null body.
                        if (loginResult != null && loginResult.getSuccess() && loginResult
                                .getData() != null && !(loginResult.getData().getmDeviceId()
                                .equals("-"))) {
                            // The flag is written first, then the identifier and device id. Both
                            // setters pass here, because the identifier was checked before the
                            // call and the device id was checked just above, so neither triggers
                            // its own onError.
                            setIsUserLoggedIn(true);
                            setDeviceIdentifier(imei);
                            setDeviceId(loginResult.getData().getmDeviceId());
                            Log.d(TAG, "onResponse: logged in");

                            mView.onLoadingFinished();
                            mView.redirectToMainActivity();

                        } else {
                            Log.d(TAG, "onResponse: result=null");
                            mView.onLoadingFinished();
                            mView.onError(R.string.error_happened);
                        }
                    } else {
                        // This logs the errorBody object rather than its text, so the body stream
                        // is still unread when string() is called below.
                        Log.e(TAG, "onResponse: statusCode=" + response.code() +
                                ", errorBody=" + response.errorBody());
                        mView.onLoadingFinished();
                        try {
                            if (response.errorBody() != null) {
                                // The error body can be read only once; its text is parsed as JSON
                                // so that a server-provided "message" can be shown as is.
                                String errorBodyString = response.errorBody().string();
                                if (errorBodyString != null) {
                                    JSONObject errorBody = new JSONObject(errorBodyString);
                                    if (errorBody.has("message")) {
                                        mView.onError(errorBody.getString("message"));
                                    } else {
                                        mView.onError(R.string.error_happened);
                                    }
                                } else {
                                    mView.onError(R.string.error_happened);
                                }
                            } else {
                                mView.onError(R.string.error_happened);
                            }
                        } catch (IOException e1) {
                            Log.e(TAG, "onResponse: IOException=", e1);
                            mView.onError(R.string.error_happened);
                        } catch (JSONException e1) {
                            Log.e(TAG, "onResponse: JSONException=", e1);
                            mView.onError(R.string.error_happened);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: error=" + t.getMessage());
                    mView.onLoadingFinished();
                    mView.onError(R.string.error_happened);
                }
            });
        }
    }

    @Override
    public void logInDemo(final String imei, final String server) {

        Call<LoginResult> result = NetworkManager.getLoginApiDemo(mContext).login(imei);
        result.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call,
                                   Response<LoginResult> response) {
                if (response.isSuccessful()) {
                    LoginResult loginResult = response.body();
                    if (loginResult != null && loginResult.getSuccess() && loginResult
                            .getData() != null && !(loginResult.getData().getmDeviceId()
                            .equals("-"))) {
                        setIsUserLoggedIn(true);
                        setDeviceIdentifier(imei);
                        setDeviceId(loginResult.getData().getmDeviceId());
                        Log.d(TAG, "onResponse: logged in");

                        mView.onLoadingFinished();
                        mView.redirectToMainActivity();

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        mView.onLoadingFinished();
                        mView.onError(R.string.error_happened);
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() +
                            ", errorBody=" + response.errorBody());
                    mView.onLoadingFinished();
                    mView.onError(R.string.error_happened);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Log.e(TAG, "onFailure: error=" + t.getMessage());
                mView.onLoadingFinished();
                mView.onError(R.string.error_happened);
            }
        });
    }

    @Override
    public void openYoutube(String key) {
        // The vnd.youtube: URI targets an installed YouTube app. If no activity handles it,
        // startActivity throws ActivityNotFoundException and the plain web watch URL is opened
        // instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + key));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                ("http://www.youtube.com/watch?v=" + key));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            mContext.startActivity(webIntent);
        }
    }


    @Override
    public void openSendEmail(String email) {
        String[] toEmail = {email};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages; a null
        // title lets the system use its default chooser title.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, toEmail);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support " + " tracker");
        Intent mail = Intent.createChooser(emailIntent, null);
        mContext.startActivity(mail);
    }


    @Override
    public void showPopUp(String text, final int[] location) {
        // A fresh copy of the login layout is inflated only to get a view to pass to
        // showAtLocation as the parent.
        final LinearLayout layout = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .fragment_login, null).findViewById(R.id.linearLayout_buttons_container);
        final ViewGroup container = (ViewGroup) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .item_popup_text, null);
        TextView popupTextView = container.findViewById(R.id.textView_popup);
        popupTextView.setText(text);

        int width = 900;
        int height = 320;
        // The popup has a fixed size in pixels and is created focusable.
        final PopupWindow popupWindow = new PopupWindow(container, width, height, true);
        // The popup is offset from the given point by fixed amounts: a location of (1000, 500)
        // places it at (280, 430). Gravity.NO_GRAVITY makes these plain window coordinates.
        popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, location[0] - 720, location[1] -
                70);

        // Any touch on the popup closes it; returning true consumes the event so it does not reach
        // views underneath.
        container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    @Override
    public void showVideo() {

        final Dialog ourDialog = new Dialog(mContext);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        ourDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ourDialog.setContentView(R.layout.item_video_player);
        // get the audio manager from the context
        final AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mVideoView = ourDialog.findViewById(R.id.videoPlayer);
        mVolumeSeekBar = ourDialog.findViewById(R.id.seekBar_volume);
        mPlayTimeSeekBar = ourDialog.findViewById(R.id.seekBar_play_timer);
        final ImageButton playButton = ourDialog.findViewById(R.id.button_play);

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is played from inside the APK.
        String videoPath = ("android.resource://" + mContext.getPackageName() + "/"
                + R.raw.low_water_signal);
        Log.d("VIDEO PATH", videoPath);
        Uri uri = Uri.parse(videoPath);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        mVideoView.setZOrderOnTop(true);

        // get the max volume from the audio manager of the device
        mVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        // start the volume seek bar at the device's current music volume
        mVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // onProgressChanged also fires for programmatic changes, but only the user moves
                // this bar after setup. Flags 0 change the music stream volume without showing the
                // system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The bar's range is set in milliseconds only once the media is prepared; until
                // then it keeps its default maximum.
                mPlayTimeSeekBar.setMax(mVideoView.getDuration());
                Log.d("max", String.valueOf(mVideoView.getDuration()));
            }
        });
        mPlayTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the once-a-second progress updates from updateTimeSeekBar
                // also trigger this callback and would otherwise feed back into seekTo.
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // start is called before preparation completes; VideoView begins playback once the media
        // is ready.
        mVideoView.start();
        playCircle();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playButton.setImageResource(R.drawable.ic_play);
                } else {
                    mVideoView.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        // The position updates end with the dialog.
        ourDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The null token clears every pending callback and message on the handler, which
                // stops the self-rescheduling runnable from playCircle. The field is read at
                // dismiss time, so it clears the handler from the latest playCircle call.
                mHandler.removeCallbacksAndMessages(null);
            }
        });

        ourDialog.show();

    }

    /**
     * Creates a new Handler on the calling thread, which must have a Looper. The first position
     * update runs 1000 ms after this call, then once per second.
     */
    private void playCircle() {
        mHandler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                updateTimeSeekBar();
                // Reschedules itself every 1000 ms until the dialog is dismissed.
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(r, 1000);
    }

    private void updateTimeSeekBar() {
        // The bar is moved only while the video plays, so after a pause it stays at the paused
        // position.
        if (mVideoView.isPlaying()) {
            mPlayTimeSeekBar.setProgress(mVideoView.getCurrentPosition());
        }
    }


    private boolean validateServerURL(String userUrl) {
        boolean result = true;
        if (!URLUtil.isValidUrl(userUrl) || (!URLUtil.isHttpUrl(userUrl) && !URLUtil
                .isHttpsUrl(userUrl))) {
            Toast toast = Toast.makeText(mContext, R.string.error_msg_invalid_url,
                    Toast.LENGTH_LONG);
            toast.show();
            result = false;
        }
        return result;
    }


    @Override
    public void setRememberMeChecked(boolean rememberMe) {
        // Read by onCreate together with the logged-in flag; apply writes asynchronously.
        mPreferences.edit().putBoolean("remember_me_checked", rememberMe).apply();
    }

    @Override
    public boolean isRememberMeChecked() {
        return mPreferences.getBoolean("remember_me_checked", false);
    }

}
