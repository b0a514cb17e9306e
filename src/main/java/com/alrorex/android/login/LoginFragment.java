/*
 * Renders the login form and forwards every user action to the LoginContract.Presenter, which
 * holds the state: chosen server, remember-me flag and identifiers. The lifecycle calls onCreate
 * and onResume go straight to the presenter, so it must be attached through setPresenter before
 * the fragment is created. The log-in and demo clicks show the progress bar and hand over the
 * typed identifier. The presenter answers through onError, onLoadingFinished or
 * redirectToMainActivity.
 */
package com.alrorex.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.network.NetworkManager;
import com.google.common.base.Preconditions;

/**
 * The login screen: server pick, device identifier, "remember me", log in, demo and help.
 */
public class LoginFragment extends BaseFragment implements LoginContract.View, View.OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Set once through setPresenter. Each lifecycle and click handler dereferences it, so using
     * the fragment without a presenter throws a NullPointerException.
     */
    private LoginContract.Presenter mPresenter;

    private Button bSelectServer;
    private EditText etDeviceIdentifier;
    private View pbLoading;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void setPresenter(@NonNull LoginContract.Presenter presenter) {
        // checkNotNull throws on null, so a missing presenter fails here rather than at first use.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment onCreate runs before onCreateView, so the presenter's state is ready when the
        // view reads the remember-me flag and the selected server.
        mPresenter.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);

        bSelectServer = root.findViewById(R.id.button_select_server);
        etDeviceIdentifier = root.findViewById(R.id.editText_device_identifier);
        pbLoading = root.findViewById(R.id.progressBar);

        CheckBox cbRememberMe = root.findViewById(R.id.checkBox_remember_me);
        // The stored value is set before the listener is attached, so restoring it does not call
        // back into setRememberMeChecked.
        cbRememberMe.setChecked(mPresenter.isRememberMeChecked());
        cbRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setRememberMeChecked(isChecked);
            }
        });

        // All seven buttons share this fragment as their listener, and onClick dispatches on the
        // view id.
        int[] buttons = {R.id.button_select_server, R.id.button_log_in, R.id.button_demo,
                R.id.button_tutorial, R.id.button_support, R.id.button_hint, R.id.button_video};
        for (int id : buttons) {
            root.findViewById(id).setOnClickListener(this);
        }

        showSelectedServer();
        return root;
    }

    private void showSelectedServer() {
        // "-" marks that no server has been chosen, and the button then keeps its layout text.
        // Otherwise the stored position indexes the names list, so it must be in range.
        if (!mPresenter.getUserSelectedServer().equals("-")) {
            bSelectServer.setText(mPresenter.getAvailableServersNames()
                    .get(mPresenter.getUserSelectedServerPosition()));
        }
    }

    private void onSelectServerClicked() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.select_server)
                .items(mPresenter.getAvailableServersNames())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The position is set first, then the address at the same index of the
                        // addresses list, so the names and addresses lists are used as parallel
                        // lists. The && skips the address when the position is refused, and the
                        // label changes only when both are accepted.
                        if (mPresenter.setUserSelectedServerPosition(position)
                                && mPresenter.setUserSelectedServer(mPresenter.getAvailableServersAddresses().get(position))) {
                            showSelectedServer();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_select_server:
                onSelectServerClicked();
                break;
            case R.id.button_log_in:
                // The bar becomes visible here and is hidden only by onLoadingFinished.
                pbLoading.setVisibility(View.VISIBLE);
                mPresenter.logIn(etDeviceIdentifier.getText().toString());
                break;
            case R.id.button_demo:
                pbLoading.setVisibility(View.VISIBLE);
                // Demo passes the fixed NetworkManager.DEMO_SERVER instead of the server chosen in
                // the dialog.
                mPresenter.logInDemo(etDeviceIdentifier.getText().toString(), NetworkManager.DEMO_SERVER);
                break;
            case R.id.button_tutorial:
                mPresenter.openYoutube(getString(R.string.tutorial_youtube_key));
                break;
            case R.id.button_support:
                mPresenter.openSendEmail(getString(R.string.support_email));
                break;
            case R.id.button_hint:
                // getLocationOnScreen fills the two-element array with the hint button's x and y,
                // so the pop-up can be placed next to it.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mPresenter.showPopUp(getString(R.string.login_hint_text), location);
                break;
            case R.id.button_video:
                mPresenter.showVideo();
                break;
        }
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 counts as no message. A detached fragment or -1 is logged and not shown.
        if (getContext() != null && errorResourceId != -1) {
            Toast.makeText(getContext(), errorResourceId, Toast.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getContext() == null || errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // "-" is the placeholder the models use for a missing string, so it is logged instead of
        // shown.
        if (getContext() != null && errorMessage != null && !errorMessage.equals("-")) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getContext() == null || errorMessage == null");
        }
    }

    @Override
    public void onLoadingFinished() {
        // pbLoading is null until onCreateView has run.
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void redirectToMainActivity() {
        // Finishing the login activity after starting NavigationActivity keeps back from returning
        // to the login screen. A detached fragment does nothing.
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), NavigationActivity.class));
            getActivity().finish();
        }
    }
}
