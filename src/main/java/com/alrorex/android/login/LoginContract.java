/*
 * Defines the two sides of the login screen. The View shows errors, ends loading and moves on to
 * the next activity. The Presenter holds the server choice, device identifiers and remember-me
 * flag, and runs the login calls the View triggers.
 */
package com.alrorex.android.login;

import java.util.ArrayList;

public interface LoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingFinished();

        void redirectToMainActivity();
    }

    interface Presenter {
        void onCreate();

        void onResume();

        boolean setDeviceIdentifier(String code);

        boolean setDeviceId(String deviceId);

        /**
         * The boolean setters report whether the value was accepted; LoginFragment updates the
         * server label only when both server setters return true.
         */
        boolean setUserSelectedServerPosition(int position);

        int getUserSelectedServerPosition();

        boolean setUserSelectedServer(String server);

        ArrayList<String> getAvailableServersNames();

        ArrayList<String> getAvailableServersAddresses();

        String getUserSelectedServer();

        boolean isUserLoggedIn();

        void setIsUserLoggedIn(boolean value);

        void logIn(String imei);

        void logInDemo(String imei, String server);

        void openYoutube(String key);

        void openSendEmail(String email);

        /**
         * location is the {x, y} screen position of the element the pop-up belongs to.
         */
        void showPopUp(String text, int[] location);

        void showVideo();

        void setRememberMeChecked(boolean rememberMe);

        boolean isRememberMeChecked();
    }
}
