package com.alrorex.android.login;

import android.os.Bundle;

import com.alrorex.android.base.BaseActivity;

/**
 * The launcher. It hosts the login view and is the Context of its presenter.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginFragment fragment = LoginFragment.newInstance();
        new LoginPresenter(this, fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
